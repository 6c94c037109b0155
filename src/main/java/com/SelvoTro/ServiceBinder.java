/*
 * Generic Binder that only carries a service reference, so a client in the same process can cast
 * the binder and call getService().
 */
package com.SelvoTro;

import android.os.Binder;

/**
 * Binder returned by a local service's onBind, giving the service back to its clients.
 */
public class ServiceBinder<T> extends Binder {

    private final T service;

    public ServiceBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
