/*
 * Holds one marine forecast for a location as parsed from JSON: issue and validity times with
 * their day names, summary and full text, sea and swell heights, swell direction, warning text and
 * an array of MarineSummary entries. Beyond accessors it only offers a null-safe location name.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import java.util.Date;

public class MarineForecast {

    private Location related_location;
    private String issue_day_name;
    /**
     * issue_time and valid_date are independent Dates; the day-name strings beside them are not
     * derived from them.
     */
    private Date issue_time;
    private Date valid_date;
    private String valid_day_name;
    /**
     * summary and full_text are separate strings; neither is built from the other or from
     * summaries.
     */
    private String summary;
    private String full_text;
    /**
     * Heights are floats and read 0.0 when never set, so an absent height can't be told from zero;
     * sea_height_text is kept apart and not formatted from sea_height.
     */
    private float sea_height;
    private String sea_height_text;
    private float swell_height;
    private String swell_direction;
    /**
     * Null when never set; no separate flag here marks a warning.
     */
    private String warning_text;
    /**
     * The getter hands back this stored array itself, not a copy.
     */
    private MarineSummary summaries[];

    public MarineForecast() {

    }

    public Location getRelated_location() {
        return related_location;
    }

    public void setRelated_location(Location related_location) {
        this.related_location = related_location;
    }

    public String getIssue_day_name() {
        return issue_day_name;
    }

    public void setIssue_day_name(String issue_day_name) {
        this.issue_day_name = issue_day_name;
    }

    public Date getIssue_time() {
        return issue_time;
    }

    public void setIssue_time(Date issue_time) {
        this.issue_time = issue_time;
    }

    public Date getValid_date() {
        return valid_date;
    }

    public void setValid_date(Date valid_date) {
        this.valid_date = valid_date;
    }

    public String getValid_day_name() {
        return valid_day_name;
    }

    public void setValid_day_name(String valid_day_name) {
        this.valid_day_name = valid_day_name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getFull_text() {
        return full_text;
    }

    public void setFull_text(String full_text) {
        this.full_text = full_text;
    }

    public float getSea_height() {
        return sea_height;
    }

    public void setSea_height(float sea_height) {
        this.sea_height = sea_height;
    }

    public String getSea_height_text() {
        return sea_height_text;
    }

    public void setSea_height_text(String sea_height_text) {
        this.sea_height_text = sea_height_text;
    }

    public float getSwell_height() {
        return swell_height;
    }

    public void setSwell_height(float swell_height) {
        this.swell_height = swell_height;
    }

    public String getSwell_direction() {
        return swell_direction;
    }

    public void setSwell_direction(String swell_direction) {
        this.swell_direction = swell_direction;
    }

    public String getWarning_text() {
        return warning_text;
    }

    public void setWarning_text(String warning_text) {
        this.warning_text = warning_text;
    }

    public MarineSummary[] getSummaries() {
        return summaries;
    }

    public void setSummaries(MarineSummary[] summaries) {
        this.summaries = summaries;
    }

    /**
     * Returns null rather than throwing when related_location is absent.
     */
    public String getLocationName() {
        return related_location != null ? related_location.getName() : null;
    }
}
