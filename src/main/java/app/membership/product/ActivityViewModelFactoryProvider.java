/*
 * Returns the hosting activity's default view-model factory when invoked; requireActivity throws
 * if the fragment is not attached, so this must only run after attachment.
 */
package app.membership.product;

public final class ActivityViewModelFactoryProvider extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
   public final androidx.fragment.app.Fragment fragment;

   public ActivityViewModelFactoryProvider(final androidx.fragment.app.Fragment fragment) {
      super(0);
      this.fragment = fragment;
   }

   @Override
   public Object invoke() {
      return fragment.requireActivity().getDefaultViewModelProviderFactory();
   }
}
