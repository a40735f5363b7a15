// Stand-in for pjsua2's OnRegStateParam (pjsip SIP stack): the registrar's answer to a REGISTER.
package org.pjsip.pjsua2;

public class OnRegStateParam {
    private final pjsip_status_code code;

    OnRegStateParam(pjsip_status_code code) {
        this.code = code;
    }

    public pjsip_status_code getCode() {
        return code;
    }
}
