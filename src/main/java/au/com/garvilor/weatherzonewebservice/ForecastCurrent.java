/*
 * Mutable Serializable bean holding direction, velocity, sea and time readings. Each field is
 * exposed by a plain getter and setter that store and return the value as given, with no
 * validation, unit conversion or derived values.
 */
package au.com.garvilor.weatherzonewebservice;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * Because the type is Serializable, any field added here must itself be serializable or transient;
 * the Joda DateTime fields already are.
 */
public class ForecastCurrent implements Serializable {

    /**
     * Degrees and compass text are stored independently, and nothing here keeps them consistent,
     * so callers must set both.
     */
    private int directionDegrees;
    private String directionCompass;
    /**
     * Primitive float fields default to 0 until set, so an unset velocity cannot be told apart
     * from a real zero reading.
     */
    private float meanVelocity;
    private float peakVelocity;
    /**
     * The peak direction is separate from the mean direction above and may differ from it.
     */
    private int peakDirectionDegrees;
    private String peakDirectionCompass;
    private float seaTemperature;
    private float salinity;
    /**
     * Both DateTime fields stay null until their setters are called, so getters can return null.
     */
    private DateTime localTime;
    private DateTime utcTime;
    private float predictedVelocity;

    public int getDirectionDegrees() {
        return directionDegrees;
    }

    public String getDirectionCompass() {
        return directionCompass;
    }

    public float getMeanVelocity() {
        return meanVelocity;
    }

    public float getPeakVelocity() {
        return peakVelocity;
    }

    public int getPeakDirectionDegrees() {
        return peakDirectionDegrees;
    }

    public String getPeakDirectionCompass() {
        return peakDirectionCompass;
    }

    public float getSeaTemperature() {
        return seaTemperature;
    }

    public float getSalinity() {
        return salinity;
    }

    public DateTime getLocalTime() {
        return localTime;
    }

    public DateTime getUtcTime() {
        return utcTime;
    }

    public float getPredictedVelocity() {
        return predictedVelocity;
    }

    public void setDirectionDegrees(int directionDegrees) {
        this.directionDegrees = directionDegrees;
    }

    public void setDirectionCompass(String directionCompass) {
        this.directionCompass = directionCompass;
    }

    public void setMeanVelocity(float meanVelocity) {
        this.meanVelocity = meanVelocity;
    }

    public void setPeakVelocity(float peakVelocity) {
        this.peakVelocity = peakVelocity;
    }

    public void setPeakDirectionDegrees(int peakDirectionDegrees) {
        this.peakDirectionDegrees = peakDirectionDegrees;
    }

    public void setPeakDirectionCompass(String peakDirectionCompass) {
        this.peakDirectionCompass = peakDirectionCompass;
    }

    public void setSeaTemperature(float seaTemperature) {
        this.seaTemperature = seaTemperature;
    }

    public void setSalinity(float salinity) {
        this.salinity = salinity;
    }

    public void setLocalTime(DateTime localTime) {
        this.localTime = localTime;
    }

    public void setUtcTime(DateTime utcTime) {
        this.utcTime = utcTime;
    }

    public void setPredictedVelocity(float predictedVelocity) {
        this.predictedVelocity = predictedVelocity;
    }
}
