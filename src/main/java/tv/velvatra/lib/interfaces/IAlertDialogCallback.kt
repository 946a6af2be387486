/*
 * Receives the two button presses of an alert dialog: action and negative.
 */
package tv.velvatra.lib.interfaces

interface IAlertDialogCallback {
    fun onActionButtonClick()
    fun oNegativeButtonClick()
}
