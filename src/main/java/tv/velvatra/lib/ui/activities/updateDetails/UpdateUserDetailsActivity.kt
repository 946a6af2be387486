/*
 * Lets a user set a nickname and a profile image, pre-filling both from the details that
 * AuthViewModel fetches and submitting edits through UpdateDetailsViewModel. Clicks are forwarded
 * to UpdateDetailsViewModel, and its LiveData signals trigger the actual work here: opening the
 * picker or submitting the form. A picked image goes through CropActivity. The cropped file is
 * loaded with GlideHelper into the avatar view and handed to the view model as a bitmap. The
 * update response blocks and unblocks the UI, and success fires SDK callbacks before the screen
 * finishes; the launch flag decides the sign-up-specific steps.
 */
package tv.velvatra.lib.ui.activities.updateDetails

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import com.bumptech.glide.Glide
import tv.velvatra.lib.R
import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.lib.databinding.ActivityUpdateDetailsBinding
import tv.velvatra.lib.helpers.GlideHelper
import tv.velvatra.lib.repository.AuthRepository
import tv.velvatra.lib.ui.activities.AuthActivity
import tv.velvatra.lib.ui.activities.BaseActivity
import tv.velvatra.lib.ui.activities.CropActivity
import tv.velvatra.lib.util.RequestCodeConstants
import tv.velvatra.lib.viewModels.AuthViewModel
import tv.velvatra.stream.firebase.api.ResultItem

class UpdateUserDetailsActivity : BaseActivity() {

    companion object {
        private const val TAG = "UpdateUserDetailsTag"
        private const val IS_FROM_AUTH_ACTIVITY = "isFromAuthActivity"


        /**
         * Standalone entry: the extra is false, and NEW_TASK allows starting from a non-Activity
         * context, so no result is delivered back.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, UpdateUserDetailsActivity::class.java)
            intent.putExtra(IS_FROM_AUTH_ACTIVITY,false)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }


        /**
         * Auth-flow entry: the caller receives the outcome under
         * AuthActivity.REQUEST_CODE_UPDATE_USER_DETAILS, and RESULT_OK is set only after a
         * successful update.
         */
        fun startActivityForResult(activity: Activity) {
            val intent = Intent(activity, UpdateUserDetailsActivity::class.java)
            intent.putExtra(IS_FROM_AUTH_ACTIVITY,true)
            activity.startActivityForResult(intent, AuthActivity.REQUEST_CODE_UPDATE_USER_DETAILS)
        }
    }

    private lateinit var binding: ActivityUpdateDetailsBinding

    private val updateDetailsViewModel: UpdateDetailsViewModel by viewModels()
    private val authViewModel: AuthViewModel by viewModels()

    /**
     * Set in getBundle, then read in doAfterUserDetailsSuccessfullyUpdated to choose the sign-up
     * callback, the SDK launch and the activity result.
     */
    private var isFromAuthActivity: Boolean = false



    override fun setRootView(): View {
        binding = ActivityUpdateDetailsBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun getBundle(bundle: Bundle?) {
        // A missing bundle and a missing extra both resolve to false, so the screen then behaves
        // as the standalone entry.
        isFromAuthActivity = bundle?.getBoolean(IS_FROM_AUTH_ACTIVITY,false) ?: false
    }

    override fun initViews() {

    }

    override fun setViewsClickListener() {

        // The click only notifies the view model; the matching observer in subscribeToViewModel
        // does the work.
        binding.civProfileImage.setOnClickListener {
            updateDetailsViewModel.onProfileImageClicked()
        }

        binding.btnSaveDetails.setOnClickListener {
            updateDetailsViewModel.onSaveButtonClicked()
        }
    }

    override fun subscribeToViewModel() {

        // Null and non-success results are ignored, so the fields keep whatever they already show.
        authViewModel.getUserDetailsResponse.observe(this) { item ->
            if (item == null) return@observe
            if (item is ResultItem.Success) {
                setUserDetails(item.data)
            }
        }


        // Restricted to images; the chosen Uri, or null if the picker is cancelled, arrives in the
        // pickMedia callback.
        updateDetailsViewModel.profileImageClicked.observe(this) {
            pickMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }

        updateDetailsViewModel.saveButtonClicked.observe(this) {
            doOnSaveButtonClicked()
        }

        updateDetailsViewModel.onUserNicknameDataError.observe(this) { errorMessage ->
            showUserNicknameError(errorMessage)
        }


        // Loading blocks the UI. NetworkError and Failure unblock it and re-enable saving. Success
        // defers to doAfterUserDetailsSuccessfullyUpdated, which unblocks the UI before finishing.
        updateDetailsViewModel.updateUserProfileImageAndNicknameResponse.observe(this) { response ->
            if (response == null) return@observe

            when (response) {
                is ResultItem.NetworkError -> {
                    // This reverses the blockUI call made while Loading, and lets the user save again.
                    showUI()
                    binding.btnSaveDetails.isEnabled = true
                    Log.d(TAG, "ResultItem.NetworkError ")
                    showErrorAlertDialog("Network Error", null)
                }

                is ResultItem.Failure -> {
                    showUI()
                    binding.btnSaveDetails.isEnabled = true
                    showErrorAlertDialog(response.errorMessage, null)
                    Log.d(TAG, "ResultItem.Failure ")
                }

                is ResultItem.Success -> {
                    doAfterUserDetailsSuccessfullyUpdated()
                }

                is ResultItem.Loading -> {
                    Log.d(TAG, "ResultItem.Loading ")
                    blockUI()
                }
            }
        }


        // Called after every observer is attached, so the details response is observed when it
        // arrives.
        authViewModel.tryGetUserDetails()
    }

    private fun setUserDetails(data: AuthRepository.UserDetailsObject?) {

        val nickname = data?.displayName
        val profileImage = data?.profileImage

        // Fills the field only when it is empty, so a nickname the user typed before the details
        // arrived is not overwritten.
        if (binding.etNickname.text.toString().isEmpty()) {
            binding.etNickname.setText(nickname)
        }
        // A null url shows the empty-space drawable (see loadProfileImage).
        loadProfileImage(profileImage)
    }

    private fun doOnSaveButtonClicked() {
        hideKeyboard()
        // The button stays disabled while the request is pending, which prevents a second submit;
        // a nickname error or a failed update enables it again.
        binding.btnSaveDetails.isEnabled = false
        updateDetailsViewModel.trySendDataToServer(binding.etNickname.text.toString())
    }

    private fun showUserNicknameError(errorMessage: String) {
        toast(errorMessage)
        binding.btnSaveDetails.isEnabled = true
    }

    /**
     * Declared as a property initializer so registration happens while the activity is created,
     * before it is started, as the Activity Result API requires.
     */
    private val pickMedia =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            openCropActivity(uri)
        }

    private fun openCropActivity(uri:Uri?) {
        // A null uri from a cancelled picker does nothing.
        uri?.apply {

            val intent = Intent(this@UpdateUserDetailsActivity, CropActivity::class.java)
            val bundle = Bundle()
            // The picked image is passed under the "extraData" key, and "isCircleCrop" is set to
            // false.
            bundle.putParcelable("extraData", uri)
            intent.putExtras(bundle)
            intent.putExtra("isCircleCrop", false)
            startActivityForResult(intent, RequestCodeConstants.REQUEST_CODE_CROP_ACTIVITY)
        }
    }

    /**
     * Reads "extraData" as a Uri, using the typed getParcelableExtra overload on API 33 and newer
     * and a cast elsewhere. A non-Uri value yields null.
     */
    private fun getCropImageUri(data: Intent?): Uri? {

        var resultUri : Uri? = null

        data?.apply {

            resultUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getParcelableExtra("extraData", Uri::class.java)
            }else {
                getParcelableExtra<Parcelable>("extraData") as? Uri
            }
        }
        return  resultUri
    }

    /**
     * Returns the "extraData" extra only when it is stored as a String; otherwise, and for a null
     * intent, the result is null.
     */
    private fun getCropImageFilePath(data: Intent?):String? {

        data?.apply {

            if (hasExtra("extraData") && extras !=null && extras?.getString(
                    "extraData"
                ) != null
            ) {
                return extras?.getString("extraData")
            }
        }
        return null

    }


    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with other request codes, and cancelled crops, are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == RequestCodeConstants.REQUEST_CODE_CROP_ACTIVITY) {

            val filePath = getCropImageFilePath(data)

            // The crop result is read as a file path rather than a Uri.
            GlideHelper.loadBitmapImageFileCenterCropWithGlide(this,binding.civProfileImage,filePath,object :GlideHelper.IBitmapImageLoadingCallback{
                override fun onLoadingFailed() {
                    // A failed load resets the view model's stored bitmap to null.
                    updateDetailsViewModel.setProfileImageBitmap(null)
                }

                override fun onResourceReady(bitmap: Bitmap?) {

                    // On success, the decoded bitmap is both shown and stored in the view model
                    // for the next save.
                    binding.civProfileImage.setImageBitmap(bitmap)
                    updateDetailsViewModel.setProfileImageBitmap(bitmap)
                }

            })

        }
    }





    override fun setDefaultViewsBehaviour() {

    }

    override fun beforeInit() {

    }

    override fun afterInit() {

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    }

    private fun loadProfileImage(url: String?) {

        // The same drawable serves as placeholder and error image, so a null or failing url still
        // leaves the avatar slot filled.
        Glide.with(this)
            .load(url)
            .placeholder(R.drawable.profile_image_empty_space)
            .error(R.drawable.profile_image_empty_space)
            .into(binding.civProfileImage)
    }


    private fun doAfterUserDetailsSuccessfullyUpdated() {

        // Only the auth flow is a sign-up; the details update is reported whichever way the screen
        // was opened.
        if (isFromAuthActivity) VelvatraSDK.velvatraCallback?.onUserSignUpSuccess("custom")
        VelvatraSDK.velvatraCallback?.onUserDetailsUpdateSuccess()
        showUI()
        // Only the auth flow relaunches the SDK and returns RESULT_OK; the standalone entry just
        // closes.
        if (isFromAuthActivity) {
            VelvatraSDK.launch()
            setResult(Activity.RESULT_OK)
        }
        finish()
    }


}
