/*
 * Lets Java code set the configuration store's encryption flag through setEncryptMode.
 */
package kr.co.sysavan

/**
 * Settings the Java side gives the game's configuration store.
 */
object SSGameProperty {
    /** Whether the game's configuration is stored encrypted. */
    private var encryptMode = false

    @JvmStatic
    fun setEncryptMode(encrypt: Boolean) {
        encryptMode = encrypt
    }
}
