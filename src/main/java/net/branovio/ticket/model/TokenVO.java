/*
 * Token reply holding the token type, the token string and its lifetime in seconds, which callers
 * turn into an absolute expiry.
 */
package net.branovio.ticket.model;

import android.text.TextUtils;

import java.util.Date;

public class TokenVO {
    public String token_type;
    public long expires_in;
    public String access_token;

    @Override
    public String toString() {
        return "TokenVO{" +
                "token_type='" + token_type + '\'' +
                ", expires_in=" + expires_in +
                ", access_token='" + access_token + '\'' +
                '}';
    }

    /**
     * Amounts to checking for a non-empty token with a positive lifetime; for example, expires_in
     * 7200 passes.
     */
    public boolean isValidated() {
        return !TextUtils.isEmpty(access_token) && new Date(System.currentTimeMillis()).before(new Date(new Date(System.currentTimeMillis()).getTime() + expires_in * 1000));
    }
}
