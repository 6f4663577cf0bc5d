/*
 * Static bridge between native game code and a CameraHelper camera preview placed inside a host
 * ViewGroup. Setup stores the placeholder view, the application context and a
 * CommonGLQueueMessage. initCamera turns fractional coordinates into a pixel rectangle.
 * startCamera, capture, switchFace and endCamera post tasks to a main-looper Handler that create,
 * drive or drop the one shared cameraHelper. Results go back as Runnables handed to queueMessage,
 * which call the native notify methods, and they are dropped while no queueMessage is set.
 * registerToPhotoAlbum saves a file to the shared gallery, through MediaStore on Android 10 and
 * later, or as a DCIM copy plus a media scan before that.
 */
package kr.co.sysavan.anicommon;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;
import kr.co.sysavan.sspatcher.FileUtil;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public final class CameraProxy {

    public static final String TAG = "CameraProxy";
    public static final int CAMERAPROXY_STATE_NONE = 1;
    public static final int CAMERAPROXY_STATE_WAITING_START = 2;
    public static final int CAMERAPROXY_STATE_READY = 3;
    public static final int CAMERAPROXY_STATE_WAITING_CAPTURE = 4;
    public static final int CAMERAPROXY_STATE_SHUTTERED = 5;
    public static final int CAMERAPROXY_STATE_ERROR_IOS_PERMISSION_DENIED = 6;
    public static final int CAMERAPROXY_STATE_ERROR_UNKNOWN = 7;
    public static final int CAMERAPROXY_STATE_ERROR_ANDROID_PERMISSION_DENIED = 8;

    /**
     * Result codes for nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete; the Java paths in this
     * class send only SUCCESS or ERROR_UNKNOWN.
     */
    public static final int CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_SUCCESS = 0;
    public static final int CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_ERROR_ACCESS_DENIED_IOS = 1;
    public static final int CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_ERROR_UNKNOWN = 2;

    public static Context gAppContext = null;
    /**
     * Set by StartCameraTask and cleared by EndCameraTask, both of which run on the main looper.
     */
    static CameraHelper cameraHelper = null;
    static CommonGLQueueMessage queueMessage = null;
    /**
     * Held weakly so the static field does not keep the host view alive. It starts empty, so
     * camera setup does nothing until setPlaceHolder runs.
     */
    static WeakReference<ViewGroup> placeHolder = new WeakReference<>( null );
    public static Handler gHandler = new Handler( Looper.getMainLooper() );
    public static RectF gCameraRect = null;
    public static boolean gStartFaceCameraStart = false;
    public static final CameraProxy INSTANCE = new CameraProxy();

    private CameraProxy() {

    }


    /**
     * Converts fractions of the placeholder size into a pixel rectangle, e.g. a 1000x2000 view
     * with x=0.1, y=0.2, ratio_w=0.5 and ratio_h=0.25 gives RectF(100, 400, 600, 900). Call it
     * after setPlaceHolder and before startCamera, which reads both stored values. With no
     * placeholder, both keep their old values, and a view not yet laid out gives a zero-size
     * rectangle.
     */
    public static void initCamera(float x, float y, float ratio_w, float ratio_h, boolean startFaceCamera) {
        ViewGroup vg = placeHolder.get();
        if (vg != null) {
            gCameraRect = new RectF( x * vg.getWidth(), y * vg.getHeight(), (x + ratio_w) * vg.getWidth(), (y + ratio_h) * vg.getHeight() );
            CameraProxy.gStartFaceCameraStart = startFaceCamera;
        }
    }

    public static void startCamera() {
        // start on main thread
        gHandler.post( StartCameraTask.INSTANCE );
    }

    /**
     * Called directly from the host lifecycle rather than posted; does nothing unless a camera was
     * started and not yet ended.
     */
    public static void relayOnResume() {
        if (cameraHelper != null) {
            Cocos2dxGLSurfaceView.setFormatTranslucent();
            cameraHelper.relayOnResume();
        }
    }

    public static void relayOnPause() {
        if (cameraHelper != null) {
            cameraHelper.relayOnPause();
        }
    }

    public static native void nativeNotifyOnCameraProxyState(int state);

    /**
     * The state is captured in a Runnable and handed to queueMessage instead of calling native
     * code directly; without a queueMessage the state is dropped.
     */
    public static void notifyCameraProxyState(final int state) {
        if (queueMessage != null) {
            queueMessage.run( new Runnable() {
                @Override
                public void run() {
                    nativeNotifyOnCameraProxyState( state );
                }
            } );
        }
    }

    public static void endCamera() {
        gHandler.post( EndCameraTask.INSTANCE );
    }

    /**
     * The helper is read inside the posted task, so a capture queued after endCamera does nothing.
     * Completion comes back through CaptureListener.
     */
    public static void capture(final String jpgFileName) {
        gHandler.post( new Runnable() {
            @Override
            public void run() {
                CameraHelper cameraHelper = CameraProxy.cameraHelper;
                if (cameraHelper != null) {
                    cameraHelper.capture( jpgFileName );
                }
            }
        } );
    }

    public static native void nativeNotifyOnCameraProxyCaptureComplete(String jpgFileName, boolean success, String savedPath);

    // Stops the running camera on the main thread so that it can be started again
    private static final class EndCameraTask implements Runnable {
        static final EndCameraTask INSTANCE = new EndCameraTask();

        @Override
        public final void run() {
            // Pauses the helper before dropping it; clearing the field lets a later
            // StartCameraTask pass its not-started check.
            CameraHelper helper = CameraProxy.cameraHelper;
            if (helper != null) {
                helper.relayOnPause();
            }
            CameraProxy.cameraHelper = null;
        }
    }

    public static void setQueueMessage(CommonGLQueueMessage queueMessage) {
        CameraProxy.queueMessage = queueMessage;
    }

    /**
     * vg must be non-null because its context is read at once; only the application context is
     * stored statically.
     */
    public static void setPlaceHolder(ViewGroup vg) {
        placeHolder = new WeakReference<>( vg );
        gAppContext = vg.getContext().getApplicationContext();
    }

    public static native void nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete(String path, int result);

    /**
     * The stored name gets a millisecond timestamp prefix, e.g. 12345_shot.jpg for /x/shot.jpg, so
     * registering one file twice gives two distinct names.
     */
    public static void registerToPhotoAlbum(final String path, String folderName) throws IOException {
        File file = new File( path );
        final String filename = System.currentTimeMillis() + "_" + file.getName();
        // Used only on the MediaStore path, where a null bitmap from an unreadable file skips the
        // insert and reports ERROR_UNKNOWN.
        final Bitmap bmp = BitmapFactory.decodeFile( path );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 and later: write through MediaStore
            if (gAppContext == null) {
                // With no context set, it returns without any native notification, so the caller
                // gets no result.
                return;
            }

            ContentResolver cn = gAppContext.getContentResolver();
            OutputStream fos = null;
            ContentValues cv = new ContentValues();
            cv.put( MediaStore.Images.Media.DISPLAY_NAME, filename );
            cv.put( MediaStore.Images.Media.MIME_TYPE, "image/jpeg" );
            cv.put( MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folderName );
            final Uri uri = bmp != null ? cn.insert( MediaStore.Images.Media.getContentUri( MediaStore.VOLUME_EXTERNAL_PRIMARY ), cv ) : null;
            boolean written = false;
            if (uri != null) {
                fos = cn.openOutputStream( uri );
                if (fos != null) {
                    try {
                        written = bmp.compress( Bitmap.CompressFormat.JPEG, 100, fos );
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                }
                // A failed compress or an unopenable stream deletes the inserted row, so no empty
                // entry stays in the gallery.
                if (!written) {
                    cn.delete( uri, null, null );
                }
            }
            // Success here means the JPEG was written to the inserted URI.
            final boolean success = written;
            if (queueMessage != null) {
                queueMessage.run( new Runnable() {
                    @Override
                    public void run() {
                        nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete( path, success ? CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_SUCCESS : CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_ERROR_UNKNOWN );
                    }
                } );
            }
        } else {
            // Older versions: copy into DCIM and let the media scanner pick it up
            File folder = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DCIM ), folderName );
            folder.mkdirs();
            File dstFile;
            file = new File( path );
            final String dstFilename = System.currentTimeMillis() + "_" + file.getName();
            dstFile = new File( folder, dstFilename );

            // After a successful copy the result is reported later by ScanCompletedListener when
            // the scan ends; after a failed copy it is reported at once.
            boolean ret = FileUtil.copyFile( dstFile, file );
            if (ret) {
                gHandler.post( new Runnable() {
                    @Override
                    public void run() {
                        MediaScannerConnection.scanFile( gAppContext, new String[]{dstFile.getAbsolutePath()}, null, ScanCompletedListener.INSTANCE );
                    }
                } );
            } else {
                if (queueMessage != null) {
                    queueMessage.run( new Runnable() {
                        @Override
                        public void run() {
                            nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete( path, CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_ERROR_UNKNOWN );
                        }
                    } );
                }
            }
        }
    }

    /**
     * Posted to the main looper; it does nothing if no camera is running.
     */
    public static void switchFace() {
        gHandler.post( SwitchFaceTask.INSTANCE );
    }

}
