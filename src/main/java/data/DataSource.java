package data;

/** A data source built with an optional seed; the settings screen creates one and keeps nothing of it. */
public class DataSource {
    /**
     * Any seed is accepted, including null.
     */
    public DataSource(Object seed) {
    }
}
