// Stand-in for pjsua2's AccountSipConfig (pjsip SIP stack): the account's SIP settings (credentials).
package org.pjsip.pjsua2;

public class AccountSipConfig {
    private final AuthCredInfoVector authCreds = new AuthCredInfoVector();

    public AuthCredInfoVector getAuthCreds() {
        return authCreds;
    }
}
