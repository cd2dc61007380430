/*
 * Holds the typed options for a custom login. It has five required UniElement references marked
 * JsonNotNull, an optional privacy checkbox state, and optional typed success, fail and complete
 * callbacks.
 */
package uts.sdk.modules.DCloudUniVerify

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class UniVerifyManagerCustomLoginOptions(
  @JsonNotNull
  open var numberTextElement: UniElement,
  @JsonNotNull
  open var sloganTextElement: UniElement,
  @JsonNotNull
  open var loginButtonElement: UniElement,
  @JsonNotNull
  open var privacyCheckBoxElement: UniElement,
  @JsonNotNull
  open var privacyTextElement: UniElement,
  open var privacyCheckBoxElementChecked: Boolean? = null,
  open var success: ((event: UniVerifyManagerLoginSuccess) -> Unit)? = null,
  open var fail: ((result: UniVerifyManagerLoginFail) -> Unit)? = null,
  open var complete: ((result: Any) -> Unit)? = null,
) : UTSObject()
