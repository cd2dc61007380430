/*
 * The profiles that a codec description pairs with a standard.
 */
package com.bytedance.realx.video;

public enum RXVideoCodecProfile {
  ProfileBaseline,
  ProfileHigh,
  ByteVC1ProfileMain,
  VP8ProfileMain
}
