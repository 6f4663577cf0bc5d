/*
 * Stateless listener that AlertDialogHelper uses as positiveListener until setPositiveButton
 * replaces it.
 */
package app.dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default positive listener for AlertDialogHelper. invoke() only returns Unit.
 */
public final class DefaultPositiveAction extends Lambda<Unit> implements Function0<Unit> {
   public static final DefaultPositiveAction instance = new DefaultPositiveAction();

   public DefaultPositiveAction() {
      // Arity 0 passed to Lambda matches the zero-argument Function0 interface.
      super(0);
   }

   @Override
   public Unit invoke() {
      return Unit.INSTANCE;
   }
}
