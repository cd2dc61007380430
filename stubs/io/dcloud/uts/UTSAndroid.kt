// Stand-in for the host app runtime (io.dcloud.uts): not the real runtime. The host hands it its
// context, Activity, app id and providers; the modules read them back.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

object UTSAndroid {
    private var appContext: Context? = null
    private var uniActivity: Activity? = null
    private var appId = ""
    private val providers = HashMap<String, Any>()

    /** Called by the host when it starts the app: what the modules will get from the runtime. */
    fun attach(context: Context?, activity: Activity?, appId: String) {
        appContext = context
        uniActivity = activity
        this.appId = appId
        providers.clear()
    }

    /** Called by the host for each provider that the app's manifest configures. */
    fun registerProvider(service: String, name: String, provider: Any) {
        providers["$service/$name"] = provider
    }

    internal fun provider(service: String, name: String): Any? = providers["$service/$name"]

    fun getAppContext(): Context? = appContext

    fun getUniActivity(): Activity? = uniActivity

    fun getAppId(): String = appId

    fun getAppCachePath(): String? = appContext?.cacheDir?.path

    fun checkSystemPermissionGranted(context: Context, permissions: List<String>): Boolean {
        return permissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
    }

    /**
     * Asks Android for the permissions and answers from what the app holds: success(true, all)
     * when every one is granted, else fail(true, denied). No dialog is shown here, so a denied
     * permission stays denied.
     */
    fun requestSystemPermission(
        activity: Activity,
        permissions: List<String>,
        success: (allGranted: Boolean, granted: UTSArray<String>) -> Unit,
        fail: (doNotAskAgain: Boolean, denied: UTSArray<String>) -> Unit
    ) {
        activity.requestPermissions(permissions.toTypedArray(), 0)
        val denied = UTSArray<String>()
        permissions.filterTo(denied) { activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        if (denied.isEmpty()) {
            success(true, UTSArray<String>().apply { addAll(permissions) })
        } else {
            fail(true, denied)
        }
    }
}

@Suppress("UNCHECKED_CAST")
fun <T> getProvider(android: UTSAndroid, service: String, name: String): T? = android.provider(service, name) as T?
