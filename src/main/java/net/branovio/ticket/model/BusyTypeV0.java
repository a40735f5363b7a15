/*
 * Serializable status entry that ChangeCallStateActivity returns as an Intent extra;
 * CallSettingActivity shows stat_reason as text and uses ag_stat as the image level.
 */
package net.branovio.ticket.model;

import java.io.Serializable;

public class BusyTypeV0 implements Serializable {
    public long id;
    public String vcc_id;
    public int ag_stat;
    public String stat_reason;

    @Override
    public String toString() {
        return "BusyTypeV0{" +
                "ag_stat=" + ag_stat +
                ", id=" + id +
                ", stat_reason='" + stat_reason + '\'' +
                ", vcc_id='" + vcc_id + '\'' +
                '}';
    }
}
