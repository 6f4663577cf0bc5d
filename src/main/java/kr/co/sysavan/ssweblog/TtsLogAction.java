/*
 * One-argument function object that forwards a Boolean pause flag to AutoLogManager.recordTts and
 * returns Unit; AutoLogManager registers its singleton with SSCore.
 */
package kr.co.sysavan.ssweblog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class TtsLogAction extends Lambda<Unit> implements Function1<Boolean, Unit> {
    //region singleton
    public static final TtsLogAction instance = new TtsLogAction();
    public TtsLogAction() {
        super(1);
    }
    //endregion

    @Override
    public final Unit invoke(Boolean pause) {
        AutoLogManager.recordTts(pause);
        return Unit.INSTANCE;
    }
}
