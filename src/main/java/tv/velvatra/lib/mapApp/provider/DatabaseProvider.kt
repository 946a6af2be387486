/*
 * Connects the map, chat, affiliate-login, settings and upload features to Firebase Realtime
 * Database, Firestore and GeoFire. Active events are found three ways: a GeoFire radius query
 * around the user, the children of an affiliate's globalEvents node, and the reporter's
 * privateEvents collection. Each way feeds event keys into getEventByKey, which attaches one value
 * listener per event path and reports an event only when it is active, named and visible to the
 * user. Visibility reads user.privateEvents, which getGeofireActiveEvents and the private-events
 * snapshot listener fill in. Listener handles are kept in fields, so a new request replaces the
 * previous one, and removeFirebaseListeners detaches them.
 */
package tv.velvatra.lib.mapApp.provider

import android.content.Context
import android.content.Intent
import android.util.Log

import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.firebase.geofire.GeoQuery
import com.firebase.geofire.GeoQueryEventListener
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot

import javax.inject.Inject
import javax.inject.Singleton

import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.lib.databaseTypes.Affiliate
import tv.velvatra.lib.databaseTypes.ChatUser
import tv.velvatra.lib.databaseTypes.CurrentUser
import tv.velvatra.lib.databaseTypes.Event
import tv.velvatra.lib.databaseTypes.EventChatMessage
import tv.velvatra.lib.managers.VelvatraSDKInternal
import tv.velvatra.lib.mapApp.interactors.affiliateLogin.IAffiliateLoginInteractorCallback
import tv.velvatra.lib.mapApp.interactors.map.IMapsInteractorCallback
import tv.velvatra.lib.mapApp.interactors.notifications.INotificationsInteractorCallback
import tv.velvatra.lib.mapApp.interactors.settings.ISettingsInteractorCallback
import tv.velvatra.lib.callbacks.IUploadCallback
import tv.velvatra.lib.services.UploadingMediaService
import tv.velvatra.lib.util.FirebaseUtil
import tv.velvatra.lib.util.GeneralMethods
import tv.velvatra.lib.util.UploadProgressSingleton
import tv.velvatra.stream.firebase.extensions.isValidString
import tv.velvatra.stream.firebase.utils.SnappLog

/**
 * As a singleton, one instance serves every caller, so the listener fields, the per-event listener
 * map and isCallbackSent are shared across all screens that use it.
 */
@Singleton
internal class DatabaseProvider @Inject constructor(var context: Context) : IDatabaseProvider {

  /**
   * Firestore registration for the reporter's privateEvents snapshot listener, removed before a
   * new one is made.
   */
  private var reporterPrivateEventsListener: ListenerRegistration? = null
  /**
   * The GeoFire query of the latest getGeofireActiveEvents call, kept so the next call or
   * removeFirebaseListeners can stop it.
   */
  private var geoQuery: GeoQuery? = null
  private var globalEventsReference: DatabaseReference? = null
  private var globalEventsListener: ChildEventListener? = null
  /**
   * Incremented on every GeoFire key entry across all queries and never reset in this class.
   */
  internal var keyEnteredCount: Int = 0

  companion object {
    /**
     * GeoFire measures query radii in kilometres, so events are searched within 20 km of the user.
     */
    private const val RADIUS: Int = 20
    private const val TAG = "TAG_SNAP"
    const val EVENTS = "events"
    private const val GEOFIRE_PATH = "geofireActiveEvents"
    private const val AFFILIATES = "affiliates"
    const val EVENT_MESSAGES = "eventMessages"
  }

  override fun startSpeedTestIfNeeded() {

  }

  override fun getEventByKeyOnce(eventId: String?, callback: IMapsInteractorCallback?) {}


  /**
   * Holds one listener per event path. Lookups with a freshly built reference, as in onKeyExited,
   * rely on references to the same path comparing equal.
   */
  private val eventListenersMap = mutableMapOf<DatabaseReference, ValueEventListener>()

  /**
   * Watches one event and reports it while it stays visible. An active, named private event is
   * reported when the user is its reporter or its key is in user.privateEvents. A public one needs
   * both affiliate ids to be valid and equal, or the key in privateEvents. For example, a public
   * event with affiliateId "a" is reported to a caller passing "a" but not to one passing "b"
   * unless listed privately. An event that turns inactive is sent to onEventRemoved.
   */
  internal fun getEventByKey(
    key: String?,
    affiliateId: String?,
    user: CurrentUser?,
    callBack: IMapsInteractorCallback
  ) {
    // A missing key or user returns without attaching anything or calling back.
    if (key.isNullOrEmpty()) return
    if (user == null) return

    val databaseReference = FirebaseUtil.getInstance(context).getFirebaseDatabase()
      .child(EVENTS)
      .child(key)

    val eventListener = object : ValueEventListener {
      override fun onDataChange(snapshot: DataSnapshot) {
        if (snapshot.exists()) {
          val event: Event? = snapshot.getValue(Event::class.java)
          // An active event with no name falls through both branches and is neither reported nor
          // removed.
          if (event?.isActive == true && event.name != null) {
            if (event.isPrivate) {
              if (event.reporterId.isValidString() && user.id.isValidString()
                && user.id == event.reporterId
              ) {
                // The snapshot key is copied into id so callers can tell events apart.
                event.id = key
                callBack.onGetActiveEventSuccess(event)
              } else if (user.privateEvents?.containsKey(key) == true) {
                event.id = key
                callBack.onGetActiveEventSuccess(event)
              }
            } else {
              if (affiliateId.isValidString() && event.affiliateId.isValidString()) {
                if (affiliateId == event.affiliateId || user.privateEvents?.containsKey(key) == true
                ) {
                  event.id = key
                  callBack.onGetActiveEventSuccess(event)
                }
              }
            }
          } else if (event?.isActive == false) {
            SnappLog.log("DatabaseProvider-> getEventByKey-> onEventRemoved: $key")
            callBack.onEventRemoved(key)
          }
        }
      }

      override fun onCancelled(databaseError: DatabaseError) {
        callBack.onGetActiveEventsError(databaseError.message)
      }
    }

    // Only the first call for a path attaches a listener. Later calls for the same key keep that
    // listener, with the user, affiliate id and callback captured by the first call.
    if (eventListenersMap[databaseReference] == null) {
      databaseReference.addValueEventListener(eventListener)
      eventListenersMap[databaseReference] = eventListener
    }
  }

  /**
   * One-shot read of the reporter's privateEvents. With no reporter document reference the chain
   * stops and the callback never runs.
   */
  private fun getReporterPrivateEvents(callback: OnSuccessListener<QuerySnapshot>) {
    FirebaseUtil
      .getInstance(context)
      .getCurrentReporterDocumentRef()
      ?.collection("privateEvents")
      ?.get()
      ?.addOnSuccessListener(callback)
  }

  private fun handlePrivateEvents(
    user: CurrentUser,
    callback: IMapsInteractorCallback?,
    affiliateId: String?
  ) {
    // The old registration is removed first so that two snapshot listeners never write
    // user.privateEvents at once.
    reporterPrivateEventsListener?.remove()
    reporterPrivateEventsListener = listenToReporterPrivateEvents(user, callback, affiliateId)
  }

  private fun listenToReporterPrivateEvents(
    user: CurrentUser,
    callback: IMapsInteractorCallback?,
    affiliateId: String?
  ): ListenerRegistration? {
    SnappLog.log("DatabaseProvider-> listenToReporterPrivateEvents-> user-> name: $user ")

    return FirebaseUtil
      .getInstance(context)
      .getCurrentReporterDocumentRef()
      ?.collection("privateEvents")
      ?.addSnapshotListener { value, error ->
        if (error == null) {
          if (value != null) {
            if (callback != null) {
              // Every snapshot rebuilds the map from the documents present, so deleted private
              // events drop out of it.
              val privateEventsMap = value.documents.associate { it.id to true }
              user.privateEvents = privateEventsMap
              for (eventSnapshot in value) {
                // Keys already watched are skipped by the map check in getEventByKey, so repeated
                // snapshots only add listeners for new keys.
                getEventByKey(eventSnapshot.id, affiliateId, user, callback)
              }
              SnappLog.log("DatabaseProvider-> getReporterPrivateEvents-> name: $privateEventsMap ")
            }
          }
        }
      }
  }

  /**
   * Detaches every per-event value listener and empties the map, so the next getEventByKey call
   * for any key attaches afresh.
   */
  private fun removeAllEventListeners() {
    SnappLog.log("DatabaseProvider-> removeAllEventListeners-> starting point")
    eventListenersMap.entries.forEach { (databaseReference, valueEventListener) ->
      databaseReference.removeEventListener(valueEventListener)
    }
    eventListenersMap.clear()
  }

  override fun getNotifications(callback: INotificationsInteractorCallback?) {}

  override fun addChatMessage(msg: String?, eventId: String?, chatUser: ChatUser?) {
    FirebaseUtil.getInstance(context).createChatMessage(eventId, msg, chatUser)
  }

  override fun checkAffiliateCode(
    signUpCode: String?,
    affiliateId: String?,
    callback: IAffiliateLoginInteractorCallback?
  ) {
    if (callback == null) return

    // With no connection the callback gets onNoAvailableNetwork and no query is sent.
    if (!GeneralMethods.isInternetAvailable(VelvatraSDKInternal.getApplicationContext())) {
      callback.onNoAvailableNetwork()
      return
    }

    // Reset before each query because the flag lives on the shared instance.
    isCallbackSent = false
    FirebaseUtil.getInstance(context).getAffiliate(signUpCode, affiliateId, object : ValueEventListener {
      override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (!dataSnapshot.exists()) {
          callback.onVerificationError()
          return
        }

        // Children whose data can't be read as Affiliate are logged and skipped, so one bad record
        // doesn't stop the search.
        for (childSnapshot in dataSnapshot.children) {
          try {
            val affiliate: Affiliate? = childSnapshot.getValue(Affiliate::class.java)
            if (affiliate?.signUpCode != null && affiliate.signUpCode == signUpCode) {
              affiliate.id = childSnapshot.key ?: ""

              // Success is sent for the first child whose signUpCode matches. The flag is held on
              // this singleton instance and reset by each check.
              if (!isCallbackSent) {
                Log.d(TAG, "onDataChange: Send data to the callback...")
                isCallbackSent = true
                callback.onVerificationSuccess(affiliate)
              }
            }
          } catch (e: Exception) {
            Log.d(TAG, "onDataChange: ${e.message}")
            SnappLog.log("DatabaseProvider: checkAffiliateCode-> Error parsing Affiliate class: ${e.message}")
          }
        }

        // Reached with the flag still false only when no child matched, so exactly one of success
        // or error is sent per check.
        if (!isCallbackSent) {
          isCallbackSent = true
          callback.onVerificationError()
        }
      }

      // A cancelled read is reported as a verification error, not a network one.
      override fun onCancelled(databaseError: DatabaseError) {
        callback.onVerificationError()
      }
    })
  }

  private var isCallbackSent = false

  private var chatMessagesReference: DatabaseReference? = null
  private var chatMessagesListener: ChildEventListener? = null

  override fun createEvent(
    myCoordinate: LatLng?,
    reporter: CurrentUser?,
    affiliateId: String?,
    isNewEventPrivate: Boolean,
    eventName: String?,
    eventShortAddress: String?,
    callback: IMapsInteractorCallback?
  ) {
    // Creation is delegated to the SDK, and the new event id is passed to onEventCreatedSuccess
    // when it arrives.
    VelvatraSDKInternal.createEvent(
      context,
      null,
      isNewEventPrivate,
      eventName,
      eventShortAddress
    ) { eventId ->
      callback?.onEventCreatedSuccess(eventId)
    }
  }

  override fun uploadVideoToEvent(
    currentEventIdForChat: String?,
    callback: IMapsInteractorCallback?
  ) {
  }

  override fun getAvatarImg(callback: ISettingsInteractorCallback?) {
    // The current user's photo URL is read from Firebase and handed straight to the settings
    // callback.
    callback!!.onGetAvatarImg(
      FirebaseUtil
        .getInstance(context)
        .getCurrentUserPhotoUrl()
    )
  }

  override fun getUserNameAndRole(callback: ISettingsInteractorCallback?) {
    callback!!.onGetUserNameAndRole(
      FirebaseUtil
        .getInstance(context)
        .getCurrentReporterName()
    )
  }

  override fun getChatMessages(
    callback: IMapsInteractorCallback?,
    eventId: String?,
    myReporterId: String?
  ) {
    // The list lives as long as this listener and grows with each added child. The whole list is
    // sent every time, so three messages arrive as lists of one, two and three.
    val chatMessages = ArrayList<EventChatMessage>()

    // Messages are read from eventMessages, then affiliate id, event id and reporter id, so each
    // reporter sees only their own thread of an event.
    val messagesDatabaseReference = FirebaseUtil.getInstance(context).getFirebaseDatabase()
      .child(EVENT_MESSAGES)
      .child(VelvatraSDK.getAffiliateId()!!)
      .child(eventId!!)
      .child(myReporterId!!)

    // One chat is open at a time: the previous chat's listener would hand its messages to this one.
    chatMessagesListener?.let { chatMessagesReference?.removeEventListener(it) }
    chatMessagesReference = messagesDatabaseReference
    chatMessagesListener = messagesDatabaseReference.addChildEventListener(object : ChildEventListener {
      override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {

        if (snapshot.exists()) {
					try {
						val eventChatMessage: EventChatMessage? =
              snapshot.getValue(EventChatMessage::class.java)

            eventChatMessage?.let {
              // Video messages are always kept, while text messages need non-empty text.
              if (!it.isVideoChatMessage) {
                //empty text messages are not displayed.
                if (it.text.isNotEmpty()) {
                  chatMessages.add(it)
                }
              } else {
                chatMessages.add(it)
              }
            }
            // The callback fires even when a message was filtered out, passing the unchanged list.
            callback!!.onGetMessages(chatMessages)
          } catch (e: Exception) {
						Log.d(TAG, "getChatMessages: error${e.localizedMessage}")
					}
				}
			}

      override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
      }

      override fun onChildRemoved(snapshot: DataSnapshot) {
      }

      override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
      }

      override fun onCancelled(error: DatabaseError) {
      }
    })
  }

  /**
   * Attaches a child listener to affiliates/affiliateId/globalEvents. Each key added there goes
   * through getEventByKey, and each key removed is reported through onEventRemoved. A missing
   * affiliate id, reporter or callback returns before anything is attached.
   */
  override fun getGlobalEvents(
    reporter: CurrentUser?,
    affiliateId: String?,
    callback: IMapsInteractorCallback?
  ) {
    SnappLog.log("DatabaseProvider-> getGlobalEvents-> affiliateId: $affiliateId")

    if (affiliateId.isNullOrEmpty()) return
    if (reporter == null) return
    if (callback == null) return

    val globalEventsDatabaseReference = FirebaseUtil
      .getInstance(context)
      .getFirebaseDatabase()
      .child(AFFILIATES)
      .child(affiliateId)
      .child("globalEvents")

    // onChildAdded also fires once for every existing child, so current global events are loaded
    // as well as new ones. The previous request's listener is removed first.
    globalEventsListener?.let { globalEventsReference?.removeEventListener(it) }
    globalEventsReference = globalEventsDatabaseReference
    globalEventsListener = globalEventsDatabaseReference.addChildEventListener(object : ChildEventListener {
      override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
        // The same visibility checks as for nearby events apply, so a global event of another
        // affiliate is still filtered out.
        if (snapshot.exists()) getEventByKey(snapshot.key, affiliateId, reporter, callback)
      }

      override fun onChildRemoved(snapshot: DataSnapshot) {
        if (snapshot.exists()) {
          SnappLog.log("DatabaseProvider-> getGlobalEvents-> onChildRemoved: ${snapshot.key}")
          callback.onEventRemoved(snapshot.key)
        }
      }

      override fun onCancelled(databaseError: DatabaseError) {}
      override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {}
      override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
    })
  }

  /**
   * reporterId only guards the call. The document read is the current reporter's, and a failed
   * read calls back with null.
   */
  override fun getReporter(reporterId: String?, callback: IMapsInteractorCallback?) {
    if (reporterId.isNullOrEmpty()) return

    FirebaseUtil
      .getInstance(context)
      .getCurrentReporterDocumentRef()
      ?.get()
      ?.addOnSuccessListener { snapshot ->
        val reporter: CurrentUser? = snapshot.toObject(CurrentUser::class.java)
        callback?.onGetReporter(reporter)
      }
      ?.addOnFailureListener {
        callback?.onGetReporter(null)
      }
  }

  override fun registerUploadingCallback(callback: IMapsInteractorCallback?) {
    // Upload progress events from the shared upload singleton are forwarded one to one to the maps
    // callback.
    UploadProgressSingleton.registerCallback(object : IUploadCallback {
      override fun onUploadProgress(progress: Int) {
        callback!!.onUploadProgress(progress)
      }

      override fun onUploadSuccess() {
        callback!!.onUploadSuccess()
      }

      override fun onUploadCanceled() {
        callback!!.onUploadCanceled()
      }

      override fun onError(error: String) {
        callback!!.onUploadError(error)
      }
    })
  }

  override fun cancelUpload() {
    // Cancelling sends the cancel action to the running upload service instead of calling it
    // directly.
    val intent = Intent(context, UploadingMediaService::class.java)
    intent.action = UploadingMediaService.ACTION_CANCEL
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    context.startService(intent)
  }

  /**
   * Finds events near myLocation. The reporter's private events are read once first, and only
   * after that does the GeoFire query start. This way user.privateEvents is set before any entered
   * key is checked in getEventByKey.
   */
  override fun getGeofireActiveEvents(
    user: CurrentUser?,
    myLocation: LatLng?,
    affiliateId: String?,
    callback: IMapsInteractorCallback?
  ) {
    SnappLog.log("DatabaseProvider-> getGeofireActiveEvents-> affiliateId: $affiliateId")
    // Per-event listeners from the previous search are dropped first, before the null checks, so
    // even a call that returns early clears them.
    removeAllEventListeners()
    if (user == null) return
    if (callback == null) return

    getReporterPrivateEvents {
      val privateEventsMap = it.documents.associate { document -> document.id to true }
      user.privateEvents = privateEventsMap
      // A live listener is started as well, so private events added later are picked up.
      handlePrivateEvents(user, callback, affiliateId)

      val geoFire = GeoFire(
        FirebaseUtil
          .getInstance(context)
          .getFirebaseDatabase()
          .child(GEOFIRE_PATH)
      )

      val geoCenter = GeoLocation(myLocation!!.latitude, myLocation.longitude)

      val geoQuery = geoFire.queryAtLocation(geoCenter, RADIUS.toDouble())
      // The previous query stops, so that only the latest location is searched.
      this.geoQuery?.removeAllListeners()
      this.geoQuery = geoQuery

      geoQuery.addGeoQueryEventListener(object : GeoQueryEventListener {
        override fun onKeyEntered(key: String, location: GeoLocation) {
          // Every key entering the radius is counted and then checked like any other event key.
          keyEnteredCount++
          getEventByKey(key, affiliateId, user, callback)
        }

        override fun onKeyExited(key: String) {
          SnappLog.log("DatabaseProvider-> getGeofireActiveEvents-> onKeyExited: $key")
          // The event's listener goes too, so that a later change doesn't report it again.
          val exitedReference = FirebaseUtil.getInstance(context).getFirebaseDatabase().child(EVENTS).child(key)
          // The map entry comes out together with the listener, so re-entering the radius attaches
          // a new one.
          eventListenersMap.remove(exitedReference)?.let { exitedReference.removeEventListener(it) }

          callback.onEventRemoved(key)
        }

        override fun onKeyMoved(key: String, location: GeoLocation) {
          // no-op
        }

        override fun onGeoQueryReady() {
          // Signals that the initial set of keys inside the radius has been delivered.
          callback.onGeoQueryReady()
        }

        override fun onGeoQueryError(error: DatabaseError) {
          callback.onGetActiveEventsError(error.message)
        }
      })
    }
  }

  override fun setNotificationRead(id: String?) {}
  override fun setAllNotificationRead() {
    // Resets the reporter's unread counter to zero in one field update instead of marking each
    // notification read.
    FirebaseUtil.getInstance(context).getCurrentReporterDocumentRef()?.update("unreadNotifications", 0)
  }


  /**
   * Detaches the per-event listeners, the GeoFire query, the private-events registration and the
   * global-events listener. The fields keep their old handles, so calling it again only removes
   * them again.
   */
  override fun removeFirebaseListeners() {
    SnappLog.log("DatabaseProvider-> removeFirebaseListeners-> starting point")
    removeAllEventListeners()
    geoQuery?.removeAllListeners()
    reporterPrivateEventsListener?.remove()
    globalEventsListener?.let { globalEventsReference?.removeEventListener(it) }
  }
}
