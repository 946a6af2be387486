/*
 * Checks when an upload speed test is due: with no saved result, not right after saving one, and
 * again once the saved time lies more than thirty minutes back.
 */
package tv.velvatra.stream.firebase.sharedPrefs

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PreferencesHelperTest {

    private val prefs = PreferencesHelper.getInstance(RuntimeEnvironment.getApplication())

    @Test
    fun speedTestIsDueWithNoResultThenAfterThirtyMinutes() {
        // The first assertion relies on logout leaving no saved speed-test time.
        prefs.logout()
        assertTrue(prefs.isNeedToStartUploadSpeedTest())

        prefs.saveLastSpeedTestDateInMilliseconds()
        assertFalse(prefs.isNeedToStartUploadSpeedTest())

        prefs.setLastSpeedTestDateInMilliseconds(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(30))
        assertFalse(prefs.isNeedToStartUploadSpeedTest())
        // Thirty minutes back is still not due but thirty-one is, so the cutoff sits between them.
        prefs.setLastSpeedTestDateInMilliseconds(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(31))
        assertTrue(prefs.isNeedToStartUploadSpeedTest())
    }
}
