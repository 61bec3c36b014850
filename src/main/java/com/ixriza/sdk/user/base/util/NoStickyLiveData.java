/*
 * Wraps each observer so that it skips the value stored before it subscribed, by counting setValue
 * calls.
 */
package com.ixriza.sdk.user.base.util;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

/**
 * A LiveData whose observers get only the values set after they started observing.
 */
public class NoStickyLiveData<T> extends MutableLiveData<T> {
    private int version;

    @Override
    public void setValue(T value) {
        version++;
        super.setValue(value);
    }

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        // If version is 3 now, the stored value that is delivered again on start is dropped; the
        // next setValue makes it 4 and passes.
        final int since = version;
        super.observe(owner, value -> {
            if (version > since) {
                observer.onChanged(value);
            }
        });
    }
}
