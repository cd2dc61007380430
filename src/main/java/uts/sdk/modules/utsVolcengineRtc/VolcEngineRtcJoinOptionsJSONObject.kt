/*
 * JSON-object form of the same five join fields, where only videoEnabled has a default, false.
 */
package uts.sdk.modules.utsVolcengineRtc

import io.dcloud.uts.UTSJSONObject

open class VolcEngineRtcJoinOptionsJSONObject : UTSJSONObject() {
  open lateinit var appId: String
  open lateinit var roomId: String
  open lateinit var token: String
  open lateinit var userId: String
  open var videoEnabled: Boolean = false
}
