/*
 * One share request as a provider's share method receives it: what to share, where to send it, and
 * the callbacks. Every field is nullable and unset by default, so a provider checks each one
 * before use, as the host's provider does with success.
 */
package uts.sdk.modules.DCloudUniShare

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class ShareOptions(
  open var provider: String? = null,
  open var type: Number? = null,
  open var title: String? = null,
  open var summary: String? = null,
  open var href: String? = null,
  open var scene: String? = null,
  open var imageUrl: String? = null,
  open var mediaUrl: String? = null,
  open var miniProgram: UTSJSONObject? = null,
  open var openCustomerServiceChat: Boolean? = null,
  open var corpid: String? = null,
  open var customerUrl: String? = null,
  open var success: ((result: Any) -> Unit)? = null,
  open var fail: ((result: ShareFail) -> Unit)? = null,
  open var complete: ((result: Any) -> Unit)? = null,
) : UTSObject()
