/*
 * Receives Firebase Cloud Messaging events and passes them on to VelvatraSDK. Incoming messages go
 * to handleVelvatraPush and new tokens go to processNewToken. Each callback first obtains the
 * Firebase singleton for the application context, then logs the event before the handoff.
 */
package tv.velvatra.lib.services

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.stream.firebase.FirebaseInstanceSingleton
import tv.velvatra.stream.firebase.utils.SnappLog

class FcmService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        FirebaseInstanceSingleton.getInstance(applicationContext)
        SnappLog.log("FcmService: onMessageReceived: ${remoteMessage.data}")
        VelvatraSDK.handleVelvatraPush(this, remoteMessage)
    }

    override fun onNewToken(token: String) {
        FirebaseInstanceSingleton.getInstance(applicationContext)
        super.onNewToken(token)
        SnappLog.log("FcmService: onNewToken: $token")
        VelvatraSDK.processNewToken(this)
    }
}
