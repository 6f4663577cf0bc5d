package app.dialog;

import ic.k_2;

/**
 * Stateless action with no effect. i() only returns yb.k_2.a, so one shared instance serves all.
 */
public final class EmptyAction extends k_2 implements hc.a_2 {
   public static final EmptyAction instance = new EmptyAction();

   public EmptyAction() {
      super(0);
   }

   @Override
   public Object i() {
      return yb.k_2.a;
   }
}
