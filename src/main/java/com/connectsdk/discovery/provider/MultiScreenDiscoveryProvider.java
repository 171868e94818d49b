/*
 * Turns reports from a process-wide x instance into ServiceDescription entries keyed by each
 * reported object's a_4 value, and tells registered listeners on the UI thread when an entry is
 * added or dropped. start hooks the found and lost callbacks onto that shared instance once per
 * provider, then hands one y per c0 element of search.b to d_2.a; stop hands one z per element to
 * d_2.a and empties the map. The two callbacks share foundServices, which decides whether a report
 * is new, so listeners are notified, or a repeat, so the stored description is refreshed in place.
 */
package com.connectsdk.discovery.provider;

import android.content.Context;
import android.util.Log;

import com.connectsdk.Utility;
import com.connectsdk.core.Util;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.discovery.DiscoveryProvider;
import com.connectsdk.discovery.DiscoveryProviderListener;
import com.connectsdk.service.MultiScreenService;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceDescription;

import f.n.a.c0;
import f.n.a.d0;
import f.n.a.e0.d_2;
import f.n.a.t;
import f.n.a.u;
import f.n.a.x;
import f.n.a.y;
import f.n.a.z;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * MultiScreen Discovery Provider
 *
 */
public class MultiScreenDiscoveryProvider implements DiscoveryProvider {
    private Context context;
    /**
     * Null until the first start; after that it points at the static x.o, so all providers share
     * one instance and the last provider to start for the first time owns its l and m callbacks.
     */
    private x search = null;

    /**
     * A key present here means listeners were already told of the add, so later reports for that
     * key only refresh the stored description.
     */
    public ConcurrentHashMap<String, ServiceDescription> foundServices = new ConcurrentHashMap<String, ServiceDescription>();
    /**
     * Copy-on-write, so the notifier runnables can iterate on the UI thread while addListener or
     * removeListener run on other threads.
     */
    public CopyOnWriteArrayList<DiscoveryProviderListener> serviceListeners = new CopyOnWriteArrayList<DiscoveryProviderListener>();

    private boolean isRunning;

    /**
     * Constructor for creating instances of MultiScreenDiscoveryProvider
     *
     * @param context Context
     */
    public MultiScreenDiscoveryProvider(Context context) {
        // Capacity 8, load factor 0.75 and concurrency level 2; this replaces the map made by the
        // field initializer.
        foundServices = new ConcurrentHashMap<String, ServiceDescription>(8, 0.75f, 2);
        serviceListeners = new CopyOnWriteArrayList<DiscoveryProviderListener>();
        this.context = context;
    }

    @Override
    public void start() {
        if (!isRunning) {
            Utility.d("startDiscovery");

            // The callbacks are assigned only when this provider first takes the shared instance,
            // not on every start.
            if (search == null) {
                // shared search instance
                if (x.o == null) {
                    // Created with the context of whichever provider reaches this line first, and
                    // reused by every later one.
                    x.o = new x(context);
                }
                search = x.o;
                search.l = mOnServiceFoundListener;
                search.m = mOnServiceLostListener;
            }

            // No tasks are queued when search.a() already returns true.
            if (!search.a()) {
                // d is set before any task is queued, so a second start arriving before search.a()
                // turns true does not queue a second batch.
                if (!search.d && !search.a()) {
                    search.d = true;
                    // When b is empty, a t and a u built from search.a and search.h are added, so
                    // the loop never runs over an empty list.
                    if (search.b.isEmpty()) {
                        Log.w(x.n, "No search providers specified. Adding default providers...");
                        search.b.add(new t(search.a, search.h));
                        search.b.add(new u(search.a, search.h));
                    }
                    // j is cleared and f_4 and g are set before the first y is queued; with the
                    // default pair both hold 2.
                    search.j.clear();
                    search.f_4 = search.g = search.b.size();
                    for (c0 provider : search.b) {
                        d_2.a(new y(search, provider));
                    }
                }
            }

            // Set even when search.a() was already true and nothing was queued, so a later stop
            // still runs.
            isRunning = true;
        }
    }

    @Override
    public void stop() {

        if (isRunning) {
            Utility.d("stopDiscovery");
            if (search != null) {
                // z objects are queued only while search.a() returns true and e is false; setting
                // e first keeps a repeated stop from queueing them twice.
                if (search.a()) {
                    if (search != null && !search.e) {
                        // Any exception while queueing is dropped, so isRunning is still cleared
                        // below.
                        try {
                            search.e = true;
                            for (c0 provider : search.b) {
                                d_2.a(new z(search, provider));
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
            isRunning = false;
        }

        // Cleared on every call, even when not running, and listeners hear no removal for the
        // dropped entries.
        foundServices.clear();
    }

    /**
     * Reads only the shared instance, so it can disagree with isRunning when several providers
     * share x.o.
     */
    public boolean isDiscovering() {
        return search != null && search.a();
    }

    @Override
    public void restart() {
        stop();
        start();
    }

    /**
     * No effect before the first start, since search is still null then.
     */
    public void setDiscoveryOnStopListener(x.e_2 callback) {
        if (search != null)
            search.k = callback;
    }

    private x.c mOnServiceFoundListener = new x.c() {

        @Override
        public void onFound(d0 service) {
            Utility.d("Service onFound: " + service);
            // An unseen key creates, fills, stores and announces a description; a known key
            // updates the same object listeners already hold.
            String key = service.a_4;
            ServiceDescription serviceDescription = foundServices.get(key);

            if (serviceDescription == null) {
                serviceDescription = new ServiceDescription();

                updateServiceDescription(serviceDescription, service);
                foundServices.put(key, serviceDescription);

                notifyListenersThatServiceAdded(serviceDescription);
            } else {
                updateServiceDescription(serviceDescription, service);
            }
        }
    };

    private x.d_2 mOnServiceLostListener = new x.d_2() {

        @Override
        public void onLost(d0 service) {
            String key = service.a_4;
            ServiceDescription serviceDescription = foundServices.get(key);

            // A lost report for a key not in the map, e.g. one already cleared by stop, sends no
            // removal.
            if (serviceDescription != null) {
                foundServices.remove(key);
                notifyListenersThatServiceLost(serviceDescription);
            }
        }
    };

    @Override
    public void rescan()
    {
        // Goes through stop, which clears the map, so every service reported again afterwards is
        // announced as added anew.
        restart();
    }

    @Override
    public void addListener(DiscoveryProviderListener listener) {
        serviceListeners.add(listener);
    }

    @Override
    public void removeListener(DiscoveryProviderListener listener) {
        serviceListeners.remove(listener);
    }

    @Override
    public void addDeviceFilter(DiscoveryFilter filter) {
    }

    @Override
    public void removeDeviceFilter(DiscoveryFilter filter) {
    }

    @Override
    public boolean isEmpty() {
        return foundServices.isEmpty();
    }

    @Override
    public void reset() {
        // The map is cleared here and again inside stop.
        foundServices.clear();

        stop();
    }

    @Override
    public void setFilters(List<DiscoveryFilter> filters) {
    }

    /**
     * Every description gets MultiScreenService.ID as its service ID and the map key as its UUID;
     * the raw object is stored as the device, which MultiScreenService.connect casts back to d0.
     */
    private void updateServiceDescription(ServiceDescription serviceDescription, d0 service) {
        String key = service.a_4;

        serviceDescription.setDevice(service);
        serviceDescription.setFriendlyName(service.c);
        serviceDescription.setIpAddress(service.e.toString());
        serviceDescription.setServiceID(MultiScreenService.ID);
        serviceDescription.setUUID(key);
    }

    /**
     * The listener list is read when the runnable runs on the UI thread, not when it is posted, so
     * a listener added in between is still called.
     */
    private void notifyListenersThatServiceAdded(final ServiceDescription serviceDescription) {
        Util.runOnUI(new Runnable() {

            @Override
            public void run() {
                Iterator<DiscoveryProviderListener> iterator = serviceListeners.iterator();
                DiscoveryProviderListener listener;

                while (iterator.hasNext()) {
                    listener = iterator.next();

                    listener.onServiceAdded(MultiScreenDiscoveryProvider.this, serviceDescription);
                }
            }
        });
    }

    private void notifyListenersThatServiceLost(final ServiceDescription serviceDescription) {
        Util.runOnUI(new Runnable() {

            @Override
            public void run() {
                Iterator<DiscoveryProviderListener> iterator = serviceListeners.iterator();
                DiscoveryProviderListener listener;

                while (iterator.hasNext()) {
                    listener = iterator.next();

                    listener.onServiceRemoved(MultiScreenDiscoveryProvider.this, serviceDescription);
                }
            }
        });
    }

    /**
     * Builds the same UI-thread loop as the two notifiers above, calling onServiceDiscoveryFailed
     * instead.
     */
    @SuppressWarnings("unused")
    private void notifyListenersThatDiscoveryFailed(final ServiceCommandError error) {
        Util.runOnUI(new Runnable() {

            @Override
            public void run() {
                Iterator<DiscoveryProviderListener> iterator = serviceListeners.iterator();
                DiscoveryProviderListener listener;

                while (iterator.hasNext()) {
                    listener = iterator.next();

                    listener.onServiceDiscoveryFailed(MultiScreenDiscoveryProvider.this, error);
                }
            }
        });
    }
}
