/*
 * Tells the caller which of a dialog's two buttons was pressed.
 */
package tv.velvatra.lib.callbacks

interface IPermissionDialogCallback {
    fun onPositiveButtonCallback()
    fun onCancelButtonCallback()
}
