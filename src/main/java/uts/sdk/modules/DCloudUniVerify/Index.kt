/*
 * Runs a one-tap phone-number login: uniVerifyLogin first awaits checkPermission, which posts the
 * app ids to a server and stores the verdict in the shared result object. It then checks the
 * pre-login flag and whether a login is already running, and opens a dialog page whose outcome
 * comes back as four named events. Module-level variables link the calls: uni_verify_islogining
 * blocks overlapping logins and uni_verify_closeevent lets uniVerifyClose reach the open dialog.
 * The other functions turn an SDK response message into a structured error, read manifest
 * meta-data, and expose the manager to JavaScript.
 */
package uts.sdk.modules.DCloudUniVerify

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

import com.g.gysdk.GYResponse

import io.dcloud.uniapp.SourceError
import io.dcloud.uniapp.extapi.`$emit`
import io.dcloud.uniapp.extapi.`$on`
import io.dcloud.uniapp.extapi.openDialogPage
import io.dcloud.uts.Date
import io.dcloud.uts.encodeURIComponent
import io.dcloud.uts.JSON
import io.dcloud.uts.Map
import io.dcloud.uts.Math
import io.dcloud.uts.numberEquals
import io.dcloud.uts.parseInt
import io.dcloud.uts.times
import io.dcloud.uts.toString
import io.dcloud.uts.globalError
import io.dcloud.uts._uA
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.console
import io.dcloud.uts.gson.reflect.TypeToken

import java.lang.reflect.Type

import uts.sdk.modules.DCloudUniDialogPage.OpenDialogPageFail
import uts.sdk.modules.DCloudUniDialogPage.OpenDialogPageOptions
import uts.sdk.modules.DCloudUniNetwork.NetworkManager
import uts.sdk.modules.DCloudUniNetwork.RequestFail
import uts.sdk.modules.DCloudUniNetwork.RequestNetworkListener
import uts.sdk.modules.DCloudUniNetwork.RequestOptions

val UniVerifyErrorSubject = "uni-verify"
/**
 * Codes 30007 and 30008 are the ones uniVerifyLogin reports when pre-login is missing or another
 * login is still running.
 */
val UniVerifyErrors: Map<Number, String> = Map<Number, String>(
  _uA(
    _uA(30001, "user cancel"),
    _uA(30004, "other error"),
    _uA(30005, "prelogin error"),
    _uA(30006, "login error"),
    _uA(30007, "prelogin is not valid"),
    _uA(30008, "The last request is in progress, please try again later"),
    _uA(40001, "not agree terms"),
    _uA(40002, "illegal ui")
  )
)
var preLoginData: UniVerifyManagerPreLoginSuccess? = null
/**
 * Close event of the dialog from the latest login; uniVerifyClose emits on it, and the fail,
 * unload and dialog-open-failure paths set it to an empty string.
 */
var uni_verify_closeevent: String? = null
/**
 * Set just before the dialog opens and cleared by the fail and unload events or a failed open;
 * while it is true, uniVerifyLogin reports 30008.
 */
var uni_verify_islogining: Boolean = false
/**
 * One shared permission verdict, overwritten by each checkPermission call and read back through
 * getPermissionCheckResult; it starts out valid with code 0.
 */
val result: PermissionCheckResult = PermissionCheckResult(
  true,
  0,
  desc = ""
);
val TIMEOUT = 5000;
var baseFlag: Number = 0;
var GYAppId = "";
var appId = "";
val getUniverifyManager: () -> UniVerifyManager = fun(): UniVerifyManager {
  return UniVerifyManagerImpl.instance
}
;
val getUniVerifyManager: () -> UniVerifyManager = fun(): UniVerifyManager {
  return UniVerifyManagerImpl.instance
}
;
public fun getPermissionCheckResult(): PermissionCheckResult {
  return result
}
public fun checkPermission(appid: String, gyid: String): UTSPromise<Unit> {
  // The promise resolves in every outcome and never rejects, so callers read the verdict from
  // result rather than from the promise.
  return UTSPromise<Unit>(fun(resolve, reject){
    val options: RequestOptions<Any> = RequestOptions(
      url = "https://s1.service.example/unilogin/check-permission",
      data = _uO(
        "appid" to appid,
        "gyid" to gyid
      ),
      method = "POST",
      success = fun(res){
        resolve(Unit)
        val data = res.data as UTSJSONObject;
        val resultCode = 0;
        // A missing data object and a ret equal to 0 both count as permitted; for example ret 1
        // with desc "x" stores valid false, code 1, desc "x".
        if (data.getJSON("data") == null) {
          result.valid = true
          result.code = 0
          result.desc = ""
        } else if (numberEquals(data.getJSON("data")!!.get("ret"), resultCode)) {
          result.valid = true
          result.code = 0
          result.desc = ""
        } else {
          result.valid = false
          result.code = data.getJSON("data")!!.get("ret") as Number
          result.desc = data.getJSON("data")!!.get("desc") as String
        }
        
      },
      fail = fun(_: RequestFail){
        // A failed request stores a valid verdict with code 0, so network errors do not stop the
        // login.
        resolve(Unit)
        result.valid = true
        result.code = 0
        result.desc = ""
      }
    )
    // TypeToken<Any> hands the listener an untyped target and its raw class name; the success
    // callback then casts the body to UTSJSONObject.
    val type: Type = object : TypeToken<Any>() {}.type
    val clzName: String = object : TypeToken<Any>() {}.rawType.name
    NetworkManager.getInstance().request(options, RequestNetworkListener<Any>(options, type, clzName))
  }
  )
}
;
public fun uniVerifyClose(isPreLogin: Boolean): Unit {
  // Tests only for null, then sends isPreLogin to whatever listens on the stored close event name.
  if (uni_verify_closeevent != null) {
    val params = _uO(
      "isPreLogin" to isPreLogin
    );
    `$emit`(uni_verify_closeevent as String, params);
  }
}
;
public fun uniVerifyLogin(options: UniVerifyManagerLoginOptions, info: UTSJSONObject): Unit {
  val appId = info.get("appId") as String
  val gyappId = info.get("gyAppId") as String
  // Guards run in order: permission, then the pre-login flag, then a running login; each one calls
  // fail and then complete with the same error and returns before any shared state is changed.
  checkPermission(appId, gyappId).then(fun(_: Unit){
    val checkResult = getPermissionCheckResult();
    if (!checkResult.valid) {
      val error = UniVerifyManagerLoginFailImpl(
        checkResult.code,
        checkResult.desc
      );
      options.fail?.invoke(error);
      options.complete?.invoke(error);
      return ;
    }
  
    if (!(info.get("isPreLogin") as Boolean)) {
      val error = UniVerifyManagerLoginFailImpl(
        30007
      );
      options.fail?.invoke(error);
      options.complete?.invoke(error);
      return ;
    }
  
    if (uni_verify_islogining) {
      val error = UniVerifyManagerLoginFailImpl(
        30008
      );
      options.fail?.invoke(error);
      options.complete?.invoke(error);
      return ;
    }
  
    uni_verify_islogining = true
    var uiuvStyle = options.uniVerifyStyle
    if (uiuvStyle == null) {
      uiuvStyle = options.univerifyStyle // 兼容下错别字
    }
  
    // Defaults for a missing style; fullScreen is kept as a string because it only travels as a
    // query parameter.
    var fullScreen = "false"
    var loginBtnText = "一键登录"
    var logoPath = ""
    var backgroundColor = ""
    if (uiuvStyle != null) {
      if (uiuvStyle.loginBtnText != null) {
        loginBtnText = uiuvStyle.loginBtnText as String
      }
      if (uiuvStyle.fullScreen != null && uiuvStyle.fullScreen == true) {
        fullScreen = "true"
      }
      if (uiuvStyle.logoPath != null) {
        logoPath = uiuvStyle.logoPath as String
      }
      if (uiuvStyle.backgroundColor != null) {
        backgroundColor = uiuvStyle.backgroundColor as String
      }
    }
    val privacyUrl = info.get("privacyUrl") as String
    val privacyName = info.get("privacyName") as String
    val phoneNumber = info.get("number") as String
    val slogan = info.get("slogan") as String
    // With Date.now() 1234 and Math.random() 0.5 the random part is floor(5000000), giving
    // "uni_verify_12345000000"; that part is not padded, so the id length varies, and the four
    // suffixed names keep each login's listeners apart.
    val eventId = "uni_verify_" + Date.now().toString(10) + Math.floor(Math.random() * 10000000.0).toString(10)
    val successEventName = "${eventId}_success"
    val failEventName = "${eventId}_fail"
    val closeEventName = "${eventId}_close"
    val unloadEventName = "${eventId}_unload"
    uni_verify_closeevent = closeEventName
    // Passes openId and accessToken from the event to success and then complete.
    `$on`(successEventName, fun(event: UTSJSONObject){
      val openId = event.get("openId") as String
      val accessToken = event.get("accessToken") as String
      val loginSuccess = UniVerifyManagerLoginSuccess(openId, accessToken)
      options.success?.invoke(loginSuccess)
      options.complete?.invoke(loginSuccess)
    }
    )
    // Shared state is reset before the callbacks run; the error takes code and the optional cause
    // from the event, with errMsg left null.
    `$on`(failEventName, fun(event: UTSJSONObject){
      uni_verify_islogining = false
      uni_verify_closeevent = ""
      val code = event.get("code") as Number
      val cause = event.get("cause") as SourceError?
      val loginfail = UniVerifyManagerLoginFailImpl(
        code = code,
        errMsg = null,
        cause = cause
      );
      options.fail?.invoke(loginfail)
      options.complete?.invoke(loginfail)
    }
    )
    // Unload only resets the shared state and calls none of the caller's callbacks.
    `$on`(unloadEventName, fun(event: UTSJSONObject){
      uni_verify_islogining = false
      uni_verify_closeevent = ""
    }
    )
    var animationType: String = "none"
    // Full-screen dialogs slide in from the bottom; all others open with no animation.
    if (fullScreen == "true") {
      animationType = "slide-in-bottom"
    }
  
    // Every text value goes through encodeURIComponent, while the event names and fullScreen are
    // inserted as they stand.
    openDialogPage(OpenDialogPageOptions(
      url = "uni:verifyTemplatePage?successEventName=" + successEventName + "&failEventName=" + failEventName + "&closeEventName=" + closeEventName + "&unloadEventName=" + unloadEventName + "&fullScreen=" + fullScreen + "&loginBtnText=" + encodeURIComponent(loginBtnText) + "&logoPath=" + encodeURIComponent(logoPath) + "&backgroundColor=" + encodeURIComponent(backgroundColor) + "&phoneNumber=" + encodeURIComponent(phoneNumber) + "&privacyName=" + encodeURIComponent(privacyName) + "&slogan=" + encodeURIComponent(slogan) + "&privacyUrl=" + encodeURIComponent(privacyUrl),
      animationType = animationType,
      fail = fun(e: OpenDialogPageFail){
        // Resetting here keeps the next call from being refused with 30008; the error is only
        // logged, and none of the caller's callbacks are called.
        uni_verify_islogining = false
        uni_verify_closeevent = ""
        console.log(e)
      }
    ))
  }
  )
}
;
public fun getUniverifyManagerByJs(): UniVerifyManager {
  return getUniverifyManager()
}
;
/**
 * Wraps the manager in a proxy, registers it with UTSBridge and returns the Int that the bridge
 * gives back.
 */
public fun getUniVerifyManagerByJs(): Int {
  val vm = getUniVerifyManager();
  return UTSBridge.registerJavaScriptClassInstance(UniVerifyManagerByJsProxy(vm));
}
;
public fun buildSourceError(res: GYResponse): UniVerifyManagerSourceError? {
  val jsonString: String = res.msg;
  var json: UTSJSONObject? = null
  // Clears this thread's globalError entry first; a parse failure stores the exception under the
  // thread name and the function returns null.
  globalError.put(Thread.currentThread().name, null)
  try {
    json = JSON.cacheParseGson.fromJson(jsonString, object : TypeToken<UTSJSONObject>() {}.type); 
  }
   catch (e: Exception) {
    globalError.put(Thread.currentThread().name, e)
    json = null; 
  }
  
  if (json == null) {
    return null;
  }
  
  var rawMetaData: UniVerifyManagerOperatorSourceError? = null
  // The metadata object is kept as a JSON string, and its code comes from resultCode, so a missing
  // value parses "-1" to -1.
  val metadata = json.getJSON("metadata")
  if (metadata != null) {
    rawMetaData = UniVerifyManagerOperatorSourceError(
      JSON.stringify(metadata)
    );
    rawMetaData.code = parseInt(metadata.getString("resultCode", "-1"))
    var subject = res.operator;
    // Operator codes CT, CM and CU become Chinese operator names; any other value, null included,
    // gives an empty subject.
    when(subject) {
      "CT" -> {
        subject = "电信"
      }
      "CM" -> {
        subject = "移动"
      }
      "CU" -> {
        subject = "联通"
      }
      else -> {
        subject = ""
      }
    }
    
    rawMetaData.subject = subject
  }
  
  // Removing metadata from a map copy means raw repeats the message fields without the part
  // already held in rawMetaData.
  val options = json.toMap();
  options.delete("metadata");
  val raw = JSON.stringify(_uO(
    "gyuid" to res.gyuid,
    "code" to res.code,
    "msg" to UTSJSONObject(options),
    "operator" to res.operator,
    "success" to res.isSuccess,
  ));
  // A missing errorCode gives -1, a missing process_id gives an empty subject, and a missing
  // operatorType parses "-1" to -1.
  val code = json.getNumber("errorCode", -1);
  return UniVerifyManagerSourceError(
    errorCode = code,
    rawCodeMessage = raw,
    rawCode = res.gyuid,
    subject = json.getString("process_id", ""),
    errorType = parseInt(json.getString("operatorType", "-1")),
    rawMetaData = rawMetaData
  );
}
;
public fun getMetaValue(ctx: Context?, pkgName: String?, key: String): String {
  var ai: ApplicationInfo? = null
  // A null context or package name skips the lookup and returns an empty string;
  // getApplicationInfo throws NameNotFoundException for an unknown package, and nothing here
  // catches it.
  if (ctx != null && pkgName != null) {
    ai = ctx.packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA)
  }
  
  if (ai == null) {
    return "";
  }
  
  // An empty string is also returned when the app has no meta-data bundle or the key is absent.
  val dm = ai.metaData ?: return ""
  return dm.getString(key, "") ?: return ""
}
;
public fun privacyChecked(options: UniVerifyManagerCustomLoginOptions): Boolean {
  // A checkbox state that was never set counts as unchecked.
  val checked = options.privacyCheckBoxElementChecked;
  if (checked != null) {
    return checked;
  }
  
  return false;
}
;
public fun verificationPassed(options: UniVerifyManagerCustomLoginOptions, data: UniVerifyManagerPreLoginSuccess?): Boolean {
  
  return true
}
;
