package app.dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Stateless action with no effect. invoke() only returns Unit, so one shared instance serves all.
 */
public final class BlankAction extends Lambda<Unit> implements Function0<Unit> {
   public static final BlankAction instance = new BlankAction();

   public BlankAction() {
      super(0);
   }

   @Override
   public Unit invoke() {
      return Unit.INSTANCE;
   }
}
