// Stand-in for the SIP registrar and proxy a pjsua2 stack reaches over the network: accounts, bindings and call legs kept in memory.
package org.pjsip.pjsua2;

import java.util.HashMap;
import java.util.Map;

final class Registrar {

    static final class Leg {
        final int id;
        final boolean incoming;
        final String remoteUri;
        Call owner;
        Leg peer;
        pjsip_inv_state state;
        pjsip_status_code lastStatus;

        Leg(int id, boolean incoming, String remoteUri, pjsip_inv_state state) {
            this.id = id;
            this.incoming = incoming;
            this.remoteUri = remoteUri;
            this.state = state;
        }
    }

    // An address's first successful REGISTER sets its password; later ones must present the same one.
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, Account> bindings = new HashMap<>();
    private static final Map<Integer, Leg> legs = new HashMap<>();
    private static int nextId;

    private Registrar() {
    }

    static boolean isSipUri(String uri) {
        return uri != null && address(uri).startsWith("sip:") && address(uri).length() > 4;
    }

    // "Name" <sip:user@host;param> -> user@host
    static String aor(String uri) {
        String aor = address(uri).substring(4);
        int semicolon = aor.indexOf(';');
        return semicolon < 0 ? aor : aor.substring(0, semicolon);
    }

    private static String address(String uri) {
        int lt = uri.indexOf('<');
        int gt = uri.indexOf('>');
        return (lt >= 0 && gt > lt ? uri.substring(lt + 1, gt) : uri).trim();
    }

    static synchronized pjsip_status_code register(Account account, AccountConfig cfg) {
        String aor = aor(cfg.getIdUri());
        int at = aor.indexOf('@');
        String user = at < 0 ? aor : aor.substring(0, at);
        String host = at < 0 ? "" : aor.substring(at + 1);
        for (AuthCredInfo cred : cfg.getSipConfig().getAuthCreds()) {
            boolean digest = "digest".equalsIgnoreCase(cred.getScheme()) && cred.getDataType() == 0
                    && ("*".equals(cred.getRealm()) || host.equals(cred.getRealm()));
            // Credentials are compared as plain text against the stored password with no
            // challenge, whereas a real registrar answers 401 with a challenge and checks a digest
            // response.
            if (digest && user.equals(cred.getUsername()) && cred.getData() != null && !cred.getData().isEmpty()) {
                String known = passwords.get(aor);
                if (known != null && !known.equals(cred.getData())) return pjsip_status_code.PJSIP_SC_UNAUTHORIZED;
                passwords.put(aor, cred.getData());
                // Bindings never expire, and a later REGISTER for the same address replaces the
                // bound account, whereas a SIP registration lasts only for its granted expiry.
                bindings.put(aor, account);
                return pjsip_status_code.PJSIP_SC_OK;
            }
        }
        return pjsip_status_code.PJSIP_SC_UNAUTHORIZED;
    }

    static synchronized pjsip_status_code unregister(Account account) {
        bindings.values().removeIf(bound -> bound == account);
        return pjsip_status_code.PJSIP_SC_OK;
    }

    static void dial(Call owner, Account from, String dst) throws Exception {
        if (!isSipUri(dst)) throw new Exception("invalid destination URI: " + dst);
        String fromUri = from.getInfo().getUri();
        Leg out;
        Leg in = null;
        Account callee;
        synchronized (Registrar.class) {
            out = newLeg(false, dst, pjsip_inv_state.PJSIP_INV_STATE_CALLING);
            out.owner = owner;
            owner.leg = out;
            callee = bindings.get(aor(dst));
            if (callee == null) {
                out.state = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
                out.lastStatus = pjsip_status_code.PJSIP_SC_NOT_FOUND;
            } else {
                in = newLeg(true, fromUri, pjsip_inv_state.PJSIP_INV_STATE_INCOMING);
                in.peer = out;
                out.peer = in;
            }
        }
        notify(out);
        if (in != null) callee.onIncomingCall(new OnIncomingCallParam(in.id));
    }

    static synchronized void bind(Call call, int callId) {
        Leg leg = legs.get(callId);
        if (leg != null) {
            leg.owner = call;
            call.leg = leg;
        }
    }

    static void answer(Leg leg, pjsip_status_code code) throws Exception {
        synchronized (Registrar.class) {
            if (!leg.incoming || leg.state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) throw new Exception("call is not waiting for an answer");
            if (code == null) throw new Exception("answer needs a status code");
            // Any code below 300 confirms the call at once, including 180 Ringing, whereas in SIP
            // a provisional 1xx leaves the call early rather than connected.
            pjsip_inv_state state = code.swigValue() < 300 ? pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED : pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
            leg.state = state;
            leg.peer.state = state;
            leg.lastStatus = code;
            leg.peer.lastStatus = code;
        }
        notify(leg);
        notify(leg.peer);
    }

    static void hangup(Leg leg, pjsip_status_code code) {
        synchronized (Registrar.class) {
            if (leg.state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) return;
            pjsip_status_code status = leg.state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED ? pjsip_status_code.PJSIP_SC_OK
                    : !leg.incoming ? pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED
                    : code != null ? code : pjsip_status_code.PJSIP_SC_DECLINE;
            for (Leg end : new Leg[]{leg, leg.peer}) {
                end.state = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
                end.lastStatus = status;
            }
        }
        notify(leg);
        notify(leg.peer);
    }

    static void dtmf(Leg leg, String digits) throws Exception {
        if (leg.state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) throw new Exception("call has no active media");
        for (char digit : digits.toCharArray()) {
            if ("0123456789*#ABCD".indexOf(Character.toUpperCase(digit)) < 0) throw new Exception("invalid DTMF digit: " + digit);
        }
        Call far = leg.peer.owner;
        if (far == null) return;
        // Digits go straight to the peer's onDtmfDigit, one call per digit, with no RTP events or
        // SIP INFO as pjsua2 would send.
        for (char digit : digits.toCharArray()) far.onDtmfDigit(new OnDtmfDigitParam(String.valueOf(digit)));
    }

    static synchronized CallInfo info(Leg leg) {
        return new CallInfo(leg.state, leg.remoteUri, leg.lastStatus);
    }

    static void release(Leg leg) {
        synchronized (Registrar.class) {
            leg.owner = null;
            legs.remove(leg.id);
        }
        hangup(leg, null);
    }

    static synchronized void shutdown() {
        for (Leg leg : legs.values()) leg.state = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
        legs.clear();
        bindings.clear();
    }

    private static Leg newLeg(boolean incoming, String remoteUri, pjsip_inv_state state) {
        Leg leg = new Leg(nextId++, incoming, remoteUri, state);
        legs.put(leg.id, leg);
        return leg;
    }

    private static void notify(Leg leg) {
        Call owner = leg == null ? null : leg.owner;
        if (owner != null) owner.onCallState(new OnCallStateParam());
    }
}
