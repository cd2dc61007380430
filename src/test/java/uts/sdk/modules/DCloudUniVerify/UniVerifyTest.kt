/*
 * Exercises the one-tap login module under Robolectric on a real Activity. The SIM state is faked
 * through the TelephonyManager shadow, so pre-login, login, custom login and closing the login
 * page run end to end. Before each test the module gets a fresh UniVerifyManagerImpl and JS proxy.
 * settle pumps the main Looper until a callback lands or the page shows. results holds every
 * success and fail payload in arrival order, so its indexes follow the calls: a preLogin followed
 * by a login puts the login's answer at index 1.
 */
package uts.sdk.modules.DCloudUniVerify

import android.app.Activity
import android.telephony.TelephonyManager
import android.view.ViewGroup
import android.widget.Button
import com.g.gysdk.GYResponse
import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uts.IUniError
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class UniVerifyTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val sim = shadowOf(activity.getSystemService(TelephonyManager::class.java))
    private val results = ArrayList<Any?>()
    private lateinit var proxy: UniVerifyManagerByJsProxy

    /**
     * success and fail share one recorder, so the order of entries alone tells which call
     * answered.
     */
    private fun record() = UTSCallback { results.add(it[0]) }

    /**
     * Casts the answer at the given index to a failure. A success at that index makes the cast
     * throw, which fails the test.
     */
    private fun fail(index: Int) = results[index] as IUniError

    @Before
    fun attach() {
        UTSAndroid.attach(activity.application, activity, "__UNI__TEST")
        // A ready SIM with a line number and operator code 46000, which the stub maps to CM.
        // Pre-login succeeds unless a test changes these values.
        sim.setSimState(TelephonyManager.SIM_STATE_READY)
        sim.setLine1Number("+8613812345678")
        sim.setSimOperator("46000")
        sim.setSimOperatorName("中国移动")
        // Replacing the shared instance drops any pre-login state left by an earlier test.
        UniVerifyManagerImpl.instance = UniVerifyManagerImpl()
        proxy = UTSBridge.getJavaScriptClassInstance(getUniVerifyManagerByJs()) as UniVerifyManagerByJsProxy
    }

    /** Runs the main Looper until the call answers or opens its page, after its permission check. */
    private fun settle(call: () -> Unit) {
        val before = results.size
        call()
        // Ten seconds bound the wait. A call that never answers ends the loop, and the test then
        // fails on its assertions instead of hanging.
        val end = System.currentTimeMillis() + 10000
        while (results.size == before && ShadowDialog.getLatestDialog()?.isShowing != true && System.currentTimeMillis() < end) {
            Thread.sleep(5)
            ShadowLooper.idleMainLooper()
        }
    }

    private fun preLogin() = settle { proxy.preLoginByJs(UniVerifyManagerPreLoginOptionsJSONObject().apply {
        success = record()
        fail = record()
    }) }

    private fun login() = settle { proxy.loginByJs(UniVerifyManagerLoginOptionsJSONObject().apply {
        uniVerifyStyle = UniVerifyManagerLoginStyle(loginBtnText = "本机号码登录")
        success = record()
        fail = record()
    }) }

    @Test
    fun preLoginWithASimGivesTheMaskedNumber() {
        preLogin()
        // The stub keeps the line number's last 11 digits and shows the first three and the last
        // four, hence 138****5678.
        assertEquals("138****5678", (results[0] as UniVerifyManagerPreLoginSuccess).number)
        assertTrue(proxy.isPreLoginValidByJs())
    }

    @Test
    fun preLoginWithoutASimFails() {
        sim.setSimState(TelephonyManager.SIM_STATE_ABSENT)
        preLogin()
        // The module reports 30005 and keeps the stub's source error, -20202, as the cause.
        assertEquals(30005, fail(0).errCode)
        assertEquals("prelogin error", fail(0).errMsg)
        assertEquals(-20202, ((fail(0) as Throwable).cause as UniVerifyManagerSourceError).errorCode)
        assertFalse(proxy.isPreLoginValidByJs())
    }

    @Test
    fun loginBeforePreLoginFails() {
        login()
        // This test makes no pre-login, so login fails without opening a page.
        assertEquals(30007, fail(0).errCode)
        assertEquals("prelogin is not valid", fail(0).errMsg)
    }

    @Test
    fun loginPageButtonLogsIn() {
        preLogin()
        login()
        val page = ShadowDialog.getLatestDialog()
        // The page's layout is the first child of the dialog's content view, and the button is the
        // first Button among that layout's children.
        val root = page.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        val button = (0 until root.childCount).map(root::getChildAt).first { it is Button } as Button
        // The text comes from loginBtnText in the style that login() passes.
        assertEquals("本机号码登录", button.text)
        button.performClick()
        // Lets work posted by the click run before the checks.
        ShadowLooper.idleMainLooper()
        val success = results[1] as UniVerifyManagerLoginSuccess
        assertTrue(success.accessToken.isNotEmpty())
        assertFalse(page.isShowing)
        // Index 0 holds the pre-login answer and index 1 the login answer. Nothing else arrived,
        // so the click answered exactly once.
        assertEquals(2, results.size)
        // The module-level uni_verify_islogining flag is expected to be false once the login
        // finishes.
        assertFalse(uni_verify_islogining)
    }

    @Test
    fun closingTheLoginPageCancels() {
        preLogin()
        login()
        // Closing the page from JS counts as a cancel: fail 30001 arrives at index 1 and the flag
        // is cleared.
        proxy.closeByJs()
        ShadowLooper.idleMainLooper()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(30001, fail(1).errCode)
        assertFalse(uni_verify_islogining)
    }

    /**
     * All five page elements are set; only the checkbox state changes from call to call.
     */
    private fun customLogin(checked: Boolean) = settle { proxy.customLoginByJs(UniVerifyManagerCustomLoginOptionsJSONObject().apply {
        numberTextElement = UniElement()
        sloganTextElement = UniElement()
        loginButtonElement = UniElement()
        privacyCheckBoxElement = UniElement()
        privacyTextElement = UniElement()
        privacyCheckBoxElementChecked = checked
        success = record()
        fail = record()
    }) }

    /** A denial that the service gave to an earlier check. */
    private fun denied() = getPermissionCheckResult().apply { valid = false; code = 50001; desc = "denied" }

    @Test
    fun eachCallAwaitsAFreshPermissionCheck() {
        // The service can't be reached here, and the check's own fail branch allows the call.
        denied()
        // Login runs despite the stale denial and reaches its own pre-login check, which gives
        // 30007.
        login()
        assertEquals(30007, fail(0).errCode)
        denied()
        preLogin()
        // Pre-login also goes ahead past the stale denial and succeeds.
        assertTrue(results[1] is UniVerifyManagerPreLoginSuccess)
        denied()
        customLogin(true)
        // With that pre-login in place, custom login succeeds as well.
        assertTrue(results[2] is UniVerifyManagerLoginSuccess)
    }

    @Test
    fun customLoginNeedsPrivacyConsent() {
        preLogin()
        // With the privacy box unchecked the call fails with 40001 at index 1. The pre-login is
        // not used up, because the next checked attempt succeeds.
        customLogin(false)
        assertEquals(40001, fail(1).errCode)
        assertEquals("not agree terms", fail(1).errMsg)
        customLogin(true)
        assertTrue((results[2] as UniVerifyManagerLoginSuccess).accessToken.isNotEmpty())
        // The stub's login clears the pre-login, so repeating the custom login fails with 30006.
        customLogin(true)
        assertEquals(30006, fail(3).errCode)
    }

    @Test
    fun sourceErrorMapsMetadataAndOperator() {
        val msg = """{"errorCode":-20101,"process_id":"p1","operatorType":"1","metadata":{"resultCode":"103101"}}"""
        // Operator CM and a metadata object inside msg exercise every field the mapping fills.
        val error = buildSourceError(GYResponse("uid1", -20101, false, msg, "CM"))!!
        assertEquals(-20101, error.errorCode)
        // subject is taken from process_id, and errorType from operatorType read as a number.
        assertEquals("p1", error.subject)
        assertEquals(1, error.errorType)
        // rawCode is the gyuid, not the numeric code.
        assertEquals("uid1", error.rawCode)
        assertEquals(103101, error.rawMetaData!!.code)
        // CM maps to 移动. rawMetaData's code is resultCode read as a number, and its message is the
        // metadata JSON unchanged.
        assertEquals("移动", error.rawMetaData!!.subject)
        assertEquals("""{"resultCode":"103101"}""", error.rawMetaData!!.message)
        // rawCodeMessage rebuilds the whole response as JSON, with msg as an object and the
        // metadata taken out of it.
        assertEquals("""{"gyuid":"uid1","code":-20101,"msg":{"errorCode":-20101,"process_id":"p1","operatorType":"1"},"operator":"CM","success":false}""", error.rawCodeMessage)
    }
}
