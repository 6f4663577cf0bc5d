package kr.co.sysavan.anicommon;

/**
 * Always reports target 0 to native code, whatever target was shared.
 */
final class ShareResultTask implements Runnable {
    public static final ShareResultTask INSTANCE;

    public final void run() {
        ShareHelper.INSTANCE.nativeOnShareImageResult(0);
    }

    static {
        INSTANCE = new ShareResultTask();
    }
}
