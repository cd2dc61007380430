package com.bytedance.realx.video;

/** Video coding standards, each with the MIME type that MediaCodec knows it by. */
public enum RXVideoCodecStandard {
  ByteVC1("video/hevc"),
  H264("video/avc"),
  VP8("video/x-vnd.on2.vp8");

  private final String mimeType;

  RXVideoCodecStandard(String mimeType) {
    this.mimeType = mimeType;
  }

  public String mimeType() {
    return mimeType;
  }
}
