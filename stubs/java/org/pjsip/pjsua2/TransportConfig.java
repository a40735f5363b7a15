// Stand-in for pjsua2's TransportConfig (pjsip SIP stack): transport settings; the stand-in runs with the defaults.
package org.pjsip.pjsua2;

public class TransportConfig {
}
