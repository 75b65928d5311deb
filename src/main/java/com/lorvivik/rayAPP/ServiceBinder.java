package com.lorvivik.rayAPP;

import android.os.Binder;

import java.lang.ref.WeakReference;

// Hands a bound client the service it is bound to (same process).
final class ServiceBinder<S> extends Binder {

    /**
     * Weak, so a binder a client still holds does not keep the service alive; getService() can
     * then return null.
     */
    private final WeakReference<S> service;

    ServiceBinder(S service) {
        this.service = new WeakReference<S>(service);
    }

    final S getService() {
        return service.get();
    }
}
