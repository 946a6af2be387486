package tv.velvatra.lib.ui.activities

import android.app.Activity
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.velvatra.lib.R

/** J20: the web view screen loads the URL it was started with. */
@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    @Test
    fun loadsItsUrl() {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        val url = caller.getString(R.string.velvatra_terms_url)
        WebViewActivity.startActivity(caller, url)
        val intent = shadowOf(caller).nextStartedActivity

        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()

        val webView = activity.findViewById<WebView>(R.id.web_view)!!
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
    }
}
