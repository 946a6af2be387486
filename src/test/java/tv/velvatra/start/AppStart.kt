package tv.velvatra.start

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tv.velvatra.test.setOnline
import tv.velvatra.test.startActivity
import tv.velvatra.test.startProviders
import tv.velvatra.test.texts
import java.time.Duration

/**
 * The app's start under Robolectric (README, "Start"): starts the launcher activity as a launcher
 * would, follows each activity the app starts, and prints each screen's name and visible texts.
 * The stand-in backend comes from the data file that -Dvelvatra.backend names.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    private val application = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        setOnline(application, true)
        startProviders(application)
        var intent: Intent? = application.packageManager.getLaunchIntentForPackage(application.packageName)
        var screens = 0
        while (intent != null && screens++ < MAX_SCREENS) {
            val activity = startActivity(intent)
            intent = nextStartedActivity(SETTLE)
            printScreen(activity)
            if (intent == null) intent = nextStartedActivity(WAIT_FOR_NEXT)
        }
    }

    /** Runs the app's main looper and background work until it starts an activity, or the time is up. */
    private fun nextStartedActivity(wait: Duration): Intent? {
        val end = System.currentTimeMillis() + wait.toMillis()
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(STEP)
            shadowOf(application).nextStartedActivity?.let { return it }
            Thread.sleep(STEP.toMillis())
        }
        return null
    }

    private fun printScreen(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        texts(activity.window.decorView).filter { it.isNotBlank() }.forEach { println("   $it") }
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            println("   [dialog]")
            texts(dialog.window!!.decorView).filter { it.isNotBlank() }.forEach { println("   $it") }
        }
    }

    companion object {
        private const val MAX_SCREENS = 10
        private val STEP: Duration = Duration.ofMillis(100)
        private val SETTLE: Duration = Duration.ofSeconds(2)
        private val WAIT_FOR_NEXT: Duration = Duration.ofSeconds(15)
    }
}
