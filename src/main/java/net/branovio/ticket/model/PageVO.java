/*
 * Declares an empty class that holds no fields and has no behaviour.
 */
package net.branovio.ticket.model;

public class PageVO {
}
