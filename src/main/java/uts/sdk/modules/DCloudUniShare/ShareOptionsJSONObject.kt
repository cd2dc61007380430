/*
 * A script-side share request with the fields of ShareOptions, each unset by default.
 */
package uts.sdk.modules.DCloudUniShare

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class ShareOptionsJSONObject : UTSJSONObject() {
  var provider: String? = null
  var type: Number? = null
  var title: String? = null
  var summary: String? = null
  var href: String? = null
  var scene: String? = null
  var imageUrl: String? = null
  var mediaUrl: String? = null
  var miniProgram: UTSJSONObject? = null
  var openCustomerServiceChat: Boolean? = null
  var corpid: String? = null
  var customerUrl: String? = null
  /**
   * The callbacks are UTSCallback values that take any arguments, whereas ShareOptions has typed
   * Kotlin functions.
   */
  var success: UTSCallback? = null
  var fail: UTSCallback? = null
  var complete: UTSCallback? = null
}
