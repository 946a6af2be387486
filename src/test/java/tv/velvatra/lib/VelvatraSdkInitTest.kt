/*
 * Checks the SDK's init path and what follows from it: each test calls VelvatraSDK.init with a
 * VelvatraConfig, then reads the result back through the SDK's getters, through the browser
 * intents it starts, or through DynamicLinkManager's fields. setUp calls startSdkTest before every
 * test because init depends on the singletons and flags that an earlier test leaves behind being
 * cleared. Started intents come off the shadow application's queue one at a time, so each
 * assertion takes the intent from the call just before it.
 */
package tv.velvatra.lib

import android.app.Application
import android.app.Activity
import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.velvatra.lib.managers.DynamicLinkManager
import tv.velvatra.lib.managers.VelvatraSDKInternal
import tv.velvatra.test.BackendRule

/**
 * A host's init with its config and the getters (J2), the web pages (J20) and dynamic links (J21).
 */
@RunWith(RobolectricTestRunner::class)
class VelvatraSdkInitTest {
    @get:Rule
    val backend = BackendRule()
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = startSdkTest()
    }

    @Test
    fun initStoresTheConfigForTheGetters() {
        VelvatraSDK.init(app, VelvatraConfig(
            affiliateSecret = "news-secret",
            affiliateCode = "NEWS1",
            guestLoginEnable = true,
            velvatraTermsUrl = "https://north.example/terms",
            customerSupportEmail = "desk@north.example",
            tutorialVideoUrl = "https://north.example/tutorial"
        ))

        assertTrue(VelvatraSDK.isVelvatraInitSuccess())
        assertEquals("https://north.example/terms", VelvatraSDK.getVelvatraTermsUrl())
        assertEquals("desk@north.example", VelvatraSDK.getCustomerSupportEmail())
        assertEquals("https://north.example/tutorial", VelvatraSDK.getTutorialVideoUrl())
        // The affiliate code is read from VelvatraSDKInternal, where init stores the config's
        // code.
        assertEquals("NEWS1", VelvatraSDKInternal.getAffiliateCode())
        // Init alone sets no affiliate id and signs nobody in, so both stay null and login reads
        // false until a login runs.
        assertNull(VelvatraSDK.getAffiliateId())
        assertNull(VelvatraSDK.getVelvatraUser())
        assertFalse(VelvatraSDK.isVelvatraUserLogin())
    }

    @Test
    fun aConfigWithNoLoginMethodIsRefusedBeforeInit() {
        // The config turns on no login method (guestLoginEnable is not set), so init throws, and
        // the init flag below stays false.
        val refused = assertThrows(RuntimeException::class.java) {
            VelvatraSDK.init(app, VelvatraConfig(affiliateSecret = "news-secret", affiliateCode = "NEWS1"))
        }
        assertEquals("Velvatra init error - must provide at least 1 login method", refused.message)
        assertFalse(VelvatraSDK.isVelvatraInitSuccess())
    }

    @Test
    fun webPagesOpenInTheBrowserWithTheConfiguredOrBundledUrl() {
        // newsConfig gives no web URLs, so each page opens the URL from the library's own string
        // resources.
        VelvatraSDK.init(app, newsConfig)
        VelvatraSDK.openTermsAndAgreementsWeb(app)
        assertBrowserOpened(app.getString(R.string.velvatra_terms_url))
        VelvatraSDK.openPrivacyWeb(app)
        assertBrowserOpened(app.getString(R.string.velvatra_privacy_url))
        VelvatraSDK.openLicensesWeb(app)
        assertBrowserOpened(app.getString(R.string.velvatra_licenses_url))

        // A second init replaces the config, and this one gives a terms URL, which the terms page
        // now opens instead of the bundled one.
        VelvatraSDK.init(app, VelvatraConfig(affiliateSecret = "news-secret", guestLoginEnable = true, velvatraTermsUrl = "https://north.example/terms"))
        VelvatraSDK.openTermsAndAgreementsWeb(app)
        assertBrowserOpened("https://north.example/terms")
    }

    /**
     * Takes the next started intent off the queue, so every open must be followed by exactly one
     * check, or every later check shifts by one.
     */
    private fun assertBrowserOpened(url: String) {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse(url), intent.data)
    }

    @Test
    fun aDynamicLinksParametersReachTheSdk() {
        VelvatraSDK.init(app, newsConfig)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The link's parameters travel as intent extras, and the assertions below read only those
        // extras, not the URL.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://north.example/join"))
            .putExtra("affiliateCode", "SOUTH")
            .putExtra("affiliateId", "aff2")
            .putExtra("eventId", "event7")
        VelvatraSDK.checkForDynamicLinks(link, activity)
        assertEquals("SOUTH", DynamicLinkManager.affiliateCode)
        assertEquals("aff2", DynamicLinkManager.affiliateId)
        assertEquals("event7", DynamicLinkManager.eventId)

        // The code is set explicitly before auth opens, and the started auth intent carries it
        // under affiliateSignUpCode.
        VelvatraSDK.setAffiliateCode("SOUTH")
        VelvatraSDK.openAuthActivity()
        assertEquals("SOUTH", shadowOf(app).nextStartedActivity.getStringExtra("affiliateSignUpCode"))
    }
}
