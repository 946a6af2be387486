package tv.velvatra.lib.exceptionManager

import android.os.Process
import io.sentry.Sentry
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.system.exitProcess
import tv.velvatra.lib.util.Constants
import tv.velvatra.stream.firebase.utils.SnappLog

/**
 * Uncaught-exception handler. A crash whose stack trace never mentions the library package is
 * logged and handed on to the handler that was in place before, which ends the process as usual.
 */
class CosmosException : Thread.UncaughtExceptionHandler {
    internal val previousHandler: Thread.UncaughtExceptionHandler? =
        Thread.getDefaultUncaughtExceptionHandler().let { if (it is CosmosException) it.previousHandler else it }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        // A repeated call is only logged here, and handling then runs again as usual.
        if (isCrashing) {
            SnappLog.logError("CosmosException-> isCrashing == true")
        }
        val stackTrace = StringWriter()
        val printWriter = PrintWriter(stackTrace)
        throwable.printStackTrace(printWriter)
        val errorReport = stackTrace.toString()
        printWriter.close()

        isCrashing = true

        SnappLog.logError("CosmosException-> =========================== ERROR: $errorReport")
        // Only crashes originating from this library are reported and terminate the process
        if (!errorReport.contains(Constants.EXCEPTION_VELVATRA_TO_CATCH)) {
            SnappLog.logError("CosmosException-> ============ NOT A VELVATRA ERROR")
            previousHandler?.uncaughtException(thread, throwable)
            return
        }

        SnappLog.logError("CosmosException-> ============ VELVATRA ERROR!")
        // The report is captured before the process is killed. Killing it first would lose the
        // report.
        Sentry.captureException(throwable)
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }

    companion object {
        private var isCrashing = false
    }
}
