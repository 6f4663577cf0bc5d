/*
 * Connects the cocos2d-x game to the Android login, membership and purchase services. The
 * @JvmStatic entry points start the work. Screens open on a main-thread coroutine scope, and
 * purchase and sync requests go to PurchaseSession. Results come back through callbacks that queue
 * nativeSendMembershipResult, nativeSendOwnedItems or nativeSetServiceAvailable on SharedGLQueue.
 * Each result carries a RequestType ordinal, which tells the native side which request it answers.
 * Sign-in, profile and membership page calls need launchers that registerMembershipProxyLaunchers
 * creates and that are held only weakly.
 */
package kr.co.sysavan.cocos2dx.common

import action.MoreAppsCloseAction
import android.app.Activity
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import auth.PinkfongID
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kr.co.sysavan.moreapps.MoreAppsView
import kr.co.sysavan.pinkfongid.PinkfongIDActivityResultLauncher
import kr.co.sysavan.pinkfongid.membership.MembershipActivityResultLauncher
import kr.co.sysavan.pinkfongid.membership.data.LogoutResult
import kr.co.sysavan.pinkfongid.membership.data.Market
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.SyncParams
import kr.co.sysavan.sscore.ActivityTracker
import kr.co.sysavan.sscore.ApplicationHolder
import kr.co.sysavan.sscore.StoreInfo
import kr.co.sysavan.sscore.StoreLauncher
import kr.co.sysavan.ssgamelib.R
import kr.co.sysavan.ssgamelib.SharedGLQueue
import membership.KidsLockDelegate
import membership.PurchaseSession
import ui.MoreAppsKeyListener
import org.cocos2dx.lib.Cocos2dxActivity
import popup.MoreAppsDialog
import app.support.ViewHelper
import java.lang.ref.WeakReference

/**
 * java 에서 cocos 로 데이터를 보낼 때는 SharedGLQueue 에서 cocos 스레드에서 실행되도록 보내야 한다.
 */
@Suppress("UNUSED")
object MembershipProxy {

    /**
     * The three service agreement pages are opened by openServiceAgree1, openServiceAgree2 and
     * openServiceAgree3.
     */
    private const val ServiceURL1 = "https://link.cleve.re/9403/"

    private const val ServiceURL2 = "https://link.cleve.re/9401/"

    private const val ServiceURL3 = "https://link.cleve.re/9397/"

    private const val TermsAndConditionsURL = "https://pid.brand.example/terms?type=terms-and-conditions"

    private const val PrivacyKoURL = "https://www.studio.example/ko/privacy/"

    private const val PrivacyEnURL = "https://www.studio.example/en/privacy/"

    private const val OpenSourceLicenseURL = "https://fs.studio.example/notices/studio.example_cocosopensourcelicenses_android_googlemarket"

    /** Activity가 finished 되었어도 동작한다 */
    private val mainScope = MainScope()

    /**
     * These ordinals are the type numbers native code receives with each result, so reordering or
     * inserting constants changes them. For example, RESTORE is sent as 8 and SYNC_OWNED as 9.
     */
    enum class RequestType {
        UNKNOWN,
        CHECK_AUTHORIZED,
        SIGN_UP,
        SIGN_IN,
        SIGN_OUT,
        MY_INFO,
        PURCHASE_INAPP,
        PURCHASE_SUBSCRIPTION,
        RESTORE,
        SYNC_OWNED,
        GET_OWNED,
    }

    /**
     * Chosen by ordinal from the itemType integer given to purchase: 0 and 1 become in-app
     * purchases, while 2 and any out-of-range value become subscriptions.
     */
    enum class ItemType {
        NONCONSUMABLE,
        CONSUMABLE,
        SUBSCRIPTION,
    }

    /**
     * Launchers are held weakly. Once they are collected, get() returns null and the calls that
     * use them quietly do nothing.
     */
    private var pidLoginLauncher = WeakReference<PinkfongIDActivityResultLauncher.Login?>(null)
    private var pidShowProfileLauncher = WeakReference<PinkfongIDActivityResultLauncher.ShowProfile?>(null)
    private var membershipPageLauncher = WeakReference<MembershipActivityResultLauncher.MembershipPage?>(null)

    /**
     * Creates and registers all three launchers against the given activity's result registry,
     * replacing any held before. Until this runs, signIn, signUp, myInfo and membershipPage do
     * nothing, and the more-apps view builder fails its non-null assertion.
     */
    fun registerMembershipProxyLaunchers(activity: AppCompatActivity) {
        pidLoginLauncher = WeakReference(
            PinkfongIDActivityResultLauncher.Login(activity.activityResultRegistry).also {
                it.register(activity)
            }
        )
        pidShowProfileLauncher = WeakReference(
            PinkfongIDActivityResultLauncher.ShowProfile(activity.activityResultRegistry).also {
                it.register(activity)
            }
        )
        membershipPageLauncher = WeakReference(
            MembershipActivityResultLauncher.MembershipPage(activity.activityResultRegistry).also {
                it.register(activity)
            }
        )
    }

    private external fun nativeSetServiceAvailable(enabled: Boolean)

    /**
     * Success copies the ids into a fresh ArrayList and reports existsItem true. Error reports an
     * empty list with false. Any other Result variant sends nothing, so native code gets no reply.
     */
    private fun handleOwnedItem(type: RequestType, result: Result<List<String>>) {
        when (result) {
            is Result.Success -> {
                sendOwnedItems(type.ordinal, ArrayList(result.value), existsItem = true)
            }
            is Result.Error -> {
                sendOwnedItems(type.ordinal, ArrayList(), existsItem = false)
            }
            else -> {}
        }
    }

    @JvmStatic
    private fun getOwnedItems() {
        // Reads the locally held ids without syncing and wraps them as a success, so GET_OWNED
        // always reports existsItem true, even with an empty list.
        PurchaseSession.helper.getOwnedItemIds().let {
            val result = Result.success(it)
            handleOwnedItem(RequestType.GET_OWNED, result)
        }
    }

    private fun sendMembershipResult(type: Int, message: String, success: Boolean) {
        SharedGLQueue.enqueue {
            nativeSendMembershipResult(type, message, success)
        }
    }

    private fun sendOwnedItems(type: Int, itemList: ArrayList<String>, existsItem: Boolean) {
        SharedGLQueue.enqueue {
            nativeSendOwnedItems(type, itemList, existsItem)
        }
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun purchase(itemType: Int, productId: String) {
        // Without a current activity the purchase is dropped, and native code gets no result.
        val activity = ActivityTracker.currentActivity ?: return
        // The item type is mapped again when the purchase callback fires. For example, itemType 1
        // (CONSUMABLE) reports under PURCHASE_INAPP, ordinal 6, and itemType 7, out of range,
        // reports under PURCHASE_SUBSCRIPTION, ordinal 7.
        val getOwnedItemCallback = { result: Result<List<String>> ->
            val type = when (ItemType.entries.getOrElse(itemType, { ItemType.SUBSCRIPTION })) {
                ItemType.NONCONSUMABLE, ItemType.CONSUMABLE -> RequestType.PURCHASE_INAPP
                else -> RequestType.PURCHASE_SUBSCRIPTION
            }
            when (result) {
                is Result.Success -> {
                    sendOwnedItems(type.ordinal, ArrayList(result.value), true)
                }
                is Result.Error -> {
                    sendOwnedItems(type.ordinal, ArrayList(), false)
                }
                else -> {}
            }
        }

        // Only GOOGLE_PLAY and AMAZON are handled; any other market makes error() throw
        // IllegalStateException before a purchase starts. AMAZON takes the product id and callback
        // directly, with no item-type split.
        val params = when (Market.current()) {
            Market.GOOGLE_PLAY -> {
                when (ItemType.entries.getOrElse(itemType, { ItemType.SUBSCRIPTION })) {
                    ItemType.NONCONSUMABLE, ItemType.CONSUMABLE -> {
                        val builder = PurchaseParams.Google.NonConsume.Builder(activity)
                        builder.productId(productId)
                        builder.callback(getOwnedItemCallback)
                        PurchaseParams.Google.NonConsume(builder)
                    }
                    else -> {
                        val builder = PurchaseParams.Google.Subs.Builder(activity)
                        builder.productId(productId)
                        builder.callback(getOwnedItemCallback)
                        PurchaseParams.Google.Subs(builder)
                    }
                }
            }
            Market.AMAZON -> {
                PurchaseParams.Amazon(
                    productId,
                    getOwnedItemCallback)
            }
            else -> error("Market not found when initialize membership remote")
        }
        PurchaseSession.helper.purchase(params)
    }

    @JvmStatic
    private fun restore(showIndicator: Boolean) {
        // With no cocos activity, dlg is null, so no indicator appears even when showIndicator is
        // true, and the sync still runs.
        val dlg = Cocos2dxActivity.getActivity()?.let { ProgressDlg(it) }
        val params = SyncParams.Builder().apply {
            callback { result ->
                if (showIndicator) {
                    dlg?.dismiss()
                }
                handleOwnedItem(RequestType.RESTORE, result)
            }
        }.let {
            SyncParams(it)
        }
        // show is called before sync, so its overlay is queued on the main thread ahead of the
        // dismiss from the callback. dismiss reads relLayout, which show must already have set.
        if (showIndicator) {
            dlg?.show()
        }
        PurchaseSession.helper.sync(params)
    }

    @JvmStatic
    fun syncOwnedItems(showIndicator: Boolean) {
        // A ProgressDlg is built even when showIndicator is false; in that case it is never shown
        // or dismissed.
        val dlg = Cocos2dxActivity.getActivity()?.let { ProgressDlg(it) }
        val params = SyncParams.Builder().apply {
            callback {
                if (showIndicator) {
                    dlg?.dismiss()
                }
                // Because of the fallback below, handleOwnedItem always sees a Success here.
                // SYNC_OWNED therefore reports existsItem true even when the sync failed.
                var result: Result<List<String>> = it
                if (result !is Result.Success) {
                    // 실패하면 로컬에 보유한 아이템 목록을 성공 결과로 보낸다.
                    result = Result.success(PurchaseSession.helper.getOwnedItemIds())
                }
                handleOwnedItem(RequestType.SYNC_OWNED, result)
            }
        }.let {
            SyncParams(it)
        }
        if (showIndicator) {
            dlg?.show()
        }
        PurchaseSession.helper.sync(params)
    }

    @JvmStatic
    fun openSourceLicense() {
        openWebPage(OpenSourceLicenseURL)
    }

    @JvmStatic
    fun openServiceAgree1() {
        openWebPage(ServiceURL1)
    }

    @JvmStatic
    fun openServiceAgree2() {
        openWebPage(ServiceURL2)
    }

    @JvmStatic
    fun openServiceAgree3() {
        openWebPage(ServiceURL3)
    }

    @JvmStatic
    fun privacyKo() {
        openWebPage(PrivacyKoURL)
    }

    @JvmStatic
    fun privacyEn() {
        openWebPage(PrivacyEnURL)
    }

    @JvmStatic
    fun termsAndConditions() {
        openWebPage(TermsAndConditionsURL)
    }

    @JvmStatic
    private fun openWebPage(url: String?) {
        // A null url returns without opening anything; every caller here passes one of the
        // constants.
        val uri = url?.let { Uri.parse(url) } ?: return
        ViewHelper.openUri(uri)
    }

    @JvmStatic
    fun checkAuthorized() {
        // The success flag sent is always true. Authorization shows only in the message, which
        // holds the user id when authorized and is empty otherwise.
        val success = PurchaseSession.ensureReady().isAuthorized()
        val msg = PurchaseSession.ensureReady().userId.takeIf { success }.orEmpty()
        sendMembershipResult(RequestType.CHECK_AUTHORIZED.ordinal, msg, success = true)
    }

    @JvmStatic
    fun checkServiceAvailable() {
        // Authorized users skip the remote check and are reported as available at once. Otherwise
        // native code hears back only when the check result has enabled set, and then it receives
        // that result's serviceEnabled value.
        val isAuthorized = PurchaseSession.ensureReady().isAuthorized()
        if (isAuthorized) {
            SharedGLQueue.enqueue {
                nativeSetServiceAvailable(true)
            }
        } else {
            PurchaseSession.ensureReady().checkServiceAvailable {
                if (it.enabled) {
                    SharedGLQueue.enqueue {
                        nativeSetServiceAvailable(it.serviceEnabled)
                    }
                }
            }
        }
    }

    /**
     * AuthResultHandler calls this after every login attempt. It reports under CHECK_AUTHORIZED,
     * with the current user id as the message and the login outcome as the success flag.
     */
    internal fun authenticationResult(result: PinkfongID.AuthResult) {
        PurchaseSession.ensureReady().isAuthorized()
        val message = PurchaseSession.ensureReady().userId
        sendMembershipResult(RequestType.CHECK_AUTHORIZED.ordinal, message, success = result.success)
    }

    private external fun nativeSendMembershipResult(type: Int, message: String, success: Boolean)

    private external fun nativeSendOwnedItems(type: Int, itemList: ArrayList<String>, existsItem: Boolean)

    /**
     * The timestamp is updated only when a launcher is present, so a call made without one does
     * not start the two-second window. For example, calls at 0 ms and 1500 ms open one login, and
     * a third call at 2100 ms opens another.
     */
    private fun signInOrUp(isRegister: Boolean) {
        mainScope.launch {
            pidLoginLauncher.get()?.let {
                // 2초 안에 다시 호출되면 무시한다.
                if (System.currentTimeMillis() - PinkfongID.lastLoginTime >= 2000L) {
                    PinkfongID.lastLoginTime = System.currentTimeMillis()
                    val intent = PinkfongID.loginIntent(isRegister)
                    it.launcher.launch(intent)
                }
            }
        }
    }

    @JvmStatic
    fun signIn() {
        signInOrUp(isRegister = false)
    }

    @JvmStatic
    fun signUp() {
        signInOrUp(isRegister = true)
    }

    @JvmStatic
    fun signOut() {
        mainScope.launch {
            val activity = ActivityTracker.currentActivity ?: return@launch
            // 로그아웃 할 때 Subscription 상태가 있다면 알려주고 선택 하기
            PurchaseSession.helper.getOwnedItems().any {
                it.isSubscription()
            }.let {
                if (it && !activity.isFinishing) {
                    AlertDialog.Builder(activity).apply {
                        setMessage(R.string.logout_confirm)
                        // The negative button is the logout choice and the positive button
                        // cancels. LogoutResultHandler ignores Cancel, so only the negative button
                        // signs the user out.
                        setNegativeButton(
                            R.string.membership_do_logout
                        ) { dialog, _ ->
                            LogoutResultHandler.invoke(LogoutResult.LogoutSuccess.ordinal)
                            dialog?.dismiss()
                        }
                        setPositiveButton(
                            R.string.membership_cancel
                        ) { dialog, _ ->
                            LogoutResultHandler.invoke(LogoutResult.Cancel.ordinal)
                            dialog?.dismiss()
                        }
                        setOnDismissListener {
                        }
                    }.create().show()
                } else {
                    PurchaseSession.helper.logoutAndSync { LogoutResultHandler.invoke(LogoutResult.LogoutSuccess.ordinal) }
                }
            }
        }
    }

    @JvmStatic
    fun membershipPage() {
        mainScope.launch {
            // Does nothing if the membership page launcher was never registered or has been
            // collected.
            membershipPageLauncher.get()?.launch(null)
        }
    }

    @JvmStatic
    private fun moreApps() {
        mainScope.launch {
            val activity = ActivityTracker.currentActivity ?: return@launch
            // The lambda given to MoreAppsDialog builds a MoreAppsView, points it at the more-apps
            // page with referrer parameters, and adds it on top of the activity's content view.
            MoreAppsDialog(
                activity,
                {
                    // Throws if the membership page launcher is unregistered or has been collected
                    // by the time this runs.
                    val page = membershipPageLauncher.get()!!
                    val kidsLockDelegate = KidsLockDelegate(activity, false)
                    val closeAction = MoreAppsCloseAction(page, null)
                    val moreAppsView = MoreAppsView(activity)
                    val params = StoreLauncher.Options()
                    var pkgName = ApplicationHolder.sharedApplication.packageName
                    // 14 and 21 are the lengths of the prefix and suffix, so only the middle
                    // remains. For example, prefix + "game" + suffix gives the source app_game.
                    if (pkgName.startsWith("kr.co.sysavan.")) {
                        pkgName = pkgName.substring(14)
                    }
                    if (pkgName.endsWith("_android_googlemarket")) {
                        pkgName = pkgName.substring(0, pkgName.length - 21)
                    }
                    // A package without the prefix, such as com.other_android_googlemarket, only
                    // loses the suffix, which gives source app_com.other.
                    params.source = "app_" + pkgName
                    params.medium = "app_" + StoreInfo.current.publishStore
                    val url = "https://moreapps.brand.example/"
                    moreAppsView.setStartUrl(params.uriAddedReferrer(Uri.parse(url)).toString())
                    // The view is made focusable and given focus so that the key listener set
                    // below receives key events.
                    moreAppsView.setFocusableInTouchMode(true)
                    moreAppsView.setFocusable(true)
                    moreAppsView.requestFocus()
                    moreAppsView.setShowKidsLockDelegate(kidsLockDelegate)
                    moreAppsView.setOnKeyListener(MoreAppsKeyListener(moreAppsView))
                    moreAppsView.setOnCloseMoreAppsHandler { view, result -> closeAction.invoke(view, result) }
                    activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(moreAppsView)
                    mainScope.launch { notifyMoreAppsEntered() }
                },
                null
            ).show()
        }
    }

    @JvmStatic
    fun myInfo() {
        mainScope.launch {
            // Does nothing without a registered profile launcher; otherwise the intent that
            // showProfile hands back is launched through it.
            pidShowProfileLauncher.get()?.let { profile ->
                PinkfongID.showProfile { intent -> profile.launcher.launch(intent) }
            }
        }
    }

    /**
     * Full-screen overlay with a centred spinner, added to the activity's root view from the
     * dialog's own main-thread scope. Each instance can be shown only once: a second show fails
     * the check. A dismiss that runs before show has set relLayout throws.
     */
    class ProgressDlg(private val activity: Activity = ActivityTracker.currentActivity!!) {
        private lateinit var relLayout: RelativeLayout
        private val mainScope = MainScope()

        /**
         * A view that was already removed has no parent, so a repeated dismiss does nothing.
         */
        fun dismiss(): Job = mainScope.launch {
            val view = relLayout
            (view.parent as? ViewGroup)?.removeView(view)
        }

        fun show(): Job = mainScope.launch {
            check(!::relLayout.isInitialized)
            relLayout = RelativeLayout(activity)
            val rootView = activity.window.decorView.rootView as ViewGroup
            relLayout.gravity = Gravity.CENTER
            rootView.addView(relLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // 진행 중에는 뒤쪽 화면으로 터치가 전달되지 않도록 막는다.
            relLayout.setOnClickListener { }
            val progressBar = ProgressBar(activity)
            relLayout.addView(progressBar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
