/*
 * Built from two strings. Both fields carry JsonNotNull, so neither may be null when serialized.
 */
package uts.sdk.modules.utsVolcengineRtc

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 下层 SDK 的平台与版本信息。
 */
open class VolcEngineRtcSdkInfo : UTSObject {
  @JsonNotNull
  open var platform: String
  @JsonNotNull
  open var version: String
  constructor(platform: String, version: String) {
    this.platform = platform
    this.version = version
  }
}
