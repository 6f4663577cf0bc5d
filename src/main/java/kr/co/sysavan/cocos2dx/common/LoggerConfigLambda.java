/*
 * Supplies the one-argument configuration function that CameraProxy passes to SSLogger.getLogger,
 * shared as a single INSTANCE.
 */
package kr.co.sysavan.cocos2dx.common;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import kr.co.sysavan.sscore.SSLogger;

// Logger configuration block; leaves the defaults unchanged.
public final class LoggerConfigLambda extends Lambda<Unit> implements Function1<SSLogger, Unit> {
    public static final LoggerConfigLambda INSTANCE = new LoggerConfigLambda();

    public LoggerConfigLambda() {
        // super(1) gives arity 1, matching Function1.
        super(1);
    }

    @Override
    public Unit invoke(SSLogger logger) {
        return Unit.INSTANCE;
    }
}
