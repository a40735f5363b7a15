/*
 * Agent status result that inherits code, description and result from CommonResultV0 and adds
 * state, reason, phone number and type fields.
 */
package net.branovio.ticket.model;

public class AgentStatusV0 extends CommonResultV0 {
    public String agentState;
    public String agentStateReason;
    public String phoNum;
    public int agType;

    @Override
    public String toString() {
        return "AgentStatusV0{" +
                "agentState=" + agentState +
                ", agentStateReason='" + agentStateReason + '\'' +
                '}';
    }
}
