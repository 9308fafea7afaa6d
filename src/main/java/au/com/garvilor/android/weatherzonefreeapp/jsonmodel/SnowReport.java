/*
 * Holds a resort snow report: issue time, text conditions, snow depths, snow making, lift and
 * camera arrays. Besides plain accessors it only offers null-tolerant counts of the lift and
 * camera arrays.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

public class SnowReport {
	private JsonTime issued;
	private String resort_summary;
	private String visibility;
	private String road_conditions;
	private String primary_surface;
	private String snow_conditions;
	private String snow_cover;
	/**
	 * Depths are doubles and are neither rounded nor converted here.
	 */
	private double average_snow_depth;
	private double new_snow_depth;
	/**
	 * Snow making is an int, not a boolean, so callers decide what its values mean.
	 */
	private int snow_making;
	private String grooming;
	/**
	 * Kept as a raw string, unlike issued, so no date parsing or formatting applies to it.
	 */
	private String last_snowfall_date;
	private String skiing;
	/**
	 * lifts_open is a separate count from the data and is not derived from the lifts array;
	 * getLiftCount returns the array length, so the two can differ.
	 */
	private int lifts_open;
	private SnowLift[] lifts;
	private SnowCam[] cams;

	public JsonTime getIssued() {
		return issued;
	}

	public void setIssued(JsonTime issued) {
		this.issued = issued;
	}

	public String getResort_summary() {
		return resort_summary;
	}

	public void setResort_summary(String resort_summary) {
		this.resort_summary = resort_summary;
	}

	public String getVisibility() {
		return visibility;
	}

	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}

	public String getRoad_conditions() {
		return road_conditions;
	}

	public void setRoad_conditions(String road_conditions) {
		this.road_conditions = road_conditions;
	}

	public String getPrimary_surface() {
		return primary_surface;
	}

	public void setPrimary_surface(String primary_surface) {
		this.primary_surface = primary_surface;
	}

	public String getSnow_conditions() {
		return snow_conditions;
	}

	public void setSnow_conditions(String snow_conditions) {
		this.snow_conditions = snow_conditions;
	}

	public String getSnow_cover() {
		return snow_cover;
	}

	public void setSnow_cover(String snow_cover) {
		this.snow_cover = snow_cover;
	}

	public double getAverage_snow_depth() {
		return average_snow_depth;
	}

	public void setAverage_snow_depth(double average_snow_depth) {
		this.average_snow_depth = average_snow_depth;
	}

	public double getNew_snow_depth() {
		return new_snow_depth;
	}

	public void setNew_snow_depth(double new_snow_depth) {
		this.new_snow_depth = new_snow_depth;
	}

	public int getSnow_making() {
		return snow_making;
	}

	public void setSnow_making(int snow_making) {
		this.snow_making = snow_making;
	}

	public String getGrooming() {
		return grooming;
	}

	public void setGrooming(String grooming) {
		this.grooming = grooming;
	}

	public String getLast_snowfall_date() {
		return last_snowfall_date;
	}

	public void setLast_snowfall_date(String last_snowfall_date) {
		this.last_snowfall_date = last_snowfall_date;
	}

	public String getSkiing() {
		return skiing;
	}

	public void setSkiing(String skiing) {
		this.skiing = skiing;
	}

	public int getLifts_open() {
		return lifts_open;
	}

	public void setLifts_open(int lifts_open) {
		this.lifts_open = lifts_open;
	}

	public SnowLift[] getLifts() {
		return lifts;
	}

	public void setLifts(SnowLift[] lifts) {
		this.lifts = lifts;
	}

	public SnowCam[] getCams() {
		return cams;
	}

	public void setCams(SnowCam[] cams) {
		this.cams = cams;
	}

	/**
	 * Returns 0 for a null array, so callers can loop on the count without a null check.
	 */
	public int getCamCount() {
		if (cams != null) {
			return cams.length;
		}
		return 0;
	}

	/**
	 * Counts every entry in lifts, whether open or not.
	 */
	public int getLiftCount() {
		if (lifts != null) {
			return lifts.length;
		}
		return 0;
	}
}
