/*
 * Connects native game code to an Android camera preview and to the device photo album. Native
 * code first calls setPlaceHolder and then initCamera to fix the preview rectangle. After that it
 * calls startCamera, capture, switchFace and endCamera, and each of these launches a small
 * coroutine task on mainScope that creates, drives or releases the one shared CameraHelper.
 * Results go back the other way: state, capture and album outcomes are wrapped in Function0
 * callbacks and enqueued on SharedGLQueue, and each callback's invoke calls the matching native
 * method. registerToPhotoAlbum copies a finished image through MediaStore on Android 10 and later,
 * or into a DCIM folder followed by a media scan on older devices.
 */
package kr.co.sysavan.cocos2dx.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.Locale;

import kotlin.ResultKt;
import kotlin.io.ByteStreamsKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;

import kr.co.sysavan.sscore.ApplicationHolder;
import kr.co.sysavan.sscore.FileUtil;
import kr.co.sysavan.sscore.SSLogger;
import kr.co.sysavan.ssgamelib.SharedGLQueue;

import mediascan.ScanCompletedListener;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * All state lives in static fields, so every call shares one camera session. Within this class,
 * INSTANCE is used to read cameraRect and faceCameraStart when a session starts.
 */
public final class CameraProxy {

    /**
     * Camera state codes carried to native code through notifyCameraProxyState, which forwards
     * whatever int it receives without checking it against this list.
     */
    public static final int CAMERAPROXY_STATE_NONE = 1;
    public static final int CAMERAPROXY_STATE_WAITING_START = 2;
    public static final int CAMERAPROXY_STATE_READY = 3;
    public static final int CAMERAPROXY_STATE_WAITING_CAPTURE = 4;
    public static final int CAMERAPROXY_STATE_SHUTTERED = 5;
    public static final int CAMERAPROXY_STATE_ERROR_UNKNOWN = 7;
    public static final int CAMERAPROXY_STATE_ERROR_ANDROID_PERMISSION_DENIED = 8;

    /**
     * Result codes for the album notify; every failure path that produces a code reports
     * ERROR_UNKNOWN.
     */
    public static final int CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_SUCCESS = 0;
    public static final int CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_ERROR_UNKNOWN = 2;

    public static final CameraProxy INSTANCE = new CameraProxy();
    /**
     * Used by the MediaStore branch of registerToPhotoAlbum; the legacy branch logs through
     * FileUtil.logger instead.
     */
    private static final SSLogger logger = SSLogger.getLogger(LoggerConfigLambda.INSTANCE);
    /**
     * The one live camera session. It is null until StartCameraTask creates it and null again
     * after EndCameraTask releases it. The tasks on mainScope write it, while relayOnResume and
     * relayOnPause read it on whatever thread calls them.
     */
    private static CameraHelper cameraHelper = null;
    private static boolean faceCameraStart = false;
    /**
     * Preview rectangle in place-holder pixels, read once when StartCameraTask initialises the
     * helper. Replacing it afterwards is not passed to a running helper.
     */
    private static RectF cameraRect = null;
    /**
     * Held weakly so this static field never keeps the view alive. Every reader null-checks get()
     * and does nothing once the view is gone, so nothing happens until setPlaceHolder is called.
     */
    private static WeakReference<ViewGroup> placeHolder = new WeakReference<>(null);
    /**
     * MainScope dispatches the launched tasks to the Android main thread. None of the tasks
     * suspend, so each one runs to completion there before the next starts.
     */
    private static final CoroutineScope mainScope = CoroutineScopeKt.MainScope();

    public final RectF getCameraRect() {
        return cameraRect;
    }

    public final boolean getFaceCameraStart() {
        return faceCameraStart;
    }

    public final void setCameraRect(RectF cameraRect) {
        CameraProxy.cameraRect = cameraRect;
    }

    public final void setFaceCameraStart(boolean faceCameraStart) {
        CameraProxy.faceCameraStart = faceCameraStart;
    }

    private CameraProxy() {
    }

    /**
     * Call this before initCamera and startCamera, which both do nothing without a place holder.
     * Replacing the holder does not remove views from the previous one.
     */
    public static final void setPlaceHolder(ViewGroup vg) {
        placeHolder = new WeakReference<>(vg);
    }

    /**
     * Returns at once, and the helper is built later on the main thread. Calling this again before
     * endCamera makes StartCameraTask throw its check failure inside the coroutine.
     */
    public static final void startCamera() {
        BuildersKt.launch(mainScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StartCameraTask(null));
    }

    /**
     * jpgFileName does not name the file. It only comes back to native code as the
     * CaptureCompleteCallback id, next to the path the helper reports. With no running helper, no
     * callback is ever queued.
     */
    public static final void capture(String jpgFileName) {
        BuildersKt.launch(mainScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CaptureTask(jpgFileName, null));
    }

    /**
     * Works with or without a running helper: the surface is made opaque and the place holder
     * emptied either way.
     */
    public static final void endCamera() {
        BuildersKt.launch(mainScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new EndCameraTask(null));
    }

    /**
     * Runs on the caller's thread rather than through mainScope. When a session exists it sets the
     * translucent format, as StartCameraTask does, before resuming the helper; with no helper
     * nothing changes.
     */
    public static final void relayOnResume() {
        if (cameraHelper != null) {
            Cocos2dxGLSurfaceView.setFormatTranslucent();
            // The field is copied into a local so the call uses one value even if a task clears
            // the field in between.
            CameraHelper helper = cameraHelper;
            if (helper != null) {
                helper.relayOnResume();
            }
        }
    }

    /**
     * Only forwards the pause; the surface format is left as it is, and cameraHelper is read on
     * the caller's thread.
     */
    public static final void relayOnPause() {
        if (cameraHelper != null) {
            CameraHelper helper = cameraHelper;
            if (helper != null) {
                helper.relayOnPause();
            }
        }
    }

    /**
     * Leaves faceCameraStart untouched, so the next startCamera still opens with the face setting
     * stored by initCamera.
     */
    public static final void switchFace() {
        BuildersKt.launch(mainScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SwitchFaceTask(null));
    }

    // Position and size are fractions of the place holder's dimensions.
    public static final void initCamera(float x, float y, float width, float height, boolean faceCameraStart) {
        // Example: with a 1000 by 2000 holder and x 0.1, y 0.2, width 0.5, height 0.25, the rect
        // is left 100, top 400, right 600, bottom 900. A holder that has not been laid out yet
        // reports size zero and gives an all-zero rect. Without a holder, neither field changes.
        ViewGroup viewGroup = placeHolder.get();
        if (viewGroup != null) {
            cameraRect = new RectF(viewGroup.getWidth() * x, viewGroup.getHeight() * y, viewGroup.getWidth() * (x + width), viewGroup.getHeight() * (y + height));
            CameraProxy.faceCameraStart = faceCameraStart;
        }
    }

    /**
     * Runs entirely on the calling thread, file copying included. On the MediaStore path a result
     * is queued whether or not the copy succeeds. On the legacy path only a failed copy queues
     * one, and folderName is used only there.
     */
    public static final void registerToPhotoAlbum(String path, String folderName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Insert a pending MediaStore entry, copy the bytes into it, then publish it.
            File file = new File(path);
            // The millisecond prefix gives repeated registrations of one file different names,
            // unless they fall in the same millisecond; for example, shot.png at time 1234 becomes
            // 1234_shot.png.
            String displayName = System.currentTimeMillis() + "_" + file.getName();
            // Takes the text after the last dot, or an empty string when there is none, and
            // lowercases it: a.b.PNG gives png, and photo gives an empty string.
            String extension = StringsKt.substringAfterLast(file.getName(), ".", "").toLowerCase(Locale.ROOT);
            ContentResolver contentResolver = ApplicationHolder.sharedApplication.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
            // Only a lowercase value equal to "png" gives image/png. Anything else is registered
            // as JPEG.
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, extension.equals("png") ? "image/png" : "image/jpeg");
            // Relative to the primary external volume, so the image goes straight into Pictures
            // rather than a named subfolder.
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            // IS_PENDING 1 keeps the new entry hidden from other apps until the bytes are written
            // and the flag is reset to 0 below.
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
            Uri uri;
            // If the insert fails, uri stays null: no copy is tried, and the callback reports
            // ERROR_UNKNOWN.
            try {
                uri = contentResolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues);
            } catch (Throwable th) {
                uri = null;
            }
            boolean registered = false;
            if (uri != null) {
                Throwable failure = null;
                // Anything thrown while opening, copying or updating is caught into failure, so
                // registered stays false.
                try {
                    try (FileInputStream fileInputStream = new FileInputStream(file)) {
                        OutputStream openOutputStream = contentResolver.openOutputStream(uri);
                        if (openOutputStream != null) {
                            try (OutputStream outputStream = openOutputStream) {
                                // Copies in 8192-byte chunks; try-with-resources closes both
                                // streams before the entry is published.
                                ByteStreamsKt.copyTo(fileInputStream, outputStream, 8192);
                            }
                        }
                    }
                    // Clearing the earlier columns makes the update change only IS_PENDING, which
                    // publishes the entry.
                    contentValues.clear();
                    contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    contentResolver.update(uri, contentValues, null, null);
                    registered = true;
                } catch (Throwable th) {
                    failure = th;
                }
                // On failure the pending entry is deleted, and an error from the delete itself is
                // only logged.
                if (failure != null) {
                    logger.error("", failure);
                    try {
                        contentResolver.delete(uri, null, null);
                    } catch (Throwable th) {
                        logger.error("", th);
                    }
                }
            }
            // path is the caller's source path, not the new MediaStore uri.
            SharedGLQueue.INSTANCE.enqueue(new MediaStoreCompleteCallback(path, registered));
            return;
        }
        // Older devices: copy the file into DCIM/<folderName> and let the media scanner pick it up.
        File albumDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folderName);
        albumDir.mkdirs();
        File source = new File(path);
        // Uses the same millisecond prefix as the MediaStore branch, for example 1234_shot.jpg
        // inside the album folder.
        File target = new File(albumDir, System.currentTimeMillis() + "_" + source.getName());
        boolean copied = false;
        // A missing source or parent directory leaves copied false and leads to the failure
        // callback without throwing.
        if (source.exists()) {
            File parentFile = target.getParentFile();
            if (parentFile != null) {
                if (!parentFile.exists()) {
                    FileUtil.logger.getValue().error("coptFile : not exist parent directory : " + parentFile.getPath(), null);
                } else {
                    FileChannel inputChannel = null;
                    FileChannel outputChannel = null;
                    try {
                        // transferTo starts at position 0 and covers the source size measured at
                        // the call. Any exception is logged and leaves copied false.
                        inputChannel = new FileInputStream(source).getChannel();
                        outputChannel = new FileOutputStream(target).getChannel();
                        inputChannel.transferTo(0L, inputChannel.size(), outputChannel);
                        copied = true;
                    } catch (Exception e) {
                        FileUtil.logger.getValue().error("", e);
                    } finally {
                        if (inputChannel != null) {
                            try {
                                inputChannel.close();
                            } catch (Exception ignored) {
                            }
                        }
                        if (outputChannel != null) {
                            try {
                                outputChannel.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
        }
        // On success the new file goes to ScanFileTask on mainScope, and this method queues no
        // result.
        if (copied) {
            BuildersKt.launch(mainScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ScanFileTask(target, null));
            return;
        }
        // Reaching here means the source was missing, the parent folder was absent, or the copy
        // threw.
        SharedGLQueue.INSTANCE.enqueue(new LegacyCompleteCallback(path));
    }

    /**
     * Each native notify here is called only from a callback's invoke, and every callback this
     * class creates is enqueued on SharedGLQueue.
     */
    public static final native void nativeNotifyOnCameraProxyState(int state);

    /**
     * Does not call native code directly: the state is captured in a NotifyStateCallback and
     * delivered when SharedGLQueue runs it.
     */
    public static final void notifyCameraProxyState(int state) {
        SharedGLQueue.INSTANCE.enqueue(new NotifyStateCallback(state));
    }

    public static final native void nativeNotifyOnCameraProxyCaptureComplete(String id, boolean success, String path);

    public static final native void nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete(String path, int result);

    private static final class NotifyStateCallback extends Lambda<Unit> implements Function0<Unit> {
        private final int state;

        NotifyStateCallback(int state) {
            // super(0) gives the Kotlin Lambda arity 0, matching Function0; the other callbacks
            // here do the same.
            super(0);
            this.state = state;
        }

        @Override
        public Unit invoke() {
            CameraProxy.nativeNotifyOnCameraProxyState(state);
            return Unit.INSTANCE;
        }
    }

    private static final class MediaStoreCompleteCallback extends Lambda<Unit> implements Function0<Unit> {
        private final String path;
        private final boolean registered;

        MediaStoreCompleteCallback(String path, boolean registered) {
            super(0);
            this.path = path;
            this.registered = registered;
        }

        @Override
        public Unit invoke() {
            int result;
            // true reports SUCCESS (0) and false reports ERROR_UNKNOWN (2).
            if (registered) {
                result = CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_SUCCESS;
            } else {
                result = CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_ERROR_UNKNOWN;
            }
            CameraProxy.nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete(path, result);
            return Unit.INSTANCE;
        }
    }

    /**
     * Used only when the legacy copy fails, so it carries no success flag.
     */
    private static final class LegacyCompleteCallback extends Lambda<Unit> implements Function0<Unit> {
        private final String path;

        LegacyCompleteCallback(String path) {
            super(0);
            this.path = path;
        }

        @Override
        public Unit invoke() {
            CameraProxy.nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete(path, CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_ERROR_UNKNOWN);
            return Unit.INSTANCE;
        }
    }

    /**
     * Coroutine body for the media scan. create builds a fresh task bound to the given completion,
     * and invoke runs that copy's invokeSuspend with Unit.
     */
    private static final class ScanFileTask extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
        private final File file;

        ScanFileTask(File file, Continuation<?> completion) {
            super(2, (Continuation<Object>) completion);
            this.file = file;
        }

        @Override
        public final Continuation<Unit> create(Object obj, Continuation<?> completion) {
            return (Continuation<Unit>) (Continuation<?>) new ScanFileTask(file, completion);
        }

        @Override
        public final Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
            return ((ScanFileTask) (Continuation<?>) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public final Object invokeSuspend(Object obj) {
            // Rethrows if the coroutine was resumed with a failure; on a normal start the value is
            // Unit and passes through.
            ResultKt.throwOnFailure(obj);
            // scanFile returns at once while the scan runs asynchronously and reports to
            // ScanCompletedListener, so this task ends before the file is indexed. A null MIME
            // type array lets the scanner infer the type from the extension.
            MediaScannerConnection.scanFile(ApplicationHolder.sharedApplication, new String[]{file.getAbsolutePath()}, null, new ScanCompletedListener());
            return Unit.INSTANCE;
        }
    }

    private static final class CaptureTask extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
        private final String jpgFileName;

        CaptureTask(String jpgFileName, Continuation<?> completion) {
            super(2, (Continuation<Object>) completion);
            this.jpgFileName = jpgFileName;
        }

        @Override
        public final Continuation<Unit> create(Object obj, Continuation<?> completion) {
            return (Continuation<Unit>) (Continuation<?>) new CaptureTask(jpgFileName, completion);
        }

        @Override
        public final Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
            return ((CaptureTask) (Continuation<?>) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public final Object invokeSuspend(Object obj) {
            ResultKt.throwOnFailure(obj);
            CameraHelper helper = CameraProxy.cameraHelper;
            if (helper != null) {
                // The helper's callback builds a CaptureCompleteCallback from the game's name as
                // id, the helper's image path and the success flag, then queues it on
                // SharedGLQueue.
                helper.capture((success, imgPath) -> SharedGLQueue.INSTANCE.enqueue(new CaptureCompleteCallback(jpgFileName, imgPath, success)));
            }
            return Unit.INSTANCE;
        }
    }

    private static final class EndCameraTask extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
        EndCameraTask(Continuation<?> completion) {
            super(2, (Continuation<Object>) completion);
        }

        @Override
        public final Continuation<Unit> create(Object obj, Continuation<?> completion) {
            return (Continuation<Unit>) (Continuation<?>) new EndCameraTask(completion);
        }

        @Override
        public final Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
            return ((EndCameraTask) (Continuation<?>) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public final Object invokeSuspend(Object obj) {
            ResultKt.throwOnFailure(obj);
            // Set to opaque first, even when no camera was running.
            Cocos2dxGLSurfaceView.setFormatOpaque();
            if (cameraHelper != null) {
                CameraHelper helper = cameraHelper;
                if (helper != null) {
                    // The session is stopped before it is released, and each call reads the field
                    // again into its own local.
                    helper.stopCamera();
                }
                CameraHelper releasedHelper = cameraHelper;
                if (releasedHelper != null) {
                    releasedHelper.release();
                }
            }
            // Cleared unconditionally so the next startCamera passes its check and builds a new
            // helper.
            cameraHelper = null;
            ViewGroup viewGroup = placeHolder.get();
            if (viewGroup != null) {
                // Removes every child of the place holder, not only views the helper added.
                viewGroup.removeAllViews();
            }
            return Unit.INSTANCE;
        }
    }

    private static final class StartCameraTask extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
        StartCameraTask(Continuation<?> completion) {
            super(2, (Continuation<Object>) completion);
        }

        @Override
        public final Continuation<Unit> create(Object obj, Continuation<?> completion) {
            return (Continuation<Unit>) (Continuation<?>) new StartCameraTask(completion);
        }

        @Override
        public final Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
            return ((StartCameraTask) (Continuation<?>) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public final Object invokeSuspend(Object obj) {
            ResultKt.throwOnFailure(obj);
            // Set before the place-holder check, so the surface becomes translucent even when no
            // holder exists and nothing starts.
            Cocos2dxGLSurfaceView.setFormatTranslucent();
            ViewGroup viewGroup = placeHolder.get();
            if (viewGroup != null) {
                // Only one session may exist: if cameraHelper is already set, the task throws
                // IllegalStateException instead of replacing it.
                boolean notStarted = true;
                if (cameraHelper != null) {
                    notStarted = false;
                }
                if (notStarted) {
                    CameraHelper helper = new CameraHelper();
                    // Passes the rect and face flag stored at this moment; if initCamera never
                    // ran, a null rect is passed on as is.
                    helper.init(viewGroup, INSTANCE.getCameraRect(), INSTANCE.getFaceCameraStart());
                    // Resumes at once so the preview starts without waiting for an activity
                    // resume. The field is assigned only after init and resume return.
                    helper.relayOnResume();
                    cameraHelper = helper;
                    return Unit.INSTANCE;
                }
                throw new IllegalStateException("Check failed.");
            }
            return Unit.INSTANCE;
        }
    }

    private static final class SwitchFaceTask extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
        SwitchFaceTask(Continuation<?> completion) {
            super(2, (Continuation<Object>) completion);
        }

        @Override
        public final Continuation<Unit> create(Object obj, Continuation<?> completion) {
            return (Continuation<Unit>) (Continuation<?>) new SwitchFaceTask(completion);
        }

        @Override
        public final Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
            return ((SwitchFaceTask) (Continuation<?>) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public final Object invokeSuspend(Object obj) {
            ResultKt.throwOnFailure(obj);
            if (cameraHelper != null) {
                CameraHelper helper = cameraHelper;
                if (helper != null) {
                    // With no session, switching does nothing.
                    helper.switchCamera();
                }
            }
            return Unit.INSTANCE;
        }
    }

}
