// Stand-in for pjsua2's CallOpParam (pjsip SIP stack): the status code sent with answer or hangup.
package org.pjsip.pjsua2;

public class CallOpParam {
    private pjsip_status_code statusCode;

    public void setStatusCode(pjsip_status_code value) {
        statusCode = value;
    }

    public pjsip_status_code getStatusCode() {
        return statusCode;
    }
}
