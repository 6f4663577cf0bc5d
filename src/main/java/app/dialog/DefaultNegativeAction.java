package app.dialog;

import ic.k_2;

/**
 * Default negative listener for AlertDialogHelper. i() only returns yb.k_2.a.
 */
public final class DefaultNegativeAction extends k_2 implements hc.a_2 {
   public static final DefaultNegativeAction instance = new DefaultNegativeAction();

   public DefaultNegativeAction() {
      super(0);
   }

   @Override
   public Object i() {
      return yb.k_2.a;
   }
}
