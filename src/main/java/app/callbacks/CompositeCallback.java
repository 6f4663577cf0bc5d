package app.callbacks;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import kr.co.sysavan.pinkfongid.membership.MembershipActivityResultLauncher;

// The membership page's result callback. (Its other merged bodies, for the player, the work host,
// the task bridge and the product page's purchase flow, belong to code that is not in this build.)
public final class CompositeCallback implements ActivityResultCallback<ActivityResult> {
    public final Object owner;

    @Override
    public final void onActivityResult(ActivityResult result) {
        MembershipActivityResultLauncher.MembershipPage page =
                (MembershipActivityResultLauncher.MembershipPage) this.owner;
        page.resultHandler.handle();
    }

    public CompositeCallback(Object owner) {
        this.owner = owner;
    }
}
