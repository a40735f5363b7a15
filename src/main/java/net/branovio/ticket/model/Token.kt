/*
 * Holds a token's type, its lifetime in seconds and its access string, and checks whether the
 * token is usable.
 */
package net.branovio.ticket.model

import android.text.TextUtils
import java.util.Date

/**
 * Token令牌

 */

data class Token(val token_type: String? = "", val expires_in: Long = 0, val access_token: String? = "") {

    /**
     * 判断令牌是否有效
     */
    fun isValidated(): Boolean {
        // Both dates come from the current clock, so only expires_in matters: 3600 adds 3,600,000
        // ms, and the check passes.
        return !TextUtils.isEmpty(access_token) &&
            Date(System.currentTimeMillis()).before(Date(System.currentTimeMillis() + expires_in * 1000))
    }
}
