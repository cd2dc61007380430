package com.bytedance.realx.video;

import android.media.MediaCodecInfo;

import java.util.Arrays;

/** What a MediaCodec offers: the types it codes and the colour formats it takes. */
final class MediaCodecUtils {
  // 0x7FA30C00: Qualcomm's YUV420 semi-planar format.
  private static final int COLOR_QCOM_FORMATYUV420SEMIPLANAR = 0x7FA30C00;

  /** Preferred encoder input formats, in order: YUV420 planar and semi-planar. */
  static final int[] ENCODER_COLOR_FORMATS = {
      MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
      MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
      COLOR_QCOM_FORMATYUV420SEMIPLANAR};

  /** Preferred decoder output formats, in order: YUV420 planar and semi-planar, packed too. */
  static final int[] DECODER_COLOR_FORMATS = {
      MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
      MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
      MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar,
      MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar,
      COLOR_QCOM_FORMATYUV420SEMIPLANAR};

  private MediaCodecUtils() {}

  static boolean codecSupportsType(MediaCodecInfo info, RXVideoCodecStandard type) {
    return Arrays.asList(info.getSupportedTypes()).contains(type.mimeType());
  }

  /** The first of the preferred formats that the capabilities offer, or null. */
  static Integer selectColorFormat(int[] preferred, MediaCodecInfo.CodecCapabilities capabilities) {
    for (int format : preferred) {
      for (int offered : capabilities.colorFormats) {
        if (offered == format) {
          return format;
        }
      }
    }
    return null;
  }
}
