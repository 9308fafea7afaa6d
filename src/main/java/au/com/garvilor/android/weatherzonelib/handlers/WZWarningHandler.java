/*
 * SAX callbacks that collect Warning objects from a warnings XML block. Start tags open the block,
 * create a warning from its id and type attributes, and take the time zone from the tz attribute
 * of issue_time_local. End tags fill in the issue and expire times, the short and long text and
 * the URL from the buffered text. Each warning is added to the list when its element closes.
 * retrieveWarningList returns the list after parsing.
 */
package au.com.garvilor.android.weatherzonelib.handlers;

import au.com.garvilor.android.weatherzonelib.model.Warning;
import au.com.garvilor.android.weatherzonelib.providers.WebserviceException;
import au.com.garvilor.android.weatherzonelib.util.LogManager;

import java.text.ParseException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class WZWarningHandler extends DefaultHandler {

    public final static String WARNINGS = "warnings";
    public final static String WARNING = "warning";
    public final static String TYPE = "type";
    public final static String TZ = "tz";
    public final static String ID = "id";
    public final static String SHORT_TEXT = "short_text";
    public final static String LONG_TEXT = "long_text";
    public final static String URL = "url";
    public final static String ISSUE_TIME_LOCAL = "issue_time_local";
    public final static String EXPIRE_TIME_LOCAL = "expire_time_local";
    private static final String TAG = "GarvilorWarningHandler";
    private StringBuffer buffer = new StringBuffer();
    /**
     * Created empty up front, so it is never null; retrieveWarningList still treats an empty list
     * as failure.
     */
    private ArrayList warnings = new ArrayList();
    private boolean processingWarnings = false;
    private Warning currentWarning = null;

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        buffer.setLength(0);

        if ((processingWarnings) && (localName.equals(WARNING))) {
            // Each warning start replaces the current warning, so child end tags write into the
            // warning being built.
            currentWarning = null;
            currentWarning = new Warning();
            currentWarning.setId(attributes.getValue(ID));
            currentWarning.setType(attributes.getValue(TYPE));
        } else if ((processingWarnings) && (localName.equals(ISSUE_TIME_LOCAL)) && (currentWarning != null)) {
            currentWarning.setLocalTimezone(attributes.getValue(TZ));
        } else if ((localName.equals(WARNINGS))) {
            processingWarnings = true;
        }
    }

    public void endElement(String uri, String localName, String qName) {

        // The warnings close is tested first. Every other branch needs processingWarnings, so
        // apart from the warnings start tag, elements outside the block are ignored at both start
        // and end.
        if ((processingWarnings) && (localName.equals(WARNINGS))) {
            processingWarnings = false;
        } else if ((processingWarnings) && (localName.equals(WARNING))) {
            warnings.add(currentWarning);
        } else if ((processingWarnings) && (currentWarning != null) && (localName.equals(ISSUE_TIME_LOCAL))) {
            try {
                // Text that setIssueTimeLocal cannot parse is only logged; the warning is still
                // added at its end tag.
                currentWarning.setIssueTimeLocal(buffer.toString());
            } catch (ParseException pe) {
                LogManager.d(3, TAG, "No issue time reported");
            }
        } else if ((processingWarnings) && (currentWarning != null) && (localName.equals(EXPIRE_TIME_LOCAL))) {
            try {
                currentWarning.setExpireTimeLocal(buffer.toString());
            } catch (ParseException pe) {
                LogManager.d(3, TAG, "No expire time reported");
            }
        } else if ((processingWarnings) && (currentWarning != null) && (localName.equals(SHORT_TEXT))) {
            currentWarning.setShortText(buffer.toString());
        } else if ((processingWarnings) && (currentWarning != null) && (localName.equals(LONG_TEXT))) {
            currentWarning.setLongText(buffer.toString());
        } else if ((processingWarnings) && (currentWarning != null) && (localName.equals(URL))) {
            currentWarning.setUrl(buffer.toString());
        }
    }

    public void characters(char ch[], int start, int length) {
        buffer.append(ch, start, length);
    }

    /**
     * Returns the warning list if successful. Throws an exception if not.
     */
    public ArrayList retrieveWarningList() throws WebserviceException {
        ArrayList al = null;

        if ((warnings != null) && (warnings.size() > 0))
            al = warnings;

        if (al == null) throw new WebserviceException("No warnings in webservice");

        return al;
    }
}
