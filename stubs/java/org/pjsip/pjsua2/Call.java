// Stand-in for pjsua2's Call (pjsip SIP stack): one leg of a call whose far end is another leg in this process (see Registrar).
package org.pjsip.pjsua2;

public class Call {
    private final Account account;
    Registrar.Leg leg;

    public Call(Account acc) {
        this(acc, -1);
    }

    public Call(Account acc, int call_id) {
        account = acc;
        if (call_id >= 0) Registrar.bind(this, call_id);
    }

    public void makeCall(String dst_uri, CallOpParam prm) throws Exception {
        if (leg != null) throw new Exception("call already in use");
        // onCallState and the callee's onIncomingCall fire synchronously on the calling thread,
        // whereas pjsua2 delivers them later from its worker thread.
        Registrar.dial(this, account, dst_uri);
    }

    public void answer(CallOpParam prm) throws Exception {
        Registrar.answer(active(), prm.getStatusCode());
    }

    public void hangup(CallOpParam prm) throws Exception {
        Registrar.hangup(active(), prm.getStatusCode());
    }

    public void dialDtmf(String digits) throws Exception {
        Registrar.dtmf(active(), digits);
    }

    public CallInfo getInfo() throws Exception {
        if (leg == null) throw new Exception("call not placed");
        return Registrar.info(leg);
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onDtmfDigit(OnDtmfDigitParam prm) {
    }

    public void delete() {
        if (leg != null) Registrar.release(leg);
        leg = null;
    }

    private Registrar.Leg active() throws Exception {
        if (leg == null || leg.state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) throw new Exception("call is not active");
        return leg;
    }
}
