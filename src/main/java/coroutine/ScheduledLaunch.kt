package coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 지정된 간격으로 반복해서 작업을 실행하고,
 * initialDelay 만큼 최초 실행을 지연시키는 코루틴
 *
 * Job 이 cancel 되면 함수도 종료한다
 * [초기 딜레이] > [작업 실행] > [지정된 간격 지연] 를 반복함
 * 간격이 0 이하이면 작업을 한 번만 실행한다
 * 이때 작업 실행 시간은 [변수 : 작업 실행에 걸리는 시간] 만큼 소요되므로
 * 총 하나의 루프에 소요되는 시간은 [변수 : 지정된 간격 지연] + [변수 : 작업 실행에 걸리는 시간] 이다
 *
 * @param:
 * _ 초기 딜레이 시간 (milliSeconds)
 * _ 지정된 간격 지연 시간 (milliSeconds)
 * _ 실행 작업
 */
fun CoroutineScope.launchScheduleAsync(
    initialDelay: Long,
    interval: Long,
    action: suspend () -> Unit
): Job = launch {

    delay(initialDelay)

    if (interval <= 0) {
        action()
        return@launch
    }
    while (true) {
        // A cancelled delay throws and ends the loop. This check also stops it when the job is
        // cancelled during an action that does not suspend.
        if (coroutineContext[Job]?.isActive == false) {
            break
        }
        action()
        delay(interval)
    }
}
