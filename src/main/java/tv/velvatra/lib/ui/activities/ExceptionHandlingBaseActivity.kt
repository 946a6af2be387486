package tv.velvatra.lib.ui.activities

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import io.sentry.Sentry
import moxy.MvpAppCompatActivity
import tv.velvatra.lib.exceptionManager.CosmosException
import tv.velvatra.stream.firebase.utils.SnappLog

open class ExceptionHandlingBaseActivity : MvpAppCompatActivity() {

    protected fun onAppCrash(exception: Exception, activity: Activity) {
        SnappLog.log("ExceptionHandlingBaseAc-> onAppCrash")
        Sentry.captureException(exception)
        activity.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The handler is installed before super.onCreate so that crashes during creation reach it.
        // onPause puts back the handler from before once the last of these activities is finishing.
        liveActivities++
        Thread.setDefaultUncaughtExceptionHandler(CosmosException())
        // Every activity derived from this one is held in light mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        super.onCreate(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        if (this.isFinishing && liveActivities == 1) {
            SnappLog.log("ExceptionHandlingBaseAc-> FINISHING")
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            if (handler is CosmosException) Thread.setDefaultUncaughtExceptionHandler(handler.previousHandler)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        liveActivities--
    }

    companion object {
        /** Activities of this kind created and not yet destroyed, across the process. */
        private var liveActivities = 0
    }
}
