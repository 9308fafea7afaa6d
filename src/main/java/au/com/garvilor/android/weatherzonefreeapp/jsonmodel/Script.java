/*
 * Holds one issued text item with codes, title, body and an issue time, and formats the body and
 * the issue time for display.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Script {

	private String custom_code;
	private String code;
	private String description;
	private JsonTime issued;
	private String title;
	private String text;

	public String getCustom_code() {
		return custom_code;
	}

	public void setCustom_code(String custom_code) {
		this.custom_code = custom_code;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public JsonTime getIssued() {
		return issued;
	}

	public void setIssued(JsonTime issued) {
		this.issued = issued;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Doubles each line break, so "a\nb" returns "a\n\nb"; a null text returns an empty string.
	 */
	public String getText() {
		String text_return = "";
		if (text != null) {
			text_return = text.replace("\n", "\n\n");
		}
		return text_return;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The formatter is built before the null checks, so an invalid pattern throws even when issued
	 * is null; a missing issued or local time gives an empty string.
	 */
	public String getIssuedLocalFormatted(String format) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format,
				Locale.getDefault());
		if (issued != null) {
			Date localTime = issued.getLocal_time();
			if (localTime != null)
				return simpleDateFormat.format(localTime);
		}
		return "";
	}

	/**
	 * Works like getIssuedLocalFormatted, but formats the issue date from JsonTime in the device's
	 * default locale.
	 */
	public String getIssuedDateFormatted(String format) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format,
				Locale.getDefault());
		if (issued != null) {
			Date date = issued.getIssue_date();
			if (date != null)
				return simpleDateFormat.format(date);
		}
		return "";
	}
}
