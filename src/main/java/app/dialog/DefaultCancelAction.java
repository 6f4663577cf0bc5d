package app.dialog;

import ic.k_2;

/**
 * Default cancel listener for AlertDialogHelper. i() only returns yb.k_2.a.
 */
public final class DefaultCancelAction extends k_2 implements hc.a_2 {
   public static final DefaultCancelAction instance = new DefaultCancelAction();

   public DefaultCancelAction() {
      super(0);
   }

   @Override
   public Object i() {
      return yb.k_2.a;
   }
}
