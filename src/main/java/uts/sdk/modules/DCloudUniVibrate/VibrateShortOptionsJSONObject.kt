/*
 * Short-vibration options received as a JSON object; type is lateinit, so reading it before it is
 * set throws.
 */
package uts.sdk.modules.DCloudUniVibrate

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class VibrateShortOptionsJSONObject : UTSJSONObject() {
    lateinit var type: String
    var success: UTSCallback? = null
    var fail: UTSCallback? = null
    var complete: UTSCallback? = null
}
