/*
 * Entry screen that initializes Firebase, asks Dynamic Links whether the launching intent carries
 * a link, and reads affiliate and event query parameters from it. Every outcome (parameters found,
 * a link without a query, no link, or a failed lookup) ends in launchMainActivity. That method
 * forwards the three possibly null values as MainActivity extras and closes this activity.
 */
package tv.velvatra.affiliates.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.FirebaseApp
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import tv.velvatra.stream.firebase.utils.SnappLog

/**
 * Each constant is both a deep link query parameter name and the matching MainActivity extra key,
 * so the two always share a name.
 */
const val DYNAMIC_LINK_EVENT_ID = "eventId"
const val DYNAMIC_LINK_AFFILIATE_CODE = "affiliateCode"
const val DYNAMIC_LINK_AFFILIATE_ID = "affiliateId"

class LaunchActivity : AppCompatActivity() {

    //Overrides
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The default FirebaseApp is set up before the Dynamic Links lookup below, which depends
        // on it.
        FirebaseApp.initializeApp(applicationContext)

        checkForDynamicLinkThenLaunch()
    }

    //Private methods
    private fun checkForDynamicLinkThenLaunch() {
        Firebase.dynamicLinks
            .getDynamicLink(intent)
            .addOnSuccessListener(this) { pendingDynamicLinkData: PendingDynamicLinkData? ->
                // Get deep link from result (may be null if no link is found)
                var affiliateCode: String? = null
                var eventId: String? = null
                var affiliateId: String? = null

                if (pendingDynamicLinkData != null) {
                    val deepLink: Uri? = pendingDynamicLinkData.link
                    if (deepLink != null) {
                        // With no query string, nothing is read and all three values stay null,
                        // yet MainActivity is still launched.
                        if (deepLink.query != null) {
                            affiliateCode =
                                deepLink.getQueryParameter(DYNAMIC_LINK_AFFILIATE_CODE)
                            affiliateId =
                                deepLink.getQueryParameter(DYNAMIC_LINK_AFFILIATE_ID)
                            eventId = deepLink.getQueryParameter(DYNAMIC_LINK_EVENT_ID)
                            SnappLog.log("DynamicLinkManager-> createFromDynamicLink-> affiliateCode: $affiliateCode, eventId: $eventId")
                        }
                    }

                    launchMainActivity(affiliateCode, eventId, affiliateId)
                } else {
                    launchMainActivity(null, null, null)
                }
            }
            .addOnFailureListener(this) { e ->
                Log.w("LaunchActivity", "getDynamicLink:onFailure", e)
                launchMainActivity(null, null, null)
            }
    }

    private fun launchMainActivity(
        affiliateCode: String?,
        eventId: String?,
        affiliateId: String?
    ) {
        val intent = Intent(this, MainActivity::class.java).apply {
            putExtra(DYNAMIC_LINK_AFFILIATE_CODE, affiliateCode)
            putExtra(DYNAMIC_LINK_AFFILIATE_ID, affiliateId)
            putExtra(DYNAMIC_LINK_EVENT_ID, eventId)
        }
        startActivity(intent)
        // Finishing removes this launcher from the back stack, so pressing back in MainActivity
        // does not return here.
        finish()
    }
}
