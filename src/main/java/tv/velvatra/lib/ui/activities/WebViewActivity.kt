/*
 * Shows one URL in an embedded WebView, under a toolbar whose cancel button closes the screen.
 * Callers launch it through the companion's startActivity, which stores url and title as extras;
 * getBundle reads them back, and setDefaultViewsBehaviour finishes the screen when no url arrived.
 * afterInit sets up the toolbar and then the WebView, which loads the url. MyWebViewClient shows
 * the progress bar only until the first page finishes, keeps http and https links inside the
 * WebView, and hands any other scheme to another app.
 */
package tv.velvatra.lib.ui.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import java.net.URISyntaxException

import tv.velvatra.lib.R
import tv.velvatra.lib.databinding.ActivityWebviewBinding

class WebViewActivity : BaseActivity() {

    private lateinit var binding: ActivityWebviewBinding
    private var url: String? = null
    private var title: String? = null
    /**
     * Set by the first onPageFinished and never reset, so later navigations inside the WebView do
     * not show the progress bar again.
     */
    private var finishedLoadingFirstPage = false

    override fun beforeInit() {}

    private fun initToolbar() {
        binding.includeToolbar.apply {
            tvToolbarDone.visibility = View.INVISIBLE
            tvToolbarDone.isEnabled = false
            imgToolbarCancel.setOnClickListener { finish() }
        }
    }


    private fun initWebView() {
        val settings = binding.webView.settings
        binding.webView.webViewClient = MyWebViewClient()
        binding.webView.webChromeClient = ChromeWebViewClient()
        with(settings) {
            domStorageEnabled = true
            javaScriptEnabled = true
            allowUniversalAccessFromFileURLs = false
            allowFileAccessFromFileURLs = false
            javaScriptCanOpenWindowsAutomatically = true
            loadWithOverviewMode = true
            useWideViewPort = true
        }
        // Does nothing when url is null, so no page is requested in that case.
        url?.let { binding.webView.loadUrl(it) }
    }


    override fun initViews() {

    }

    override fun setViewsClickListener() {

    }

    override fun subscribeToViewModel() {

    }

    override fun setDefaultViewsBehaviour() {
        // A missing or empty url leaves nothing to show, so the screen closes itself.
        if (url.isNullOrEmpty())
            finish()
    }

    override fun setRootView(): View {
        binding = ActivityWebviewBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun afterInit() {
        initToolbar()
        initWebView()
    }

    override fun getBundle(bundle: Bundle?) {
        // Each field becomes null when the bundle is null or the key is absent.
        url = bundle?.getString(URL, null)
        title = bundle?.getString(TITLE, null)
    }

    companion object {
        private const val URL = "url"
        private const val TITLE = "title"
        private const val TAG = "WebViewActivityTag"

        /**
         * The extra keys match the ones getBundle reads, so url and title arrive in the fields of
         * the new screen.
         */
        fun startActivity(context: Context, url: String, title: String? = null) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.apply {
                putExtra(URL, url)
                putExtra(TITLE, title)
            }

            context.startActivity(intent)
        }
    }

    inner class ChromeWebViewClient : WebChromeClient() {

    }


    inner class MyWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            // Hides the bar on every finished page; only the first one matters, because the flag
            // below keeps it hidden afterwards.
            binding.progressBar.visibility = View.GONE
            finishedLoadingFirstPage = true
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // For example, page A starts (bar shown), finishes (bar hidden, flag set), then a link
            // to page B starts and the bar stays hidden.
            if (!finishedLoadingFirstPage)
                binding.progressBar.visibility = View.VISIBLE

            Log.d(TAG, "onPageStarted: url: $url")
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return if (url != null && !url.startsWith("http:") && !url.startsWith("https:")) {
                when {
                    url.startsWith("whatsapp://") -> {
                        openLinkInExternalBrowser(url)
                    }
                    else -> {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            // Thrown when no installed app handles the scheme; the user only sees
                            // a toast.
                            toast(getString(R.string.velvatra_app_not_install))
                        }
                    }
                }
                // Returned even when launching failed, so the WebView never tries to load a
                // non-http URL itself.
                true

            } else
                false
        }
    }

    private fun openLinkInExternalBrowser(url: String) {
        try {
            // URI_INTENT_SCHEME turns the URL into an Intent. Clearing component and selector and
            // adding BROWSABLE leaves normal intent matching against browsable activities to pick
            // the target.
            val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.component = null
            intent.selector = null

            // A null result means no app can take the intent. After a successful launch, goBack
            // returns the WebView to the page before the link.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
                binding.webView.goBack()

            } else
                toast(getString(R.string.velvatra_app_not_install))

        } catch (e: URISyntaxException) {
            // A URL that cannot be parsed gets the same toast as a missing app.
            toast(getString(R.string.velvatra_app_not_install))
        }
    }
}
