package tv.velvatra.lib.services

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * A started service that no client binds to.
 */
abstract class BaseService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
