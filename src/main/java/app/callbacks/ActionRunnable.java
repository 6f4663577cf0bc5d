/*
 * Runs one of two deferred actions chosen by kind. Kind 0 throws a NullPointerException. Any other
 * kind builds an item list from a builder and passes it, with a period id, to the queue's
 * analytics through updateQueue. The three Object fields hold the target and the arguments, and
 * the chosen case casts them to the types it expects.
 */
package app.callbacks;

import collect.ImmutableItems;
import collect.ItemList;

import media.MediaSourceSpec;

import player.PeriodQueue;

// kind selects which of the merged callback bodies runs.
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object firstArg;
    public final Object secondArg;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // The target is a CursorSource; this path always throws.
                throw null;
            default:
                // These casts throw ClassCastException if the constructor was given objects of
                // other types than this case expects.
                PeriodQueue queue = (PeriodQueue) target;
                ImmutableItems.Builder builder = (ImmutableItems.Builder) firstArg;
                MediaSourceSpec.PeriodId periodId = (MediaSourceSpec.PeriodId) secondArg;
                ItemList items = builder.build();
                queue.analytics.updateQueue(items, periodId);
                return;
        }
    }

    /**
     * Takes kind last, unlike the field order, so callers must pass target, firstArg and secondArg
     * first, in that order.
     */
    public ActionRunnable(Object target, Object firstArg, Object secondArg, int kind) {
        this.kind = kind;
        this.target = target;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }
}
