package tv.velvatra.lib.util

import java.util.concurrent.atomic.AtomicInteger

/**
 * Ids for notifications that each stay on their own. They start above the fixed ids (101, 741,
 * 1021) and from the clock, so a new process does not reuse the ids of the one before.
 */
object NotificationIDGenerator {
    private val lastId = AtomicInteger(2000 + (System.currentTimeMillis() / 1000 % 1_000_000).toInt())

    fun getID(): Int = lastId.incrementAndGet()
}
