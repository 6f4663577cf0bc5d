/*
 * Yields the hosting activity's view-model store when invoked, so any view model looked up through
 * it is shared at activity scope.
 */
package app.membership.product;

public final class ActivityViewModelStoreProvider extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
   public final androidx.fragment.app.Fragment fragment;

   public ActivityViewModelStoreProvider(final androidx.fragment.app.Fragment fragment) {
      super(0);
      this.fragment = fragment;
   }

   @Override
   public Object invoke() {
      return fragment.requireActivity().getViewModelStore();
   }
}
