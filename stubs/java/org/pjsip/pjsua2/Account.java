// Stand-in for pjsua2's Account (pjsip SIP stack): registers its address with the in-memory Registrar and receives calls.
package org.pjsip.pjsua2;

public class Account {
    private AccountConfig config;
    private boolean regIsActive;

    public void create(AccountConfig cfg) throws Exception {
        if (!Endpoint.isRunning()) throw new Exception("pjsua library not started or no transport");
        if (!Registrar.isSipUri(cfg.getIdUri())) throw new Exception("invalid account URI: " + cfg.getIdUri());
        String registrar = cfg.getRegConfig().getRegistrarUri();
        if (registrar != null && !registrar.isEmpty() && !Registrar.isSipUri(registrar)) throw new Exception("invalid registrar URI: " + registrar);
        config = cfg;
        if (registrar != null && !registrar.isEmpty()) setRegistration(true);
    }

    public void setRegistration(boolean renew) throws Exception {
        if (config == null) throw new Exception("account not created");
        pjsip_status_code code = renew ? Registrar.register(this, config) : Registrar.unregister(this);
        regIsActive = renew && code == pjsip_status_code.PJSIP_SC_OK;
        // onRegState runs synchronously inside create or setRegistration, unlike pjsua2, which
        // reports registration later from its own worker thread.
        onRegState(new OnRegStateParam(code));
    }

    public AccountInfo getInfo() throws Exception {
        if (config == null) throw new Exception("account not created");
        return new AccountInfo(config.getIdUri(), regIsActive);
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }

    public void delete() {
        if (config == null) return;
        Registrar.unregister(this);
        regIsActive = false;
        config = null;
    }
}
