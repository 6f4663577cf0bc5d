/*
 * Base Cocos2d-x activity for the coloring game, fixed to portrait. It loads the native library
 * when the class is first used. initializeServices gives the activity, the application and one
 * shared GL-thread queue to a set of static helper classes. It also passes pause and resume on to
 * the movie and camera proxies, and answers "toast" and "check_permission" messages sent by the
 * client side.
 */
package kr.co.sysavan.kidscoloringfun;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.Toast;

import kr.co.sysavan.SSGameAppLaunch;
import kr.co.sysavan.SSGameContentProxy;
import kr.co.sysavan.SSGameIAP;
import kr.co.sysavan.SSGameIServiceAPI;
import kr.co.sysavan.SSGameLocalPush;
import kr.co.sysavan.SSGameMediaPlayer;
import kr.co.sysavan.SSGameMsgBox;
import kr.co.sysavan.SSGamePatcher;
import kr.co.sysavan.SSGameProperty;
import kr.co.sysavan.SSGamePush;
import kr.co.sysavan.SSGameUtils;
import kr.co.sysavan.anicommon.CameraProxy;
import kr.co.sysavan.anicommon.HostClientProxy;
import kr.co.sysavan.anicommon.MoviePlayerProxy;
import kr.co.sysavan.anicommon.ShareHelper;
import kr.co.sysavan.sspermission.PermissionDialog;
import kr.co.sysavan.sspermission.PermissionManager;
import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public abstract class BaseGameActivity extends Cocos2dxActivity implements HostClientProxy.OnMessageFromClientListener {

    public static final Companion Companion = new Companion();

    private PermissionDialog permissionDialog;

    public final void initializeServices(SSGameIAP.Config iapConfig) {
        Activity activity = this;
        Application app = getApplication();
        // One queue instance is shared by every helper below. Its run method forwards to
        // runOnGLThread, so callbacks posted through any helper run on the Cocos2d-x GL thread
        // rather than the UI thread.
        CommonGLQueueMessage queueMessage = new CommonGLQueueMessage() {
            @Override
            public void run(Runnable runnable) {
                runOnGLThread(runnable);
            }
        };

        // anicommon
        ShareHelper.setQueueMessage(queueMessage);
        ShareHelper.setActivity(activity);

        HostClientProxy.INSTANCE.setQueueMessage(queueMessage);
        HostClientProxy.INSTANCE.setListener(this);

        MoviePlayerProxy.setPlaceHolder(mSurfaceViewPlaceHolder);
        MoviePlayerProxy.setQueueMessage(queueMessage);

        CameraProxy.setPlaceHolder(mSurfaceViewPlaceHolder);
        CameraProxy.setQueueMessage(queueMessage);

        SSGameAppLaunch.setApplication(app);
        SSGameAppLaunch.setQueueMessage(queueMessage);

        SSGameContentProxy.setApplication(app);
        SSGameContentProxy.setQueueMessage(queueMessage);

        SSGameIAP.setApplication(app);
        SSGameIAP.setActivity(activity);
        SSGameIAP.setQueueMessage(queueMessage);
        // Initialization comes after the application, activity and queue setters on the same class
        // have been called.
        SSGameIAP.initializeSSGameIAP(iapConfig);

        SSGameIServiceAPI.setActivity(activity);
        SSGameIServiceAPI.setQueueMessage(queueMessage);

        SSGameLocalPush.setApplication(app);

        // The android.R.id.content frame under the decor view becomes the media player's layout
        // parent.
        View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        SSGameMediaPlayer.setActivity(activity);
        SSGameMediaPlayer.setLayoutParent(contentView);
        SSGameMediaPlayer.setQueueMessage(queueMessage);

        SSGameMsgBox.setActivity(activity);
        SSGameMsgBox.setQueueMessage(queueMessage);

        SSGamePatcher.setActivity(activity);
        SSGamePatcher.setApplication(app);
        SSGamePatcher.setQueueMessage(queueMessage);

        SSGameProperty.setApplication(app);
        SSGameProperty.setEncryptMode(true);

        SSGamePush.setApplication(app);
        // The push badge count is reset to zero each time the services are initialized.
        SSGamePush.setBadgeCnt(0);

        SSGameUtils.setApplication(app);
        SSGameUtils.setActivity(activity);
    }

    @Override
    protected DesignedOrientation getDesignedOrientation() {
        return DesignedOrientation.Portrait;
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    @Override
    public void onMessageFromClient(String key, String value) {
        // Keys are matched case-insensitively. An unknown key is ignored and gets no reply.
        if ("toast".equalsIgnoreCase(key)) {
            Toast.makeText(this, value, Toast.LENGTH_SHORT).show();
        } else if ("check_permission".equalsIgnoreCase(key)) {
            PermissionManager.getInstance().setActivity(this);
            PermissionManager.getInstance().check();

            // The dialog appears only when both checks return true; otherwise the reply is sent at
            // once. In both paths the client receives "SUCCESS_ALL", but in the dialog path only
            // after the button is clicked.
            if (PermissionManager.getInstance().isAllGranted()
                    && PermissionManager.getInstance().isNeedPermission()) {
                permissionDialog = new PermissionDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dismissed flag is cleared before the dialog closes and the reply
                        // goes out.
                        PermissionManager.getInstance().setDismissed(false);
                        permissionDialog.dismiss();

                        HostClientProxy.sendMessageToClient("check_permission", "SUCCESS_ALL");
                    }
                });

                // A non-cancelable dialog can only be closed through the click listener, so
                // closing it always sends the reply.
                permissionDialog.setCancelable(false);
                permissionDialog.show();
            } else {
                HostClientProxy.sendMessageToClient("check_permission", "SUCCESS_ALL");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each proxy is notified after the superclass has handled the pause.
        MoviePlayerProxy.relayOnPause();
        CameraProxy.relayOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MoviePlayerProxy.relayOnResume();
        CameraProxy.relayOnResume();
    }

    static {
        // Runs once, when the class is initialized and before any instance exists, so the native
        // code is loaded before the GL view is created.
        System.loadLibrary("cocos2dcpp");
    }

    /**
     * Companion has no members. Its private constructor means the static field above holds the
     * only instance.
     */
    public static final class Companion {

        private Companion() {
            super();
        }

    }

}
