/*
 * Common reply envelope with a numeric code, where the subscribers treat 0 as success and 301 as
 * login expired, and a message.
 */
package net.branovio.ticket.model;

public class BaseResultVO {
    public int code;
    public String message;

    @Override
    public String toString() {
        return "BaseResultVO{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
