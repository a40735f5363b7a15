// Stand-in for pjsua2's OnCallStateParam (pjsip SIP stack): passed when a call changes state (read Call.getInfo()).
package org.pjsip.pjsua2;

public class OnCallStateParam {
}
