/*
 * Describes a set of map overlay frames: the main frames, extra layers in OTFExtras, a domain, a
 * minimum age and a current flag. Callers pick a layer with one of the LAYER_TYPE constants.
 * getTimesteps turns a layer's frames into a long array of timestamps, getFrames returns the main
 * frames and getExtraFrames returns an extra layer's frames. getTimesteps and getFrames can narrow
 * their result to frames whose UTC minute matches that of the last array element, so the element
 * order of the frame arrays decides which minute is kept.
 */
package au.com.garvilor.android.weatherzonefreeapp.jsonmodel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class OTFInfo {

	private static final String TAG = "GarvilorOTFInfo";

	private OTFFrame[] frames;
	private OTFExtras extras;
	private OTFDomain domain_world;
	private long minimum_age_seconds;
	private boolean current;

	/**
	 * Layer selectors for getTimesteps and getExtraFrames; RADAR means the main frames array
	 * rather than an entry of extras.
	 */
	public static final int LAYER_TYPE_RADAR = 1;
	public static final int LAYER_TYPE_LIGHTNING = 2;
	public static final int LAYER_TYPE_OBF = 3;
	public static final int LAYER_TYPE_SAT = 4;

	public OTFFrame[] getFrames() {
		return frames;
	}

	public void setFrames(OTFFrame[] frames) {
		this.frames = frames;
	}

	public OTFExtras getExtras() {
		return extras;
	}

	public void setExtras(OTFExtras extras) {
		this.extras = extras;
	}

	public OTFDomain getDomain_world() {
		return domain_world;
	}

	public void setDomain_world(OTFDomain domain_world) {
		this.domain_world = domain_world;
	}

	public long getMinimum_age_seconds() {
		return minimum_age_seconds;
	}

	public void setMinimum_age_seconds(long minimum_age_seconds) {
		this.minimum_age_seconds = minimum_age_seconds;
	}

	public boolean isCurrent() {
		return current;
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}

	/**
	 * A null frames array counts as zero, while getTimesteps and getFrames index frames directly.
	 */
	public int getFrameCount() {
		int count = 0;
		if (frames != null) {
			count = frames.length;
		}
		return count;
	}

	/**
	 * Timestamps are read as epoch milliseconds, and the result keeps the order of the source
	 * frames.
	 */
	public long[] getTimesteps(int layerType, boolean onlyOne) {
		long[] timesteps = null;
		switch (layerType) {
		case LAYER_TYPE_RADAR:
			timesteps = new long[frames.length];
			for (int i = 0; i < frames.length; i++) {
				timesteps[i] = frames[i].getTimestamp();
			}
			break;
		case LAYER_TYPE_LIGHTNING:
			timesteps = new long[extras.getLig().getFrames().length];
			for (int i = 0; i < extras.getLig().getFrames().length; i++) {
				timesteps[i] = extras.getLig().getFrames()[i].getTimestamp();
			}
			break;
		case LAYER_TYPE_OBF:
			timesteps = new long[extras.getObf().getFrames().length];
			for (int i = 0; i < extras.getObf().getFrames().length; i++) {
				timesteps[i] = extras.getObf().getFrames()[i].getTimestamp();
			}
			break;
		}
		// Example: frames at 09:40, 10:20, 10:30 and 10:40 UTC, last one 10:40, keep only 09:40
		// and 10:40, because only the minute field is compared and the hour is ignored.
		if (onlyOne) {
			// find timestamp of last frame
			long lastTimestamp = timesteps[timesteps.length - 1];
			// extract the minutes of this timestamp
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"),
					Locale.US);
			c.setTimeInMillis(lastTimestamp);
			// The calendar is fixed to UTC, so the minute does not shift with a device time zone
			// that has a half-hour offset.
			int lastMinutes = c.get(Calendar.MINUTE);

			ArrayList<Long> timestepsList = new ArrayList<>();
			// iterate over other timesteps and extract those which have the
			// same minutes as this one
			for (int i = 0; i < timesteps.length; i++) {
				Calendar c2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"),
						Locale.US);
				c2.setTimeInMillis(timesteps[i]);
				int minutes = c2.get(Calendar.MINUTE);
				if (minutes == lastMinutes) {
					timestepsList.add(timesteps[i]);
				}
			}
			// Copies the kept values back into a primitive array in the same order as the input.
			timesteps = new long[timestepsList.size()];
			for (int i = 0; i < timestepsList.size(); i++)
				timesteps[i] = timestepsList.get(i);
		}
		return timesteps;
	}

	/**
	 * Same minute filter as getTimesteps, but over the main frames and returning the frame
	 * objects; with onlyOne false the field array itself is returned, not a copy.
	 */
	public OTFFrame[] getFrames(boolean onlyOne) {
		OTFFrame[] returnFrames = frames;
		if (onlyOne) {
			// find timestamp of last frame
			long lastTimestamp = frames[frames.length - 1].getTimestamp();
			// extract the minutes of this timestamp
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"),
					Locale.US);
			c.setTimeInMillis(lastTimestamp);
			int lastMinutes = c.get(Calendar.MINUTE);

			ArrayList<OTFFrame> timestepsList = new ArrayList<OTFFrame>();
			// iterate over other frames and extract those which have the same
			// minutes as this one
			for (int i = 0; i < frames.length; i++) {
				Calendar c2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"),
						Locale.US);
				c2.setTimeInMillis(frames[i].getTimestamp());
				int minutes = c2.get(Calendar.MINUTE);
				if (minutes == lastMinutes) {
					timestepsList.add(frames[i]);
				}
			}
			returnFrames = new OTFFrame[timestepsList.size()];
			for (int i = 0; i < timestepsList.size(); i++)
				returnFrames[i] = timestepsList.get(i);
		}
		return returnFrames;
	}

	/**
	 * Returns null when extras or the requested layer is absent. Each case ends with a break, so a
	 * null layer does not fall through to another layer's frames.
	 */
	public OTFFrame[] getExtraFrames(int layerType) {
		if (extras != null) {
			OTFExtra extra = null;
			switch (layerType) {
			case LAYER_TYPE_LIGHTNING:
				extra = extras.getLig();
				if (extra != null) {
					return extra.getFrames();
				}
				break;
			case LAYER_TYPE_OBF:
				extra = extras.getObf();
				if (extra != null) {
					return extra.getFrames();
				}
				break;

			case LAYER_TYPE_SAT:
				extra = extras.getSat();
				if (extra != null) {
					return extra.getFrames();
				}
			}
		}
		return null;
	}
}
