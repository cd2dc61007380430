/*
 * Declares the operations of a verification login manager: preloading, checking the preload,
 * standard and custom login, and closing.
 */
package uts.sdk.modules.DCloudUniVerify

interface UniVerifyManager {
    fun close(): Unit
    fun isPreLoginValid(): Boolean
    fun login(options: UniVerifyManagerLoginOptions): Unit
    fun preLogin(options: UniVerifyManagerPreLoginOptions): Unit
    fun customLogin(options: UniVerifyManagerCustomLoginOptions): Unit
}
