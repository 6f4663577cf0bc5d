/*
 * Supplies the hosting activity's default view-model creation extras when invoked, so a lazily
 * created view model is built against the activity rather than the fragment.
 */
package app.membership.product;

public final class ActivityCreationExtrasProvider extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
   public final androidx.fragment.app.Fragment fragment;

   public ActivityCreationExtrasProvider(final androidx.fragment.app.Fragment fragment) {
      super(0);
      this.fragment = fragment;
   }

   @Override
   public Object invoke() {
      return fragment.requireActivity().getDefaultViewModelCreationExtras();
   }
}
