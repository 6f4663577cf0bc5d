// Stand-in for the device's display under Robolectric, whose SurfaceView holder has no surface: each
// SurfaceView's holder gives a valid Surface (the size of the view), so that a video player can
// draw its frames into it.
package game

import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSurfaceView

@Implements(SurfaceView::class)
class ShadowDisplaySurfaceView : ShadowSurfaceView() {
    private val holder = object : FakeSurfaceHolder() {
        private val validSurface by lazy { Surface(SurfaceTexture(0)) }

        override fun getSurface(): Surface = validSurface

        override fun getSurfaceFrame() = Rect(0, 0, realView.width, realView.height)
    }

    @Implementation
    override fun getHolder(): SurfaceHolder = holder
}
