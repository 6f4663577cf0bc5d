/*
 * Launches Android share intents for an image file and reports back to native code. A weakly held
 * Activity, set through setActivity, is needed by both checkShareTarget and shareImage.
 * checkShareTarget asks the package manager whether a target can receive an image/png send, and
 * shareImage builds a target-specific intent and starts it. Targets are indexes into pkgNames, and
 * the last one opens the system chooser instead of a fixed package. After each share attempt, a
 * ShareResultTask goes through queueMessage to nativeOnShareImageResult.
 */
package kr.co.sysavan.anicommon;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;

public final class ShareHelper {
    public static final int SHARE_TARGET_FACEBOOK = 0;
    public static final int SHARE_TARGET_TWITTER = 1;
    public static final int SHARE_TARGET_INSTAGRAM = 2;
    public static final int SHARE_TARGET_KAKAOSTORY = 3;
    public static final int SHARE_TARGET_GOOGLEPLUS = 4;
    public static final int SHARE_TARGET_WEIBO = 5;
    public static final int SHARE_TARGET_SELECT = 6;

    /**
     * Indexed by the SHARE_TARGET_ constants, so the order must match them, and an index outside 0
     * to 6 throws ArrayIndexOutOfBoundsException. The empty last entry means no fixed package.
     */
    private static final String[] pkgNames = new String[]{"com.facebook.katana","com.twitter.android","com.instagram.android","com.kakao.story","com.google.android.apps.plus","com.sina.weibo",""};
    private static CommonGLQueueMessage queueMessage;
    /**
     * Held weakly so the static field does not keep a finished activity alive; with no activity,
     * checks return false and shares do nothing.
     */
    private static WeakReference<Activity> activity = new WeakReference<Activity>(null);
    private static Handler handler = new Handler(Looper.getMainLooper());

    private ShareHelper() {}

    public static final ShareHelper INSTANCE = new ShareHelper();

    public static final void setActivity(Activity activity) {
        ShareHelper.activity = new WeakReference<>(activity);
    }

    public static final void setQueueMessage(CommonGLQueueMessage commonGLQueueMessage) {
        queueMessage = commonGLQueueMessage;
    }

    public static final void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) { }

    public static final void onResume(Activity activity) { }

    public final native void nativeOnShareImageResult(int shareTarget);


    /**
     * Returns true only if some activity in the target package (any package for SHARE_TARGET_SELECT)
     * accepts ACTION_SEND with image/png. It returns false when no activity is set.
     */
    public static final boolean checkShareTarget(int shareTarget) {
        String pkgName = pkgNames[shareTarget];
        boolean exist = false;
        Activity act = activity.get();
        if( act != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(pkgName.isEmpty() ? null : pkgName);
            intent.setType("image/png");
            List<ResolveInfo> resolveInfoList = act.getPackageManager().queryIntentActivities(intent, 0);
            if (!resolveInfoList.isEmpty()) {
                exist = true;
            }
        }
        return exist;
    }

    /**
     * Does nothing and reports nothing when the activity is gone. Otherwise the result task is
     * queued after the attempt even if startActivity threw, so native code learns which target was
     * tried, not whether sharing happened.
     */
    public static final void shareImage(int shareTarget, String path, String shareMessage ) {
        String pkgName = pkgNames[shareTarget];

        Activity act = activity.get();
        if (act != null) {
            Intent shareIntent; Uri convertUri;

            Log.i("###### ", "shareImage = " + path + " " + new File(path).exists() );
            Log.i("###### ", "shareTarget = " + shareTarget + " packagename = " + pkgName );
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                convertUri = FileProvider.getUriForFile(act,"kr.co.sysavan.kidscoloringfun_android_googlemarket.provider",new File(path));
            } else {
                convertUri = Uri.fromFile(new File(path));
            }
            try {
                // This target gets a text/plain intent carrying both the message and the stream,
                // built through ShareCompat, and is then pinned to its package.
                if(shareTarget == SHARE_TARGET_GOOGLEPLUS) {
                    ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(act);
                    intentBuilder.setType("text/plain");
                    intentBuilder.setText(shareMessage);
                    intentBuilder.setStream(convertUri);
                    shareIntent = intentBuilder.getIntent();
                    shareIntent.setPackage(pkgName);
                }
                else if( SHARE_TARGET_SELECT == shareTarget ) {
                    // In the chooser branch the user picks any app; the NEW_TASK and read-grant
                    // flags of the fixed-package branch are not set here.
                    Intent internalShareIntent = new Intent(Intent.ACTION_SEND);
                    internalShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage );
                    internalShareIntent.putExtra(Intent.EXTRA_STREAM, convertUri );
                    internalShareIntent.setType("image/png");
                    shareIntent = Intent.createChooser(internalShareIntent, "Share image using");
                }
                else {
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setPackage(pkgName);
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage );
                    shareIntent.putExtra(Intent.EXTRA_STREAM, convertUri );
                    shareIntent.setType("image/png");
                    // setFlags replaces all earlier flags, so the read grant has to be added after
                    // it.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                act.startActivity(shareIntent);
            } catch (Exception e) {
                Log.e("ShareHelper", "", e );
            }

            if( queueMessage != null) {
                queueMessage.run(new ShareResultTask(shareTarget));
            }
        }
    }

    public final WeakReference<Activity> getActivity() {
        return activity;
    }

    public final Handler getHandler() {
        return handler;
    }

    /**
     * These instance setters write the same static fields the static methods use, so a call
     * through INSTANCE changes every later share.
     */
    public final void setActivity(WeakReference<Activity> activity) {
        ShareHelper.activity = activity;
    }

    public final void setHandler(Handler handler) {
        ShareHelper.handler = handler;
    }
}
