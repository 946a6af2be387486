/*
 * Reads and writes the SDK's Firebase data for events, broadcasts, chat, affiliates and reporter
 * settings, using the Realtime Database, Firestore, Auth and GeoFire. A process-wide instance from
 * getInstance looks up the FirebaseApp and FirebaseAuth through FirebaseInstanceSingleton on each
 * access. The reporter is identified by the signed-in FirebaseUser, the affiliate by
 * VelvatraSDK.getAffiliateId, and names and photos by PrefsProvider. Most writes return without
 * waiting for the server, and reads hand results to listeners or callbacks that the caller passes
 * in. The affiliate lookups store what they find in VelvatraSDKInternal and preferences, where
 * later calls that read the affiliate id pick it up.
 */
package tv.velvatra.lib.util

import android.content.Context
import android.util.Log

import com.facebook.network.connectionclass.ConnectionQuality
import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.ServerValue
import com.google.firebase.database.Transaction
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.wowza.gocoder.sdk.api.broadcast.WZBroadcastConfig

import kotlinx.coroutines.tasks.await

import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.lib.callbacks.IAffiliateCallback
import tv.velvatra.lib.callbacks.IAffiliateDataCallback
import tv.velvatra.lib.callbacks.IEventCreatorCallback
import tv.velvatra.lib.databaseTypes.Affiliate
import tv.velvatra.lib.databaseTypes.Broadcast
import tv.velvatra.lib.databaseTypes.ChatUser
import tv.velvatra.lib.databaseTypes.CurrentUser
import tv.velvatra.lib.databaseTypes.Event
import tv.velvatra.lib.databaseTypes.LocalWowzaConfig
import tv.velvatra.lib.databaseTypes.LocationData
import tv.velvatra.lib.databaseTypes.StreamingServer
import tv.velvatra.lib.managers.VelvatraSDKInternal
import tv.velvatra.lib.sharedPrefs.PrefsProvider
import tv.velvatra.stream.firebase.FirebaseInstanceSingleton
import tv.velvatra.stream.firebase.utils.SnappLog

class FirebaseUtil private constructor(val context: Context) {

    /**
     * Computed on each read rather than cached, so every database, Firestore or auth call goes
     * through FirebaseInstanceSingleton.
     */
    private val velvatraFirebase: FirebaseApp
        get() = FirebaseInstanceSingleton.getInstance(context).app
    private val firebaseAuth: FirebaseAuth
        get() = FirebaseInstanceSingleton.getInstance(context).firebaseAuth

    fun getFirebaseDatabase(): DatabaseReference {
        return FirebaseDatabase.getInstance(velvatraFirebase).reference
    }

    /**
     * The preference flag and the Firestore field have opposite meanings: enabling stores true
     * locally and writes notificationsDisabled = false on the reporter document.
     */
    fun enableNotifications() {
        getPrefsProvider().setNotificationEnabled(true)
        setNotificationStatus(false)
    }

    fun disableNotifications() {
        getPrefsProvider().setNotificationEnabled(false)
        setNotificationStatus(true)
    }

    /**
     * Returns a new PrefsProvider on every call; the class keeps no state of its own in it.
     */
    internal fun getPrefsProvider(): PrefsProvider {
        return PrefsProvider(context)
    }

    /**
     * Each read makes a new client-side push key under events and writes nothing, so two reads
     * give two different ids; callers must keep the value they read.
     */
    private val eventId: String
        get() = getFirebaseDatabase().child("events").push().key!!

    fun getLoginProvider(): String {
        return getPrefsProvider().loginProvider
    }

    /**
     * False when nobody is signed in, so a signed-out reporter is handled like a named one by the
     * checks that use this.
     */
    private fun isCurrentReporterAnonymous(): Boolean {
        val user = currentUser
        return user != null && user.isAnonymous
    }

    private fun isCurrentReporterRegister(): Boolean {
        return getPrefsProvider().getCurrentReporterIsRegister()
    }

    val isGuestReporter: Boolean
        get() = getPrefsProvider().isGuestReporter()

    fun getCurrentUserPhotoUrl(): String {
        return getPrefsProvider().getCurrentUserPhotoUrl()
    }

    fun getCurrentReporterName(): String {
        return getPrefsProvider().getCurrentReporterName()
    }

    val currentUser: FirebaseUser?
        get() {
            return firebaseAuth.currentUser
        }

    fun getFireStoreDb(): FirebaseFirestore {
        return Firebase.firestore(velvatraFirebase)
    }

    /**
     * Empty string when nobody is signed in; the methods below still build database paths from it.
     */
    val currentReporterUid: String
        get() {
            val uid = currentUser?.uid
            return if (uid == null) "" else uid
        }

    /**
     * Creates chat with string type
     * message - default type of chat message
     * upload - type upload to chat message
     */
    @JvmOverloads
    fun createChatMessage(eventId: String?, text: String?, chatUser: ChatUser?, chatType: ChatType = ChatType.TEXT_MESSAGE) {
        // Null or empty event id or text, or a null chat user, makes the call return without
        // writing.
        if ((eventId!=null)&&(text != null)) {
            if ((chatUser != null)&&(eventId.length>0)&&(text.length>0)) {
                // The push key is generated locally and makes the message id. getAffiliateId is
                // forced non-null here, so a missing affiliate id throws instead of skipping the
                // write.
                val key = getFirebaseDatabase().child("eventMessages").child(VelvatraSDK.getAffiliateId(context)!!).child(eventId).push().key
                val chatMessage = mapOf(
                        "id" to key,
                        "text" to text,
                        "sender" to chatUser,
                        "timestamp" to ServerValue.TIMESTAMP,
                        "type" to chatType.typeValue
                )
                // The message is stored under the sender's uid inside the event's node. After it,
                // two counters are bumped, one for this reporter and one for the whole event; none
                // of the three writes waits for the others.
                getFirebaseDatabase().child("eventMessages").child(VelvatraSDK.getAffiliateId(context)!!).child(eventId).child(currentReporterUid).child(key!!).setValue(chatMessage)
                getFirebaseDatabase().child("eventMessages").child(VelvatraSDK.getAffiliateId(context)!!).child(eventId).child(currentReporterUid).child("unreadMessages").runTransaction(simpleIncrementTransaction())
                getFirebaseDatabase().child("eventMessages").child(VelvatraSDK.getAffiliateId(context)!!).child(eventId).child("unreadMessages").runTransaction(simpleIncrementTransaction())
            }
        }
    }

    /**
     * Builds a handler that adds one to a numeric node. An absent node becomes 1, and a stored 4
     * becomes 5. The transaction may retry against fresh server data, and completion is ignored.
     */
    private fun simpleIncrementTransaction(): Transaction.Handler {
        return object : Transaction.Handler {
            override fun doTransaction(currentData: MutableData): Transaction.Result {
                if (currentData.value == null) {
                    currentData.value = 1
                } else if (currentData.value != null) {
                    // The database returns whole numbers as Long, which is why the cast is to Long
                    // even though the first write stores an Int.
                    val count = currentData.value as Long
                    currentData.value = count + 1
                }
                return Transaction.success(currentData)
            }

            override fun onComplete(databaseError: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
            }
        }
    }

    /**
     * Registers a continuous listener and returns it, so the caller can later pass it to
     * removeBroadcastListener. Null id or listener throws.
     */
    fun broadcastListener(broadcastId: String?, listener: ValueEventListener?): ValueEventListener {
        return getFirebaseDatabase().child("broadcasts").child(broadcastId!!).addValueEventListener(listener!!)
    }

    fun eventListener(eventId: String?, listener: ValueEventListener?): ValueEventListener {
        return getFirebaseDatabase().child("events").child(eventId!!).addValueEventListener(listener!!)
    }

    /**
     * Listens to child events on the current reporter's message subtree only, the same path
     * createChatMessage writes to; messages from other senders are not delivered here.
     */
    fun setEventMessagesListener(eventId: String?, affiliateId: String, listener: ChildEventListener?) {
        getFirebaseDatabase().child("eventMessages").child(affiliateId).child(eventId!!)
                .child(currentReporterUid).addChildEventListener(listener!!)
    }

    fun removeEventMessagesListener(eventId: String?, affiliateId: String, listener: ChildEventListener?) {
        getFirebaseDatabase().child("eventMessages").child(affiliateId).child(eventId!!)
                .child(currentReporterUid).removeEventListener(listener!!)
    }

    fun removeBroadcastListener(broadcastId: String?, listener: ValueEventListener?) {
        getFirebaseDatabase().child("broadcasts").child(broadcastId!!)
                .removeEventListener(listener!!)
    }

    /**
     * Despite the name, this only does a single read of the whole event node and gives the
     * snapshot to the listener, which has to read the privacy value itself.
     */
    fun isEventPrivate(eventId: String?, listener: ValueEventListener?) {
        getFirebaseDatabase().child("events").child(eventId!!)
                .addListenerForSingleValueEvent(listener!!)
    }

    fun createAffiliateEvent(
        eventCoordinate: LatLng?,
        isNewEventPrivate: Boolean,
        eventName: String?,
        eventShortAddress: String?,
        callback: IEventCreatorCallback?
    ) {
        // The location starts from the stored preference coordinates plus the given short address.
        // A non-null coordinate replaces both lat and lng and clears the name, so passing (32.1,
        // 34.8) gives lat 32.1, lng 34.8 and fullName "".
        val eventLocationData = LocationData()
        eventLocationData.lat = getPrefsProvider().getLocationLat()
        eventLocationData.lng = getPrefsProvider().getLocationLng()
        eventLocationData.fullName = eventShortAddress
        if (eventCoordinate != null) {
            eventLocationData.lat = eventCoordinate.latitude
            eventLocationData.lng = eventCoordinate.longitude
            eventLocationData.fullName = ""
        }
        // The current reporter uid fills both of the last two fields.
        val event = Event(
                VelvatraSDK.getAffiliateId(context),
                getPrefsProvider().getCurrentUserPhotoUrl(),
                "",
                true,
                false,
                false,
                false,
                isNewEventPrivate,
                true,
                eventName,
                System.currentTimeMillis(),
                eventLocationData,
                currentReporterUid,
                currentReporterUid

        )
        createEvent(currentReporterUid, event, callback)
    }

    /**
     * Returns null when the affiliate id is null or empty or no user is signed in; the callers
     * below then write nothing.
     */
    fun getCurrentReporterDocumentRef(): DocumentReference? {
        val affiliateId = VelvatraSDK.getAffiliateId(context)
        if ((affiliateId == null) || (affiliateId.length == 0)) return null
        if (this.currentUser == null) return null
        return getFireStoreDb().collection("affiliates").document(affiliateId).collection("reporters").document(this.currentUser!!.uid)
    }

    fun setNotificationStatus(isNotificationsDisabled: Boolean) {
        // update fails if the reporter document does not exist yet, and nothing listens for that
        // failure here.
        getCurrentReporterDocumentRef()?.update("notificationsDisabled", isNotificationsDisabled)
    }

    /**
     * Every path reports exactly once: false when there is no document reference, when the fetch
     * fails, when the document is missing, or when the field is absent; otherwise the stored
     * boolean.
     */
    fun getNotificationStatus(callback: INotificationStatus?) {
        if (getCurrentReporterDocumentRef() == null) {
            callback?.status(false)
            return
        }
        val getTask = getCurrentReporterDocumentRef()?.get()
        val successList = getTask?.addOnSuccessListener {
            // A document that does not exist yet reports notifications as not disabled.
            if (it.exists()) {
                val data = it.data
                callback?.status(data?.containsKey("notificationsDisabled") == true && it.get("notificationsDisabled") as Boolean)
            } else callback?.status(false)
        }
        successList?.addOnFailureListener {
            callback?.status(false)
        }
    }

    interface INotificationStatus {
        fun status(isNotificationDisabled: Boolean)
    }

    fun createBroadcast(eventId: String?, broadcastId: String?, broadcastConfig: WZBroadcastConfig?, userLocation: String?, streamingServer: StreamingServer?) {
        // Builds a fresh broadcast record, and setValue at the end replaces the whole
        // broadcasts/{broadcastId} node instead of merging into it.
        val broadcast = Broadcast()
        broadcast.setSource("app")
        broadcast.setPlatform("android")
        broadcast.setEventId(eventId)
        broadcast.setIsOver(false)
        broadcast.setReporterId(currentReporterUid)
        broadcast.setAffiliateId(VelvatraSDK.getAffiliateId(context))
        broadcast.setSdkVersion("1.5.0")
        // The name and photo go in for any signed-in reporter who is not anonymous, and also for
        // an anonymous one whose preferences mark them as registered.
        if (!isCurrentReporterAnonymous() || isCurrentReporterRegister()) {
            broadcast.setScreen_name(getCurrentReporterName())
            broadcast.setProfile_img_url(getCurrentUserPhotoUrl())
        }
        if (userLocation != null) {
            broadcast.setLocation(userLocation)
        }
        // With a viewing server, both HLS URLs are built on it, one at the unidentified quality
        // and one at p360. Without one, the fixed default host is used. Either way, a null
        // broadcast config leaves both URLs null.
        if ((streamingServer != null) && (streamingServer.viewingServer != null)) {
            broadcast.stream_url = if (broadcastConfig != null) Utils.hlsUrlFromBroadcastConfig(streamingServer.viewingServer!!, broadcastConfig, Broadcast.Quality.UNIDENTEFIED) else null
            broadcast.stream_url_LQ = if (broadcastConfig != null) Utils.hlsUrlFromBroadcastConfig(streamingServer.viewingServer!!, broadcastConfig, Broadcast.Quality.p360) else null
            // Region and server name are copied only when present, so the Broadcast defaults stay
            // otherwise.
            if (streamingServer.region != null)
                broadcast.region = streamingServer.region
            if (streamingServer.streamingServer != null)
                broadcast.streamingServer = streamingServer.streamingServer
        } else {
            broadcast.stream_url = if (broadcastConfig != null) Utils.hlsUrlFromBroadcastConfig("https://eu.streaming.example", broadcastConfig, Broadcast.Quality.UNIDENTEFIED) else null
            broadcast.stream_url_LQ = if (broadcastConfig != null) Utils.hlsUrlFromBroadcastConfig("https://eu.streaming.example", broadcastConfig, Broadcast.Quality.p360) else null
        }
        if ((streamingServer != null) && (streamingServer.viewingServer != null)) {
            broadcast.viewingServer = streamingServer.viewingServer
        }
        // The timestamp is a server placeholder that the database replaces with its own clock at
        // write time.
        broadcast.setTimestamp(ServerValue.TIMESTAMP)
        getFirebaseDatabase().child("broadcasts").child(broadcastId!!).setValue(broadcast)

        SnappLog.log("FirebaseUtil-> createBroadcast - >  broadcastId: $broadcastId broadcast: $broadcast")
    }

    /**
     * Uploaded images go to Firestore under affiliates/{id}/images instead of the Realtime
     * Database; with no affiliate id the method writes nothing.
     */
    fun createUploadedImage(eventId: String?, broadcastId: String?, userLocation: String?) {
        val affiliateId: String? = VelvatraSDK.getAffiliateId(context)
        if ((affiliateId == null) || (affiliateId.length == 0)) return
        val broadcast = Broadcast()
        broadcast.setEventId(eventId)
        broadcast.setSource("app")
        broadcast.setPlatform("android")
        broadcast.setUploaded(true)
        broadcast.stream_url = null
        broadcast.setAffiliateId(affiliateId)
        broadcast.setReporterId(currentReporterUid)
        broadcast.setSdkVersion("1.5.0")
        // Unlike createBroadcast, the registered flag is not checked, so anonymous reporters never
        // get a name or photo here.
        if (!isCurrentReporterAnonymous()) {
            broadcast.setScreen_name(getCurrentReporterName())
            broadcast.setProfile_img_url(getCurrentUserPhotoUrl())
        }
        if ((userLocation != null) && !(userLocation.length == 0)) {
            broadcast.setLocation(userLocation)
        }
        // Firestore needs its own server-timestamp marker; the Realtime Database placeholder used
        // elsewhere would not be resolved by Firestore.
        broadcast.setTimestampFirestore(FieldValue.serverTimestamp())
        getFireStoreDb().collection("affiliates").document(affiliateId).collection("images").document(broadcastId!!).set(broadcast.toMap())
    }

    /**
     * Marks the broadcast as an already-finished upload with no stream URLs.
     */
    fun createUploadedBroadcast(eventId: String?, broadcastId: String?, userLocation: String?) {
        val broadcast = Broadcast()
        broadcast.setEventId(eventId)
        broadcast.setSource("app")
        broadcast.setPlatform("android")
        broadcast.setUploaded(true)
        broadcast.setIsOver(true)
        broadcast.stream_url = null
        broadcast.stream_url_LQ = null
        broadcast.setAffiliateId(VelvatraSDK.getAffiliateId(context))
        broadcast.setReporterId(currentReporterUid)
        broadcast.setSdkVersion("1.5.0")
        if (!isCurrentReporterAnonymous()) {
            broadcast.setScreen_name(getCurrentReporterName())
            broadcast.setProfile_img_url(getCurrentUserPhotoUrl())
        }
        if ((userLocation != null) && !(userLocation.length == 0)) {
            broadcast.setLocation(userLocation)
        }
        broadcast.setTimestamp(ServerValue.TIMESTAMP)
        // updateChildren merges these fields into the existing broadcast node, keeping anything
        // written earlier that this map does not include.
        getFirebaseDatabase().child("broadcasts").child(broadcastId!!).updateChildren(broadcast.toMap())
    }

    /**
     * Like eventId, every read makes a new push key and writes nothing.
     */
    val broadcastId: String
        get() = getFirebaseDatabase().child("broadcasts").push().key!!

    /**
     * The event node is written first whatever happens next. The user index, the Firestore
     * reporter entry and the GeoFire entry are added only when the event has a non-empty affiliate
     * id, and the callback fires only after the GeoFire write succeeds, so a GeoFire error or an
     * empty affiliate id means it is never called.
     */
    private fun createEvent(
        creatorUid: String?,
        event: Event,
        callback: IEventCreatorCallback?
    ) {
        // Read once into a local because every read of the property makes a new key; all later
        // writes must share this one.
        val eventId = this.eventId
        val eventsRef = getFirebaseDatabase().child("events")
        eventsRef.child(eventId).setValue(event)
        if ((event.getAffiliateId() != null) && (event.getAffiliateId().length > 0)) {
            if (!isCurrentReporterAnonymous()) {
                val usersRef = getFirebaseDatabase().child("users")
                usersRef.child(creatorUid!!).child("events").child(eventId).setValue(true)
            }
            val eventToSet = mutableMapOf<String, Any>()
            val eventMap = mapOf(Pair(eventId, true))
            eventToSet["events"] = eventMap
            // A merge adds eventId -> true to the reporter document's events map without replacing
            // other entries or fields.
            getCurrentReporterDocumentRef()?.set(eventToSet, SetOptions.merge())
            val geoFireActiveEventsRef: DatabaseReference = getFirebaseDatabase().child("geofireActiveEvents")
            // GeoFire stores the event's coordinates under geofireActiveEvents keyed by event id,
            // so location queries on that node can find it.
            val geoFire = GeoFire(geoFireActiveEventsRef)
            geoFire.setLocation(
                eventId,
                GeoLocation(event.getLocation().lat, event.getLocation().lng)
            ) { key, error ->
                if (error != null) {
                    Log.d(TAG, "onComplete: " + error.message)
                } else if (callback != null) {
                    callback.eventCreatedSuccess(eventId)
                }
            }
        }
    }

    /**
     * Changes the caller's CurrentUser in memory and separately merges invited = true into the
     * reporter's privateEvents/{eventId} Firestore document. A missing signed-in user throws when
     * the log line reads its uid.
     */
    fun addPrivateEventToUser(user: CurrentUser, eventId: String) {
        val currentUser = this.currentUser
        SnappLog.log("FirebaseUtil: addPrivateEventToUser-> starting point, userId ${currentUser!!.uid} eventId $eventId")
        // When the user has no map yet a new one is used; the result is cast to HashMap so a key
        // can be added.
        val privateEvents = (user.getPrivateEvents() ?: HashMap<String, Boolean>()) as HashMap<String, Boolean>
        privateEvents[eventId] = true
        user.setPrivateEvents(privateEvents)
        val invitedMap = mapOf("invited" to true)
        getCurrentReporterDocumentRef()?.collection("privateEvents")?.document(eventId)
            ?.set(invitedMap, SetOptions.merge())
            ?.addOnSuccessListener { SnappLog.log("FirebaseUtil-> addPrivateEventToUser-> success") }
            ?.addOnFailureListener { SnappLog.log("FirebaseUtil-> addPrivateEventToUser-> error: ${it.message}") }
    }

    fun addBroadcastToEvent(eventId: String?, broadcastId: String?) {
        val eventRef = getFirebaseDatabase().child("events").child(eventId!!)
        val broadcastsIdsRef = eventRef.child("broadcasts")
        // The event keeps only a true flag per broadcast id; the broadcast data itself stays under
        // broadcasts.
        broadcastsIdsRef.child(broadcastId!!).setValue(true)
    }

    fun addUploadedBroadcastToEvent(eventId: String?, broadcastId: String?) {
        val eventRef = getFirebaseDatabase().child("events").child(eventId!!)
        val broadcastsIdsRef = eventRef.child("broadcasts")
        // Writes isOver under the event's entry for this broadcast, which replaces an earlier true
        // flag at that key with a child node.
        broadcastsIdsRef.child(broadcastId!!).child("isOver").setValue(true)
    }

    /**
     * A non-null affiliate id takes priority and the sign-up code is then ignored. The listener
     * stays attached and fires again on every change to the matched affiliates.
     */
    fun getAffiliate(signUpCode: String?, affiliateId: String?, listener: ValueEventListener?) {
        val affiliatesRef = getFirebaseDatabase().child("affiliates")
        var query = affiliatesRef.orderByChild("signUpCode").equalTo(signUpCode)
        if (affiliateId != null) {
            query = affiliatesRef.orderByKey().equalTo(affiliateId)
        }
        query.addValueEventListener(listener!!)
    }

    fun getAffiliateById(affiliateId: String?, callback: IAffiliateCallback) {
        SnappLog.log("FirebaseUtil-> getAffiliateById-> affiliateId: $affiliateId")
        // A null or empty id fails at once without a database read.
        if (affiliateId.isNullOrEmpty()) {
            callback.onFailure()
            return
        }
        // limitToFirst(1) with a key match returns at most one child, so the loop below calls back
        // at most once.
        getFirebaseDatabase().child("affiliates")
            .orderByKey().equalTo(affiliateId).limitToFirst(1)
            .addListenerForSingleValueEvent(object: ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    SnappLog.log("FirebaseUtil-> getAffiliateById-> ERROR: ${databaseError.message}")
                    callback.onFailure()
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.exists()) {
                        try {
                            for (childSnapshot in dataSnapshot.children) {
                                val affiliate = childSnapshot.getValue(Affiliate::class.java)
                                if (affiliate != null) {
                                    // The affiliate's id and name go into SDK state and the logo
                                    // and sign-up code into preferences before onSuccess runs, so
                                    // the callback can read them.
                                    VelvatraSDKInternal.setAffiliateId(affiliate.id)
                                    VelvatraSDKInternal.setAffiliateName(affiliate.name)
                                    getPrefsProvider().putAffiliateLogoUrl(affiliate.logoUrl)
                                    getPrefsProvider().putAffiliateCode(affiliate.signUpCode)
                                    callback.onSuccess(affiliate)
                                } else {
                                    callback.onFailure()
                                }
                            }
                        } catch (e: Exception) {
                            SnappLog.log("FirebaseUtil-> getAffiliateById-> TRY/CATCH ERROR: ${e.message}")
                            callback.onFailure()
                        }
                    } else {
                        SnappLog.log("FirebaseUtil-> getAffiliateById-> ERROR: NOT EXIST")
                        callback.onFailure()
                    }
                }
            })
    }

    fun getAffiliateIdAndName(signUpCode: String?, callback: IAffiliateDataCallback) {
        getFirebaseDatabase().child("affiliates")
            .orderByChild("signUpCode").equalTo(signUpCode).limitToFirst(1)
            .addListenerForSingleValueEvent(object: ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    callback.onFailure()
                }

                // The affiliate is matched by sign-up code and its id is taken from the snapshot
                // key rather than from the stored fields.
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.exists()) {
                        var affiliate: Affiliate? = null
                        for (childSnapshot in dataSnapshot.children) {
                            try {
                                affiliate = childSnapshot.getValue(Affiliate::class.java)
                                if (affiliate != null) {
                                    affiliate.id = childSnapshot.key ?: ""
                                }
                            } catch (e: Exception) {
                                // A parse error reports failure but the loop keeps going, so a
                                // later child could still lead to onSuccess as well.
                                callback.onFailure()
                            }
                        }
                        // When no child parses to an affiliate with a non-empty id, neither
                        // callback runs.
                        if (affiliate != null && affiliate.id.length > 0) {
                            VelvatraSDKInternal.setAffiliateId(affiliate.id)
                            // onSuccess is called before the name and logo are stored, so a
                            // callback that reads them right away may still see the earlier
                            // values.
                            callback.onSuccess()
                            if (affiliate.name != null && affiliate.name!!.length > 0) {
                                VelvatraSDKInternal.setAffiliateName(affiliate.name)
                            }
                            if (affiliate.logoUrl != null && affiliate.logoUrl!!.length > 0) {
                                getPrefsProvider().putAffiliateLogoUrl(affiliate.logoUrl)
                            }
                        }
                    } else {
                        callback.onFailure()
                    }
                }

            })
    }

    fun isCurrentEventExist(eventId: String?, valueEventListener: ValueEventListener?) {
        getFirebaseDatabase().child("events").child(eventId!!)
            .addListenerForSingleValueEvent(valueEventListener!!)
    }

    /**
     * Suspends until the Firestore read of apiKeys/googleMaps finishes. A failed task throws from
     * await, and a missing document throws on the forced non-null return.
     */
    suspend fun getApiKeys(): Map<String, Any> {
        val keys = getFireStoreDb().collection("apiKeys").document("googleMaps").get().await()
        SnappLog.log("FirebaseUtil-> getApiKeys-> keys: ${keys?.data?.keys}")
        return keys?.data!!
    }

    fun removeEventListener(
        eventId: String?,
        listener: ValueEventListener?
    ) {
        getFirebaseDatabase().child("events").child(eventId!!)
            .removeEventListener(listener!!)
    }

    /**
     * Updates only the broadcast node; the overload below also mirrors the flag into the event's
     * broadcast entry.
     */
    fun setBroadcastIsOver(streamId: String?, isOver: Boolean) {
        val broadcastRef = getFirebaseDatabase().child("broadcasts")
        broadcastRef.child(streamId!!).child("isOver").setValue(isOver)
    }

    /**
     * A null broadcast id does nothing. With one, both writes go out independently, and a null
     * event id throws after the first has been sent.
     */
    fun setBroadcastIsOver(broadcastId: String?, eventId: String?, isOver: Boolean) {
        if (broadcastId != null) {
            getFirebaseDatabase().child("broadcasts").child(broadcastId).child("isOver").setValue(isOver)
            getFirebaseDatabase().child("events").child(eventId!!).child("broadcasts").child(broadcastId).child("isOver").setValue(isOver)
        }
    }

    fun setBroadcastConnectionQuality(broadcastId: String?, bandwidthState: ConnectionQuality?) {
        if ((broadcastId != null) && (bandwidthState != null)) {
            // Stores the enum constant's name as a string.
            getFirebaseDatabase().child("broadcasts").child(broadcastId).child("connectionQuality").setValue(bandwidthState.toString())
        }
    }

    /**
     * Adds a task with the event id, broadcast id and duration under a new push key in the
     * handelEndedBroadcast task queue; whatever processes the queue is outside this class.
     */
    fun queueBroadcastHandlerService(eventId: String, broadcastId: String, broadcastDuration: Long) {
        val taskMap = HashMap<String, Any>()
        val tasksRef = getFirebaseDatabase().child("queues").child("handelEndedBroadcast").child("tasks")
        taskMap["eventId"] = eventId
        taskMap["broadcastId"] = broadcastId
        taskMap["broadcastDuration"] = broadcastDuration
        val key = tasksRef.push().key
        tasksRef.child(key!!).setValue(taskMap)
    }

    /**
     * Removes the current reporter's uid from the geofire node, a different node from the
     * geofireActiveEvents one that createEvent writes to. The result is only logged.
     */
    fun removeCurrentGeoFireLocation() {
        val geoFireRef: DatabaseReference = getFirebaseDatabase().child("geofire")
        val geoFire = GeoFire(geoFireRef)
        geoFire.removeLocation(currentReporterUid
        ) { key, error ->
            Log.d("TAG_SNAP", "onComplete:  $key")
            if ((error != null) && (error.message != null)) {
                Log.d("TAG_SNAP", "onComplete:  $key${error.message}")
            }
        }
    }

    companion object {

        /**
         * One instance per process. The application context is stored so the singleton does not
         * keep an Activity alive.
         */
        private var instance: FirebaseUtil? = null
        const val TAG = "FirebaseUtil"
        /**
         * Synchronized so that two threads calling first at the same moment cannot create two
         * instances.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FirebaseUtil {
            if (instance == null) {
                instance = FirebaseUtil(context.applicationContext)
            }
            return instance!!
        }


    }


    /**
     * Starts false, and setIsAffiliateApp is the only way to change it, so it can only be set to
     * true.
     */
    var isAffiliateApp: Boolean = false


    fun setIsAffiliateApp() {
        isAffiliateApp = true
    }


    /**
     * Starts a one-time fetch of "wowzaConfig" into preferences. Parse errors are logged and
     * cancellations ignored.
     */
    fun getRemoteConfigToSP() {
            getFirebaseDatabase().child("wowzaConfig").addListenerForSingleValueEvent(object :
                ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.exists()) {
                        try {
                            // Any parse failure is caught and logged, and the stored config stays
                            // as it was.
                            val data = dataSnapshot.getValue(LocalWowzaConfig::class.java)
                            data?.let { getPrefsProvider().putWowzaConfig(it) }
                        } catch (e: Exception) {
                            Log.w(TAG, "onDataChange: ", e)
                        }
                    }
                }

                override fun onCancelled(databaseError: DatabaseError) {}
            })
        }

    enum class ChatType(val typeValue: String) {
        TEXT_MESSAGE("message"),
        VIDEO_UPLOADED("upload");

        override fun toString(): String {
            return typeValue
        }
        companion object {
            /**
             * Null, empty and unknown strings all map to TEXT_MESSAGE: "upload" gives
             * VIDEO_UPLOADED, while "video" or null gives TEXT_MESSAGE.
             */
            @JvmStatic fun getEnumByValue(type: String?) : ChatType = if(type.isNullOrEmpty()){
                TEXT_MESSAGE
            }else{
                when (type) {
                    VIDEO_UPLOADED.typeValue -> VIDEO_UPLOADED
                    else -> TEXT_MESSAGE
                }
            }
        }
    }
}
