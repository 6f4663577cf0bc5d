package ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import kr.co.sysavan.sscore.SSLogger;

public final class MoreAppsLogging {
    public static final SSLogger logger;

    /**
     * Configuration step that does nothing, so the logger is created with the factory's defaults.
     */
    public static final class LoggerConfig extends Lambda implements Function1 {
        public static final LoggerConfig INSTANCE = new LoggerConfig();

        public final Object invoke(Object receiver) {
            return Unit.INSTANCE;
        }

        public LoggerConfig() {
            super(1);
        }
    }

    static {
        // Created once, when the class is initialized.
        logger = SSLogger.getLogger(LoggerConfig.INSTANCE);
    }
}
