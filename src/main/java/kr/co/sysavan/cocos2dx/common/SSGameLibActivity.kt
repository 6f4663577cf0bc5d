/*
 * Base Cocos2d-x activity that, in onCreate, applies the immersive and keep-screen-on options and
 * then connects shared helpers. It also answers messages the client sends through HostClientProxy.
 * getEnvJson builds the environment object the base class asks for. onMessageFromClient handles
 * the toast, check_permission and movie_mode keys and ignores any other key. The permission
 * delegate is created and registered while the activity is being constructed, before onCreate, and
 * initLibs later hands SSGamePermission a weak reference to that same instance.
 */
package kr.co.sysavan.cocos2dx.common

import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.co.sysavan.SSGamePermission
import kr.co.sysavan.SSGameProperty
import kr.co.sysavan.SSGamePush
import kr.co.sysavan.ssgamelib.R
import kr.co.sysavan.sscore.SSCore
import kr.co.sysavan.sscore.StoreInfo
import kr.co.sysavan.sspermission.SSPermissionActivityResultDelegate
import kr.co.sysavan.sspermission.SSPermissionManager
import org.cocos2dx.lib.Cocos2dxActivity
import org.cocos2dx.lib.Cocos2dxGLSurfaceView
import org.json.JSONObject
import permission.PermissionRequest
import permission.permissionCallback
import java.lang.ref.WeakReference

// SS 게임 라이브러리를 사용하는 액티비티를 위한 기본 액티비티.
// 이 액티비티를 extends 해서 사용하면 기본적인 모든 세팅은 완료된다.
abstract class SSGameLibActivity(
    open val immersiveMode: Boolean = true,
    private val timeMillisToKeepScreenOn: Long = 300000
) : Cocos2dxActivity(), HostClientProxy.OnMessageFromClientListener {

    private var progressBar: ProgressBar? = null
    /**
     * Created during construction; this field holds the only strong reference shown, while
     * SSGamePermission gets a WeakReference and each permission check receives it through its
     * callback.
     */
    private val permissionDelegate = SSPermissionActivityResultDelegate(activityResultRegistry).also {
        it.register(this)
    }

    /**
     * The keys cmsid, marketid and publishstore are always set. camera_enable is added, as the
     * string false, only when the device has no camera of any kind, so its absence means a camera
     * exists.
     */
    override fun getEnvJson(): JSONObject {
        val envJson = JSONObject()

        SSCore.apply {
            envJson.put("cmsid", cmsId)
            envJson.put("marketid", storeAppId)
        }

        envJson.put("publishstore", StoreInfo.current.publishStore)

        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            envJson.put("camera_enable", "false")
        }

        return envJson
    }

    private fun initLibs() {
        // From here on this activity receives client messages in onMessageFromClient.
        HostClientProxy.INSTANCE.setListener(this)

        // 동영상 Helper 초기화
        MoviePlayerProxy.setPlaceHolder(mSurfaceViewPlaceHolder)

        // 카메라 Helper 초기화
        CameraProxy.setPlaceHolder(mSurfaceViewPlaceHolder)

        // 컨피규레이션 암호화 추가
        SSGameProperty.setEncryptMode(true)

        // 푸시
        SSGamePush.setBadgeCnt(0)

        // 멤버십 기능
        MembershipProxy.registerMembershipProxyLaunchers(this)

        // SSPermission 기능
        SSGamePermission.permissionDelegate = WeakReference(permissionDelegate)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (immersiveMode) {
            // 몰입형 모드 기본 사용
            useImmersiveMode()
        }

        // Zero or less skips the timed keep-screen-on; the default of 300000 ms is five minutes.
        if (timeMillisToKeepScreenOn > 0) {
            useKeepScreenOn(timeMillisToKeepScreenOn)
        }

        // Runs last, after the base setup and the screen options, since initLibs reads
        // mSurfaceViewPlaceHolder from the base class.
        initLibs()
    }

    override fun onCreateView(): Cocos2dxGLSurfaceView {
        // Create an OpenGL surface view.
        return Cocos2dxGLSurfaceView(this)
    }

    /**
     * The message may be null. Keys other than the three below fall through the when and do
     * nothing.
     */
    override fun onMessageFromClient(key: String, message: String?) {
        when (key) {
            "toast" -> {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
            "check_permission" -> {
                lifecycleScope.launch {
                    val activity = this@SSGameLibActivity
                    val res = activity.resources
                    val request = PermissionRequest(
                        activity,
                        res.getStringArray(R.array.permission_required).toCollection(ArrayList()),
                        res.getStringArray(R.array.permission_optional).toCollection(ArrayList())
                    )
                    // Only permissions also in the lazyPermissions set are checked. For example,
                    // if the required array lists CAMERA and RECORD_AUDIO and only CAMERA is lazy,
                    // only CAMERA is checked.
                    val lazyPermissions = SSPermissionManager.lazyPermissions.value
                    // lazyPermissions 에 들어 있는 권한만 request 에 남긴다
                    val reallyCheckingRequest = request.copy(
                        requiredPermissions = ArrayList(request.requiredPermissions.filter { it in lazyPermissions }),
                        optionalPermissions = ArrayList(request.optionalPermissions.filter { it in lazyPermissions })
                    )

                    val callback = permissionCallback(false, permissionDelegate)
                    // lifecycleScope already launches on the main dispatcher, so this keeps the
                    // check on the main thread rather than switching away.
                    val response = withContext(Dispatchers.Main) {
                        SSPermissionManager.checkPermissions(
                            request = reallyCheckingRequest,
                            checkRationale = true,
                            callback = callback
                        )
                    }
                    // SUCCESS_ALL is sent only when nothing was denied; after any denial no reply
                    // is sent from here.
                    if (response.deniedPermissions.isEmpty()) {
                        HostClientProxy.sendMessageToClient("check_permission", "SUCCESS_ALL")
                    }
                }
            }
            "movie_mode" -> {
                // 미디어 모드이면 화면 그대로 켜 둔다
                // 그렇지 않으면 기본값으로 (화면 계속 켜 두기 해제)
                if (message == "true") {
                    useKeepScreenOn()
                } else {
                    // Back to the timeMillisToKeepScreenOn given to the constructor.
                    useKeepScreenOn(timeMillisToKeepScreenOn)
                }
            }
        }
    }
}
