// Stand-in for the game's native side (the Cocos2d-x C++ game, not rebuilt here): the shadows in
// this folder give the Java side's `native`/`external` methods bodies that land here, where each
// call is recorded and printed as a line, e.g. `game <- nativeSendMessageToClient(toast, hi)`.
package game

object NativeGame {
    private val calls = mutableListOf<String>()

    @JvmStatic
    fun received(name: String, vararg args: Any?) {
        val line = "$name(${args.joinToString(", ")})"
        synchronized(calls) { calls += line }
        println("game <- $line")
    }

    /** The calls recorded since the last take, oldest first. */
    fun take(): List<String> = synchronized(calls) { calls.toList().also { calls.clear() } }
}
