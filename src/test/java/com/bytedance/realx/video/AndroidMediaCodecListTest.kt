/*
 * Checks under Robolectric which codecs AndroidMediaCodecList picks after fake ones are registered
 * in ShadowMediaCodecList. addCodec builds one codec entry with a 1280x720 video format, a single
 * H.264 High level 4 profile and one colour format. The test adds three entries before first
 * touching AndroidMediaCodecList. It expects only the hardware encoder with a semi-planar colour
 * format to be chosen, for both search and listing.
 */
package com.bytedance.realx.video

import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder
import org.robolectric.shadows.ShadowMediaCodecList

@RunWith(RobolectricTestRunner::class)
class AndroidMediaCodecListTest {
    private fun addCodec(name: String, mime: String, encoder: Boolean, software: Boolean, colorFormat: Int) {
        // Every codec added here advertises this one profile level, whatever its MIME type.
        val high = CodecProfileLevel().apply { profile = CodecProfileLevel.AVCProfileHigh; level = CodecProfileLevel.AVCLevel4 }
        // The encoder flag is set on both the codec info and its capabilities, so the two agree.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
            .setName(name)
            .setIsEncoder(encoder)
            .setIsSoftwareOnly(software)
            .setCapabilities(CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat(mime, 1280, 720))
                .setIsEncoder(encoder)
                .setProfileLevels(arrayOf(high))
                .setColorFormats(intArrayOf(colorFormat))
                .build())
            .build())
    }

    @Test
    fun onlyHardwareCodecsWithAPreferredColourFormatAreChosen() {
        // Added before the class loads: its scan runs once, when it loads.
        addCodec("OMX.qcom.video.encoder.avc", "video/avc", true, false, CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
        // This entry has the same colour format as the chosen encoder but is software-only, so its
        // absence from the results can only come from the software flag.
        addCodec("c2.android.vp8.encoder", "video/x-vnd.on2.vp8", true, true, CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
        // A hardware decoder whose only colour format is COLOR_FormatSurface; the test expects no
        // decoder to be found.
        addCodec("OMX.qcom.video.decoder.avc", "video/avc", false, false, CodecCapabilities.COLOR_FormatSurface)

        assertEquals("OMX.qcom.video.encoder.avc", AndroidMediaCodecList.findEncoderForType(RXVideoCodecStandard.H264, 10000)!!.name)
        val descs = AndroidMediaCodecList.getSupportedEncoderCodecDesc()
        // Only High level 4 is registered, yet the test expects two descriptions from the single
        // H.264 encoder: High and then Baseline, in that order.
        assertEquals(listOf(RXVideoCodecProfile.ProfileHigh, RXVideoCodecProfile.ProfileBaseline), descs.map { it.profile })
        assertEquals(setOf(RXVideoCodecStandard.H264), descs.map { it.standard }.toSet())
        // The software-only VP8 encoder is not returned.
        assertNull(AndroidMediaCodecList.findEncoderForType(RXVideoCodecStandard.VP8))
        assertNull(AndroidMediaCodecList.findDecoderForType(RXVideoCodecStandard.H264))
        // An empty decoder list shows the Surface-format decoder is left out altogether, not only
        // when searching for H.264.
        assertEquals(0, AndroidMediaCodecList.getSupportedDecoderCodecDesc().size)
    }
}
