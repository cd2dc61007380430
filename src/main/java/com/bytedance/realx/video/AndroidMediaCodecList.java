/*
 * Finds, once per process, the first non-software codec for each supported video standard and
 * turns it into profile descriptors for callers. Loading the class starts one worker thread that
 * walks MediaCodecList by index, sends each codec to the encoder or decoder path, and fills the
 * four static maps. Each codec is checked for a MIME type match, a usable color format and, for
 * encoders, a per-standard rule. A one-shot latch guards the maps: public lookups wait on it up to
 * a bounded timeout, then read them, or return null or an empty array if the wait fails.
 */
package com.bytedance.realx.video;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import com.bytedance.realx.base.RXDeviceInfoAndroid;
import com.bytedance.realx.base.RXLogging;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class AndroidMediaCodecList {
  private static final String TAG = "AndroidMediaCodecList";

  // 默认的查询超时时间是 50ms
  private static final long DEFAULT_QUERY_TIMEOUT_MS = 50;
  // 最大的查询超时时间是 10s
  private static final long MAX_QUERY_TIMEOUT_MS = 10000;

  /**
   * Only these standards are tried for encoders; a standard left out here never gets a map entry,
   * whatever the device offers.
   */
  private static final RXVideoCodecStandard[] SUPPORTED_ENCODER_TYPES = new RXVideoCodecStandard[] {
      RXVideoCodecStandard.ByteVC1, RXVideoCodecStandard.H264,
      RXVideoCodecStandard.VP8
  };

  /**
   * The decoder list has no VP8, so decoder lookups for VP8 always return null and no VP8 decoder
   * descriptor is produced.
   */
  private static final RXVideoCodecStandard[] SUPPORTED_DECODER_TYPES = new RXVideoCodecStandard[] {
      RXVideoCodecStandard.ByteVC1, RXVideoCodecStandard.H264
  };

  // 数据是否完成查询同步的 CountDownLatch
  private static final CountDownLatch sQueryFinishedLatch = new CountDownLatch(1);

  /**
   * Keyed by standard, holding the first matching codec. The worker writes it before the latch
   * opens, and readers read it only after a successful wait.
   */
  private static final Map<RXVideoCodecStandard, MediaCodecInfo> sEncoderInfoMap =
      new EnumMap<>(RXVideoCodecStandard.class);
  /**
   * EnumMap iterates in the enum's declaration order, so the merged descriptor arrays follow that
   * order, not the order of SUPPORTED_ENCODER_TYPES.
   */
  private static final Map<RXVideoCodecStandard, RXVideoCodecDesc[]> sEncoderDescMap =
      new EnumMap<>(RXVideoCodecStandard.class);

  private static final Map<RXVideoCodecStandard, MediaCodecInfo> sDecoderInfoMap =
      new EnumMap<>(RXVideoCodecStandard.class);
  private static final Map<RXVideoCodecStandard, RXVideoCodecDesc[]> sDecoderDescMap =
      new EnumMap<>(RXVideoCodecStandard.class);

  static {
    // 使用一个线程进行编码信息的查询
    Thread workThread = new Thread(new Runnable() {
      @Override
      public void run() {
        queryCodecInfos();
      }
    }, "rtc_query_codec_list");
    // The static block starts the query at class load, so the first lookup with the default 50 ms
    // timeout can come back empty while enumeration is still running.
    workThread.start();
  }

  /**
   * 查询编解码器信息的工具类,不允许实例化
   */
  private AndroidMediaCodecList() {}

  /**
   * 查询视频编码标准对应的 MediaCodecInfo 信息
   * @param type 视频编码标准
   * @return 视频编码标准对应的 MediaCodecInfo 信息
   */
  public static MediaCodecInfo findEncoderForType(final RXVideoCodecStandard type) {
    return findEncoderForType(type, DEFAULT_QUERY_TIMEOUT_MS);
  }

  /**
   * 查询视频编码标准对应的 MediaCodecInfo 信息
   * @param type 视频编码标准
   * @param timeoutMs 查询超时时间
   * @return 视频编码标准对应的 MediaCodecInfo 信息
   */
  public static MediaCodecInfo findEncoderForType(final RXVideoCodecStandard type,
      long timeoutMs) {
    // A timeout returns null, which callers cannot tell apart from a standard with no suitable
    // encoder.
    if (!waitForQueryFinished(timeoutMs)) {
      RXLogging.w(TAG, "findEncoderForType timeout ");
      return null;
    }
    return sEncoderInfoMap.get(type);
  }

  /**
   * 获取支持的编码器描述信息,使用默认超时时间
   * @return 外部调用的描述信息
   */
  public static RXVideoCodecDesc[] getSupportedEncoderCodecDesc() {
    return getSupportedEncoderCodecDesc(DEFAULT_QUERY_TIMEOUT_MS);
  }

  /**
   * 获取支持的编码器描述信息
   * @param timeoutMs 查询超时时间
   * @return 外部调用的描述信息
   */
  public static RXVideoCodecDesc[] getSupportedEncoderCodecDesc(long timeoutMs) {
    if (!waitForQueryFinished(timeoutMs)) {
      RXLogging.w(TAG, "getSupportedEncoderCodecDesc timeout ");
      return new RXVideoCodecDesc[0];
    }
    List<RXVideoCodecDesc> descList = new ArrayList<>();
    // Flattens all standards' arrays into one. For example, an H.264 encoder with High support
    // contributes two entries and a ByteVC1 encoder contributes one, giving three in total.
    for (RXVideoCodecDesc[] descArray : sEncoderDescMap.values()) {
      if (descArray == null) {
        continue;
      }
      for (RXVideoCodecDesc desc : descArray) {
        descList.add(desc);
      }
    }
    // Builds a new array on each call, so callers may modify the result without touching the map.
    return descList.toArray(new RXVideoCodecDesc[descList.size()]);
  }

  /**
   * getSupportedDecoderCodecDesc 的外部使用方法 , 不设置时间参数
   * @return 解码器的描述信息
   */
  public static RXVideoCodecDesc[] getSupportedDecoderCodecDesc() {
    return getSupportedDecoderCodecDesc(DEFAULT_QUERY_TIMEOUT_MS);
  }

  /**
   * Same flattening as the encoder variant, applied to decoder descriptors; a timeout yields an
   * empty array rather than null.
   */
  public static RXVideoCodecDesc[] getSupportedDecoderCodecDesc(long timeoutMs) {
    if (!waitForQueryFinished(timeoutMs)) {
      RXLogging.w(TAG, "getSupportedDecoderCodecDesc timeout ");
      return new RXVideoCodecDesc[0];
    }
    List<RXVideoCodecDesc> descList = new ArrayList<>();
    for (RXVideoCodecDesc[] descArray : sDecoderDescMap.values()) {
      if (descArray == null) {
        continue;
      }
      for (RXVideoCodecDesc desc : descArray) {
        descList.add(desc);
      }
    }
    return descList.toArray(new RXVideoCodecDesc[descList.size()]);
  }

  public static MediaCodecInfo findDecoderForType(final RXVideoCodecStandard type) {
    return findDecoderForType(type, DEFAULT_QUERY_TIMEOUT_MS);
  }

  public static MediaCodecInfo findDecoderForType(final RXVideoCodecStandard type,
      long timeoutMs) {
    // Returns null both on timeout and when no decoder matched the standard.
    if (!waitForQueryFinished(timeoutMs)) {
      RXLogging.w(TAG, "findDecoderForType timeout ");
      return null;
    }
    return sDecoderInfoMap.get(type);
  }

  // 等待查询完成,并且通过设置超时时间参数 timeoutMS 对查询的行为进行判断返回
  // @return true 表示超时时间内正常获得,
  private static boolean waitForQueryFinished(long timeoutMs) {
    // 对超时时间参数进行判断,如果入参不正确,设置为一个 10s 的范围
    if (timeoutMs < 0 || timeoutMs > MAX_QUERY_TIMEOUT_MS) {
      // Any timeout outside 0 to 10000 ms becomes the 10 s maximum. For example, -1 means wait up
      // to 10 s, and 20000 is cut to 10000.
      timeoutMs = MAX_QUERY_TIMEOUT_MS;
    }
    try {
      timeoutMs = Math.max(0, timeoutMs);
      return sQueryFinishedLatch.await(timeoutMs, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      // Restores the interrupt flag so the caller's thread still sees the interruption, then falls
      // through to report the wait as failed.
      Thread.currentThread().interrupt();
      RXLogging.e(TAG, "Interrupted while waiting for codec list query , timeoutMs: " + timeoutMs,
          e);
    }
    return false;
  }

  private static void queryCodecInfos() {
    RXLogging.w(TAG, "Start queryCodecInfos");
    int codecCount = 0;
    long start = System.currentTimeMillis();
    try {
      try {
        // If the codec count cannot be read, nothing is collected, but the finally block still
        // opens the latch so waiters get empty results.
        codecCount = MediaCodecList.getCodecCount();
      } catch (Exception e) {
        RXLogging.e(TAG, "Cannot get codec count.", e);
        return;
      }
      for (int i = 0; i < codecCount; i++) {
        MediaCodecInfo info = null;

        try {
          // A failing index is logged and skipped so that the remaining codecs are still scanned.
          info = MediaCodecList.getCodecInfoAt(i);
        } catch (IllegalArgumentException e) {
          RXLogging.e(TAG, "Cannot retrieve codec info.", e);
        }

        if (info != null) {
          // Each codec goes to exactly one path according to isEncoder, so a codec is never
          // recorded as both encoder and decoder.
          if (info.isEncoder()) {
            collectEncoder(info);
          } else {
            collectDecoder(info);
          }
        }
      }
    } catch (Exception e) {
      RXLogging.e(TAG, "Query codec list got system error.", e);
    } finally {
      // 无论查询是否成功,都要释放等待查询结果的调用方
      RXLogging.w(TAG, "QueryCodecInfos end , cost:" + (System.currentTimeMillis() - start)
              + " ms , count: " + codecCount + " , encoder: " + sEncoderInfoMap.keySet().size()
              + " , decoder: " + sDecoderInfoMap.keySet().size());
      // Opening the latch in finally releases waiters on success, on early return and on an
      // unexpected exception alike.
      sQueryFinishedLatch.countDown();
    }
  }

  /**
   * Software-only encoders are dropped before any type checks, so only hardware-backed encoders
   * can fill the map.
   */
  private static void collectEncoder(MediaCodecInfo info) {
    if (isSoftwareOnlyEncoder(info)) {
      return;
    }
    for (RXVideoCodecStandard type : SUPPORTED_ENCODER_TYPES) {
      if (isSupportedEncoder(info, type)) {
        // First match wins in index order. If encoders at indices 3 and 7 both support H.264,
        // index 3 is kept and its descriptors are the only ones built.
        if (!sEncoderInfoMap.containsKey(type)) {
          sEncoderInfoMap.put(type, info);
          // 通过查询编码器获得编码方案.
          collectEncoderDesc(type, info);
        }
      }
    }
  }

  private static void collectEncoderDesc(final RXVideoCodecStandard codec, MediaCodecInfo info) {
    RXVideoCodecDesc[] descs = null;
    // Descriptors depend on the standard: ByteVC1 and VP8 get a single Main profile, and H.264
    // gets Baseline plus High where allowed, with High listed first.
    if (codec == RXVideoCodecStandard.ByteVC1) {
      descs = new RXVideoCodecDesc[] {
          new RXVideoCodecDesc(codec, RXVideoCodecProfile.ByteVC1ProfileMain),
      };
    } else if (codec == RXVideoCodecStandard.H264) {
      if (isH264HighProfileEncodeSupported(info)) {
        descs = new RXVideoCodecDesc[] {
            new RXVideoCodecDesc(codec, RXVideoCodecProfile.ProfileHigh),
            new RXVideoCodecDesc(codec, RXVideoCodecProfile.ProfileBaseline),
        };
      } else {
        descs = new RXVideoCodecDesc[] {
            new RXVideoCodecDesc(codec, RXVideoCodecProfile.ProfileBaseline),
        };
      }
    } else if (codec == RXVideoCodecStandard.VP8) {
      descs = new RXVideoCodecDesc[] {
          new RXVideoCodecDesc(codec, RXVideoCodecProfile.VP8ProfileMain),
      };
    }
    // A standard with no branch here leaves no descriptor entry, even though its codec was stored
    // in the info map.
    if (descs != null) {
      sEncoderDescMap.put(codec, descs);
    }
  }

  private static void collectDecoderDesc(final RXVideoCodecStandard codec, MediaCodecInfo info) {
    RXVideoCodecDesc[] descs = null;
    if (codec == RXVideoCodecStandard.ByteVC1) {
      descs = new RXVideoCodecDesc[] {
          new RXVideoCodecDesc(codec, RXVideoCodecProfile.ByteVC1ProfileMain),
      };
    } else if (codec == RXVideoCodecStandard.H264) {
      // H.264 decode descriptors include High only when the codec's name or its advertised profile
      // levels allow it; otherwise only Baseline is listed.
      if (isH264HighProfileDecodeSupported(info, codec)) {
        descs = new RXVideoCodecDesc[] {
            new RXVideoCodecDesc(codec, RXVideoCodecProfile.ProfileHigh),
            new RXVideoCodecDesc(codec, RXVideoCodecProfile.ProfileBaseline),
        };
      } else {
        descs = new RXVideoCodecDesc[] {
            new RXVideoCodecDesc(codec, RXVideoCodecProfile.ProfileBaseline),
        };
      }
    } else if (codec == RXVideoCodecStandard.VP8) {
      descs = new RXVideoCodecDesc[] {
          new RXVideoCodecDesc(codec, RXVideoCodecProfile.VP8ProfileMain),
      };
    }
    if (descs != null) {
      sDecoderDescMap.put(codec, descs);
    }
  }

  private static void collectDecoder(MediaCodecInfo info) {
    // Decoders use their own software-only test, which adds one exact-name exclusion to the
    // encoder rules.
    if (isSoftwareOnlyDecoder(info)) {
      return;
    }
    for (RXVideoCodecStandard type : SUPPORTED_DECODER_TYPES) {
      if (isSupportedDecoder(info, type)) {
        if (!sDecoderInfoMap.containsKey(type)) {
          sDecoderInfoMap.put(type, info);
          collectDecoderDesc(type, info);
        }
      }
    }
  }

  /**
   * 判断当前 MediaCodec 是否是某种编码标准的编码器
   * @param info  MediaCodec 的信息。
   * @param type 某种编码标准
   * @return 是支持的编码器,返回 true.
   */
  private static boolean isSupportedEncoder(MediaCodecInfo info, RXVideoCodecStandard type) {
    // Rejects codecs without the standard's MIME type before asking for capabilities, which can
    // throw for unsupported types.
    if (!MediaCodecUtils.codecSupportsType(info, type)) {
      return false;
    }
    Integer selectedFormat;
    try {
      MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(type.mimeType());
      // MediaCodecUtils.ENCODER_COLOR_FORMATS 是优选的颜色格式,
      // 检查这个编码器所支持的颜色空间格式
      selectedFormat = MediaCodecUtils.selectColorFormat(
          MediaCodecUtils.ENCODER_COLOR_FORMATS, capabilities);
    } catch (IllegalArgumentException e) {
      return false;
    }
    // A null result means none of the preferred encoder color formats is offered, so this encoder
    // is not usable here.
    if (selectedFormat == null) {
      return false;
    }
    // The final check is per standard, after the MIME type and color format tests have passed.
    return isHardwareSupportedInCurrentSdk(info, type);
  }

  private static boolean isSupportedDecoder(MediaCodecInfo info, RXVideoCodecStandard type) {
    if (!MediaCodecUtils.codecSupportsType(info, type)) {
      return false;
    }
    try {
      MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(type.mimeType());
      // Decoders need only a MIME type match and one of the decoder color formats; there is no
      // per-standard rule.
      Integer selectedFormat = MediaCodecUtils.selectColorFormat(
          MediaCodecUtils.DECODER_COLOR_FORMATS, capabilities);
      if (selectedFormat == null) {
        return false;
      }
      return true;
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  private static boolean isHardwareSupportedInCurrentSdk(
      MediaCodecInfo info, RXVideoCodecStandard type) {
    // Dispatches on the standard; any standard without a case here yields false.
    switch (type) {
      case H264:
        return isHardwareSupportedInCurrentSdkH264(info);
      case ByteVC1:
        return isHardwareSupportedInCurrentSdkByteVC1(info);
      case VP8:
        return isHardwareSupportedInCurrentSdkVP8(info);
    }
    return false;
  }

  private static boolean isHardwareSupportedInCurrentSdkH264(MediaCodecInfo info) {
    String name = info.getName();
    // QCOM Qualcomm 高通的芯片编解码器
    if (name.startsWith("OMX.qcom.")) {
      return true;
    }
    if (name.startsWith("OMX.sprd.")) {
      return true;
    }
    if (name.startsWith("OMX.Exynos.")) {
      return true;
    }
    return true;
  }

  private static boolean isHardwareSupportedInCurrentSdkByteVC1(MediaCodecInfo info) {
    String name = info.getName();
    // QCOM Qualcomm 高通的芯片编解码器
    if (name.startsWith("OMX.qcom.")) {
      return true;
    }
    if (name.startsWith("OMX.Exynos.")) {
      return true;
    }
    return true;
  }

  private static boolean isHardwareSupportedInCurrentSdkVP8(MediaCodecInfo info) {
    String name = info.getName();
    // QCOM Qualcomm 高通的芯片编解码器
    if (name.startsWith("OMX.qcom.")) {
      return true;
    }
    if (name.startsWith("OMX.Exynos.")) {
      return true;
    }
    if (name.startsWith("OMX.Intel.")) {
      return true;
    }
    return true;
  }

  // 判断是否支持 H.264 High Profile 编码
  private static boolean isH264HighProfileEncodeSupported(MediaCodecInfo info) {
    String model = RXDeviceInfoAndroid.GetDeviceModel();
    String brand = RXDeviceInfoAndroid.GetDeviceBrand();
    String cpu = RXDeviceInfoAndroid.GetCpuModel();
    // High profile encode is refused when the CPU model contains the listed substring, for the
    // listed model and brand pair, and on API 23 (M) or lower. Every other device is allowed.
    if (cpu.contains("Amlogic"))
      return false;
    if (model.equalsIgnoreCase("T730") && brand.equalsIgnoreCase("VHD"))
      return false;
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
      return false;
    return true;
  }

  private static boolean isH264HighProfileDecodeSupported(
      MediaCodecInfo info, RXVideoCodecStandard type) {
    String name = info.getName();
    if (name.startsWith("OMX.qcom.")) {
      return true;
    }
    if (name.startsWith("OMX.Exynos.")) {
      return true;
    }
    // Reached only for names outside the two prefixes above. It scans every advertised profile and
    // level pair and returns true as soon as any pair is AVC High, at any level.
    MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(type.mimeType());
    for (int i = 0; i < capabilities.profileLevels.length; i++) {
      // Any advertised level of the AVC High profile is enough.
      if (MediaCodecInfo.CodecProfileLevel.AVCProfileHigh == capabilities.profileLevels[i].profile) {
        return true;
      }
    }
    return false;
  }

  // 检查编码器是否为纯软件实现
  private static boolean isSoftwareOnlyEncoder(MediaCodecInfo codecInfo) {
    try {
      // From API 29 (Q) the platform flag decides; before that, the name is matched in lower case
      // against known prefixes.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        return codecInfo.isSoftwareOnly();
      }
      String name = codecInfo.getName();
      if (name == null) {
        return false;
      }

      name = name.toLowerCase();
      // Note: this is not official document. Here we consider arc codec not software only.
      if (name.startsWith("arc.")) {
        return false;
      }
      if ((name.startsWith("omx.google.") || name.startsWith("omx.ffmpeg."))
          || (name.startsWith("omx.sec.") && name.contains(".sw."))
          || name.startsWith("c2.android.") || name.startsWith("c2.google.")) {
        return true;
      }

      // if c2 decoder is not explicitly software only decoder, then it is not software only.
      return !(name.startsWith("omx.") || name.startsWith("c2."));
    } catch (Exception e) {
      RXLogging.e(TAG, "Check codec software-only error.", e);
      // When the check throws, the encoder is treated as hardware and stays a candidate.
      return false;
    }
  }

  private static boolean isSoftwareOnlyDecoder(MediaCodecInfo decoderInfo) {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        return decoderInfo.isSoftwareOnly();
      }
      String name = decoderInfo.getName();
      if (name == null) {
        return false;
      }

      name = name.toLowerCase();
      // Note: this is not official document. Here we consider arc codec not software only.
      if (name.startsWith("arc.")) {
        return false;
      }
      // Matches the encoder list plus one exact decoder name, which is compared after
      // lower-casing.
      if ((name.startsWith("omx.google.") || name.startsWith("omx.ffmpeg."))
          || (name.startsWith("omx.sec.") && name.contains(".sw."))
          || name.startsWith("c2.android.") || name.equals("omx.qcom.video.decoder.hevcswvdec")
          || name.startsWith("c2.google.")) {
        return true;
      }

      // if c2 decoder is not explicitly software only decoder, then it is not software only.
      return !(name.startsWith("omx.") || name.startsWith("c2."));
    } catch (Exception e) {
      RXLogging.e(TAG, "Check decoder software-only error.", e);
      // As with encoders, an exception here keeps the decoder as a candidate rather than dropping
      // it.
      return false;
    }
  }
}
