/*
 * Process-wide singleton whose registerSip asks SipAccountManager to renew registration of its
 * current SIP account.
 */
package net.branovio.ticket.base;

import net.branovio.ticket.pjsua.SipAccountManager;

/**
 * 应用级的管理：SIP 分机注册
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    // 分机掉线时用原账号重新注册
    public void registerSip() {
        SipAccountManager.renewRegistration();
    }
}
