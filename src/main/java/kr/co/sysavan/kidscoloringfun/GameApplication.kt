/*
 * Application subclass whose onCreate passes itself to Constants before any activity of the app is
 * created.
 */
package kr.co.sysavan.kidscoloringfun

import android.app.Application

/**
 * The application: sets up Firebase and push as it starts (Constants.onApplicationCreate).
 */
class GameApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Constants.onApplicationCreate(this)
    }
}
