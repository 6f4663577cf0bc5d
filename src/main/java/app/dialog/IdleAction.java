package app.dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Stateless action with no effect. invoke() only returns Unit, so one shared instance serves all.
 */
public final class IdleAction extends Lambda<Unit> implements Function0<Unit> {
   public static final IdleAction instance = new IdleAction();

   public IdleAction() {
      super(0);
   }

   @Override
   public Unit invoke() {
      return Unit.INSTANCE;
   }
}
