/*
 * Checks the share module without Robolectric. A provider registered under share and weixin should
 * receive the options of a call that names no provider. A call naming a provider that is not
 * registered should fail. Callbacks are logged as name:value, with failures shown as code and
 * message.
 */
package uts.sdk.modules.DCloudUniShare

import io.dcloud.uts.IUniError
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.junit.Assert.assertEquals
import org.junit.Test

class ShareTest {
    private val events = ArrayList<String>()

    private fun record(name: String) = UTSCallback { args ->
        val result = args[0]
        events.add(name + ":" + if (result is IUniError) "${result.errCode} ${result.errMsg}" else result)
    }

    @Test
    fun shareReachesTheDefaultProvider() {
        UTSAndroid.attach(null, null, "__UNI__TEST")
        var shared: ShareOptions? = null
        // The test provider keeps the options it receives and answers success with a plain string.
        UTSAndroid.registerProvider("share", "weixin", object : UniShareProvider {
            override fun share(options: ShareOptions) {
                shared = options
                options.success?.invoke("shared")
            }
        })
        // No provider is named here, so the test expects the call to reach the weixin one.
        shareByJs(ShareOptionsJSONObject().apply {
            title = "Title"
            href = "https://example.com/page"
            type = 0
            success = record("success")
        })
        assertEquals("Title", shared!!.title)
        assertEquals("https://example.com/page", shared!!.href)
        assertEquals(0, shared!!.type)
        // Only success was set, so it is the only entry.
        assertEquals(listOf("success:shared"), events)
    }

    @Test
    fun shareWithoutProviderFails() {
        UTSAndroid.attach(null, null, "__UNI__TEST")
        shareByJs(ShareOptionsJSONObject().apply {
            // No provider is registered under qq.
            provider = "qq"
            success = record("success")
            fail = record("fail")
            complete = record("complete")
        })
        val expected = "4000600 未找到分享服务提供商,请确认 manifest.json 中配置信息是否正确"
        // fail and then complete both carry 4000600 and the same message, and success is never
        // called.
        assertEquals(listOf("fail:$expected", "complete:$expected"), events)
    }
}
