/*
 * Serializable base of zone actions whose identity is the pair of id and action name. equals
 * compares both fields null-safely, and hashCode combines them as 31 times the id's hash plus the
 * name's hash, counting 0 for a null field.
 */
package b4;

import java.io.Serializable;

/**
 * Base of the location SDK's zone actions: an id and an action name, by which actions are equal.
 */
public abstract class b_2 implements Serializable {

    private String id;
    private String actionName;

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Runtime classes must match, so instances of two different subclasses are never equal,
        // even with the same id and action name.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        b_2 that = (b_2) o;
        return (id != null ? id.equals(that.id) : that.id == null)
                && (actionName != null ? actionName.equals(that.actionName) : that.actionName == null);
    }

    @Override
    public int hashCode() {
        return 31 * (id != null ? id.hashCode() : 0) + (actionName != null ? actionName.hashCode() : 0);
    }
}
