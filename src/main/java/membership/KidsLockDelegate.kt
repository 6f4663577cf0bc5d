package membership

import android.app.Activity
import kr.co.sysavan.moreapps.MoreAppsView

/**
 * What a more-apps page does before it leaves the app: with showConfirm it asks first (in the
 * activity), else it goes at once.
 */
class KidsLockDelegate(@JvmField val activity: Activity, @JvmField val showConfirm: Boolean) :
    MoreAppsView.ShowKidsLockDelegate
