/*
 * Serializable outgoing number entry listed by CallShowNumListActivity; when an item is tapped,
 * only phone is returned to the caller.
 */
package net.branovio.ticket.model;

import java.io.Serializable;

public class OutGoingNumV0 implements Serializable {
    public String phone_id;
    public String phone;
    public String phone400;

    @Override
    public String toString() {
        return "OutGoingNumV0{" +
                "phone_id='" + phone_id + '\'' +
                ", phone='" + phone + '\'' +
                ", phone400='" + phone400 + '\'' +
                '}';
    }
}
