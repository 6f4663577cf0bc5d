/*
 * Collects what an alert dialog needs: an AlertDialog.Builder plus text and listener for each
 * button. Button texts start null, and listeners start as shared actions whose invoke only returns
 * Unit. setPositiveButton and setNegativeButton replace them, but the cancel listener is final and
 * stays the default.
 */
package app.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.functions.Function0;

public final class AlertDialogHelper {
   public final Activity activity;
   public final AlertDialog.Builder builder;
   public final DefaultCancelAction cancelListener;
   public String negativeText;
   public Function0<?> negativeListener;
   public String positiveText;
   public Function0<?> positiveListener;
   
   public AlertDialogHelper(Activity activity) {
      this(activity, 0);
   }
   
   public AlertDialogHelper(Activity activity, int themeResId) {
      this.activity = activity;
      // A theme id of 0 selects the builder's one-argument constructor, so the dialog uses the
      // activity's default theme.
      this.builder = themeResId == 0 ? new AlertDialog.Builder(activity) :
                                       new AlertDialog.Builder(activity, themeResId);
      this.negativeListener = DefaultNegativeAction.instance;
      this.positiveListener = DefaultPositiveAction.instance;
      this.cancelListener = DefaultCancelAction.instance;
   }
   
   /**
    * The text is looked up at once through the builder's context, so a missing string resource
    * throws here, not later.
    */
   public final void setPositiveButton(int textResId, Function0<?> listener) {
      this.positiveText = this.builder.getContext().getString(textResId);
      this.positiveListener = listener;
   }
   
   public final void setNegativeButton(int textResId, Function0<?> listener) {
      this.negativeText = this.builder.getContext().getString(textResId);
      this.negativeListener = listener;
   }
}
