/*
 * Holds one shared set of registered GalvanoService listeners and forwards each broadcast event,
 * with its JSON data, to every one of them.
 */
package com.galvano.platform;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class GalvanoServiceHandler {

    private static final class GalvanoServiceHandlerHolder {
        public static final GalvanoServiceHandler instance = new GalvanoServiceHandler();
    }
    static GalvanoServiceHandler getInstance() {
        return GalvanoServiceHandlerHolder.instance;
    }

    /**
     * Adding the same service twice keeps one entry and delivery order is unspecified; adding or
     * removing services from inside receiveEvent would break the broadcast iteration.
     */
    private Set<GalvanoService> services = new HashSet<GalvanoService>();
    private GalvanoServiceHandler() {

    }

    void add(GalvanoService service) {
        services.add(service);
    }

    void remove(GalvanoService service) {
        services.remove(service);
    }

    boolean hasService() {
        return !services.isEmpty();
    }

    void broadcastEvent(GalvanoEvent event, JSONObject data) {
        for (GalvanoService service : services) {
            service.receiveEvent(event, data);
        }
    }
}
