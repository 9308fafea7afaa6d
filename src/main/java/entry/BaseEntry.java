/*
 * Serializable base whose equality and hash depend only on the string id; two entries with null
 * ids are equal.
 */
package entry;

import java.io.Serializable;

/**
 * Base of stored entries: an id, by which entries are equal.
 */
public abstract class BaseEntry implements Serializable {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Runtime classes must match, so different subclasses sharing an id are never equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BaseEntry that = (BaseEntry) o;
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
