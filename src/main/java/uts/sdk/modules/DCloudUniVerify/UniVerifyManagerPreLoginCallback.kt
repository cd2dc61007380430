/*
 * Receives the login SDK's pre-login answer. On success it parses the message as JSON into the
 * number, slogan and privacy terms, each empty when absent. It stores the result in the
 * module-level preLoginData before any callback runs, then calls success and complete with it. On
 * failure it builds code 30005 with the SDK error as its cause and calls fail, then complete.
 */
package uts.sdk.modules.DCloudUniVerify

import com.g.gysdk.GYResponse
import com.g.gysdk.GyCallBack
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSJSONObject

/**
 * Keeps a successful pre-login in preLoginData for login, and reports it to the options.
 */
open class UniVerifyManagerPreLoginCallback(open var options: UniVerifyManagerPreLoginOptions) : GyCallBack {
  override fun onSuccess(response: GYResponse) {
    val data = JSON.parse(response.msg) as UTSJSONObject
    val success = UniVerifyManagerPreLoginSuccess(
      data.getString("number") ?: "",
      data.getString("slogan") ?: "",
      data.getString("privacyName") ?: "",
      data.getString("privacyUrl") ?: ""
    )
    preLoginData = success
    options.success?.invoke(success)
    options.complete?.invoke(success)
  }
  override fun onFailed(response: GYResponse) {
    val fail = UniVerifyManagerPreLoginFailImpl(30005, cause = buildSourceError(response))
    options.fail?.invoke(fail)
    options.complete?.invoke(fail)
  }
}
