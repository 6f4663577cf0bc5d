/*
 * Last step of the pre-Android-10 gallery path: when the media scan ends, a non-null Uri counts as
 * success and the result is queued for native code.
 */
package kr.co.sysavan.anicommon;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    static final ScanCompletedListener INSTANCE;

    /**
     * Here path is the scanned DCIM copy, not the source path that the other registerToPhotoAlbum
     * results report.
     */
    public final void onScanCompleted(String path, final Uri uri) {
        boolean success = uri != null;
        if (CameraProxy.queueMessage != null) {
            CameraProxy.queueMessage.run( new RegisterPhotoAlbumResultTask( path, success ) );
        }

    }

    static {
        INSTANCE = new ScanCompletedListener();
    }
}
