// Stand-in for pjsua2's Endpoint (pjsip SIP stack): library life cycle and transports, in memory, no network.
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;

public class Endpoint {
    private static Endpoint instance;

    private boolean initialised;
    private boolean started;
    private final List<pjsip_transport_type_e> transports = new ArrayList<>();

    public static synchronized Endpoint instance() throws Exception {
        if (instance == null) throw new Exception("pjsua library not created");
        return instance;
    }

    public void libCreate() throws Exception {
        synchronized (Endpoint.class) {
            if (instance != null) throw new Exception("pjsua library already created");
            instance = this;
        }
    }

    public void libInit(EpConfig prmEpConfig) throws Exception {
        if (instance != this) throw new Exception("pjsua library not created");
        // EpConfig is ignored here, while pjsua2 applies its UA, log and media settings.
        initialised = true;
    }

    public int transportCreate(pjsip_transport_type_e type, TransportConfig cfg) throws Exception {
        if (!initialised) throw new Exception("pjsua library not initialised");
        // No socket is opened and cfg is ignored, unlike pjsua2.
        transports.add(type);
        return transports.size() - 1;
    }

    public void libStart() throws Exception {
        if (!initialised) throw new Exception("pjsua library not initialised");
        started = true;
    }

    public void libDestroy() {
        synchronized (Endpoint.class) {
            if (instance == this) instance = null;
        }
        Registrar.shutdown();
        started = false;
        initialised = false;
        transports.clear();
    }

    static synchronized boolean isRunning() {
        return instance != null && instance.started && !instance.transports.isEmpty();
    }
}
