/*
 * Tests CameraProxy's preview, face switch, capture and end, and how it saves photos to the album
 * on Android 10 and later and on earlier versions. The game sees each step as a native call:
 * nativeNotifyOnCameraProxyState with a number, capture completion with name, success and path,
 * and album completion with a path and code. Camera work finishes on other threads, so settle()
 * polls the main looper until a condition holds.
 */
package kr.co.sysavan.cocos2dx.common

import android.Manifest
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import game.NativeGame
import java.io.ByteArrayOutputStream
import java.io.File
import kr.co.sysavan.kidscoloringfun.GameActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class CameraProxyTest {
    /**
     * Up to 200 rounds of draining the main looper with 20 ms sleeps, about 4 s, returning early
     * once until() is true; the default condition stops after one round.
     */
    private fun settle(until: () -> Boolean = { true }) {
        repeat(200) {
            ShadowLooper.idleMainLooper()
            if (until()) return
            Thread.sleep(20)
        }
    }

    /** The game's calls up to the capture's result. */
    private fun untilCaptureComplete() = mutableListOf<String>().also { calls ->
        settle { calls += NativeGame.take(); calls.any { it.startsWith("nativeNotifyOnCameraProxyCaptureComplete") } }
    }

    @Test
    fun previewSwitchCaptureAndEnd() {
        val controller = Robolectric.buildActivity(GameActivity::class.java).setup()
        settle()
        NativeGame.take()

        CameraProxy.initCamera(0.25f, 0.25f, 0.5f, 0.5f, false)
        // Without the CAMERA permission the camera does not open, and a capture fails.
        CameraProxy.startCamera()
        CameraProxy.capture("photo.jpg")
        val failed = untilCaptureComplete()
        CameraProxy.endCamera()
        settle()
        // With no camera, the states run 2, 8, 4, the capture fails with an empty path, and ending
        // gives 1.
        assertEquals(
            listOf(2, 8, 4).map { "nativeNotifyOnCameraProxyState($it)" } +
                listOf("nativeNotifyOnCameraProxyCaptureComplete(photo.jpg, false, )", "nativeNotifyOnCameraProxyState(1)"),
            failed + NativeGame.take(),
        )

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        CameraProxy.startCamera()
        CameraProxy.switchFace()
        settle()
        // Starting gives 2 and 3, and switchFace then repeats the 1, 2, 3 sequence.
        assertEquals((listOf(2, 3) + listOf(1, 2, 3)).map { "nativeNotifyOnCameraProxyState($it)" }, NativeGame.take())

        CameraProxy.capture("photo.jpg")
        val calls = untilCaptureComplete()
        // The saved file's path is whatever follows "true, " in the last call.
        val path = calls.last().substringAfter("true, ").removeSuffix(")")
        assertEquals(
            listOf("nativeNotifyOnCameraProxyState(4)", "nativeNotifyOnCameraProxyState(1)", "nativeNotifyOnCameraProxyCaptureComplete(photo.jpg, true, $path)"),
            calls,
        )
        // The crop frame is half the preview's width and height; the front camera's 640x480
        // picture is shown turned by 90 degrees.
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(path, it) }
        // Traced: half of the 640x480 picture is 320x240, and the 90 degree turn swaps this to 240
        // wide and 320 high.
        assertEquals(240 to 320, size.outWidth to size.outHeight)

        CameraProxy.endCamera()
        settle()
        assertEquals(listOf("nativeNotifyOnCameraProxyState(1)"), NativeGame.take())
        controller.pause().stop().destroy()
    }

    @Test
    fun registerToPhotoAlbumCopiesIntoMediaStore() {
        val app = RuntimeEnvironment.getApplication()
        val photo = File(app.cacheDir, "photo.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val resolver = shadowOf(app.contentResolver)
        val copied = ByteArrayOutputStream()
        // Bytes written to this media URI are collected in copied, so the copy can be read back.
        resolver.registerOutputStream(Uri.parse("content://media/external_primary/images/media/1"), copied)
        NativeGame.take()

        CameraProxy.registerToPhotoAlbum(photo.path, "Coloring")
        ShadowLooper.idleMainLooper()

        assertEquals(listOf("nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete(${photo.path}, 0)"), NativeGame.take())
        assertEquals(listOf<Byte>(1, 2, 3), copied.toByteArray().toList())
        val inserted = resolver.insertStatements.single().contentValues
        assertEquals("image/png", inserted.getAsString("mime_type"))
        // The row is inserted and later updated with is_pending 0, the MediaStore flag that makes
        // it visible once the bytes are written.
        assertEquals(0, resolver.updateStatements.single().contentValues.getAsInteger("is_pending"))
    }

    @Test
    fun registerToPhotoAlbumBeforeAndroid10CopiesIntoDcimAndScans() {
        // Pretends to run on Android 9, where the photo is copied into a DCIM subfolder named
        // after the album instead of into MediaStore.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "photo.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        NativeGame.take()

        CameraProxy.registerToPhotoAlbum(photo.path, "Coloring")
        ShadowLooper.idleMainLooper()

        val copy = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Coloring").listFiles()!!.single()
        assertEquals(listOf<Byte>(1, 2, 3), copy.readBytes().toList())
        // Here the game is told the copy's path, not the source's.
        assertEquals(listOf("nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete(${copy.path}, 0)"), NativeGame.take())
    }
}
