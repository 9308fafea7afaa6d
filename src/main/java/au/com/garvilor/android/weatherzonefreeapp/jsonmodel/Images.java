/*
 * Describes one image returned by the feed: its type and sub-type, pixel size, format, caption
 * text, the full URL alongside its separately stored parts, and the issue and valid times with
 * their day names for a location and day number. Every member is a plain accessor with no derived
 * values.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import java.util.Date;

public class Images {

    /**
     * type and sub_type are free strings; no values are checked here.
     */
    private String type;
    private String sub_type;
    /**
     * width and height are ints and read 0 when never set.
     */
    private int width;
    private int height;
    private String format;
    private String text;
    /**
     * url and the five url_ fields are stored independently; setting one never rebuilds or splits
     * the others, so code that edits one must keep the rest consistent itself.
     */
    private String url;
    private String url_scheme;
    private String url_domain;
    private String url_path;
    private String url_filename;
    private String url_parameters;
    /**
     * The day names are separate strings and are not derived from issue_time or valid_time.
     */
    private String issue_day_name;
    private String valid_day_name;
    /**
     * May be null; unlike some sibling models, no helper here reads its name.
     */
    private Location related_location;
    /**
     * day is a plain int with no range check here, 0 when never set.
     */
    private int day;
    /**
     * issue_time and valid_time pair with the day-name fields but are each set separately.
     */
    private Date issue_time;
    private Date valid_time;

    public Images() {
    }

    public Location getRelated_location() {
        return related_location;
    }

    public void setRelated_location(Location related_location) {
        this.related_location = related_location;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl_scheme() {
        return url_scheme;
    }

    public void setUrl_scheme(String url_scheme) {
        this.url_scheme = url_scheme;
    }

    public String getUrl_domain() {
        return url_domain;
    }

    public void setUrl_domain(String url_domain) {
        this.url_domain = url_domain;
    }

    public String getUrl_path() {
        return url_path;
    }

    public void setUrl_path(String url_path) {
        this.url_path = url_path;
    }

    public String getUrl_filename() {
        return url_filename;
    }

    public void setUrl_filename(String url_filename) {
        this.url_filename = url_filename;
    }

    public String getUrl_parameters() {
        return url_parameters;
    }

    public void setUrl_parameters(String url_parameters) {
        this.url_parameters = url_parameters;
    }

    public String getSub_type() {
        return sub_type;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getIssue_day_name() {
        return issue_day_name;
    }

    public void setIssue_day_name(String issue_day_name) {
        this.issue_day_name = issue_day_name;
    }

    public String getValid_day_name() {
        return valid_day_name;
    }

    public void setValid_day_name(String valid_day_name) {
        this.valid_day_name = valid_day_name;
    }

    public Date getIssue_time() {
        return issue_time;
    }

    public void setIssue_time(Date issue_time) {
        this.issue_time = issue_time;
    }

    public Date getValid_time() {
        return valid_time;
    }

    public void setValid_time(Date valid_time) {
        this.valid_time = valid_time;
    }
}
