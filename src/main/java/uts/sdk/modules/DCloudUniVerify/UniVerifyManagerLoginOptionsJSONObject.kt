/*
 * Login options received as a JSON object, with two optional style fields that differ only in
 * casing, plus nullable callbacks.
 */
package uts.sdk.modules.DCloudUniVerify

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class UniVerifyManagerLoginOptionsJSONObject : UTSJSONObject() {
    var univerifyStyle: UniVerifyManagerLoginStyle? = null
    var uniVerifyStyle: UniVerifyManagerLoginStyle? = null
    var success: UTSCallback? = null
    var fail: UTSCallback? = null
    var complete: UTSCallback? = null
}
