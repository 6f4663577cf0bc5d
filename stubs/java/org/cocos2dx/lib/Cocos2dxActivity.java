// Stand-in for the Cocos2d-x engine's activity, which is not rebuilt here: a plain AppCompatActivity
// with the members that the game's Java side uses. There is no GL renderer; the engine's "GL thread"
// is the main thread, and the engine view is a plain SurfaceView.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

public abstract class Cocos2dxActivity extends AppCompatActivity {
    public enum DesignedOrientation { Portrait, Landscape }

    private static WeakReference<Cocos2dxActivity> sActivity = new WeakReference<>(null);

    protected FrameLayout mFrameLayout;
    /** Sits behind the engine view; the movie player and the camera put their views in it. */
    protected FrameLayout mSurfaceViewPlaceHolder;
    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable clearKeepScreenOn =
            () -> getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    public static Cocos2dxActivity getActivity() {
        return sActivity.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = new WeakReference<>(this);
        setRequestedOrientation(getDesignedOrientation() == DesignedOrientation.Portrait
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        mFrameLayout = new FrameLayout(this);
        mSurfaceViewPlaceHolder = new FrameLayout(this);
        mFrameLayout.addView(mSurfaceViewPlaceHolder,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mGLSurfaceView = onCreateView();
        mFrameLayout.addView(mGLSurfaceView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(mFrameLayout);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(clearKeepScreenOn);
        if (sActivity.get() == this) {
            sActivity = new WeakReference<>(null);
        }
        super.onDestroy();
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /** What the game reads of its environment at start. */
    public JSONObject getEnvJson() {
        return new JSONObject();
    }

    protected DesignedOrientation getDesignedOrientation() {
        return DesignedOrientation.Landscape;
    }

    public void useImmersiveMode() {
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        controller.hide(WindowInsetsCompat.Type.systemBars());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    /** Keeps the screen on until this is called again. */
    public void useKeepScreenOn() {
        handler.removeCallbacks(clearKeepScreenOn);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Keeps the screen on for the given time. */
    public void useKeepScreenOn(long timeMillis) {
        useKeepScreenOn();
        handler.postDelayed(clearKeepScreenOn, timeMillis);
    }

    public void runOnGLThread(Runnable runnable) {
        handler.post(runnable);
    }
}
