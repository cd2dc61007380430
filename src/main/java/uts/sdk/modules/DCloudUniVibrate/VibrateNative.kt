/*
 * Runs every vibration as one one-shot effect through the app context's Vibrator. vibrateShort and
 * vibrateLong only choose the duration and amplitude, and the shared private vibrate does the
 * device checks.
 */
package uts.sdk.modules.DCloudUniVibrate

import android.os.VibrationEffect
import android.os.Vibrator
import io.dcloud.uts.UTSAndroid

/**
 * Runs the device's vibrator. Each call returns 0, or the VibrateUniErrors code of what stopped it.
 */
object VibrateNative {
    fun vibrateShort(type: String): Int {
        // Amplitude is on the platform's 1 to 255 scale: heavy is full strength, medium about half
        // and light about a quarter. Any other name falls back to the device default.
        val amplitude = when (type) {
            "heavy" -> 255
            "medium" -> 128
            "light" -> 64
            else -> VibrationEffect.DEFAULT_AMPLITUDE
        }
        // Every short vibration lasts 15 ms; only the strength varies.
        return vibrate(15, amplitude)
    }

    fun vibrateLong(): Int {
        return vibrate(400, VibrationEffect.DEFAULT_AMPLITUDE)
    }

    private fun vibrate(milliseconds: Long, amplitude: Int): Int {
        // Without an attached app context there is no Vibrator to ask, so this check comes first
        // and gives 9001001.
        val context = UTSAndroid.getAppContext() ?: return 9001001
        val vibrator = context.getSystemService(Vibrator::class.java)
        // A missing service and a device without vibrator hardware both give 9001002.
        if (vibrator == null || !vibrator.hasVibrator()) {
            return 9001002
        }
        try {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, amplitude))
        } catch (e: RuntimeException) {
            // A RuntimeException from the platform call, for example a SecurityException when the
            // app lacks the vibrate permission, becomes 9001003 instead of reaching the caller.
            return 9001003
        }
        return 0
    }
}
