/*
 * Checks the vibrate module under Robolectric by reading the Vibrator shadow after each call. It
 * covers a short vibration through the JS entry, a long one through the Kotlin entry, and a device
 * without vibrator hardware. Callbacks are logged in call order: name:errMsg for a success, or
 * name:code message for a failure.
 */
package uts.sdk.modules.DCloudUniVibrate

import android.app.Application
import android.os.Vibrator
import io.dcloud.uts.IUniError
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VibrateTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
    private val events = ArrayList<String>()

    private fun record(name: String) = UTSCallback { args ->
        val result = args[0]
        // Any result that is not a failure is read as a VibrateShortSuccess, so complete must
        // receive the success object for its errMsg to be logged.
        events.add(name + ":" + if (result is IUniError) "${result.errCode} ${result.errMsg}" else (result as VibrateShortSuccess?)?.errMsg)
    }

    @Before
    fun attach() {
        UTSAndroid.attach(app, null, "__UNI__TEST")
    }

    @Test
    fun shortVibrationRunsTheVibratorBriefly() {
        vibrateShortByJs(VibrateShortOptionsJSONObject().apply {
            type = "heavy"
            success = record("success")
            complete = record("complete")
        })
        // VibrateNative gives heavy amplitude 255, but only the running state and the 15 ms length
        // are checked here.
        assertTrue(vibrator.isVibrating)
        assertEquals(15L, vibrator.milliseconds)
        assertEquals(listOf("success:vibrateShort:ok", "complete:vibrateShort:ok"), events)
    }

    @Test
    fun longVibrationRunsTheVibratorLonger() {
        var message = ""
        // Calls vibrateLong directly with Kotlin lambdas, so complete logs only a bare name.
        vibrateLong(VibrateLongOptions(success = { message = it.errMsg }, complete = { events.add("complete") }))
        // VibrateNative runs long vibrations for 400 ms at the default amplitude.
        assertEquals(400L, vibrator.milliseconds)
        assertEquals("vibrateLong:ok", message)
        assertEquals(listOf("complete"), events)
    }

    @Test
    fun deviceWithoutVibratorFails() {
        // With no vibrator hardware, VibrateNative returns 9001002 before it tries to vibrate.
        vibrator.setHasVibrator(false)
        vibrateShortByJs(VibrateShortOptionsJSONObject().apply {
            type = "light"
            success = record("success")
            fail = record("fail")
            complete = record("complete")
        })
        val expected = "9001002 vibrate:fail system not support"
        // success is not called; fail and complete both carry the code and its VibrateUniErrors
        // message.
        assertEquals(listOf("fail:$expected", "complete:$expected"), events)
    }
}
