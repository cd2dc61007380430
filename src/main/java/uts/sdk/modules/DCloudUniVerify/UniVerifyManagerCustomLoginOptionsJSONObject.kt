/*
 * Holds the JSON-object form of the custom login options that customLoginByJs converts. The five
 * elements are lateinit, so reading one before it is set throws. The callbacks are untyped
 * UTSCallback values that the proxy wraps into typed lambdas.
 */
package uts.sdk.modules.DCloudUniVerify

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class UniVerifyManagerCustomLoginOptionsJSONObject : UTSJSONObject() {
  open lateinit var numberTextElement: UniElement
  open lateinit var sloganTextElement: UniElement
  open lateinit var loginButtonElement: UniElement
  open lateinit var privacyCheckBoxElement: UniElement
  open lateinit var privacyTextElement: UniElement
  open var privacyCheckBoxElementChecked: Boolean? = null
  open var success: UTSCallback? = null
  open var fail: UTSCallback? = null
  open var complete: UTSCallback? = null
}
