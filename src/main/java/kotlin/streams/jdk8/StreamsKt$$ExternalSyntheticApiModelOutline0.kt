/*
 * Static helpers, most of which make a single JDK call and return its result: a lookup in a
 * class-keyed cache, construction of file-system exceptions, the zero duration, the millisecond
 * unit and a new future, with no shared state or call order.
 */
package kotlin.streams.jdk8

import java.nio.file.FileSystemException
import java.nio.file.NoSuchFileException
import java.time.Duration
import java.time.temporal.ChronoUnit
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.internal.`ClassValueCtorCache$cache$1`

object `StreamsKt$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(cache: `ClassValueCtorCache$cache$1`, cls: Class<*>): Any? {
        return cache.get(cls)
    }

    @JvmStatic
    fun m(file: String?, other: String?, reason: String?): FileSystemException {
        return FileSystemException(file, other, reason)
    }

    @JvmStatic
    fun m_2(file: String?, other: String?, reason: String?): NoSuchFileException {
        return NoSuchFileException(file, other, reason)
    }

    @JvmStatic
    fun m(): Duration {
        return Duration.ZERO
    }

    @JvmStatic
    fun m_3(): ChronoUnit {
        return ChronoUnit.MILLIS
    }

    @JvmStatic
    fun m_4(): CompletableFuture<Any?> {
        // The future starts incomplete, so whoever receives it must complete it.
        return CompletableFuture<Any?>()
    }

    /**
     * Has an empty body and does nothing.
     */
    @JvmStatic
    fun m_5() {
    }
}
