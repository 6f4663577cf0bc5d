/*
 * A private no-argument callback whose invoke does nothing.
 */
package kr.co.sysavan.cocos2dx.common

private object NoOpAction : () -> Unit {
    override fun invoke() { }
}
