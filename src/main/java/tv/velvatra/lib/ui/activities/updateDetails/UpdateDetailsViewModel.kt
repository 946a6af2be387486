/*
 * Backs a profile-update screen. Click events and nickname errors go to the view as
 * SingleLiveEvent values. A nickname that passes the check, together with the last stored image
 * bitmap, becomes an UpdateUserDetailsRequest. Each new request makes the switchMap emit Loading
 * and then mirror the repository's flow for that request. setProfileImageBitmap has to be called
 * before trySendDataToServer for the image to be part of the request.
 */
package tv.velvatra.lib.ui.activities.updateDetails

import android.app.Application
import android.graphics.Bitmap
import android.text.TextUtils

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData

import tv.velvatra.lib.R
import tv.velvatra.lib.api.pojos.BaseResponse
import tv.velvatra.lib.liveData.SingleLiveEvent
import tv.velvatra.lib.repository.AuthRepository
import tv.velvatra.lib.repository.AuthRepository.UpdateUserDetailsRequest
import tv.velvatra.stream.firebase.api.ResultItem

class UpdateDetailsViewModel(application: Application) : AndroidViewModel(application) {

    internal var authRepository: AuthRepository = AuthRepository.getInstance(application)

    private val context = application

    private val _profileImageClicked = SingleLiveEvent<Boolean>()
    val profileImageClicked: LiveData<Boolean>
        get() = _profileImageClicked

    private val _saveButtonClicked = SingleLiveEvent<Boolean>()
    val saveButtonClicked: LiveData<Boolean>
        get() = _saveButtonClicked

    private val _onUserNicknameDataError = SingleLiveEvent<String>()
    val onUserNicknameDataError: LiveData<String>
        get() = _onUserNicknameDataError


    /**
     * May be null; it is passed unchanged into the request.
     */
    private var profileImageBitmap: Bitmap? = null

    /**
     * Each value set here starts a new run of the switchMap below.
     */
    private val updateUserDetailsRequest = MutableLiveData<UpdateUserDetailsRequest>()


    fun onProfileImageClicked() {
        _profileImageClicked.value = true

    }

    fun onSaveButtonClicked() {
        _saveButtonClicked.value = true
    }


    /**
     * switchMap drops the previous inner liveData when a new request arrives, so observers only
     * get results for the latest request.
     */
    val updateUserProfileImageAndNicknameResponse: LiveData<ResultItem<BaseResponse>> =
        Transformations.switchMap(updateUserDetailsRequest) { updateUserDetailsRequest ->
            liveData<ResultItem<BaseResponse>> {
                emit(ResultItem.Loading())

                // convert the repository flow to live data
                emitSource(authRepository.updateUserDetails(updateUserDetailsRequest).asLiveData())
            }
        }


    fun setProfileImageBitmap(bitmap: Bitmap?) {
        profileImageBitmap = bitmap
    }


    fun trySendDataToServer(userNickname: String) {
        // Names shorter than 3 characters are rejected: "ab" sends the error text and no request,
        // while "abc" builds a request.
        if (TextUtils.isEmpty(userNickname) || userNickname.length < 3) {
            _onUserNicknameDataError.value = context.getString(R.string.velvatra_error_nickname)

        } else
            updateUserDetailsRequest.value = UpdateUserDetailsRequest(userNickname, profileImageBitmap)


    }
}
