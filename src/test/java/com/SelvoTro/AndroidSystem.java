/*
 * Test helper that plays the system's part for services under Robolectric. runStartedServices()
 * drains the shadow application's queue of started services and delivers each intent to one live
 * instance per class. idle() turns the main looper and every IntentService worker looper until the
 * work settles, then destroys services that stopped themselves. await() repeats this until a
 * condition holds. bind() registers a service's binder for bindService, and bound services are
 * never destroyed by idle(). Call shutdown() at the end so that every instance runs onDestroy.
 */
package com.SelvoTro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Does the system's part that Robolectric leaves out: runs each started service to its end and
 * hands bound services their binder. A service that stopped itself is destroyed, and the next
 * intent for it gets a new instance, as on a device.
 */
final class AndroidSystem {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Live instances keyed by class name; once an entry is removed, the next intent for that class
     * creates a new instance.
     */
    private final Map<String, Service> services = new HashMap<>();
    private final Set<String> bound = new HashSet<>();
    /** Every started intent run so far, in order. */
    final List<Intent> started = new ArrayList<>();
    /**
     * Increases with every delivered intent, like the system's start ids.
     */
    private int startId;

    /** Creates the service and hands its binder to every bindService call. */
    <T extends Service> T bind(Class<T> type) {
        T service = service(type.getName());
        ComponentName name = new ComponentName(app, type);
        // Without this registration, bindService calls for the class would not receive the
        // service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent(app, type)));
        bound.add(type.getName());
        return service;
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(String className) {
        return (T) services.computeIfAbsent(className, name -> {
            try {
                return Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Runs every started service intent, and those they start, until none is left. */
    void runStartedServices() {
        Intent intent;
        while (true) {
            idle();
            intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            // Intents without an action for bound classes are the bind records, not real starts.
            if (intent.getAction() == null && bound.contains(intent.getComponent().getClassName())) {
                continue; // Robolectric records a bindService call as a start too
            }
            started.add(intent);
            Service service = service(intent.getComponent().getClassName());
            // An IntentService only queues the intent here; its worker runs it during the next
            // idle().
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    /** Lets the main looper and every service's worker run until nothing is left to do. */
    void idle() {
        // Several passes, because a worker's broadcast can queue main-thread work that in turn
        // starts or feeds another service.
        for (int i = 0; i < 3; i++) {
            for (Service service : services.values()) {
                if (service instanceof IntentService) {
                    // IntentService keeps its worker looper in this private field.
                    Looper looper = ReflectionHelpers.getField(service, "mServiceLooper");
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        services.entrySet().removeIf(entry -> {
            // Bound services stay alive even after stopSelf, as a bound service does on a device.
            boolean stopped = !bound.contains(entry.getKey())
                    && shadowOf(entry.getValue()).isStoppedBySelf();
            if (stopped) {
                entry.getValue().onDestroy();
            }
            return stopped;
        });
    }

    /** Destroys every service, so that no receiver outlives the test. */
    void shutdown() {
        idle();
        services.values().forEach(Service::onDestroy);
        services.clear();
    }

    /** Runs the main looper and started services until the condition holds, for 10 s at most. */
    void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            runStartedServices();
            try {
                // The sleep gives real threads, such as a test server's, time to make progress
                // between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
