package tv.velvatra.lib.sharedPrefs

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.velvatra.lib.locationRequest.SingleShotLocationProvider

@RunWith(RobolectricTestRunner::class)
class PrefsProviderTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = PrefsProvider(context)

    @Test
    fun eachValueIsReadUnderTheKeyItIsWrittenWith() {
        prefs.putCurrentLoginProvider("facebook")
        assertEquals("facebook", prefs.loginProvider)
        prefs.putCurrentReporterRegister(true)
        assertTrue(prefs.currentReporterIsRegister)
        prefs.setNotificationEnabled(false)
        assertFalse(prefs.isNotificationsEnabled)
        prefs.putAllowVelvatraDismissal(true)
        assertTrue(prefs.isAllowVelvatraDismissal)
        prefs.putDisableBackgroundLocationRequest(true)
        assertTrue(prefs.isDisableBackgroundLocationRequest)
        prefs.putDisableLogoutFunctionality(true)
        assertTrue(prefs.isDisableLogoutFunctionality)
        prefs.putLogoutHandlesByHost(true)
        assertTrue(prefs.isLogoutHandlesByHost)

        assertTrue(prefs.shouldSendLocationSampled())
        prefs.putLocationSampledTimeStamp(System.currentTimeMillis())
        assertFalse(prefs.shouldSendLocationSampled())
    }

    @Test
    fun theStoredLocationIsTheOneSingleShotLocationProviderFallsBackTo() {
        prefs.putLocation(51.5072, -0.1276)
        val stored = SingleShotLocationProvider.GPSCoordinates(context)
        assertEquals(51.5072, stored.latitude, 1e-4)
        assertEquals(-0.1276, stored.longitude, 1e-4)
        assertEquals(51.5072, prefs.locationLat, 1e-4)
    }
}
