/*
 * Result of subscription and registration calls. The message code decides success, and the account
 * fields are held for use after a successful call. Every field has a getter and a setter.
 */
package au.com.garvilor.weatherzonewebservice.model.weatherzoneapi;

/** Answer of the account API's subscription/registration calls; codes 0, 1500 and 1208 are success. */
public class SubscriptionApiResult {
    /**
     * Defaults to 0 until it is set, which counts as success.
     */
    private int messageCode;
    private String messageDescription;
    private String userId;
    private String deviceAuthToken;
    private String firstName;
    private String lastName;
    private String email;
    private int accessLevel;
    private int productId;

    public SubscriptionApiResult() {
    }

    public boolean isError() {
        // Success codes are 0, 1500 and 1208. Any other code, such as 42, is an error. A result
        // whose code was never set stays at 0 and so reports no error.
        return messageCode != 0 && messageCode != 1500 && messageCode != 1208;
    }

    public String getStatusText() {
        // Prefers the server's description. Without one it builds text from the code, for example
        // "Error 42". That happens even for success codes, such as "Error 0".
        return messageDescription != null ? messageDescription : "Error " + messageCode;
    }

    public int getMessageCode() {
        return messageCode;
    }

    public void setMessageCode(int messageCode) {
        this.messageCode = messageCode;
    }

    public String getMessageDescription() {
        return messageDescription;
    }

    public void setMessageDescription(String messageDescription) {
        this.messageDescription = messageDescription;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceAuthToken() {
        return deviceAuthToken;
    }

    public void setDeviceAuthToken(String deviceAuthToken) {
        this.deviceAuthToken = deviceAuthToken;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }
}
