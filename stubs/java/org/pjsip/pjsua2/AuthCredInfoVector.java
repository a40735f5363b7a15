// Stand-in for pjsua2's AuthCredInfoVector (pjsip SIP stack): the account's list of credentials.
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class AuthCredInfoVector extends ArrayList<AuthCredInfo> {
}
