/*
 * Wraps a value so that each value set reaches at most one observer callback, since setValue
 * raises a flag that the first wrapped observer clears atomically.
 */
package com.bravilin.ui.conversation

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

class OneShotMutableLiveData<T> : MutableLiveData<T>() {
    private val delivered = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Only forward a value once after it has been set
        super.observe(owner) { t: T ->
            if (delivered.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        }
    }

    override fun setValue(value: T?) {
        // The flag is raised before dispatch so the wrapped observers called by super.setValue see
        // it.
        delivered.set(true)
        super.setValue(value)
    }
}
