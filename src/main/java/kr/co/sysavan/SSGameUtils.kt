/*
 * Static helpers called from native game code for device and app details, support email, network
 * state, app termination and timestamp handling. Network state is derived the same way in two
 * places: not connected, cellular, or otherwise Wifi. Timestamps are exchanged as 14-digit
 * "yyyyMMddHHmmss" strings, parsed and formatted by one shared formatter in the default time zone.
 * Failed parsing yields 0 or an empty string instead of throwing.
 */
package kr.co.sysavan

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import app.support.ViewHelper
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import kr.co.sysavan.sscore.ActivityTracker
import kr.co.sysavan.sscore.ApplicationHolder
import kr.co.sysavan.sscore.DisplayUtils
import kr.co.sysavan.sscore.SSCore
import kr.co.sysavan.sscore.SSNetworkState
import kr.co.sysavan.sscore.SSUDID
import kr.co.sysavan.sscore.StoreInfo
import network.NetworkTypeChecker
import util.ContextUtils

@SuppressLint("StaticFieldLeak")
object SSGameUtils {
    @JvmStatic
    fun appNameForEmail():String {
        // Falls back to the fixed name when the application label resource cannot be read.
        return runCatching {
            val app = ApplicationHolder.sharedApplication
            app.getString(app.applicationInfo.labelRes)
        }.getOrDefault("Example C/S")
    }

    @JvmStatic
    fun deviceInfoForEmail(): String {
        // Any connected network that is not cellular is reported as Wifi, including types that are
        // neither.
        val networkState =
            when {
                !SSNetworkState.isNetworkConnected -> {
                    "NoNetwork"
                }
                SSNetworkState.isNetworkConnected && NetworkTypeChecker.isCellular(SSNetworkState.connectivityManager) -> {
                    "3G/LTE"
                }
                else -> {
                    "Wifi"
                }
            }

        val appName = appNameForEmail()
        val version = ContextUtils.getPackageInfo(ApplicationHolder.sharedApplication).versionName
        val store = StoreInfo.current.name
        val device = Build.DEVICE
        val osVersion = Build.VERSION.RELEASE.toString()
        val countryCode = Locale.getDefault().country.uppercase(Locale.ROOT)
        val availableStorage = SSGameContentProxy.getFreeSpace()
        // trimIndent removes the common indentation and the blank first and last lines, leaving
        // one "Key: value" line per field.
        return """
            AppName: $appName
            Version: $version
            Store: $store
            Device: $device
            OS: Android
            OS Version: $osVersion
            Country: $countryCode
            NetworkState: $networkState
            AvailableStorage: $availableStorage
            """.trimIndent()
    }

    @JvmStatic
    fun getDevice(): String {
        return Build.DEVICE
    }

    @JvmStatic
    fun getAppVersion(): String {
        // The non-null assertion throws if the package has no version name.
        return ContextUtils.getPackageInfo(ApplicationHolder.sharedApplication).versionName!!
    }

    @JvmStatic
    fun getCountryCode(): String {
        return Locale.getDefault().country
    }

    @JvmStatic
    fun getOSVersion(): String {
        return Build.VERSION.RELEASE.toString()
    }

    @JvmStatic
    fun getIsTVMode(): Boolean {
        return DisplayUtils.isTVMode()
    }

    @JvmStatic
    fun getTimeZoneOffsetInSec(): Int {
        // rawOffset ignores daylight saving. For example, a zone nine hours ahead gives 32400 and
        // one five hours behind gives -18000.
        return TimeZone.getDefault().rawOffset / 1000
    }

    @JvmStatic
    fun openWebPage(urlStr: String?){
        if (urlStr == null) return
        ViewHelper.openUri(Uri.parse(urlStr))
    }

    @JvmStatic
    fun sendCSEmail(to: String, subject: String, body: String, attachDeviceInfo: Boolean): Boolean {
        val toAddress = to.ifEmpty { "cs@mail.example" }
        val mailSubject =  subject.ifEmpty { appNameForEmail() }
        // With device info, an empty body starts with a newline and the separator line. A
        // non-empty body is followed by a blank line, the separator and the info.
        val mailBody = if(attachDeviceInfo){
            when {
                body.isEmpty() -> {
                    String.format("\n--------\n%s", deviceInfoForEmail())
                }
                else -> {
                    String.format("%s\n\n--------\n%s", body, deviceInfoForEmail())
                }
            }
        }else{
            body
        }

        // Returns true even when there is no current activity, because the null-safe call then
        // skips the start. It returns false only when building or starting the intent throws, such
        // as when no app handles it.
        return try {
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.type = "message/rfc822"
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(toAddress))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject)
            emailIntent.putExtra(Intent.EXTRA_TEXT, mailBody)
            ActivityTracker.currentActivity?.startActivity(emailIntent)
            true
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun getUniqueDeviceId(): String {
        // Blocks the calling thread until the suspending lookup returns.
        return runBlocking {
            SSUDID.getSSUDIDAsync()
        }
    }

    enum class SSGameNetworkState {
        SSGameNetworkStateNone,
        SSGameNetworkStateAirplane,
        SSGameNetworkStateWifi,
        SSGameNetworkState3G
    }

    /**
     * Returns an ordinal rather than the enum. Not connected gives 1 (Airplane), cellular gives 3,
     * and any other connected network gives 2, so 0 is never returned here.
     */
    @JvmStatic
    val networkState: Int
        get() = (if (!SSNetworkState.isNetworkConnected) {
            SSGameNetworkState.SSGameNetworkStateAirplane
        } else if (SSNetworkState.isNetworkConnected && NetworkTypeChecker.isCellular(SSNetworkState.connectivityManager)) {
            SSGameNetworkState.SSGameNetworkState3G
        } else {
            SSGameNetworkState.SSGameNetworkStateWifi
        }).ordinal

    @JvmStatic
    fun terminateApp(){
        SSCore.terminate(null, true, 1)
    }

    // time functions

    @JvmStatic
    fun timeFrom1970(): Double {
        val millisTime = System.currentTimeMillis()
        // Integer division drops the milliseconds before the conversion, so 1700000123456 becomes
        // 1700000123.0.
        return (millisTime / 1000).toDouble()
    }

    @JvmStatic
    fun convertTimeFrom1970Time(fromTimeStamp: Double): String{
        val date = Date((fromTimeStamp * 1000).toLong())
        // Built on each call with the default locale and time zone, separately from the shared
        // formatter below.
        val timeFormat = SimpleDateFormat("yyyyMMddHHmmss")
        return timeFormat.format(date)
    }

    /**
     * Shared by the parsing and formatting helpers below. It uses the default time zone and ROOT
     * locale so the digits stay ASCII.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT)

    @JvmStatic
    fun getElapsedTimeInSec(fromTimeStamp: String, toTimeStamp: String): Int {
        return try {
            val fromTimeStampLong = dateFormat.parse(fromTimeStamp).time
            val toTimeStampLong = dateFormat.parse(toTimeStamp).time
            // The result is whole seconds and negative when "to" is earlier, so a gap of one
            // minute thirty gives 90. Unparseable input gives 0.
            val elapsed = (toTimeStampLong - fromTimeStampLong) / 1000

            elapsed.toInt()
        } catch (e: ParseException) {
            0
        }
    }

    @JvmStatic
    fun getTimeWithDelta(fromTimeStamp: String, deltaInSec: Int): String {
        return try {
            val fromTimeStampLong = dateFormat.parse(fromTimeStamp).time
            // Multiplying by 1000L widens to Long before overflow can occur, and a negative delta
            // moves the time backward.
            val deltaTimeStampLong = fromTimeStampLong + deltaInSec * 1000L
            val deltaTime = Date(deltaTimeStampLong)

            dateFormat.format(deltaTime)
        } catch (e: ParseException) {
            ""
        }
    }

    @JvmStatic
    fun getLocalTimeWithDelta(deltaInSec: Int): String {
        var ts = System.currentTimeMillis()
        // Same Long widening as above. A delta of 3600 gives the local time one hour ahead,
        // formatted as 14 digits.
        ts += deltaInSec * 1000L
        val date = Date(ts)
        return dateFormat.format(date)
    }
}
