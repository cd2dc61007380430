/*
 * Writes the login SDK's init outcome to the console, the gyuid on success and the message on
 * failure, and passes it to no caller.
 */
package uts.sdk.modules.DCloudUniVerify

import com.g.gysdk.GYResponse
import com.g.gysdk.GyCallBack
import io.dcloud.uts.console

/**
 * Answers the login SDK's init.
 */
open class UniVerifyManagerCallback : GyCallBack {
  override fun onSuccess(response: GYResponse) {
    console.info("[uni-verify] init ok, gyuid=" + response.gyuid)
  }
  override fun onFailed(response: GYResponse) {
    console.error("[uni-verify] init failed: " + response.msg)
  }
}
