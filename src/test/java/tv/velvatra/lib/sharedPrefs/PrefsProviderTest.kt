/*
 * Checks PrefsProvider's location-sampling throttle: a sample is due when no timestamp is stored,
 * and not due right after the current time is stored.
 */
package tv.velvatra.lib.sharedPrefs

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrefsProviderTest {
    /**
     * Built on Robolectric's application, so the stored timestamp starts absent in this test.
     */
    private val prefs = PrefsProvider(RuntimeEnvironment.getApplication())

    @Test
    fun aLocationIsSampledWhenNoneWasAndNotAgainRightAfter() {
        assertTrue(prefs.shouldSendLocationSampled())
        prefs.putLocationSampledTimeStamp(System.currentTimeMillis())
        assertFalse(prefs.shouldSendLocationSampled())
    }
}
