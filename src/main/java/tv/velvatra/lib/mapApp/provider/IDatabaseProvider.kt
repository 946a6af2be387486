/*
 * Declares the data-access contract behind the map app's settings, affiliate login, notification
 * and map interactors. Every method returns Unit, so any result must come back through the
 * interactor callback passed in. Every parameter except isNewEventPrivate is nullable, so
 * implementations have to handle null ids, locations, users and callbacks.
 */
package tv.velvatra.lib.mapApp.provider

import com.google.android.gms.maps.model.LatLng
import tv.velvatra.lib.databaseTypes.ChatUser
import tv.velvatra.lib.databaseTypes.CurrentUser
import tv.velvatra.lib.mapApp.interactors.affiliateLogin.IAffiliateLoginInteractorCallback
import tv.velvatra.lib.mapApp.interactors.map.IMapsInteractorCallback
import tv.velvatra.lib.mapApp.interactors.notifications.INotificationsInteractorCallback
import tv.velvatra.lib.mapApp.interactors.settings.ISettingsInteractorCallback

interface IDatabaseProvider {

    // Activity

    fun registerUploadingCallback(callback: IMapsInteractorCallback?)

    fun startSpeedTestIfNeeded()

    // Firebase

    fun removeFirebaseListeners()

    // Settings

    fun getUserNameAndRole(callback: ISettingsInteractorCallback?)

    fun getAvatarImg(callback: ISettingsInteractorCallback?)

    // Affiliate Login

    fun checkAffiliateCode(signUpCode: String?, affiliateId: String?, callback: IAffiliateLoginInteractorCallback?)

    // Notifications

    fun getNotifications(callback: INotificationsInteractorCallback?)

    /**
     * Neither read-marking method takes a callback, so a caller gets no success or failure back
     * through this contract.
     */
    fun setAllNotificationRead()

    fun setNotificationRead(id: String?)

    // Map

    fun createEvent(myCoordinate: LatLng?, reporter: CurrentUser?, affiliateId: String?, isNewEventPrivate: Boolean, eventName: String?, eventShortAddress: String?, callback: IMapsInteractorCallback?)

    fun getReporter(reporterId: String?, callback: IMapsInteractorCallback?)

    fun getEventByKeyOnce(key: String?, callback: IMapsInteractorCallback?)

    fun getGlobalEvents(user: CurrentUser?, affiliateId: String?, callback: IMapsInteractorCallback?)

    fun getGeofireActiveEvents(user: CurrentUser?, myLocation: LatLng?, affiliateId: String?, callback: IMapsInteractorCallback?)

    /**
     * Unlike the other map methods, this takes the callback first, so positional calls must follow
     * this order.
     */
    fun getChatMessages(callback: IMapsInteractorCallback?, eventId: String?, myReporterId: String?)

    /**
     * Takes no callback, so sending a chat message reports no result or error to the caller.
     */
    fun addChatMessage(chatMessage: String?, currentEventIdForChat: String?, chatUser: ChatUser?)

    fun uploadVideoToEvent(currentEventIdForChat: String?, callback: IMapsInteractorCallback?)

    /**
     * Takes no event id or callback, so the implementation alone must track which upload to stop.
     */
    fun cancelUpload()

}
