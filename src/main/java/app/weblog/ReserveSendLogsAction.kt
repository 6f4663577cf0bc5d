/*
 * Suspending action whose invocation tells SSWebLog to send its logs.
 */
package app.weblog

import kr.co.sysavan.ssweblog.SSWebLog

internal class ReserveSendLogsAction : suspend () -> Unit {
    override suspend operator fun invoke() {
        SSWebLog.sendLogs()
    }
}
