/*
 * Runs one of two deferred actions chosen by kind. Kind 0 throws a NullPointerException, and any
 * other kind tears down a SphericalGLSurfaceView's surface state. Teardown notifies the view's
 * listeners if a Surface exists, releases the SurfaceTexture and then the Surface, and clears both
 * fields.
 */
package app.callbacks;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.google.android.exoplayer2.video.spherical.SphericalGLSurfaceView;

// kind selects which of the merged callback bodies runs.
public final class SurfaceCleanupRunnable implements Runnable {
    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // The target is a SurfaceCallbackHolder; this path always throws.
                throw null;
            default:
                SphericalGLSurfaceView view = (SphericalGLSurfaceView) target;
                Surface surface = view.A;
                if (surface != null) {
                    // Listeners are called before either release, while the Surface has not yet
                    // been released.
                    for (SphericalGLSurfaceView.b_2 listener : view.t) {
                        listener.d();
                    }
                }

                SurfaceTexture surfaceTexture = view.z;
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                }

                if (surface != null) {
                    surface.release();
                }

                // With both fields nulled, a second run finds them null and skips every release,
                // so nothing is released twice.
                view.z = null;
                view.A = null;
                return;
        }
    }

    public SurfaceCleanupRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
