package app.dialog;

import android.app.Activity;

import ac.e_2;

import androidx.appcompat.app.AlertDialog;

import app.support.i0_2;

import kotlinx.coroutines.internal.m_2;
import kotlinx.coroutines.p0_2;

import core.k_2;

/**
 * Holds button texts and listeners for an AlertDialog. Every listener starts as a shared default
 * action, so none is ever null.
 */
public final class AlertDialogHelper {
   public final Activity activity;
   public final AlertDialog.Builder builder;
   public final DefaultCancelAction cancelListener;
   /**
    * negativeText and positiveText stay null until the matching setter is called.
    */
   public String negativeText;
   public hc.a_2<k_2> negativeListener;
   public String positiveText;
   public hc.a_2<k_2> positiveListener;
   
   public static Object showAndAwait(AlertDialogHelper helper, e_2 continuation) {
      kotlinx.coroutines.scheduling.c_2 dispatcher = p0_2.a ;
      // Passes this helper to ShowDialogBlock and runs it through i0_2.j with m_2.a and the
      // caller's continuation.
      return i0_2.j(continuation, m_2.a, new ShowDialogBlock(helper, true, null));
   }
   
   public AlertDialogHelper(Activity activity) {
      this(activity, 0);
   }
   
   public AlertDialogHelper(Activity activity, int themeResId) {
      this.activity = activity;
      // A theme id of 0 means no explicit theme, so the one-argument Builder constructor is used.
      this.builder = themeResId == 0 ? new AlertDialog.Builder(activity) :
                                       new AlertDialog.Builder(activity, themeResId);
      this.negativeListener = (hc.a_2) DefaultNegativeAction.instance;
      this.positiveListener = (hc.a_2) DefaultPositiveAction.instance;
      this.cancelListener = DefaultCancelAction.instance;
   }
   
   public final void setPositiveButton(int textResId, hc.a_2 listener) {
      // The text is looked up at once through the builder's context, which carries any theme given
      // to the constructor.
      this.positiveText = this.builder.getContext().getString(textResId);
      this.positiveListener = listener;
   }
   
   public final void setNegativeButton(int textResId, hc.a_2 listener) {
      this.negativeText = this.builder.getContext().getString(textResId);
      this.negativeListener = listener;
   }
}
