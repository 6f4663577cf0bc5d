/*
 * Computes a value once, on first use, with double-checked locking. The volatile cachedValue holds
 * a sentinel until the initializer runs under the lock; then the initializer is dropped and later
 * reads skip the lock.
 */
package core;

import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class SynchronizedLazy<T> implements Lazy<T>, Serializable {

    @Override
    @SuppressWarnings("unchecked")
    public T getValue() {
        Object value = this.cachedValue;
        UNINITIALIZED_VALUE marker = UNINITIALIZED_VALUE.INSTANCE;
        // Fast path: once the value is set, the volatile read returns it without locking.
        if (value != marker) {
            return (T) value;
        }
        synchronized (lock) {
            Object current = this.cachedValue;
            // Checked again inside the lock, because another thread may have finished initializing
            // between the first read and taking the lock.
            if (current != marker) {
                return (T) current;
            }
            Function0<? extends T> pendingInitializer = this.initializer;
            Intrinsics.checkNotNull(pendingInitializer);
            T typedValue = pendingInitializer.invoke();
            cachedValue = typedValue;
            // Cleared so the initializer and anything it captures can be garbage-collected; it
            // never runs again.
            initializer = null;
            return typedValue;
        }
    }

    public String toString() {
        // Checks the sentinel first, so printing never forces the computation.
        return cachedValue != UNINITIALIZED_VALUE.INSTANCE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }

    public Function0<? extends T> initializer;
    public volatile Object cachedValue;
    public final Object lock;

    public SynchronizedLazy(Function0<? extends T> initializer) {
        this.initializer = initializer;
        this.cachedValue = UNINITIALIZED_VALUE.INSTANCE;
        this.lock = this;
    }
}
