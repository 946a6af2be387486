/*
 * Drives the reporter details screen through three outcomes: a refused empty name, a failed save
 * that leaves the screen usable, and a picked, cropped avatar saved together with a new name.
 * Every test starts from openDetails, which waits for sign-in and for the reporter document's
 * displayName before opening the screen. It then waits again until the nickname field shows that
 * name. Results are read back from the reporter document, from Robolectric's toast and dialog
 * shadows, and from the calls RecordingCallback heard.
 */
package tv.velvatra.lib.ui.activities.updateDetails

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.canhub.cropper.CropImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import tv.velvatra.lib.R
import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.lib.awaitUntil
import tv.velvatra.lib.newsConfig
import tv.velvatra.lib.reporterDocument
import tv.velvatra.lib.startSdkTest
import tv.velvatra.lib.ui.RecordingCallback
import tv.velvatra.lib.ui.activities.CropActivity
import tv.velvatra.stream.firebase.FirebaseInstanceSingleton
import tv.velvatra.test.BackendRule
import tv.velvatra.test.startNextActivity
import java.io.File

/** J7: the details screen of a signed-in reporter (as Settings opens it). */
@RunWith(RobolectricTestRunner::class)
class UpdateUserDetailsActivityTest {

    /**
     * Built without a data file, unlike the broadcasting tests.
     */
    @get:Rule
    val backend = BackendRule()

    private lateinit var app: Application
    /**
     * Passed to VelvatraSDK.init, so the success call after a save can be asserted.
     */
    private val callback = RecordingCallback()
    private lateinit var details: UpdateUserDetailsActivity

    @Before
    fun openDetails() {
        app = startSdkTest()
        // The device's storage is mounted: the cropped picture is saved to the app's pictures folder
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        VelvatraSDK.init(app, newsConfig, callback)
        VelvatraSDK.customLogin("Dana Reporter")
        // Login finishes asynchronously. The screen opens only once the user is signed in and the
        // document holds the displayName that fills the nickname field.
        awaitUntil { VelvatraSDK.isVelvatraUserLogin() && reporterDocument()?.get("displayName") != null }
        UpdateUserDetailsActivity.startActivity(app)
        details = startNextActivity(app) as UpdateUserDetailsActivity
        awaitUntil { nickname().text.toString() == "Dana Reporter" }
    }

    private fun nickname() = details.findViewById<EditText>(R.id.et_nickname)!!

    private fun save() = details.findViewById<Button>(R.id.btnSaveDetails)!!

    @Test
    fun anEmptyNameIsRefused() {
        nickname().setText("")
        // The refusal comes as a toast, so the wait is on the latest toast text.
        save().performClick()
        awaitUntil { ShadowToast.getTextOfLatestToast() != null }

        assertEquals(details.getString(R.string.velvatra_error_nickname), ShadowToast.getTextOfLatestToast())
        // After the refusal the button is still enabled, the stored name is unchanged and the
        // screen stays open.
        assertTrue(save().isEnabled)
        assertEquals("Dana Reporter", reporterDocument()!!["displayName"])
        assertTrue(!details.isFinishing)
    }

    @Test
    fun aFailedSaveCanBeTriedAgain() {
        // The session has ended, so the server refuses the update
        FirebaseInstanceSingleton.getInstance(app).firebaseAuth.signOut()
        // The new name differs from the stored one, so the click attempts a write while signed
        // out.
        nickname().setText("Dana R.")
        save().performClick()
        // A showing AlertDialog reports the failure. The save button must be enabled again
        // afterwards, so the user can retry.
        awaitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }

        assertTrue(save().isEnabled)
        assertTrue(!details.isFinishing)
    }

    @Test
    fun aPickedAndCroppedAvatarAndANameAreSaved() {
        // Tapping the avatar starts a picker for a result. The test answers it with a content Uri,
        // as a picker would.
        details.findViewById<View>(R.id.civProfileImage)!!.performClick()
        val picker = shadowOf(details).nextStartedActivityForResult
        shadowOf(details).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/picker/0/photo/1")))

        // The details screen hands the picked Uri to CropActivity. The test builds that activity
        // from the same intent.
        val forCrop = shadowOf(details).nextStartedActivityForResult
        assertEquals(CropActivity::class.java.name, forCrop.intent.component!!.className)
        val crop = Robolectric.buildActivity(CropActivity::class.java, forCrop.intent).setup().get()
        // Loading the picked file into the crop view needs the GPU's texture size (EGL), which
        // Robolectric lacks: the crop view is given the picture's bitmap as the load would.
        crop.findViewById<CropImageView>(R.id.cropImageView)!!.setImageBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888))
        // Done saves the crop and finishes. The result carries the saved file's path under
        // extraData, and that path must lie in the app's external pictures folder.
        crop.findViewById<View>(R.id.tvToolbarDone)!!.performClick()
        awaitUntil { crop.isFinishing }
        val cropResult = shadowOf(crop).resultIntent
        val saved = File(cropResult.getStringExtra("extraData")!!)
        assertTrue(saved.exists() && saved.parentFile == app.getExternalFilesDir(Environment.DIRECTORY_PICTURES))
        val avatar = details.findViewById<ImageView>(R.id.civProfileImage)!!
        // The drawable shown before the result is kept, so the wait can tell when a new bitmap has
        // replaced it.
        val emptyAvatar = avatar.drawable
        // The crop's own result code and intent are delivered back for the request that started
        // the crop.
        shadowOf(details).receiveResult(forCrop.intent, shadowOf(crop).resultCode, cropResult)
        awaitUntil { avatar.drawable !== emptyAvatar && avatar.drawable is BitmapDrawable }

        nickname().setText("Dana R.")
        save().performClick()
        // A valid name plus the cropped avatar finishes the screen. After that, the document holds
        // the new displayName and a non-empty img, and the callback heard the success.
        awaitUntil { details.isFinishing }
        assertEquals("Dana R.", reporterDocument()!!["displayName"])
        assertTrue((reporterDocument()!!["img"] as String).isNotEmpty())
        assertTrue(callback.heard.contains("onUserDetailsUpdateSuccess()"))
    }
}
