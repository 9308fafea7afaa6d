/*
 * Wraps an array of NewsItem mapped from JSON and offers it as a list.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import java.util.ArrayList;
import java.util.Arrays;

public class News {

	private NewsItem[] items;

	/**
	 * Copies into a new ArrayList, so callers can add or remove items; a null array gives null.
	 */
	public ArrayList<NewsItem> getNewsItemsList() {
		if (items != null) {
			ArrayList<NewsItem> list = new ArrayList<NewsItem>(
					Arrays.asList(items));
			return list;
		} else
			return null;
	}
}
