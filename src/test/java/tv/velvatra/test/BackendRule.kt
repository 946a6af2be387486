package tv.velvatra.test

import android.os.Looper
import com.google.firebase.FirebaseApp
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Starts each test on a fresh stand-in backend loaded from [dataFile] (under src/test/resources).
 * Surefire runs each test class in a JVM of its own, so the SDK's singletons start clean per class.
 */
class BackendRule(private val dataFile: String = "backend.json") : ExternalResource() {

    override fun before() {
        System.setProperty("velvatra.backend", File("src/test/resources", dataFile).absolutePath)
        FirebaseApp.clearInstancesForTest()
    }

    /** Runs what the app and the backend posted to the main looper. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
