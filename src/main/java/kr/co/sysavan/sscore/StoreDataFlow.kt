/*
 * Turns each Preferences snapshot from the source flow into the value stored under one key, or
 * null when that key is absent.
 */
package kr.co.sysavan.sscore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Preferences 흐름에서 주어진 키의 값만 내보낸다.
 */
class StoreDataFlow(
	private val source: Flow<Preferences>,
	private val key: Preferences.Key<*>
) : Flow<Any?> {
	override suspend fun collect(collector: FlowCollector<Any?>)
	{
		source.collect { value ->
			collector.emit(value[key])
		}
	}
}
