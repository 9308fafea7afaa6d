/*
 * Holds a username, a password, a separate UGC password and two location fields (locType, twcid),
 * which are read back through getters. A shared instance comes from getInstance, but the public
 * constructors can also create independent objects, so callers must use the same object to see the
 * same values.
 */
package au.com.garvilor.weatherzonewebservice;

public class WebServiceAuthentication {
    private static WebServiceAuthentication mInstance;
    private String mUsername;
    private String mPassword;
    private String locType;
    private String twcid;
    private String mUGCPassword;


    public WebServiceAuthentication() {
    }

    public WebServiceAuthentication(String mUsername, String mPassword, String UGCPassword) {
        this.mUsername = mUsername;
        this.mPassword = mPassword;
        this.mUGCPassword = UGCPassword;
    }

    /**
     * Lazily creates one empty shared instance; the class lock makes concurrent first calls
     * receive the same object.
     */
    public static WebServiceAuthentication getInstance() {
        synchronized (WebServiceAuthentication.class) {
            if (mInstance == null) mInstance = new WebServiceAuthentication();
            return mInstance;
        }
    }

    public String getLocType() {
        return locType;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getTwcid() {
        return twcid;
    }

    public String getUGCPassword() {
        return mUGCPassword;
    }

    public String getUsername() {
        return mUsername;
    }

    public WebServiceAuthentication setLocType(String locType) {
        this.locType = locType;
        return this;
    }

    public WebServiceAuthentication setPassword(String mPassword) {
        this.mPassword = mPassword;
        return this;
    }

    public WebServiceAuthentication setTwcid(String twcid) {
        this.twcid = twcid;
        return this;
    }

    /**
     * Unlike the other setters this returns void, so it cannot sit in a setter chain.
     */
    public void setUGCPassword(String mUGCPassword) {
        this.mUGCPassword = mUGCPassword;
    }

    public WebServiceAuthentication setUsername(String mUsername) {
        this.mUsername = mUsername;
        return this;
    }
}
