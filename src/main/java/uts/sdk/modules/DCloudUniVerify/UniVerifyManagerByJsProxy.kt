/*
 * Lets JSON-style option objects drive a UniVerifyManager. Each ByJs method builds the typed
 * options class and copies the fields across. It wraps each UTSCallback in a lambda that forwards
 * the result and skips null callbacks. The manager is stored once at construction, and every call
 * is delegated to it.
 */
package uts.sdk.modules.DCloudUniVerify

open class UniVerifyManagerByJsProxy (
  ins: UniVerifyManager,
) {
    /**
     * Assigned in init from the constructor argument, so it is always set before any ByJs method
     * runs.
     */
    open lateinit var __instance: UniVerifyManager
    init {
        __instance = ins
    }
    open fun preLoginByJs(options: UniVerifyManagerPreLoginOptionsJSONObject): Unit {
        __instance.preLogin(UniVerifyManagerPreLoginOptions(success = { success -> options.success?.invoke(success) }, fail = { fail -> options.fail?.invoke(fail) }, complete = { complete -> options.complete?.invoke(complete) }))
    }
    open fun loginByJs(options: UniVerifyManagerLoginOptionsJSONObject): Unit {
        // Both style fields are copied unchanged, so whichever spelling the caller set reaches the
        // manager.
        __instance.login(UniVerifyManagerLoginOptions(uniVerifyStyle = options.uniVerifyStyle, univerifyStyle = options.univerifyStyle, success = { success -> options.success?.invoke(success) }, fail = { fail -> options.fail?.invoke(fail) }, complete = { complete -> options.complete?.invoke(complete) }))
    }
    open fun customLoginByJs(options: UniVerifyManagerCustomLoginOptionsJSONObject): Unit {
        // The five element fields are lateinit on the JSON object, so reading an unset one throws
        // before customLogin is ever called.
        __instance.customLogin(UniVerifyManagerCustomLoginOptions(numberTextElement = options.numberTextElement, sloganTextElement = options.sloganTextElement, loginButtonElement = options.loginButtonElement, privacyCheckBoxElement = options.privacyCheckBoxElement, privacyTextElement = options.privacyTextElement, privacyCheckBoxElementChecked = options.privacyCheckBoxElementChecked, success = { success -> options.success?.invoke(success) }, fail = { fail -> options.fail?.invoke(fail) }, complete = { complete -> options.complete?.invoke(complete) }))
    }
    open fun closeByJs(): Unit {
        __instance.close()
    }
    open fun isPreLoginValidByJs(): Boolean {
        return __instance.isPreLoginValid()
    }
}
