// Stand-in for pjsua2's OnIncomingCallParam (pjsip SIP stack): the id of a call arriving at an account.
package org.pjsip.pjsua2;

public class OnIncomingCallParam {
    private final int callId;

    OnIncomingCallParam(int callId) {
        this.callId = callId;
    }

    public int getCallId() {
        return callId;
    }
}
