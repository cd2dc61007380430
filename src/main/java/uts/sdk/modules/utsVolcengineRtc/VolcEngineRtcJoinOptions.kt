/*
 * Holds what a room join needs: app, room and user identifiers, a token, and a video flag. The
 * flag defaults to false when omitted, and every field is marked JsonNotNull.
 */
package uts.sdk.modules.utsVolcengineRtc

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class VolcEngineRtcJoinOptions : UTSObject {
  @JsonNotNull
  open var appId: String
  @JsonNotNull
  open var roomId: String
  @JsonNotNull
  open var userId: String
  @JsonNotNull
  open var token: String
  @JsonNotNull
  open var videoEnabled: Boolean = false
  constructor(
    appId: String,
    roomId: String,
    userId: String,
    token: String,
    videoEnabled: Boolean = false,
  ) {
    this.appId = appId
    this.roomId = roomId
    this.userId = userId
    this.token = token
    this.videoEnabled = videoEnabled
  }
}
