/*
 * Passes each finished media scan to the game as a completion callback with the path and a success
 * flag.
 */
package mediascan;

import android.media.MediaScannerConnection;
import android.net.Uri;

import kr.co.sysavan.cocos2dx.common.PhotoAlbumCompleteCallback;
import kr.co.sysavan.ssgamelib.SharedGLQueue;

/**
 * Reports a media scan of a photo copied into the album to the game: registered when the scanner
 * gave the file a content URI.
 */
public final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // The scanner gives a null URI when it could not add the file, which becomes false.
        SharedGLQueue.INSTANCE.enqueue(new PhotoAlbumCompleteCallback(path, uri != null));
    }
}
