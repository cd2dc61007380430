// Stand-in for the call SDK's channel profile (com.ss.bytertc.engine.type): not the SDK.
package com.ss.bytertc.engine.type

enum class ChannelProfile { CHANNEL_PROFILE_COMMUNICATION }
