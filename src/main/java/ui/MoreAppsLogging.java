package ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kr.co.sysavan.sscore.SSLogger;

public final class MoreAppsLogging {
    public static final SSLogger logger;

    /**
     * Configuration step that only checks its receiver, so the logger is created with the
     * factory's defaults.
     */
    public static final class LoggerFactory extends Lambda implements Function1 {
        public static final ui.MoreAppsLogging.LoggerFactory INSTANCE = new ui.MoreAppsLogging.LoggerFactory();

        public final Object invoke(Object receiver) {
            Intrinsics.checkNotNullParameter((SSLogger) receiver, "$this$getLogger");
            return Unit.INSTANCE;
        }

        public LoggerFactory() {
            super(1);
        }
    }

    static {
        // Created once, when the class is initialized.
        logger = SSLogger.getLogger(ui.MoreAppsLogging.LoggerFactory.INSTANCE);
    }
}
