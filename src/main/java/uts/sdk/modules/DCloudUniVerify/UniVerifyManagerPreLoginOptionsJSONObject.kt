/*
 * Pre-login options received as a JSON object, holding only the nullable success, fail and
 * complete callbacks.
 */
package uts.sdk.modules.DCloudUniVerify

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class UniVerifyManagerPreLoginOptionsJSONObject : UTSJSONObject() {
    var success: UTSCallback? = null
    var fail: UTSCallback? = null
    var complete: UTSCallback? = null
}
