/*
 * Carries a single NetworkStateReceiver network type as a serializable event object; the type can
 * be replaced through its setter and is stored without any null check.
 */
package net.branovio.ticket.util;

import java.io.Serializable;

import net.branovio.ticket.net.NetworkStateReceiver;

public class NetworkStatusEvent implements Serializable {
    protected NetworkStateReceiver.NetType type;

    public NetworkStatusEvent(NetworkStateReceiver.NetType type) {
        this.type = type;
    }

    public NetworkStateReceiver.NetType getType() {
        return type;
    }

    public void setType(NetworkStateReceiver.NetType type) {
        this.type = type;
    }
}
