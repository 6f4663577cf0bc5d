package app.dialog;

import ic.k_2;

/**
 * Stateless action with no effect. i() only returns yb.k_2.a, so one shared instance serves all.
 */
public final class NoOpAction extends k_2 implements hc.a_2 {
   public static final NoOpAction instance = new NoOpAction();

   public NoOpAction() {
      super(0);
   }

   @Override
   public Object i() {
      return yb.k_2.a;
   }
}
