/*
 * Tests WebViewActivity. Two tests build it from the intent its startActivity helper sends,
 * captured from a plain caller activity. They check the URL the web view loads, and its handling
 * of a market link when no app can open it. The third test covers the uncaught-exception handler
 * that SDK screens install. It resets liveActivities by reflection, then checks that other crashes
 * reach the handler set before it, that it stays while a screen is alive, and that the earlier
 * handler returns once the last screen closes.
 */
package tv.velvatra.lib.ui.activities

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tv.velvatra.lib.R
import tv.velvatra.lib.exceptionManager.CosmosException

/**
 * J20: the web view screen loads the URL it was started with, and keeps its page for a link that no
 * app opens. The crash handler that it, as every SDK screen, installs.
 */
@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    @Test
    fun loadsItsUrl() {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        val url = caller.getString(R.string.velvatra_terms_url)
        WebViewActivity.startActivity(caller, url)
        // The helper starts the screen through the caller, so the intent it built is taken from
        // the caller's shadow.
        val intent = shadowOf(caller).nextStartedActivity

        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()

        val webView = activity.findViewById<WebView>(R.id.web_view)!!
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
    }

    /**
     * Captures the helper's start intent the same way loadsItsUrl does, for tests that only need a
     * running screen.
     */
    private fun termsIntent(): Intent {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        WebViewActivity.startActivity(caller, caller.getString(R.string.velvatra_terms_url))
        return shadowOf(caller).nextStartedActivity
    }

    @Test
    fun aLinkThatNoAppOpensKeepsThePage() {
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, termsIntent()).setup().get()
        // The device has no app for the link's scheme
        shadowOf(activity.application).checkActivities(true)

        val webView = activity.findViewById<WebView>(R.id.web_view)!!
        // true means the web view does not load the link itself; the screen handles it with the
        // toast checked next.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "market://details?id=tv.example"))
        assertEquals(activity.getString(R.string.velvatra_app_not_install), ShadowToast.getTextOfLatestToast())
        // The screen stays open on its page.
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun theCrashHandlerHandsOtherCrashesOnAndStaysUntilTheLastScreenCloses() {
        // No SDK screen is open yet in this process
        ExceptionHandlingBaseActivity::class.java.getDeclaredField("liveActivities").apply { isAccessible = true }.setInt(null, 0)
        // Collects what the earlier default handler receives.
        val crashes = mutableListOf<Throwable>()
        val before = Thread.UncaughtExceptionHandler { _, e -> crashes.add(e) }
        // Installed before any screen opens, so this is the handler the screens wrap and later
        // restore.
        Thread.setDefaultUncaughtExceptionHandler(before)
        val first = Robolectric.buildActivity(WebViewActivity::class.java, termsIntent()).setup()
        val second = Robolectric.buildActivity(WebViewActivity::class.java, termsIntent()).setup()
        // The crash has no stack frames at all, and the assertion below shows such a crash is
        // passed on to the earlier handler.
        val hostCrash = IllegalStateException("host").apply { stackTrace = emptyArray() }
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), hostCrash)
        assertEquals(listOf(hostCrash), crashes)

        second.get().finish()
        second.pause().stop().destroy()
        // With one screen still alive, the SDK's handler stays installed.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CosmosException)
        first.get().finish()
        // Pausing the last, already finishing screen is enough to restore the earlier handler; no
        // destroy is needed.
        first.pause()
        assertEquals(before, Thread.getDefaultUncaughtExceptionHandler())
    }
}
