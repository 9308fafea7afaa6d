/*
 * Serializable entity base identified by a UUID. equals and hashCode use only the id, so two
 * instances with null ids are equal and hash to 0.
 */
package m3;

import java.io.Serializable;
import java.util.UUID;

/**
 * Base of the location SDK's entities: an id, by which entities are equal.
 */
public abstract class b_2 implements Serializable {

    private UUID id;

    public UUID getID() {
        return id;
    }

    public void setID(UUID id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requiring the same runtime class keeps a subclass from equalling another subclass with
        // the same id.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        b_2 that = (b_2) o;
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
