// Stand-in for pjsua2's pjsip_status_code (pjsip SIP stack): the SIP status codes this stand-in uses.
package org.pjsip.pjsua2;

public enum pjsip_status_code {
    PJSIP_SC_OK(200),
    PJSIP_SC_UNAUTHORIZED(401),
    PJSIP_SC_NOT_FOUND(404),
    PJSIP_SC_REQUEST_TERMINATED(487),
    PJSIP_SC_DECLINE(603);

    private final int value;

    pjsip_status_code(int value) {
        this.value = value;
    }

    public final int swigValue() {
        return value;
    }
}
