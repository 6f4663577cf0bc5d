package app.dialog;

import ic.k_2;

/**
 * Stateless action with no effect. i() only returns yb.k_2.a, so one shared instance serves all.
 */
public final class IdleAction extends k_2 implements hc.a_2 {
   public static final IdleAction instance = new IdleAction();

   public IdleAction() {
      super(0);
   }

   @Override
   public Object i() {
      return yb.k_2.a;
   }
}
