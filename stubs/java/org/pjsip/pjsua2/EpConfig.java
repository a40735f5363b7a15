// Stand-in for pjsua2's EpConfig (pjsip SIP stack): endpoint settings; the stand-in runs with the defaults.
package org.pjsip.pjsua2;

public class EpConfig {
}
