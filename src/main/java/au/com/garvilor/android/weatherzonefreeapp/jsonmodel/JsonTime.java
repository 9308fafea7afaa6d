/*
 * Holds a day name with three Dates, UTC time, local time and issue date, as parsed from JSON;
 * each is set on its own and none is computed from another.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import java.util.Date;

public class JsonTime {

    /**
     * day_name is a free string, not checked against the Date fields.
     */
    private String day_name;
    private Date utc_time;
    private Date local_time;
    private Date issue_date;

    public JsonTime() {
    }

    public String getDay_name() {
        return day_name;
    }

    public void setDay_name(String day_name) {
        this.day_name = day_name;
    }

    public Date getUtc_time() {
        return utc_time;
    }

    public void setUtc_time(Date utc_time) {
        this.utc_time = utc_time;
    }

    public Date getLocal_time() {
        return local_time;
    }

    public void setLocal_time(Date local_time) {
        this.local_time = local_time;
    }

    public Date getIssue_date() {
        return issue_date;
    }

    public void setIssue_date(Date issue_date) {
        this.issue_date = issue_date;
    }
}
