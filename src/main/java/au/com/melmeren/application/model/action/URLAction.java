package au.com.melmeren.application.model.action;

import b4.b_2;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * <p>
 * Action carrying a URL to call.
 * </p>
 *
 */
public final class URLAction extends b_2 implements Serializable {

    private String url;

    /**
     * Gets the url to call when the action occurs
     * 
     * @return URL to call
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the url to be call when the action occurs
     * 
     * @param url
     *            the URL to be call
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof URLAction)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        URLAction urlAction = (URLAction) o;

        return url != null ? url.equals(urlAction.url) : urlAction.url == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Hashes the superclass state plus url, the same fields equals compares.
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Stays null, and is returned as null, only if the encoding call throws. UTF-8 is a
        // charset every Java platform supports.
        String string = null;

        try {
            // The URL is percent-encoded so that any ':' or '=' inside it cannot be confused with
            // the key=value separators. A null url prints as "null".
            string = "class=" + URLAction.class.getSimpleName() + ":actionName=" + getActionName() + ":url=" + (url != null ? URLEncoder.encode(url, "UTF-8") : null)
                    + ":id=" + getID();
        } catch (UnsupportedEncodingException encodingException) {
            // Encoding exception shouldn't happen so just ignore the exception.
        }

        return string;
    }
}
