/*
 * Stateless listener that AlertDialogHelper uses as negativeListener until setNegativeButton
 * replaces it.
 */
package app.dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default negative listener for AlertDialogHelper. invoke() only returns Unit.
 */
public final class DefaultNegativeAction extends Lambda<Unit> implements Function0<Unit> {
   public static final DefaultNegativeAction instance = new DefaultNegativeAction();

   public DefaultNegativeAction() {
      // Arity 0 passed to Lambda matches the zero-argument Function0 interface.
      super(0);
   }

   @Override
   public Unit invoke() {
      return Unit.INSTANCE;
   }
}
