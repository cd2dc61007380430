/*
 * Implements UniVerifyManager by passing pre-login, login, custom-login and close requests to
 * GYManager and helper functions. The init block sets up GYManager, reads appId and GYAppId, and
 * starts a permission check. preLogin and customLogin each run the check again and act only inside
 * its then callback, where they read getPermissionCheckResult(). Every failure path calls fail and
 * then complete with the same object. The companion object holds the instance that is created when
 * it first loads.
 */
package uts.sdk.modules.DCloudUniVerify

import com.g.gysdk.GYManager
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uO

open class UniVerifyManagerImpl : UniVerifyManager {

    init {
        val context = UTSAndroid.getAppContext()
        val hostPackageName = context?.packageName
        // Only these two package names set baseFlag; any other name, or a null context, leaves it
        // unchanged.
        when (hostPackageName) {
            "io.dcloud.HBuilder" ->
                baseFlag = 1
            "io.dcloud.uniappx" ->
                baseFlag = 2

        }
        // 初始化一键登录
        GYManager.getInstance().init(context, UniVerifyManagerCallback())
        // appId and GYAppId are set after GYManager is initialized and are sent with every
        // permission check and login.
        appId = UTSAndroid.getAppId()
        GYAppId = getMetaValue(context, hostPackageName, "GY_APP_ID")
        // The returned promise is not awaited here, so construction can finish before the check
        // has a result.
        checkPermission(appId, GYAppId)
    }

    override fun preLogin(options: UniVerifyManagerPreLoginOptions) {
        // Checked again and awaited on every call, so permissionCheckResult reflects appId and
        // GYAppId now, not only the result from init.
        checkPermission(appId, GYAppId).then {
            if (getPermissionCheckResult().valid) {
                GYManager.getInstance().ePreLogin(TIMEOUT, UniVerifyManagerPreLoginCallback(options))
            } else {
                val fail = UniVerifyManagerPreLoginFailImpl(
                    getPermissionCheckResult().code,
                    getPermissionCheckResult().desc
                )
                // complete gets the same object as fail, so it sees the code and desc either way.
                options.fail?.invoke(fail)
                options.complete?.invoke(fail)
            }
        }
    }

    override fun login(options: UniVerifyManagerLoginOptions) {
        // Fields missing from preLoginData default to empty strings: with no stored pre-login
        // data, number is sent as "".
        val loginOptions = _uO(
            "appId" to appId,
            "gyAppId" to GYAppId,
            "isPreLogin" to isPreLoginValid(),
            "number" to (preLoginData?.number ?: ""),
            "slogan" to (preLoginData?.slogan ?: ""),
            "privacyName" to (preLoginData?.privacyName ?: ""),
            "privacyUrl" to (preLoginData?.privacyUrl ?: "")
        )
        uniVerifyLogin(options, loginOptions)
    }

    override fun customLogin(options: UniVerifyManagerCustomLoginOptions) {
        checkPermission(appId, GYAppId).then {
            // The checks run in a fixed order: permission, then verificationPassed, then
            // privacyChecked. The first one that fails sets the code: 40002 for verification and
            // 40001 for privacy.
            if (getPermissionCheckResult().valid) {
                if (verificationPassed(options, preLoginData)) {
                    if (privacyChecked(options)) {
                        GYManager.getInstance().login(
                            TIMEOUT,
                            null,
                            UniVerifyManagerCustomLoginCallback(options)
                        )
                    } else {
                        val fail = UniVerifyManagerLoginFailImpl(40001)
                        options.fail?.invoke(fail)
                        options.complete?.invoke(fail)
                    }
                } else {
                    val fail = UniVerifyManagerLoginFailImpl(40002)
                    options.fail?.invoke(fail)
                    options.complete?.invoke(fail)
                }
            } else {
                val fail = UniVerifyManagerLoginFailImpl(
                    getPermissionCheckResult().code,
                    getPermissionCheckResult().desc
                )
                options.fail?.invoke(fail)
                options.complete?.invoke(fail)
            }
        }
    }

    override fun close() {
        uniVerifyClose(isPreLoginValid())
    }

    override fun isPreLoginValid(): Boolean {
        // Read from GYManager on every call instead of being kept in a field.
        return GYManager.getInstance().isPreLoginResultValid
    }

    companion object {
        /**
         * Created eagerly, so the first access runs the init block, including GYManager init and
         * the permission check.
         */
        var instance = UniVerifyManagerImpl()

    }
}
