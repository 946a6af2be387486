/*
 * Signs the reporter in through Firebase Auth and keeps the reporter's Firestore document in step
 * with local preferences. A session is opened with a token from the "getCustomToken" callable,
 * with an anonymous fallback, or through the Facebook, Twitter and custom-login block builders.
 * createOrUpdateUser then builds a reporter map, adds fields from the affiliate's reporter record,
 * and merges the result into currentReporterDocumentRef. Most operations return cold flows on
 * Dispatchers.IO, so they run only when collected; the others start Firestore tasks and only log
 * the outcome. Two mutable flags are shared across calls: isUserAnonymous steers the sign-in
 * choices, and isDuringLocationUpdateToServer blocks overlapping location writes.
 */
package tv.velvatra.lib.repository

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.facebook.AccessToken
import com.firebase.geofire.GeoFireUtils
import com.firebase.geofire.GeoLocation
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.GeoPoint
import com.google.firebase.firestore.SetOptions
import com.google.firebase.messaging.FirebaseMessaging
import java.io.ByteArrayOutputStream
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.lib.api.pojos.BaseResponse
import tv.velvatra.lib.databaseTypes.Affiliate
import tv.velvatra.lib.managers.VelvatraSDKInternal
import tv.velvatra.lib.pojos.CustomLoginData
import tv.velvatra.lib.util.GeneralMethods
import tv.velvatra.stream.firebase.api.NetworkConsts
import tv.velvatra.stream.firebase.api.ResultItem
import tv.velvatra.stream.firebase.utils.SnappLog

/**
 * The constructor is private, so the instance comes only from getInstance, which passes the
 * application context.
 */
internal class AuthRepository private constructor(
    internal val context: Context
) : BaseRepository(context) {

    /**
     * Set to true just before a location write and set back to false on success, on failure or
     * when no task is created. While it is true, updateReporterLocation returns without writing.
     */
    private var isDuringLocationUpdateToServer: Boolean = false

    /**
     * Set to true just before signInAnonymously and to false just before a custom-token sign-in,
     * in both cases before the await. It therefore keeps its new value even when that sign-in
     * fails.
     */
    internal var isUserAnonymous: Boolean = false

    //region Public

    fun clearReporterDataAfterLogout() {
        // FieldValue.delete inside update removes these fields: the push token, and the geo field
        // "g" that updateReporterLocation writes.
        val reporterDataToSave = hashMapOf<String, Any>(
            "FCMToken" to FieldValue.delete(),
            "g" to FieldValue.delete()
        )

        // update fails on a document that does not exist, and that failure is only logged. When
        // the reference is null the whole chain is skipped and nothing is logged.
        currentReporterDocumentRef
            ?.update(reporterDataToSave)
            ?.addOnSuccessListener(clearReporterDataAfterLogoutSuccess())
            ?.addOnFailureListener {
                // The failure is only logged; the caller gets no signal.
                SnappLog.log("$TAG: clearReporterDataAfterLogout-> error: ${it.message}")

            }

    }

    /**
     * The flow body comes from checkAffiliateSignUpCodeBlock. Exceptions it throws go to the
     * operator built by checkAffiliateSignUpCodeCatch rather than to the collector.
     */
    fun checkAffiliateSignUpCode(
        affiliateCode: String?,
        affiliateId: String?
    ): Flow<ResultItem<Affiliate>> = flow(checkAffiliateSignUpCodeBlock(affiliateCode, affiliateId, this@AuthRepository))
        .catch(checkAffiliateSignUpCodeCatch())
        .flowOn(Dispatchers.IO)

    /**
     * There is no catch operator here, so any exception thrown by customLoginBlock reaches the
     * collector.
     */
    fun customLogin(customLoginData: CustomLoginData): Flow<CustomLoginEvent> =
        flow(customLoginBlock(customLoginData, this@AuthRepository)).flowOn(Dispatchers.IO)

    /**
     * Emits exactly one of three outcomes: BAD_REQUEST when no user is signed in, the cached prefs
     * when either value is set, or otherwise the value read once from the reporter document.
     */
    fun getUserDetails(): Flow<ResultItem<UserDetailsObject>> = flow {
        // Both values are read before the sign-in check, but they are only used after it passes.
        val currentReporterName = prefsProvider.currentReporterName
        val currentUserPhotoUrl = prefsProvider.currentUserPhotoUrl
        if (currentFirebaseUser == null) {
            emit(ResultItem.Failure(NetworkConsts.BAD_REQUEST, null))
            return@flow
        }
        // One cached value is enough. For example, a cached name "Ann" with no photo emits
        // Success("Ann", null) and skips the Firestore read.
        if (!currentReporterName.isNullOrEmpty() || !currentUserPhotoUrl.isNullOrEmpty()) {
            emit(ResultItem.Success(UserDetailsObject(currentReporterName, currentUserPhotoUrl)))
            return@flow
        }
        // Nothing cached locally, read the details from the reporter document
        getUserDetailsFromFirebaseReference().collect { emit(it) }
    }.flowOn(Dispatchers.IO)

    /**
     * A non-anonymous signed-in user is written as a guest reporter. Otherwise the code only signs
     * in and emits that result. The reporter document is not written in that same collection.
     */
    fun guestAuthRegistration(): Flow<ResultItem<BaseResponse>> = flow {
        if (currentFirebaseUser != null && !isUserAnonymous) {
            val createOrUpdateResult = createOrUpdateUser(GUEST_PROVIDER)
            emit(createOrUpdateResult)
        } else {
            // Also reached when the user is signed in anonymously, because isUserAnonymous is
            // true.
            Log.d(TAG, "guestAuthRegistration: currentFirebaseUser is null or anonymous")
            val customTokenResult = signInWithCustomToken()
            customTokenResult.collect { emit(it) }
        }
    }.flowOn(Dispatchers.IO)

    /**
     * A null token is passed on unchanged to facebookAuthBlock, which decides how to handle it.
     */
    fun handleFacebookAuth(accessToken: AccessToken?): Flow<ResultItem<BaseResponse>> =
        flow(facebookAuthBlock(accessToken, this@AuthRepository)).flowOn(Dispatchers.IO)

    fun handleTwitterAuth(
        twitterSecret: String?,
        twitterAccessToken: String?
    ): Flow<ResultItem<BaseResponse>> =
        flow(twitterAuthBlock(twitterSecret, twitterAccessToken, this@AuthRepository)).flowOn(Dispatchers.IO)

    /**
     * This and the next two checks only read cached preference flags; none of them calls the
     * network.
     */
    fun isAnonymousBroadcastEnable(): Boolean {
        return prefsProvider.isAnonymousBroadcastEnable
    }

    fun isFacebookLoginEnabled(): Boolean {
        return prefsProvider.isFacebookLoginEnabled
    }

    fun isXLoginEnabled(): Boolean {
        return prefsProvider.isXLoginEnabled
    }

    /**
     * Does nothing when no SDK callback is registered.
     */
    fun onRegistrationReporterToAffiliateError(message: String?) {
        VelvatraSDK.velvatraCallback?.onRegistrationReporterToAffiliateError(message)
    }

    /**
     * Changes only the local preference. The server timestamp is written separately by
     * setGDPRTermsAcceptedWithDate.
     */
    fun setAgreeToGDPR(isAgree: Boolean) {
        prefsProvider.setAcceptedGDPR(isAgree)
    }

    fun setGDPRTermsAcceptedWithDate() {
        // serverTimestamp is filled in by Firestore when the write is applied, so the device clock
        // does not affect the stored value.
        val newTimeStamp = FieldValue.serverTimestamp()
        val termsAcceptedMap = hashMapOf<String, Any>(
            "termsAcceptedAt" to newTimeStamp
        )
        SnappLog.log("$TAG: setGDPRTermsAcceptedWithDate-> termsAcceptedMap: $termsAcceptedMap")
        // set with merge creates the document if it is missing and leaves every other field alone,
        // unlike update.
        currentReporterDocumentRef
            ?.set(termsAcceptedMap, SetOptions.merge())
            ?.addOnSuccessListener(setGDPRTermsAcceptedSuccess())
            ?.addOnFailureListener {
                SnappLog.log("$TAG: setGDPRTermsAcceptedWithDate-> addOnFailureListener: ${it.message}")
            }
    }

    /**
     * Outcomes: no network gives NetworkError. A token gives a custom-token sign-in. No token on
     * the first try gives an anonymous sign-in. No token while already anonymous gives a failure.
     * When isCustomLoginSignIn is true, the token request also carries the affiliate secret and
     * code.
     */
    fun signInWithCustomToken(isCustomLoginSignIn: Boolean = false): Flow<ResultItem<BaseResponse>> =
        flow {
            SnappLog.log("$TAG-> signInWithCustomToken: starting point")

            // This check runs before any token request, so being offline never calls the callable
            // function.
            if (!GeneralMethods.isInternetAvailable(context)) {
                emit(ResultItem.NetworkError)
                return@flow
            }

            // A response that cannot be parsed returns null and falls through to the anonymous
            // branch. A failing callable throws instead, and that exception reaches the catch
            // operator at the end.
            val token = getCustomToken(isCustomLoginSignIn)
            SnappLog.log("$TAG-> signInWithCustomToken: customToken is: ${if (token == null) "null" else "[hidden]"}")
            if (token != null) {
                SnappLog.log("$TAG-> signInWithCustomToken: HAS CUSTOM TOKEN")
                try {
                    isUserAnonymous = false
                    firebaseAuth.signInWithCustomToken(token).await()
                    emit(ResultItem.Success(BaseResponse()))
                } catch (e: Exception) {
                    emit(ResultItem.Failure(NetworkConsts.BAD_REQUEST, e.message.toString()))
                    SnappLog.log("$TAG-> signInWithCustomToken: not anonymous ERROR :  ${e.message}")
                }
            } else {
                SnappLog.log("$TAG-> signInWithCustomToken: customToken==null")
                // The anonymous fallback is tried only while isUserAnonymous is false. A second
                // run without a token ends in the failure below.
                if (!isUserAnonymous) {
                    try {
                        SnappLog.log("$TAG-> signInWithCustomToken: getCustomToken customToken==null signInAnonymously")
                        isUserAnonymous = true
                        firebaseAuth.signInAnonymously().await()
                        emit(ResultItem.Success(BaseResponse()))
                    } catch (e: Exception) {
                        emit(ResultItem.Failure(NetworkConsts.BAD_REQUEST, e.message.toString()))
                        SnappLog.log("$TAG-> signInWithCustomToken: signCustomUser anonymous ERROR:  ${e.message}")
                    }
                } else {
                    emit(ResultItem.Failure(NetworkConsts.BAD_REQUEST, "Can't generate custom token"))
                }
            }
        }.catch(signInWithCustomTokenCatch()).flowOn(Dispatchers.IO)

    /**
     * Stored as epoch milliseconds in a string, the same format createReporterHashMap writes. The
     * task result is not observed.
     */
    fun updateLastInteractionTimestamp() {
        val interactionTimestamp = Date().time.toString()
        currentReporterDocumentRef
            ?.update("lastInteractionTimestamp", interactionTimestamp)
    }

    /**
     * The checks run in order: affiliate id, signed-in user, then push token. Each one that fails
     * returns BAD_REQUEST with its own message. When currentReporterDocumentRef is null, the
     * method still returns Success without writing anything.
     */
    suspend fun updateReporterFcmToken(): ResultItem<BaseResponse> {
        SnappLog.log("$TAG: updateReporterFcmToken starting point")
        val affiliateId = VelvatraSDK.getAffiliateId(context)
        if (affiliateId.isNullOrEmpty()) return ResultItem.Failure(
            NetworkConsts.BAD_REQUEST,
            "Affiliate id is null"
        )
        if (currentFirebaseUser == null) return ResultItem.Failure(
            NetworkConsts.BAD_REQUEST,
            "Firebase user is null"
        )
        try {
            // getFcmToken handles its own errors and returns null, which turns into the
            // BAD_REQUEST result here.
            val fcmToken = getFcmToken()
                ?: return ResultItem.Failure(NetworkConsts.BAD_REQUEST, "firebase token is null")
            val reporterMap: HashMap<String, Any> = hashMapOf()
            reporterMap["FCMToken"] = fcmToken
            SnappLog.log("$TAG: updateReporterFcmToken-> fcmToken: $fcmToken")
            reporterMap["sdkVersion"] = "1.5.0"
            val task = currentReporterDocumentRef?.update(reporterMap)
            // The await runs inside this log string. A failed update therefore throws here and
            // ends up as INTERNAL_ERROR; removing the log call would also remove the wait.
            SnappLog.log("$TAG: updateReporterFcmToken-> task: ${task?.await()}")
            return ResultItem.Success(BaseResponse())
        } catch (e: Exception) {
            return ResultItem.Failure(NetworkConsts.INTERNAL_ERROR, e.message)
        }
    }

    /**
     * The guards run in order: affiliate id, user, sampling preference, in-flight flag. Each one
     * that fails logs and returns, so nothing is written.
     */
    fun updateReporterLocation() {
        val affiliateId = VelvatraSDK.getAffiliateId(context)
        if (affiliateId.isNullOrEmpty()) {
            SnappLog.logLocation("$TAG: updateReporterLocation-> affiliateId.isNullOrEmpty")
            return
        }
        if (currentFirebaseUser == null) {
            SnappLog.logLocation("$TAG: updateReporterLocation-> currentFirebaseUser.isNullOrEmpty")
            return
        }
        if (!prefsProvider.shouldSendLocationSampled()) {
            SnappLog.logLocation("$TAG: updateReporterLocation-> shouldSendLocationSampled == FALSE!!")
            return
        }
        if (isDuringLocationUpdateToServer) {
            SnappLog.logLocation("$TAG: updateReporterLocation-> isDuringLocationUpdateToServer == TRUE!!")
            return
        }

        isDuringLocationUpdateToServer = true

        // The null check above makes the !! hold at this point.
        val currentUserID = currentFirebaseUser!!.uid

        val lat = prefsProvider.locationLat
        val lng = prefsProvider.locationLng

        // Stores the GeoFire layout under "g", a geohash plus a geopoint, for hash-range queries.
        // The same GeoPoint is also stored as the top-level "coordinates" field.
        val geohash = GeoFireUtils.getGeoHashForLocation(GeoLocation(lat, lng))
        val geopoint = GeoPoint(lat, lng)
        val locationMap = hashMapOf<String, Any>(
            "g" to hashMapOf(
                "geohash" to geohash,
                "geopoint" to geopoint
            ),
            "coordinates" to geopoint
        )

        SnappLog.logLocation("$TAG: updateReporterLocation-> locationMap: $locationMap")
        val updateTask = currentReporterDocumentRef?.update(locationMap)

        // Without this reset, a null reference would leave the flag set to true and block every
        // later location update.
        if (updateTask == null) {
            isDuringLocationUpdateToServer = false
            SnappLog.logLocation("$TAG: updateReporterLocation-> updateTask IS NULL!")

        } else
            updateTask
                .addOnSuccessListener {
                    isDuringLocationUpdateToServer = false
                    // The sampling timestamp is recorded only after a successful write. A failed
                    // write leaves it unchanged.
                    prefsProvider.putLocationSampledTimeStamp(System.currentTimeMillis())
                    SnappLog.logLocation("$TAG: updateReporterLocation-> Success LOCATION UPDATE SAVED INTO REPORTER TABLE IN FIREBASE")
                }
                .addOnFailureListener {
                    isDuringLocationUpdateToServer = false
                    SnappLog.logLocation("$TAG: updateReporterLocation-> addOnFailureListener: ${it.message}")
                }

    }

    /**
     * Runs in order: optional image upload, then the prefs, then a merge into the reporter
     * document. A null request or no signed-in user emits BAD_REQUEST and changes nothing.
     */
    fun updateUserDetails(updateUserDetailsRequest: UpdateUserDetailsRequest?): Flow<ResultItem<BaseResponse>> =
        flow {
            if (currentFirebaseUser == null || updateUserDetailsRequest == null) {
                emit(ResultItem.Failure(NetworkConsts.BAD_REQUEST, null))
                return@flow
            }

            val nickname = updateUserDetailsRequest.nickname
            val profileImage = updateUserDetailsRequest.profileImage

            var imageUrl: String? = null
            if (profileImage != null) {
                // The name is built from the current time in milliseconds, so each upload creates
                // a new storage object. Earlier images are not removed here.
                val child = profileImageStorageReference.child("${System.currentTimeMillis()}.jpg")
                val baos = ByteArrayOutputStream()
                // The bitmap is encoded as JPEG at quality 100 into memory before the upload.
                profileImage.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                val data: ByteArray = baos.toByteArray()
                try {
                    val uploadTask = child.putBytes(data)
                    val taskSnapshot = uploadTask.await()
                    // The download URL is read from the reference of the uploaded snapshot. This
                    // is a second await after the upload.
                    imageUrl = taskSnapshot.storage.downloadUrl.await().toString()
                    Log.d(TAG, "updateUserDetails: Successfully upload user image")
                } catch (e: Exception) {
                    Log.d(TAG, "updateUserDetails: Error: ${e.message}")
                    // An upload failure returns before any preference or Firestore change.
                    emit(ResultItem.Failure(NetworkConsts.ERROR_UPLOADING_PROFILE_IMAGE, e.message.toString()))
                    return@flow
                }
            }

            // The prefs are written before the Firestore write, so a failed write below still
            // leaves them updated.
            prefsProvider.putCurrentReporterRegister(true)
            prefsProvider.putCurrentReporterName(nickname)
            prefsProvider.setFinishedLoginFlow(true)

            val oldName = prefsProvider.currentReporterName
            val oldProfileUrl = prefsProvider.currentUserPhotoUrl
            // A new upload URL always wins. With no upload and an empty old URL, null is stored.
            // With no upload and an existing URL, the old URL is kept.
            if (!imageUrl.isNullOrEmpty() || oldProfileUrl.isNullOrEmpty()) {
                prefsProvider.putCurrentUserPhotoUrl(imageUrl)
            } else {
                prefsProvider.putCurrentUserPhotoUrl(oldProfileUrl)
            }


            val userDataToSave = hashMapOf<String, Any>()
            userDataToSave["displayName"] = nickname
            // "img" is sent only for a new upload. Under merge, the image already on the server
            // stays as it is.
            if (!imageUrl.isNullOrEmpty()) {
                userDataToSave["img"] = imageUrl
            }
            userDataToSave["isAnonymous"] = false

            try {
                val result = currentReporterDocumentRef?.set(userDataToSave, SetOptions.merge())?.await()
                Log.d(TAG, "updateUserDetails: SUCCESS updating user details: $result")
                emit(ResultItem.Success(BaseResponse()))
            } catch (e: Exception) {
                Log.d(TAG, "updateUserDetails: Error: ${e.message}")
                emit(ResultItem.Failure(NetworkConsts.ERROR_UPLOADING_PROFILE_IMAGE, e.message.toString()))
            }

        }.flowOn(Dispatchers.IO)

    //endregion

    //region Private

    internal fun checkAffiliateCodeCallbackFlow(
        affiliateCode: String?,
        affiliateId: String?
    ): Flow<ResultItem<Affiliate>> =
        callbackFlow(checkAffiliateCodeCallbackFlowBlock(affiliateCode, this@AuthRepository, affiliateId))

    /**
     * The affiliate id and user are checked first, then the guest and login-flow prefs are set.
     * Non-guests also trigger a background affiliate registration. The result is the merge of the
     * reporter map into the reporter document.
     */
    private suspend fun createOrUpdateUser(
        loginProvider: String?,
        customUserLoginData: CustomUserLoginData?
    ): ResultItem<BaseResponse> {
        SnappLog.log("$TAG-> createOrUpdateUser: starting point")
        val affiliateId = prefsProvider.affiliateId
        if (affiliateId.isNullOrEmpty()) {
            SnappLog.log("$TAG-> createOrUpdateUser: ERROR: Affiliate id is null")
            return ResultItem.Failure(NetworkConsts.BAD_REQUEST, "Affiliate id is null")
        }
        if (currentFirebaseUser == null) {
            SnappLog.log("$TAG-> createOrUpdateUser: ERROR: firebase user is null")
            return ResultItem.Failure(NetworkConsts.BAD_REQUEST, "firebase user is null")
        }
        val currentReporterUid = currentFirebaseUser!!.uid
        // Only the exact GUEST_PROVIDER value counts as a guest. That includes custom users, who
        // are routed here with that provider.
        val isGuestReporter = loginProvider == GUEST_PROVIDER

        if (isGuestReporter) {
            prefsProvider.setGuestReporter(true)
            // A guest starts with the login flow unfinished. createReporterHashMap may set it back
            // to true later in this call when a custom display name is given.
            prefsProvider.setFinishedLoginFlow(false)
        } else {
            prefsProvider.setGuestReporter(false)
            prefsProvider.setFinishedLoginFlow(true)
            // Launched in velvatraScope, so its outcome neither delays nor changes the result
            // returned here.
            registerReporterToAffiliate(affiliateId, currentReporterUid)
        }

        SnappLog.log("$TAG: createOrUpdateUser-> isGuestReporter: $isGuestReporter")

        prefsProvider.putCurrentLoginProvider(loginProvider)
        prefsProvider.putCurrentReporterRegister(true)

        val reporterMap = createReporterHashMap(loginProvider, currentReporterUid, customUserLoginData)
        // The keys from this lookup (origin, originAffiliateId, currentAffiliateId,
        // joinedTimestamp) do not overlap with createReporterHashMap's keys, so putAll only adds
        // fields.
        val reporterUserMapIfExist = updateReporterMapIfUserExistInDb(affiliateId, currentReporterUid)
        reporterMap.putAll(reporterUserMapIfExist)
        SnappLog.log("$TAG: createOrUpdateRegisterUser-> Reporter map: $reporterMap")

        try {
            // With a null document reference the await is skipped and Success is still returned.
            val task = currentReporterDocumentRef?.set(reporterMap, SetOptions.merge())?.await()
            SnappLog.log("$TAG: doAfterSuccessFirebaseAuth-> task: $task")
            return ResultItem.Success(BaseResponse())
        } catch (e: Exception) {
            return ResultItem.Failure(NetworkConsts.BAD_REQUEST, e.message)
        }
    }

    /**
     * The overload for provider-based sign-ins, which carries no custom profile data.
     */
    internal suspend fun createOrUpdateUser(loginProvider: String?): ResultItem<BaseResponse> =
        createOrUpdateUser(loginProvider, null)

    /**
     * Custom users are always written with GUEST_PROVIDER, and their own name, image and email are
     * passed along.
     */
    internal suspend fun createOrUpdateCustomUser(customUserLoginData: CustomUserLoginData?) =
        createOrUpdateUser(GUEST_PROVIDER, customUserLoginData)

    /**
     * Every call sets termsAcceptedAt to a new server timestamp and lastInteractionTimestamp to
     * now. The push token is added only when one can be fetched.
     */
    private suspend fun createReporterHashMap(
        loginProvider: String?,
        currentReporterUid: String?,
        customUserLoginData: CustomUserLoginData?
    ): HashMap<String, Any?> {
        val reporterMap: HashMap<String, Any?> = hashMapOf()

        reporterMap["id"] = currentReporterUid
        reporterMap["isAnonymous"] = false
        reporterMap["provider"] = "android"
        reporterMap["device"] = GeneralMethods.getDeviceName()
        reporterMap["osVersion"] = GeneralMethods.getDeviceOS()
        reporterMap["loginProvider"] = loginProvider
        reporterMap["lastInteractionTimestamp"] = Date().time.toString()
        reporterMap["termsAcceptedAt"] = FieldValue.serverTimestamp()
        reporterMap["sdkVersion"] = "1.5.0"

        getFcmToken()?.let {
            SnappLog.log("$TAG: createOrUpdateRegisterUser FCM token is :-> $it")
            reporterMap["FCMToken"] = it
        }

        // equals on a nullable string returns false for null, so a null provider takes the else
        // branch.
        if (loginProvider.equals(GUEST_PROVIDER)) {
            if (customUserLoginData != null) {
                // A non-empty display name marks the login flow finished. Because this runs after
                // createOrUpdateUser sets it to false, this value is the one that stays.
                if (customUserLoginData.displayName.isNotEmpty()) {
                    prefsProvider.setFinishedLoginFlow(true)
                    prefsProvider.putCurrentReporterName(customUserLoginData.displayName)
                    reporterMap["displayName"] = customUserLoginData.displayName
                }

                if (!customUserLoginData.imageUrl.isNullOrEmpty()) {
                    prefsProvider.putCurrentUserPhotoUrl(customUserLoginData.imageUrl)
                    reporterMap["img"] = customUserLoginData.imageUrl
                }

                if (!customUserLoginData.email.isNullOrEmpty()) {
                    reporterMap["email"] = customUserLoginData.email
                }
            }
        } else {
            var photoUrl: String? = null
            var displayName: String? = null
            currentFirebaseUser!!.run {
                // Reads only providerData entry 1, and only when more than one entry exists.
                // Otherwise "img" and "displayName" are left out of the map.
                if (providerData.size > 1) {
                    val userInfo = providerData[1]
                    userInfo?.apply {
                        photoUrl = this.photoUrl?.toString()
                        displayName = getDisplayName()
                        photoUrl?.apply { prefsProvider.putCurrentUserPhotoUrl(this) }
                        displayName?.apply { prefsProvider.putCurrentReporterName(this) }
                    }
                }
            }

            photoUrl?.apply { reporterMap["img"] = this }
            displayName?.apply { reporterMap["displayName"] = this }
        }

        // Runs after the name and photo prefs above have been stored.
        VelvatraSDKInternal.createSentryUser()

        return reporterMap
    }

    private fun getAffiliateById(affiliateId: String) = callbackFlow(affiliateByIdBlock(affiliateId, this@AuthRepository))

    /**
     * Sends the device's pseudo-unique id as "token". A null id makes the !! throw to the caller.
     * A failed callable also throws, while a wrong response shape or a missing "customToken" key
     * returns null.
     */
    private suspend fun getCustomToken(isCustomLoginSignIn: Boolean = false): String? {
        val uniqueToken = GeneralMethods.getPseudoUniqueID(context)
        SnappLog.log("$TAG: GET-CUSTOM-TOKEN: $uniqueToken isCustomLoginSignIn: $isCustomLoginSignIn")
        val tokenMap: HashMap<String, String> = hashMapOf()
        tokenMap["token"] = uniqueToken!!
        if (isCustomLoginSignIn) {
            tokenMap["affiliateSecret"] = prefsProvider.affiliateSecret
            tokenMap["affiliateCode"] = prefsProvider.affiliateCode
        }
        val result = functions
            .getHttpsCallable("getCustomToken")
            .call(tokenMap)
            .await()

        SnappLog.log("$TAG-> GET-CUSTOM-TOKEN -> result: $result")

        return try {
            // Casting to a Map equivalent: HashMap
            val customTokenObject = result.data
            val customToken = (customTokenObject as HashMap<String, String>)["customToken"]
            SnappLog.log("$TAG-> GET-CUSTOM-TOKEN SUCCESS")
            customToken
        } catch (ex: Exception) {
            SnappLog.log("$TAG: GET-CUSTOM-TOKEN: ERROR PARSING DATA: $ex")
            null
        }
    }

    private suspend fun getFcmToken(): String? {
        val fcmToken: String?
        try {
            // Any exception here, including a failed token task, is logged and turned into null.
            // Callers treat null as having no token.
            val firebaseMessaging = getVelvatraFirebase().get(FirebaseMessaging::class.java)
            fcmToken = firebaseMessaging.token.await()
            SnappLog.log("$TAG: getFcmToken-> realFcmToken: $fcmToken")
        } catch (ex: Exception) {
            SnappLog.log("$TAG: getFcmToken-> error: ${ex.message}")
            return null
        }
        return fcmToken
    }

    /**
     * A one-shot read built on a snapshot listener. The first existing snapshot sends at most one
     * value and then closes the flow. A missing document cancels without sending anything.
     * awaitClose removes the listener through the closer.
     */
    private fun getUserDetailsFromFirebaseReference(): Flow<ResultItem<UserDetailsObject>> = callbackFlow {
        SnappLog.log("$TAG: getUserDetailsFromFirebaseReference-> starting point")

        val listenerRegistration = currentReporterDocumentRef?.addSnapshotListener { value, error ->
            if (value != null && value.exists()) {
                SnappLog.log("$TAG: getUserDetailsFromFirebaseReference-> exists == true")
                // A field that is not a String is treated as null, so a value of another type
                // never reaches getString.
                val displayName = if (value.get("displayName") != null
                    && value.get("displayName") is String
                ) value.getString("displayName") else null

                val profileUrl = if (value.get("img") != null && value.get("img") is String)
                    value.getString("img") else null
                // Only non-empty values overwrite the prefs, so empty fields on the server never
                // clear cached values.
                if (!displayName.isNullOrEmpty()) {
                    prefsProvider.putCurrentReporterName(displayName)
                }
                if (!profileUrl.isNullOrEmpty()) {
                    prefsProvider.putCurrentUserPhotoUrl(profileUrl)
                }
                SnappLog.log("$TAG: getUserDetailsFromFirebaseReference-> displayName: $displayName profileUrl: $profileUrl")
                if (isActive) {
                    this@callbackFlow.trySendBlocking(ResultItem.Success(UserDetailsObject(displayName, profileUrl)))
                }
                close()
            } else {
                SnappLog.log("$TAG: getUserDetailsFromFirebaseReference-> exists == false")
                cancel("User did not found")
            }
        }

        awaitClose(getUserDetailsFromFirebaseReferenceCloser(listenerRegistration))
    }

    /**
     * Forwards to the SDK callback when one is registered.
     */
    internal fun onRegistrationReporterToAffiliateSuccess() {
        SnappLog.log("$TAG: onRegistrationReporterToAffiliateSuccess")
        VelvatraSDK.velvatraCallback?.onRegistrationReporterToAffiliateSuccess()
    }

    /**
     * Fire-and-forget in the SDK scope, so the caller never waits on the affiliate lookup or its
     * collector.
     */
    private fun registerReporterToAffiliate(affiliateId: String, currentReporterUid: String) {
        SnappLog.log("$TAG: registerReporterToAffiliate-> affiliateId: $affiliateId currentReporterUid: $currentReporterUid")
        VelvatraSDKInternal.getVelvatraScope().launch {
            getAffiliateById(affiliateId).collect(registerReporterToAffiliateCollector(this@AuthRepository))
        }
    }

    /**
     * The verification callback runs before the prefs below are stored. A null affiliate stores
     * null for each field and an empty color scheme.
     */
    internal fun saveAffiliateData(affiliate: Affiliate?) {
        SnappLog.log("$TAG-> saveAffiliateData affiliate : $affiliate ")

        VelvatraSDK.velvatraCallback?.onVerificationCodeSuccess(affiliate?.signUpCode)

        prefsProvider.putAffiliateCode(affiliate?.signUpCode)
        prefsProvider.putAffiliateId(affiliate?.id)
        prefsProvider.putAffiliateName(affiliate?.name)
        prefsProvider.putAffiliateLogoUrl(affiliate?.logoUrl)
        prefsProvider.putVelvatraTermsUrl(affiliate?.termsUrl)

        // A missing main color is stored as an empty string, not null.
        val main = affiliate?.colorScheme?.main
        if (main != null) {
            prefsProvider.putAffiliateColorScheme(main)
        } else {
            prefsProvider.putAffiliateColorScheme("")
        }

        SnappLog.log("$TAG-> saveAffiliateData-> affiliate id is: ${affiliate?.id} name: ${affiliate?.name}")
    }

    /**
     * Reads affiliates/{affiliateId}/reporters/{uid}. For a document that does not exist,
     * getString and get return null, so a new reporter gets all four fields. An existing one with
     * all of them set gets only currentAffiliateId. Errors leave the map empty, and the reporter
     * is still written.
     */
    private suspend fun updateReporterMapIfUserExistInDb(affiliateId: String, currentReporterUid: String): HashMap<String, Any?> {
        val reporterMap: HashMap<String, Any?> = hashMapOf()

        try {
            val docRef = fireStoreDb.collection("affiliates")
                .document(affiliateId)
                .collection("reporters")
                .document(currentReporterUid)
            val userExistInAffiliate = docRef.get().await()
            if (userExistInAffiliate != null) {
                val data = userExistInAffiliate.data
                SnappLog.log("$TAG: createOrUpdateRegisterUser CURRENT USER:-> $data")
                val origin = userExistInAffiliate.getString("origin")
                val originAffiliateId = userExistInAffiliate.getString("originAffiliateId")
                val joinedTimeStamp = userExistInAffiliate.get("joinedTimestamp")
                if (origin == null) {
                    // These values come from VelvatraSDK, not from the affiliateId parameter,
                    // which is used only to build the path.
                    VelvatraSDK.getAffiliateName()?.let { reporterMap["origin"] = it }
                }
                if (originAffiliateId == null) {
                    VelvatraSDK.getAffiliateId(context)?.let { reporterMap["originAffiliateId"] = it }
                }
                VelvatraSDK.getAffiliateId(context)?.let { reporterMap["currentAffiliateId"] = it }

                if (joinedTimeStamp == null) {
                    // The same millisecond string goes to the prefs and to the map.
                    val joinedTimestamp = Date().time.toString()
                    prefsProvider.putJoinedTimestamp(joinedTimestamp)
                    reporterMap["joinedTimestamp"] = joinedTimestamp
                }
            }
        } catch (e: Exception) {
            SnappLog.log("$TAG: createOrUpdateRegisterUser -> user from fire base Error: ${e.message}")
        }

        return reporterMap
    }

    companion object {

        private const val TAG = "AuthRepository"
        /**
         * Holds the one instance created by getInstance.
         */
        private var instance: AuthRepository? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): AuthRepository {
            if (instance == null) {
                instance = AuthRepository(context.applicationContext)
            }
            return instance!!
        }

    }

    //endregion

    data class CustomUserLoginData(
        val displayName: String,
        val imageUrl: String? = null,
        val email: String? = null
    )

    /**
     * profileImage is optional. Without it, updateUserDetails skips the upload and keeps the
     * cached photo URL.
     */
    data class UpdateUserDetailsRequest(
        val nickname: String,
        val profileImage: Bitmap?
    )

    /**
     * Either field may be null when it is absent from both the cache and the document.
     */
    data class UserDetailsObject(
        val displayName: String?,
        val profileImage: String?
    )

    /**
     * Sealed, so a when over Success and Failure covers every case.
     */
    sealed class CustomLoginEvent {
        object Success : CustomLoginEvent()
        data class Failure(val message: String?) : CustomLoginEvent()
    }

}
