// Stand-in for the Cocos2d-x engine's GL view, which is not rebuilt here: a plain SurfaceView that
// draws nothing; the format calls switch the current view's surface between translucent (a movie
// or the camera shows through) and opaque.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceView;

import java.lang.ref.WeakReference;

public class Cocos2dxGLSurfaceView extends SurfaceView {
    private static WeakReference<Cocos2dxGLSurfaceView> sView = new WeakReference<>(null);

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        sView = new WeakReference<>(this);
    }

    public static void setFormatTranslucent() {
        setFormat(PixelFormat.TRANSLUCENT);
    }

    public static void setFormatOpaque() {
        setFormat(PixelFormat.OPAQUE);
    }

    private static void setFormat(int format) {
        Cocos2dxGLSurfaceView view = sView.get();
        if (view != null) {
            view.getHolder().setFormat(format);
        }
    }
}
