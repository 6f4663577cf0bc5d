package app.dialog;

import ic.k_2;

/**
 * Default positive listener for AlertDialogHelper. i() only returns yb.k_2.a.
 */
public final class DefaultPositiveAction extends k_2 implements hc.a_2 {
   public static final DefaultPositiveAction instance = new DefaultPositiveAction();

   public DefaultPositiveAction() {
      super(0);
   }

   @Override
   public Object i() {
      return yb.k_2.a;
   }
}
