/*
 * Account state: identity, credentials, and an access level that the predicates map to tiers. A
 * new User is a ghost and so counts as not logged in until ghost is cleared and a username is set.
 */
package au.com.garvilor.weatherzonewebservice.model.weatherzoneapi;

/** The signed-in (or ghost) account. Access level 245 is an active pro subscription. */
public class User {
    /**
     * Tier bounds: pro is exactly 245, guru is 250 or higher, and ad-free spans 100 up to but not
     * including 245.
     */
    public static final int ACCESS_LEVEL_PRO = 245;
    public static final int ACCESS_LEVEL_GURU = 250;
    public static final int ACCESS_LEVEL_AD_FREE = 100;

    private long userId;
    /**
     * Starts as a ghost, so a new or unset user reports not logged in.
     */
    private boolean ghost = true;
    private int accessLevel;
    private int productId;
    private String firstName;
    private String lastName;
    private String username;
    private String password;

    public User() {
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isGhost() {
        return ghost;
    }

    public void setGhost(boolean ghost) {
        this.ghost = ghost;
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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isLoggedIn() {
        // Both conditions are needed. A non-ghost without a username, or a ghost with one, is not
        // logged in.
        return !ghost && username != null;
    }

    public boolean isProUser() {
        // Exact match only, so 250 is guru but not pro.
        return accessLevel == ACCESS_LEVEL_PRO;
    }

    public boolean isGuru() {
        // Level 250 and higher. This range never overlaps the pro or ad-free tests.
        return accessLevel >= ACCESS_LEVEL_GURU;
    }

    public boolean isAdFreeUser() {
        // For example, 150 is ad-free, while 245 and 99 are not. The three tiers are disjoint, and
        // levels below 100 fall in none of them.
        return accessLevel >= ACCESS_LEVEL_AD_FREE && accessLevel < ACCESS_LEVEL_PRO;
    }

    /** Subscriptions bought in another store renew there; their renewal isn't offered here. */
    public boolean shouldHideRenewalMessage() {
        // Depends on the level alone, so any guru level from 250 upward hides the message.
        return isGuru();
    }
}
