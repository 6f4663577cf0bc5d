/*
 * Stateless cancel listener that AlertDialogHelper always installs, since its cancelListener field
 * is final.
 */
package app.dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default cancel listener for AlertDialogHelper. invoke() only returns Unit.
 */
public final class DefaultCancelAction extends Lambda<Unit> implements Function0<Unit> {
   public static final DefaultCancelAction instance = new DefaultCancelAction();

   public DefaultCancelAction() {
      // Arity 0 passed to Lambda matches the zero-argument Function0 interface.
      super(0);
   }

   @Override
   public Unit invoke() {
      return Unit.INSTANCE;
   }
}
