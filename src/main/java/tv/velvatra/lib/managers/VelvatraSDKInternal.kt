/*
 * Acts as the SDK's internal hub: a single object that holds the application context and a lazily
 * created VelvatraRepository, and routes public SDK calls to location, permission, work
 * scheduling, Sentry and activity launching. initVelvatraWithContextOnly must run first: it stores
 * the context, builds the repository and, once per process, schedules the data updater, registers
 * the background lifecycle observer and sets up Sentry. Many methods call
 * checkIfVelvatraInitProperly and throw until that has happened. Broadcasting first resolves a
 * short address, then picks the HLS or Wowza screen by feature flag and Android version.
 */
package tv.velvatra.lib.managers

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import com.google.android.gms.maps.model.LatLng
import io.sentry.Sentry
import io.sentry.android.core.SentryAndroid
import io.sentry.protocol.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.lib.callbacks.IEventCreatorCallback
import tv.velvatra.lib.callbacks.IEventIdErrorCallback
import tv.velvatra.lib.helpers.PermissionsHelper
import tv.velvatra.lib.interfaces.IGeoLocationAddressCallback
import tv.velvatra.lib.pojos.CustomLoginData
import tv.velvatra.lib.repository.VelvatraRepository
import tv.velvatra.lib.services.UpdaterDataWorker
import tv.velvatra.lib.ui.activities.SplashActivity
import tv.velvatra.lib.ui.activities.broadcasting.BroadcastingActivity
import tv.velvatra.lib.ui.activities.broadcasting.WowzaCameraActivity
import tv.velvatra.lib.ui.activities.updateDetails.UpdateUserDetailsActivity
import tv.velvatra.lib.util.BackgroundListener
import tv.velvatra.lib.util.Constants
import tv.velvatra.lib.util.FirebaseUtil
import tv.velvatra.lib.util.IntentExtras
import tv.velvatra.stream.camera2.video.pojos.BroadcastModel
import tv.velvatra.stream.camera2.video.services.UploadSpeedTestService
import tv.velvatra.stream.camera2.video.services.UploadSpeedTestServiceOld
import tv.velvatra.stream.firebase.utils.SnappLog

internal object VelvatraSDKInternal {

    /**
     * Created on first use by getVelvatraRepository(context) and then reused; later calls with
     * another context keep the first instance.
     */
    private var velvatraRepository: VelvatraRepository? = null
    /**
     * Becomes true only after the first full pass of initVelvatraWithContextOnly; it blocks both a
     * second init pass and a second Sentry setup.
     */
    private var isCoreDataInitSuccessfully = false
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others; with no
     * dispatcher in the scope, launches default to Dispatchers.Default.
     */
    private val velvatraScope = CoroutineScope(SupervisorJob())
    private var applicationContext: Context? = null

    /**
     * Throws before init; when background location is disabled it only logs, and when permissions
     * are missing it does nothing, so the callback fires only together with an actual start.
     */
    fun startLocationService() {
        checkIfVelvatraInitProperly()
        if (velvatraRepository?.isDisableBackgroundLocationRequest() == true) {
            SnappLog.log("VelvatraSDKInternal-> startLocationService: BACKGROUND LOCATION IS DISABLED")
            return
        }

        if (hasLocationPermissionsGranted()) {
            VelvatraSDK.velvatraCallback?.onHasGrantedLocationPermissions()
            VelvatraLocationManager.startLocationServiceByAndroidVersion()
        }
    }

    /**
     * Enqueues a new one-time UpdaterDataWorker on each qualifying call; nothing is scheduled
     * unless the SDK reports both a successful init and a logged-in user.
     */
    fun startDataUpdaterService() {
        checkIfVelvatraInitProperly()
        if (VelvatraSDK.isVelvatraInitSuccess() && VelvatraSDK.isVelvatraUserLogin() && applicationContext != null) {
            val request: WorkRequest = OneTimeWorkRequest.Builder(UpdaterDataWorker::class.java).build()
            WorkManager.getInstance(applicationContext!!).enqueue(request)
        }
    }

    fun getVelvatraScope(): CoroutineScope {
        return velvatraScope
    }

    /**
     * Falls back to false on a null context, and may create the repository as a side effect.
     */
    fun isAllowVelvatraDismissal(context: Context?): Boolean {
        return getVelvatraRepository(context)?.isAllowVelvatraDismissal() ?: false
    }

    fun getAffiliateCode(): String? {
        return velvatraRepository?.getAffiliateCode()
    }

    fun hasLocationPermissionsGranted(): Boolean {
        checkIfVelvatraInitProperly()
        // The non-null assertion holds because checkIfVelvatraInitProperly() has already thrown
        // when the context is null.
        return PermissionsHelper.hasLocationPermissions(applicationContext!!)
    }

    /**
     * Does not run the init check, so applicationContext must already be set or the non-null
     * assertion throws.
     */
    fun hasNotificationPermissionsGranted(): Boolean {
        return PermissionsHelper.hasNotificationPermissions(applicationContext!!)
    }

    /**
     * The null check comes first, so a missing context gives the "init first" error; an Activity
     * context passes it but fails the Application type check.
     */
    fun checkIfVelvatraInitProperly() {
        if (applicationContext == null || velvatraRepository == null) {
            throw RuntimeException("Velvatra must init first")
        }
        if (applicationContext !is Application) {
            throw RuntimeException("Velvatra context must be an application context")
        }
    }

    fun startBroadcasting(
        context: Context,
        eventId: String?,
        callback: IEventIdErrorCallback
    ) {
        // A null id reports onError and skips the address lookup entirely.
        if (eventId == null) {
            callback.onError()
            return
        }
        VelvatraLocationManager.getLocationNameFromLatLang(
            context,
            object : IGeoLocationAddressCallback {
                override fun onAddressName(shortAddress: String?) {
                    startBroadcastingAfterAddressReceived(context, eventId, shortAddress)
                    callback.onSuccess()
                }

                // A failed geocode still starts broadcasting, just without an address, and still
                // reports onSuccess to the caller.
                override fun onFailure() {
                    startBroadcastingAfterAddressReceived(context, eventId, null)
                    callback.onSuccess()
                }
            })
    }

    fun createEvent(
        context: Context?,
        eventCoordinate: LatLng?,
        isPrivate: Boolean,
        eventName: String?,
        eventShortAddress: String?,
        callback: IEventCreatorCallback?
    ) {
        // With a null context the event is not created and the callback is never called.
        if (context != null) {
            FirebaseUtil.getInstance(context).createAffiliateEvent(
                eventCoordinate,
                isPrivate,
                eventName,
                eventShortAddress,
                callback
            )
        }
    }

    fun openSplashActivity() {
        openSplashActivity(SplashActivity.TYPE_SPLASH_DELAY)
    }

    fun openSplashActivity(type: Int, customLoginData: CustomLoginData? = null) {
        // Does nothing until a context has been stored.
        if (applicationContext != null) {
            SplashActivity.startActivity(applicationContext!!, type, customLoginData)
        }
    }

    fun openUpdateDetailsActivity() {
        if (applicationContext != null) {
            UpdateUserDetailsActivity.startActivity(applicationContext!!)
        }
    }

    fun openExternalBrowser(context: Context?, url: String?) {
        // Null or empty URLs are ignored; FLAG_ACTIVITY_NEW_TASK is needed because the context may
        // not be an Activity.
        if (context != null && !(url.isNullOrEmpty())) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    //region Initialization

    fun startUploadSpeedTest(context: Context,  isForceStart: Boolean = false) {
        // The repository lookup repeats below, but both calls return the same cached instance.
        val userId = getVelvatraRepository(context)?.getReporterId()
        UploadSpeedTestService.startService(
            context,
            userId,
            getVelvatraRepository(context)?.getAffiliateId(),
            isForceStart
        )
    }


    fun startUploadSpeedTestOld(context: Context) {
        val userId = getVelvatraRepository(context)?.getReporterId()
        UploadSpeedTestServiceOld.startService(
            context,
            userId,
            getVelvatraRepository(context)?.getAffiliateId()
        )
    }


    /**
     * A repeat call replaces the stored context but skips the one-time steps because the flag is
     * already set.
     */
    fun initVelvatraWithContextOnly(applicationContext: Context) {
        this.applicationContext = applicationContext
        if (velvatraRepository == null) {
            getVelvatraRepository(applicationContext)
        }
        if (!isCoreDataInitSuccessfully) {
            startDataUpdaterService()
            initBackgroundListener()
            initSentry()
            // The flag is set after initSentry on purpose: initSentry returns early when it is
            // true, so setting it sooner would skip Sentry entirely.
            isCoreDataInitSuccessfully = true
        }

    }

    private fun initBackgroundListener() {
        // This returns at once, so the observer is added asynchronously, after
        // initVelvatraWithContextOnly() has returned.
        velvatraScope.launch {
            // The lifecycle observer is registered on the Main dispatcher
            launch(Dispatchers.Main) {
                ProcessLifecycleOwner.get().lifecycle.addObserver(BackgroundListener)
            }
        }
    }

    private fun initSentry() {
        SnappLog.log("VelvatraSDKInternal-> initSentry-> isCoreDataInitSuccessfully: $isCoreDataInitSuccessfully ")
        // Only initVelvatraWithContextOnly calls this, and it does so before setting the flag, so
        // this check passes on that first call.
        if (isCoreDataInitSuccessfully) {
            return
        }
        applicationContext?.let {
            SnappLog.log("VelvatraSDKInternal-> initSentry-> SentryAndroid.init")
            SentryAndroid.init(it) { options ->
                options.isDebug = false
                // This release label is a fixed string; the same string is passed as the version
                // in the HLS BroadcastModel.
                options.release = "1.5.0"
                // An event with a non-empty formatted message is always sent. Any other event is
                // sent only if its stack trace mentions "tv.velvatra". Events with no throwable,
                // or from other code, are dropped by returning null.
                options.setBeforeSend { event, hint ->
                    if (event.message != null && event.message?.formatted?.isNotEmpty() == true) {
                        SnappLog.log("VelvatraSDKInternal-> initSentry-> SENTRY MESSAGE SENT:  ${event.message?.formatted}")
                        return@setBeforeSend event
                    }
                    // stackTraceToString includes the cause chain, so a wrapped exception from SDK
                    // code still matches the check below.
                    val originalThrowableMessage = event.throwable?.stackTraceToString()
                    SnappLog.log("VelvatraSDKInternal-> initSentry-> SENTRY ERROR-> originalThrowableMessage: $originalThrowableMessage")
                    if (originalThrowableMessage?.contains(Constants.EXCEPTION_VELVATRA_TO_CATCH) == true) {
                        SnappLog.log("VelvatraSDKInternal-> initSentry-> ============ VELVATRA ERROR!")
                        event
                    } else {
                        SnappLog.log("VelvatraSDKInternal-> initSentry-> ============ NOT A VELVATRA ERROR")
                        null
                    }
                }
            }
            // The Sentry user is attached right after setup, so events from this point carry the
            // current user.
            createSentryUser()
        }
    }

    /**
     * Nothing is set when there is no repository or no stored user; the id is always the user's
     * uid, while email and username are added only when non-empty.
     */
    fun createSentryUser() {
        SnappLog.log("VelvatraSDKInternal-> createSentryUser")
        val userName = velvatraRepository?.getReporterName()
        velvatraRepository?.getVelvatraUser()?.let {
            val user = User()
            user.id = it.uid
            if (it.email.isNullOrEmpty().not()) {
                user.email = it.email
            }
            if (userName.isNullOrEmpty().not()) {
                user.username = userName
            }
            Sentry.setUser(user)
            SnappLog.log("VelvatraSDKInternal->Sentry User->  username: ${user.username} user id: ${user.id} email: ${user.email}")
        }
    }

    //endregion

    fun setAffiliateCode(affiliateCode: String?) {
        velvatraRepository?.setAffiliateCode(affiliateCode)
    }

    fun setAffiliateId(affiliateId: String?) {
        //we have to check the Velvatra initialization before to use the app's context.
        checkIfVelvatraInitProperly()
        velvatraRepository?.setAffiliateId(affiliateId)
    }

    fun setAffiliateName(affiliateName: String?) {
        //we have to check the Velvatra initialization before to use the app's context.
        checkIfVelvatraInitProperly()
        velvatraRepository?.setAffiliateName(affiliateName)
    }

    fun setVelvatraTermsUrl(velvatraTermsUrl: String?) {
        velvatraRepository?.setVelvatraTermsUrl(velvatraTermsUrl)
    }

    fun getVelvatraRepository(): VelvatraRepository? {
        return velvatraRepository
    }

    /**
     * A null context yields null even if a repository already exists, so callers without a context
     * should use the no-arg overload.
     */
    fun getVelvatraRepository(context: Context?): VelvatraRepository? {
        if (context == null) return null
        if (velvatraRepository == null) {
            velvatraRepository = VelvatraRepository.getInstance(context)
        }
        return velvatraRepository
    }

    fun getApplicationContext(): Context? {
        return applicationContext
    }

    /**
     * Stores the context without running any init steps; a non-Application context is rejected
     * later by checkIfVelvatraInitProperly.
     */
    fun setApplicationContext(context: Context?) {
        applicationContext = context
    }

    fun didVelvatraSdkInitSuccess(): Boolean {
        return isCoreDataInitSuccessfully
    }

    private fun startBroadcastingAfterAddressReceived(
        context: Context,
        eventId: String,
        shortAddress: String?
    ) {
        // Taking the HLS path needs both the feature flag and API 26 or newer; for example, a
        // device on API 24 with the flag on still goes to Wowza.
        if (FeatureFlagManager.isNewStreamingSdk() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            navigateToHlsStreamingActivity(context, eventId, shortAddress)
        } else {
            navigateToWowzaBroadcastingActivity(context, eventId, shortAddress)
        }
    }

    private fun navigateToHlsStreamingActivity(
        context: Context,
        eventId: String,
        shortAddress: String?
    ) {
        // The affiliate id must have been set beforehand, or the assertion in the model below
        // throws; a null address or reporter id becomes an empty string.
        val velvatraRepository = getVelvatraRepository(context)!!
        this@VelvatraSDKInternal.velvatraRepository = velvatraRepository
        val broadcastModel = BroadcastModel(
            eventId,
            velvatraRepository.getAffiliateId()!!,
            shortAddress ?: "",
            velvatraRepository.getReporterImageUrl(),
            velvatraRepository.getReporterId() ?: "",
            velvatraRepository.getReporterName(),
            null,
            "1.5.0"
        )
        BroadcastingActivity.startActivity(context, broadcastModel)
    }

    private fun navigateToWowzaBroadcastingActivity(
        context: Context,
        eventId: String,
        shortAddress: String?
    ) {
        // The Wowza screen gets only the event id and address as extras, and the address may be
        // null.
        val intent = Intent(context, WowzaCameraActivity::class.java)
        intent.putExtra(IntentExtras.EVENT_ID, eventId)
        intent.putExtra(IntentExtras.ADDRESS, shortAddress)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

}
