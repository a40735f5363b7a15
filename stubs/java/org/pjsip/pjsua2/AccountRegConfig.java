// Stand-in for pjsua2's AccountRegConfig (pjsip SIP stack): the registrar the account registers with.
package org.pjsip.pjsua2;

public class AccountRegConfig {
    private String registrarUri = "";

    public void setRegistrarUri(String value) {
        registrarUri = value;
    }

    public String getRegistrarUri() {
        return registrarUri;
    }
}
