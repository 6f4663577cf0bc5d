// Stand-in for the device's media scanner (MediaScannerConnection), on Robolectric's shadow, which
// only records the paths: each scanned file is also reported back as found, with a content URI.
package game;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner extends ShadowMediaScannerConnection {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        for (int i = 0; callback != null && i < paths.length; i++) {
            // Each URI's id is the path's position plus one, not a media store row id.
            callback.onScanCompleted(paths[i], Uri.parse("content://media/external/images/media/" + (i + 1)));
        }
    }
}
