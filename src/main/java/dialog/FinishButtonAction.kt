/*
 * A button listener for AlertDialogHelper that always reports false.
 */
package dialog

/** The settings alert's "close" button: showAndAwait returns false. */
object FinishButtonAction : () -> Boolean {
    override fun invoke() = false
}
