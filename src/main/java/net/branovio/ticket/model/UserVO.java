/*
 * Serializable user profile. AuthSession stores it whole in ObjectPrefs under "user" and restores
 * it only when the stored object is a UserVO. toString prints every field, for logging.
 */
package net.branovio.ticket.model;

import java.io.Serializable;

public class UserVO implements Serializable {
    public String avatar;
    public String user_id;
    public String user_num;
    public String user_name;
    public String user_email;
    public String ag_nickname;
    public String user_sms_phone;

    @Override
    public String toString() {
        return "UserVO{" +
                "avatar='" + avatar + '\'' +
                ", user_id='" + user_id + '\'' +
                ", user_num='" + user_num + '\'' +
                ", user_name='" + user_name + '\'' +
                ", user_email='" + user_email + '\'' +
                ", ag_nickname='" + ag_nickname + '\'' +
                ", user_sms_phone='" + user_sms_phone + '\'' +
                '}';
    }
}
