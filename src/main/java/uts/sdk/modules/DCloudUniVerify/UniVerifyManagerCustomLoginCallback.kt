/*
 * Maps the login SDK's answer onto a custom login's callbacks. loginSuccessOf, which
 * VerifyTemplatePage also uses, parses the response message as JSON and reads openId and
 * accessToken, each empty when absent. Success goes to success, then complete. A failure becomes
 * code 30006 with the SDK error as its cause and goes to fail, then complete.
 */
package uts.sdk.modules.DCloudUniVerify

import com.g.gysdk.GYResponse
import com.g.gysdk.GyCallBack
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSJSONObject

/**
 * The openId and accessToken of the login SDK's answer.
 */
fun loginSuccessOf(response: GYResponse): UniVerifyManagerLoginSuccess {
  // A message that does not parse to a JSON object makes this cast throw.
  val data = JSON.parse(response.msg) as UTSJSONObject
  return UniVerifyManagerLoginSuccess(data.getString("openId") ?: "", data.getString("accessToken") ?: "")
}

open class UniVerifyManagerCustomLoginCallback(open var options: UniVerifyManagerCustomLoginOptions) : GyCallBack {
  override fun onSuccess(response: GYResponse) {
    val success = loginSuccessOf(response)
    options.success?.invoke(success)
    options.complete?.invoke(success)
  }
  override fun onFailed(response: GYResponse) {
    val fail = UniVerifyManagerLoginFailImpl(30006, cause = buildSourceError(response))
    options.fail?.invoke(fail)
    options.complete?.invoke(fail)
  }
}
