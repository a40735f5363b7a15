/*
 * Plain result holder with a code, description and result value, extended by AgentStatusV0.
 */
package net.branovio.ticket.model;

public class CommonResultV0 {
    public int code;
    public String description;
    public int result;
}
