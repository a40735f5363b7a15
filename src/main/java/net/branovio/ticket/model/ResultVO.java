/*
 * Generic response envelope holding a numeric code, a message and a typed payload; toString prints
 * all three.
 */
package net.branovio.ticket.model;

public class ResultVO<T> {
    public int code;
    public String message;
    public T data;

    @Override
    public String toString() {
        return "ResultVO{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
