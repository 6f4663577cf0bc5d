package ui;

import core.Unit;

import functions.Function1;

import internal.Checks;
import internal.Lambda;

import kr.co.sysavan.sscore.CoreLogger;

public final class MoreAppsLogging {
    public static final CoreLogger logger;

    /**
     * Configuration step that only checks its receiver, so the logger is created with the
     * factory's defaults.
     */
    public static final class LoggerFactory extends Lambda implements Function1 {
        public static final ui.MoreAppsLogging.LoggerFactory INSTANCE = new ui.MoreAppsLogging.LoggerFactory();

        public final Object invoke(Object receiver) {
            Checks.checkNotNullParameter((CoreLogger) receiver, "$this$getLogger");
            return Unit.INSTANCE;
        }

        public LoggerFactory() {
            super(1);
        }
    }

    static {
        CoreLogger.Config config = CoreLogger.config;
        // Created once, when the class is initialized.
        logger = CoreLogger.Factory.create(ui.MoreAppsLogging.LoggerFactory.INSTANCE);
    }
}
