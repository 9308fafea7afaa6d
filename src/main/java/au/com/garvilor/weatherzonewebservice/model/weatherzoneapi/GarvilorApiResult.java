/*
 * Result of a login call: an error flag, its message, and the signed-in user when it succeeds.
 */
package au.com.garvilor.weatherzonewebservice.model.weatherzoneapi;

/** Answer of the account API's login call. */
public class GarvilorApiResult {
    private boolean error;
    private String errorMessage;
    private User user;

    public boolean isError() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public User getUser() {
        return user;
    }
}
