/*
 * Looks up a share provider by name and hands it the share request. If no provider is found, it
 * reports error code 4000600 through the options' fail and then complete callbacks. ShareUniErrors
 * maps the codes 4000600–4000609 to text under the subject string. shareByJs adapts a JSON-style
 * options object by wrapping its callbacks in lambdas and copying every field into ShareOptions.
 */
package uts.sdk.modules.DCloudUniShare

import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA
import io.dcloud.uts.getProvider

val ShareUniErrorSubject = "uni-share"

val ShareUniErrors = Map<Number, String>(_uA(
  _uA(4000600, "未找到分享服务提供商,请确认 manifest.json 中配置信息是否正确"),
  _uA(4000601, "该场景字段当前不支持"),
  _uA(4000602, "该场景字段未匹配到"),
  _uA(4000603, "分享类型不匹配，请确认类型是否正确"),
  _uA(4000604, "参数填写错误"),
  _uA(4000605, "请求分享接口失败"),
  _uA(4000606, "暂不支持该类型的分享"),
  _uA(4000607, "图片下载失败"),
  _uA(4000608, "加载本地文件失败"),
  _uA(4000609, "获取缩略图失败")
))

val DEFAULT_PROVIDER = "weixin";

val share = fun(options: ShareOptions): Unit {
  val provider = options.provider
  // An empty provider string counts as absent, so both null and "" fall back to DEFAULT_PROVIDER,
  // while any non-empty name is looked up as it is.
  val uniProvider = getProvider<UniShareProvider>(UTSAndroid, "share", when {
    provider != null && provider.length > 0 -> provider;
    else -> DEFAULT_PROVIDER
  })
  if (uniProvider != null) {
    uniProvider.share(options)
  } else {
    // no share provider registered under that name
    val error = ShareFailImpl(4000600)
    // fail runs before complete, and both receive the same error object; a null callback is
    // skipped.
    options.fail?.invoke(error);
    options.complete?.invoke(error);
  }
}

fun shareByJs(options: ShareOptionsJSONObject): Unit {
  // Each lambda forwards to the matching JSON callback only if that callback is non-null.
  return share(ShareOptions(
    success = {res -> options.success?.invoke(res)},
    fail = {res -> options.fail?.invoke(res)},
    complete = {res -> options.complete?.invoke(res)},
    type = options.type,
    title = options.title,
    summary = options.summary,
    href = options.href,
    scene = options.scene,
    imageUrl = options.imageUrl,
    mediaUrl = options.mediaUrl,
    miniProgram = options.miniProgram,
    openCustomerServiceChat = options.openCustomerServiceChat,
    corpid = options.corpid,
    customerUrl = options.customerUrl,
    provider = options.provider,
  ))
}
