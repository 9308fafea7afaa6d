/*
 * Holds one log record of a remote device's state: its timestamp, geographic location, device
 * attributes kept as plain strings, and free-text exception and debug logs, on top of whatever
 * BaseEntry supplies. An entry starts ACTIVE and is otherwise filled in field by field through
 * setters. equals and hashCode first defer to BaseEntry and then cover every field here, so two
 * entries match only if the inherited state and all local values match.
 */
package au.com.melmeren.application.model.log;

import au.com.melmeren.model.geo.Location;

import java.io.Serializable;
import java.util.Date;

import entry.BaseEntry;
import entry.EntryState;

/**
 * Java serialization also writes geoLocation, so a non-null Location must itself be Serializable
 * or writing the entry throws NotSerializableException.
 */
public final class RemoteDeviceDataLogEntry
        extends BaseEntry
        implements Serializable {

    /**
     * The Date is stored and returned by reference with no copy, so changing it outside this entry
     * also changes the entry's equality and hash.
     */
    private Date timeStamp;
    private Location geoLocation;
    private String apiKey;
    private String packageName;
    private String installationRef;
    private String locationMethod;

    /**
     * These attributes are kept as raw strings with no parsing or checks, so equality is textual:
     * a speed of "5" and one of "5.0" make two entries unequal.
     */
    private String batteryStatus;
    private String osVersion;
    private String sdkVersion;
    private String userName;
    private String backLightStatus;
    private String platform;
    private String speed;
    private String deviceType;

    /**
     * Set only by the constructor in this class and included in equals and hashCode.
     */
    private EntryState state;

    /**
     * Free-text logs take part in equality and hashing, so the cost of equals and hashCode grows
     * with their length.
     */
    private String exceptionTraceLog;
    private String debugLog;

    /**
     * Every other field starts out null until its setter is called.
     */
    public RemoteDeviceDataLogEntry() {
        this.state = EntryState.ACTIVE;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(final String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getExceptionTraceLog() {
        return exceptionTraceLog;
    }

    public void setExceptionTraceLog(final String exceptionTraceLog) {
        this.exceptionTraceLog = exceptionTraceLog;
    }

    public String getDebugLog() {
        return debugLog;
    }

    public void setDebugLog(final String debugLog) {
        this.debugLog = debugLog;
    }

    public String getLocationMethod() {
        return locationMethod;
    }

    public void setLocationMethod(final String locationMethd) {
        this.locationMethod = locationMethd;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(final String platform) {
        this.platform = platform;
    }

    public String getUserName() {
        return userName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(final String deviceType) {
        this.deviceType = deviceType;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(final Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Location getGeoLocation() {
        return geoLocation;
    }

    public void setGeoLocation(final Location geoLocation) {
        this.geoLocation = geoLocation;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(final String apiKey) {
        this.apiKey = apiKey;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getInstallationRef() {
        return installationRef;
    }

    public void setInstallationRef(final String installationRef) {
        this.installationRef = installationRef;
    }

    public String getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(final String batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(final String osVersion) {
        this.osVersion = osVersion;
    }

    public String getBackLightStatus() {
        return backLightStatus;
    }

    public void setBackLightStatus(final String backLightStatus) {
        this.backLightStatus = backLightStatus;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(final String speed) {
        this.speed = speed;
    }

    /**
     * Compares the BaseEntry state, then each field null-safely, returning false at the first
     * difference.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // An exact class match is required, and null yields false; because the class is final this
        // acts like an instanceof check.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Checked before the local fields so that inherited fields must also match; a mismatch
        // there ends the comparison early.
        if (!super.equals(o)) {
            return false;
        }

        final RemoteDeviceDataLogEntry that = (RemoteDeviceDataLogEntry) o;

        // Each field follows the same rule: two nulls count as equal, while null against a
        // non-null value does not.
        if (timeStamp != null ? !timeStamp.equals(that.timeStamp) : that.timeStamp != null) {
            return false;
        }
        if (geoLocation != null ? !geoLocation.equals(that.geoLocation) : that.geoLocation != null) {
            return false;
        }
        if (apiKey != null ? !apiKey.equals(that.apiKey) : that.apiKey != null) {
            return false;
        }
        if (packageName != null ? !packageName.equals(that.packageName) : that.packageName != null) {
            return false;
        }
        if (installationRef != null ? !installationRef.equals(that.installationRef) : that.installationRef != null) {
            return false;
        }
        if (locationMethod != null ? !locationMethod.equals(that.locationMethod) : that.locationMethod != null) {
            return false;
        }
        if (batteryStatus != null ? !batteryStatus.equals(that.batteryStatus) : that.batteryStatus != null) {
            return false;
        }
        if (userName != null ? !userName.equals(that.userName) : that.userName != null) {
            return false;
        }
        if (backLightStatus != null ? !backLightStatus.equals(that.backLightStatus) : that.backLightStatus != null) {
            return false;
        }
        if (platform != null ? !platform.equals(that.platform) : that.platform != null) {
            return false;
        }
        if (speed != null ? !speed.equals(that.speed) : that.speed != null) {
            return false;
        }
        if (deviceType != null ? !deviceType.equals(that.deviceType) : that.deviceType != null) {
            return false;
        }
        if (osVersion != null ? !osVersion.equals(that.osVersion) : that.osVersion != null) {
            return false;
        }
        if (sdkVersion != null ? !sdkVersion.equals(that.sdkVersion) : that.sdkVersion != null) {
            return false;
        }
        if (exceptionTraceLog != null ? !exceptionTraceLog.equals(that.exceptionTraceLog) : that.exceptionTraceLog != null) {
            return false;
        }
        if (state != null ? !state.equals(that.state) : that.state != null) {
            return false;
        }
        // debugLog is the last field, so its own comparison is the final result.
        return (debugLog != null ? debugLog.equals(that.debugLog) : that.debugLog == null);

    }

    /**
     * Uses the same fields as equals, so equal entries always hash alike; if the set of compared
     * fields changes, both methods must change together.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each step multiplies by 31 and adds the field's hash, with null adding 0. For example,
        // with a super hash of 2 and a timeStamp hash of 7, this step gives 31 * 2 + 7 = 69.
        result = 31 * result + (timeStamp != null ? timeStamp.hashCode() : 0);
        result = 31 * result + (geoLocation != null ? geoLocation.hashCode() : 0);
        result = 31 * result + (apiKey != null ? apiKey.hashCode() : 0);
        result = 31 * result + (packageName != null ? packageName.hashCode() : 0);
        result = 31 * result + (installationRef != null ? installationRef.hashCode() : 0);
        result = 31 * result + (locationMethod != null ? locationMethod.hashCode() : 0);
        result = 31 * result + (batteryStatus != null ? batteryStatus.hashCode() : 0);
        result = 31 * result + (userName != null ? userName.hashCode() : 0);
        result = 31 * result + (backLightStatus != null ? backLightStatus.hashCode() : 0);
        result = 31 * result + (platform != null ? platform.hashCode() : 0);
        result = 31 * result + (speed != null ? speed.hashCode() : 0);
        result = 31 * result + (deviceType != null ? deviceType.hashCode() : 0);
        result = 31 * result + (osVersion != null ? osVersion.hashCode() : 0);
        result = 31 * result + (sdkVersion != null ? sdkVersion.hashCode() : 0);
        result = 31 * result + (exceptionTraceLog != null ? exceptionTraceLog.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (debugLog != null ? debugLog.hashCode() : 0);
        // Overflow wraps silently in int arithmetic, which is harmless for hashing; because the
        // fields are mutable, changing one after the entry is placed in a hash-based collection
        // makes it unfindable there.
        return result;
    }
}
