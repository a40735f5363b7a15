package net.branovio.ticket.util;

/**
 * Event posted on the bus; its type tells subscribers what changed.
 */
public class MessageEvent {
    private EventType type;

    public MessageEvent(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }
}
