package kr.co.sysavan.anicommon;

/**
 * Reports the shared target to native code.
 */
final class ShareResultTask implements Runnable {
    private final int shareTarget;

    ShareResultTask(int shareTarget) {
        this.shareTarget = shareTarget;
    }

    public final void run() {
        ShareHelper.INSTANCE.nativeOnShareImageResult(this.shareTarget);
    }
}
