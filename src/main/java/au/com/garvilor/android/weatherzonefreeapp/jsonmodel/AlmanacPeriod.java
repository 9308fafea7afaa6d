package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

/** The almanac values of one period ("MTD" or "Extremes"). */
public class AlmanacPeriod {
    private String code;
    private AlmanacElement[] elements;

    public String getCode() {
        return code;
    }

    /** The element of that type and name, and of that period unless period is null. */
    public AlmanacElement searchElement(String type, String name, String period) {
        // With no elements in the response, nothing is found.
        if (elements == null) return null;
        for (AlmanacElement element : elements) {
            // type and name must not be null; an element's own null type, name or period simply
            // doesn't match.
            if (type.equals(element.getType()) && name.equals(element.getName())
                    && (period == null || period.equals(element.getPeriod()))) {
                return element;
            }
        }
        return null;
    }
}
