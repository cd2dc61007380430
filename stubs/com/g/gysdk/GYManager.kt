// Stand-in for the one-tap login SDK (com.g.gysdk), a sign-in service: not the SDK and no
// operator's service. It answers from the device's own SIM state (TelephonyManager) and hands out
// a token only after a pre-login that is still valid.
package com.g.gysdk

import android.content.Context
import android.os.SystemClock
import android.telephony.TelephonyManager
import org.json.JSONObject
import java.util.UUID

interface GyCallBack {
    fun onSuccess(response: GYResponse)

    fun onFailed(response: GYResponse)
}

/** msg is JSON: the answer on success; errorCode, msg, process_id and operatorType on failure. */
class GYResponse(val gyuid: String, val code: Int, val isSuccess: Boolean, val msg: String, val operator: String?)

class GYManager private constructor() {
    private var context: Context? = null
    private var gyuid = ""
    private var operator: String? = null
    private var preLoginAt = -1L

    val isPreLoginResultValid: Boolean
        get() = preLoginAt >= 0 && SystemClock.elapsedRealtime() - preLoginAt < PRE_LOGIN_VALID_MS

    fun init(context: Context?, callback: GyCallBack) {
        this.context = context
        gyuid = UUID.randomUUID().toString().replace("-", "")
        preLoginAt = -1
        if (context == null) callback.onFailed(failure(-10001, "context is null")) else callback.onSuccess(answer(JSONObject()))
    }

    /**
     * Here timeout is ignored and the callback runs before ePreLogin returns, unlike the SDK,
     * which asks the operator over the network.
     */
    fun ePreLogin(timeout: Int, callback: GyCallBack) {
        val phone = context?.getSystemService(TelephonyManager::class.java)
        val digits = phone?.line1Number.orEmpty().filter { it.isDigit() }.takeLast(11)
        if (phone == null || phone.simState != TelephonyManager.SIM_STATE_READY || digits.length < 7) {
            callback.onFailed(failure(-20202, "no ready SIM card with a phone number"))
            return
        }
        operator = OPERATORS.entries.firstOrNull { phone.simOperator in it.value }?.key
        if (operator == null) {
            callback.onFailed(failure(-20203, "operator ${phone.simOperator} is not supported"))
            return
        }
        preLoginAt = SystemClock.elapsedRealtime()
        val name = phone.simOperatorName
        callback.onSuccess(answer(JSONObject()
            .put("number", digits.take(3) + "****" + digits.takeLast(4))
            .put("slogan", "$name 提供认证服务")
            .put("privacyName", "$name 认证服务条款")
            .put("privacyUrl", "")))
    }

    /**
     * Here timeout and config are ignored, and the access token is a random string that no
     * operator issued.
     */
    fun login(timeout: Int, config: Any?, callback: GyCallBack) {
        if (!isPreLoginResultValid) {
            callback.onFailed(failure(-20301, "pre-login is not valid"))
            return
        }
        preLoginAt = -1
        callback.onSuccess(answer(JSONObject()
            .put("openId", gyuid)
            .put("accessToken", UUID.randomUUID().toString().replace("-", ""))))
    }

    private fun answer(json: JSONObject) = GYResponse(gyuid, 0, true, json.toString(), operator)

    private fun failure(code: Int, message: String) = GYResponse(gyuid, code, false, JSONObject()
        .put("errorCode", code)
        .put("msg", message)
        .put("process_id", UUID.randomUUID().toString())
        .put("operatorType", (OPERATORS.keys.indexOf(operator) + 1).toString())
        .toString(), operator)

    companion object {
        private const val PRE_LOGIN_VALID_MS = 120_000L
        private val OPERATORS = linkedMapOf(
            "CM" to setOf("46000", "46002", "46004", "46007", "46008", "46013"),
            "CU" to setOf("46001", "46006", "46009"),
            "CT" to setOf("46003", "46005", "46011"))
        private val instance = GYManager()

        @JvmStatic
        fun getInstance(): GYManager = instance
    }
}
