package kr.co.sysavan.ssweblog;

import hc.l_2;

import ic.k_2;

/**
 * Forwards a Boolean received through SSCore.lifecycleListeners to recordTts as the pause flag.
 */
public final class TtsLogAction extends k_2 implements l_2 {
    //region singleton
    public static final TtsLogAction instance = new TtsLogAction();
    public TtsLogAction() {
        super(1);
    }
    //endregion

    @Override
    public final Object b(Object o) {
        boolean pause = (Boolean) o;
        AutoLogManager.recordTts(pause);
        return yb.k_2.a;
    }
}
