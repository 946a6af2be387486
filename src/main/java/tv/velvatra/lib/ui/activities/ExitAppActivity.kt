/*
 * Finishes itself on creation and removes its whole task from recents.
 */
package tv.velvatra.lib.ui.activities

import android.app.Activity
import android.os.Bundle

class ExitAppActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finishAndRemoveTask()
    }
}
