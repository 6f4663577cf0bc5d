/*
 * Routes blocks to the engine's GL thread. With no engine activity, the block runs before enqueue
 * returns; otherwise it runs later, on the GL thread.
 */
package kr.co.sysavan.ssgamelib

import org.cocos2dx.lib.Cocos2dxActivity

/**
 * Hands blocks to the engine's GL thread, where the native game may be called.
 */
object SharedGLQueue {
    /**
     * Runs the block through the current engine activity's runOnGLThread; with no engine activity
     * it runs at once on the caller's thread.
     */
    fun enqueue(block: () -> Unit) {
        val activity = Cocos2dxActivity.getActivity()
        if (activity == null) {
            block()
        } else {
            activity.runOnGLThread { block() }
        }
    }
}
