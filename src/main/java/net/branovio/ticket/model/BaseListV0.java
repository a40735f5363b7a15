/*
 * Generic serializable wrapper that holds a list of items under data, which the list screens read
 * as result.data.
 */
package net.branovio.ticket.model;

import java.io.Serializable;
import java.util.List;

public class BaseListV0<T> implements Serializable {
    public List<T> data;

    @Override
    public String toString() {
        return "BaseListV0{" +
                "data=" + data +
                '}';
    }
}
