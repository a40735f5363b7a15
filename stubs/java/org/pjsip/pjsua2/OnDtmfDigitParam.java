// Stand-in for pjsua2's OnDtmfDigitParam (pjsip SIP stack): one DTMF digit received from the far end.
package org.pjsip.pjsua2;

public class OnDtmfDigitParam {
    private final String digit;

    OnDtmfDigitParam(String digit) {
        this.digit = digit;
    }

    public String getDigit() {
        return digit;
    }
}
