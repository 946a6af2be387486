/*
 * Tracks whether the app is in the background once registered as a lifecycle observer: a stop
 * event sets the flag, and a start or resume clears it.
 */
package tv.velvatra.lib.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

object BackgroundListener: LifecycleObserver {

    var isAppInBackground = false

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	fun onMoveToOnStart() {
		isAppInBackground = false
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	fun onMoveToOnResume() {
		isAppInBackground = false
	}

	/**
	 * A pause alone leaves the flag unchanged.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
	internal fun onMoveToOnPause() {

	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	fun onMoveToOnStop() {
		isAppInBackground = true
	}
}
