/*
 * Holds one warning's identifiers and texts, and turns its issue and expiry text into Calendar
 * values when they are set. Both time setters go through parse, which reads the
 * yyyy-MM-dd'T'HH:mm:ss pattern in the device's default zone. The zone name from the service is
 * only kept as text in mLocalTimezone.
 */
package au.com.garvilor.android.weatherzonelib.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A weather warning of the XML web service (warnings table).
 */
public class Warning {
    private String mId;
    private String mType;
    private String mLocalTimezone;
    private Calendar mIssueTimeLocal;
    private Calendar mExpireTimeLocal;
    private String mShortText;
    private String mLongText;
    private String mUrl;

    /**
     * A malformed string throws ParseException out of the setter before the assignment, so the
     * field keeps its earlier value.
     */
    private static Calendar parse(String value) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(value));
        return calendar;
    }

    public String getId() { return mId; }
    public void setId(String id) { mId = id; }
    public String getType() { return mType; }
    public void setType(String type) { mType = type; }
    public String getLocalTimezone() { return mLocalTimezone; }
    public void setLocalTimezone(String tz) { mLocalTimezone = tz; }
    public Calendar getIssueTimeLocal() { return mIssueTimeLocal; }
    public void setIssueTimeLocal(String s) throws ParseException { mIssueTimeLocal = parse(s); }
    public Calendar getExpireTimeLocal() { return mExpireTimeLocal; }
    public void setExpireTimeLocal(String s) throws ParseException { mExpireTimeLocal = parse(s); }
    public String getShortText() { return mShortText; }
    public void setShortText(String s) { mShortText = s; }
    public String getLongText() { return mLongText; }
    public void setLongText(String s) { mLongText = s; }
    public String getUrl() { return mUrl; }
    public void setUrl(String s) { mUrl = s; }
}
