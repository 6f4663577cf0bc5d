// Stand-in for the device's video decoder, which Robolectric does not have: before each run it
// registers an H.264 ("video/avc") decoder with Robolectric's MediaCodec shadows that passes each
// input buffer through as its output frame, so a video player under Robolectric can prepare a movie
// and render its frames (nothing is decoded or drawn).
package game

import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

class DeviceVideoDecoder : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC) })
            .setIsEncoder(false)
            .setProfileLevels(arrayOf(CodecProfileLevel().apply {
                profile = CodecProfileLevel.AVCProfileHigh
                level = CodecProfileLevel.AVCLevel52
            }))
            .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible))
            .build()
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName(NAME).setIsEncoder(false).setCapabilities(capabilities).build()
        )
        ShadowMediaCodec.addDecoder(NAME, ShadowMediaCodec.CodecConfig(BUFFER_SIZE, BUFFER_SIZE) { input, output ->
            output.put(input)
        })
    }

    private companion object {
        const val NAME = "device.video.avc.decoder"
        const val BUFFER_SIZE = 1 shl 20
    }
}
