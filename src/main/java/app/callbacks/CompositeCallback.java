package app.callbacks;

import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import bridge.TaskBridge;

import dialogs.StateDialog;

import events.ListenerGroup;

import kr.co.sysavan.pinkfongid.membership.MembershipActivityResultLauncher;
import kr.co.sysavan.pinkfongid.membership.data.State;

import player.PlayerApi;
import player.PlayerCore;

import purchase.PurchaseFlow;

import sync.Guard;

import tasks.CompletionListener;
import tasks.Job;

import transport.TaskHost;

import work.JobHost;

// Each interface method casts owner to the type that its callback was created for.
public final class CompositeCallback implements Guard.Section, ListenerGroup.Event, JobHost.Callback, CompletionListener,
        ActivityResultCallback, Observer {
    /**
     * Each instance serves one role; calling a method meant for another owner type throws
     * ClassCastException.
     */
    public final Object owner;

    @Override
    public final void invoke(Object listener) {
        // Hands the player's current playbackState to each listener.
        PlayerCore player = (PlayerCore) this.owner;
        ((PlayerApi.Listener) listener).onStateChanged(player.playbackState);
    }

    @Override
    public final void onActivityResult(Object result) {
        MembershipActivityResultLauncher.MembershipPage page =
                (MembershipActivityResultLauncher.MembershipPage) this.owner;
        page.resultHandler.handle();
    }

    @Override
    public final Object execute() {
        ((TaskHost) this.owner).worker.runPending();
        // Always returns null once the pending work has run.
        return null;
    }

    @Override
    public final void onChanged(Object value) {
        PurchaseFlow flow = (PurchaseFlow) this.owner;
        // The observed value is ignored; the RetryOver state dialog is always shown.
        State state = State.RetryOver;
        FragmentActivity activity = flow.activity;
        StateDialog.show(new StateDialog.Params(activity, state, null));
    }

    @Override
    public final void onComplete(Job job) {
        TaskBridge.Waiter waiter = (TaskBridge.Waiter) this.owner;
        // Completes the waiter's result with null, whatever the finished job holds.
        waiter.result.complete(null);
    }

    public CompositeCallback(Object owner) {
        this.owner = owner;
    }
}
