/*
 * A button listener for AlertDialogHelper that always reports true.
 */
package dialog

/** The settings alert's "go to settings" button: showAndAwait returns true. */
object GoSettingButtonAction : () -> Boolean {
    override fun invoke() = true
}
