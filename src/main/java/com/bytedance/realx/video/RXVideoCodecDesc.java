package com.bytedance.realx.video;

/** One way a codec can code video: a standard at a profile. */
public final class RXVideoCodecDesc {
  public final RXVideoCodecStandard standard;
  public final RXVideoCodecProfile profile;

  public RXVideoCodecDesc(RXVideoCodecStandard standard, RXVideoCodecProfile profile) {
    this.standard = standard;
    this.profile = profile;
  }
}
