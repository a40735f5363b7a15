// Stand-in for pjsua2's CallInfo (pjsip SIP stack): state, far-end address and last status of a call.
package org.pjsip.pjsua2;

public class CallInfo {
    private final pjsip_inv_state state;
    private final String remoteUri;
    private final pjsip_status_code lastStatusCode;

    CallInfo(pjsip_inv_state state, String remoteUri, pjsip_status_code lastStatusCode) {
        this.state = state;
        this.remoteUri = remoteUri;
        this.lastStatusCode = lastStatusCode;
    }

    public pjsip_inv_state getState() {
        return state;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public pjsip_status_code getLastStatusCode() {
        return lastStatusCode;
    }
}
