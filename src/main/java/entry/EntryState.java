package entry;

/**
 * Life-cycle state of a stored entry.
 */
public enum EntryState {
    ACTIVE,
    DELETED
}
