// Stand-in for the host app runtime (io.dcloud.uniapp.extapi): not the real runtime. The app-wide
// event bus and dialog pages.
package io.dcloud.uniapp.extapi

import io.dcloud.uniapp.UniDialogPage
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import java.net.URLDecoder
import java.util.Properties
import uts.sdk.modules.DCloudUniDialogPage.OpenDialogPageFail
import uts.sdk.modules.DCloudUniDialogPage.OpenDialogPageOptions

private val listeners = HashMap<String, MutableList<(UTSJSONObject) -> Unit>>()

fun `$on`(eventName: String, callback: (UTSJSONObject) -> Unit) {
    listeners.getOrPut(eventName) { ArrayList() }.add(callback)
}

fun `$emit`(eventName: String, args: UTSJSONObject?) {
    listeners[eventName]?.toList()?.forEach { it(args ?: UTSJSONObject()) }
}

/** Opens the page registered under the URL's path, handing it the URL's query, its values decoded. */
fun openDialogPage(options: OpenDialogPageOptions) {
    val path = options.url.substringBefore('?')
    val query = options.url.substringAfter('?', "").split('&').filter { it.isNotEmpty() }
        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
    val pages = Properties()
    UniDialogPage::class.java.classLoader!!.getResources("uni-dialog-pages.properties").toList()
        .forEach { url -> url.openStream().use { pages.load(it) } }
    val pageClass = pages.getProperty(path)
    val activity = UTSAndroid.getUniActivity()
    if (pageClass == null || activity == null) {
        options.fail?.invoke(OpenDialogPageFail(4, "openDialogPage:fail page `$path` is not found"))
        return
    }
    (Class.forName(pageClass).getDeclaredConstructor().newInstance() as UniDialogPage).open(activity, query)
}
