package com.galdemex.sherbet.data;

import android.graphics.Bitmap;
import android.util.Log;

import com.galdemex.sherbet.ui.MainFrame;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds channel data
 */
public class Channel extends ContentItem {
	/**
	 * Handles icon image loading
	 */
	protected ImageCache.Listener iconListener = new ImageCache.Listener() {
		@Override
		public void onImageLoaded(ImageCache.Request request) {
			imageLoaded(request.getImage());
		}
	};

	protected String m_s_type = null;
	protected String m_s_network_affiliate_name = null;
	protected int m_i_prg_svc_id = 0;
	protected int m_i_channel_number = 0;
	protected int m_i_live_delay = 0;
	protected int m_i_lookback_minutes = 0;
	protected Date m_d_24hour_rewind = null;
	protected Date m_d_primetime_rewind = null;
	protected int m_i_linear_rewind_minutes = 0;
	protected boolean m_b_recordable = false;
	protected boolean m_b_adult = false;
	protected ArrayList<String> m_list_genres = null;
	private ArrayList<String> m_list_restricted_devices = null;
	protected Thumbnail m_thumbnail = null;

	protected Bitmap m_Icon = null;
	protected Bitmap m_IconCropped = null;
	protected boolean m_IconLoaded = false;
	protected boolean m_IconLoading = false;

	protected Schedule m_Schedule = new Schedule();
	protected LoadSchedule m_ScheduleRequest = null;
	protected Date m_ScheduleDate = null;
	protected boolean m_ScheduleLoaded = false;

	/**
	 * Helper class to load JSON schedule from server
	 */
	private static class LoadSchedule {

		/**
		 * Listener for LoadSchedule class
		 */
		public static class Listener {
			/**
			 * Default does nothing; override to receive completion.
			 */
			public void onComplete(LoadSchedule request) {
			}
		}

		Comparator<ScheduleItem> m_CompareScheduleItem = new Comparator<ScheduleItem>() {
			@Override
			public int compare(ScheduleItem si0, ScheduleItem si1) {
				return si0.startTime().compareTo(si1.startTime());
			}
		};

		protected ContentRequest m_Request;
		protected Channel m_Channel;
		protected Schedule m_Schedule;
		protected Date m_ScheduleDate;

		protected Listener m_Listener;
		protected long m_Hours;
		protected int m_Chunk;
		protected Date m_Start;
		private static final int m_milliSecondToHour = 60 * 60 * 1000;

		public LoadSchedule(Channel channel, Listener listener) {
			m_Channel = channel;
			m_Listener = listener;
			m_Schedule = new Schedule();
			m_ScheduleDate = channel.getTodayDate();
			m_Chunk = SherbetData.getInstance().getCmsConfig().channelPageHoursMax();
			m_Start = channel.getScheduleStart();
			// Counts whole hours only, since integer division drops a trailing part hour. From
			// 14:00 today to 00:00 the day after tomorrow gives 34.
			m_Hours = (channel.getScheduleEnd().getTime() - m_Start.getTime()) / m_milliSecondToHour;
			next();
		}

		public Schedule schedule() {
			return m_Schedule;
		}

		public Date scheduleDate() {
			return m_ScheduleDate;
		}

		/**
		 * Setting m_Hours to -1 means any later next call fetches nothing more.
		 */
		public void cancel() {
			m_Hours = -1;
			m_Request.cancel(false);
		}

		/**
		 * Fetches the next chunk of at most m_Chunk hours. Once the hours reach 0 it makes one
		 * primetime rewind request, then reports completion. An m_Hours of -1 means nothing more
		 * is fetched, either after the primetime request or after a cancel.
		 */
		protected void next() {
			m_Request = null;
			if (m_Hours > 0) {
				// Trims the last chunk to what remains. 34 hours with a 12-hour chunk gives
				// requests of 12, 12 and 10 hours.
				if (m_Chunk > m_Hours) {
					m_Chunk = (int) m_Hours;
				}
				m_Request = new ContentRequest(m_Channel.scheduleUrl(m_Start, m_Chunk), m_ContentListener);
				m_Hours -= m_Chunk;
				m_Start.setTime(m_Start.getTime() + m_Chunk * m_milliSecondToHour);
			} else if (m_Hours == 0 && m_Channel.hasPrimetimeRewind()) {
				m_Request = new ContentRequest(m_Channel.rewindPrimetimeUrl(), m_ContentListener);
				m_Hours = -1;
			}
			if (m_Request != null) {
				m_Request.execute();
			} else {
				try {
					m_Listener.onComplete(this);
				} catch (Exception e) {
				}
			}
		}

		protected ContentRequest.Listener m_ContentListener = new ContentRequest.Listener() {
			@Override
			public void onPostExecute(ContentRequest contentRequest) {
				try {
					JSONObject response = contentRequest.getObjectResponse();
					JSONObject scheduleForDay = response.getJSONObject("schedule");
					JSONArray schedule;
					schedule = scheduleForDay.getJSONArray("scheduleList");
					for (int index = 0; index < schedule.length(); index++) {
						// A malformed item is skipped on its own and the rest of the list is still
						// merged.
						try {
							ScheduleItem si = new ScheduleItem(schedule.getJSONObject(index), scheduleForDay);
							// Keeps the list sorted by start time. An item whose start time is
							// already present is dropped, so overlapping chunks add no duplicates.
							int insert = Collections.binarySearch(m_Schedule, si, m_CompareScheduleItem);
							if (insert < 0) {
								// Turns binarySearch's negative result into the insertion point;
								// for example, -3 becomes index 2.
								insert = -insert - 1;
								m_Schedule.add(insert, si);
							}
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onComplete(ContentRequest contentRequest) {
				// Runs after each response, whether or not it parsed, so a failed chunk does not
				// stop the following ones.
				next();
			}
		};

	}

	/**
	 * Constructor
	 */
	public Channel() {
		init();
	}

	/**
	 * Constructor
	 * 
	 * @param data
	 *            JSONObject with channel data
	 */
	public Channel(JSONObject data) {
		init();
		load(data);
	}

	/**
	 * Initialize object
	 */
	private void init() {
		m_ItemType = ContentItem.ItemType.AIRING;
		m_PlayType = ContentItem.PlayType.LINEAR;
	}

	/**
	 * Load channel object from JSON
	 * 
	 * @param data
	 *            JSONObject with channel data
	 */
	public void load(JSONObject data) {
		// Each field is read in its own try so one failure leaves the others set. When a key is
		// absent, optString gives an empty string and optInt gives 0.
		try {
			m_title = data.optString("title");
		} catch (Exception e) {
		}
		try {
			m_qvt_url = data.optString("qvt_url");
		} catch (Exception e) {
		}
		try {
			m_s_type = data.optString("type");
		} catch (Exception e) {
		}
		try {
			m_guid = data.optString("external_id");
		} catch (Exception e) {
		}
		try {
			m_move_channel_id = data.optInt("id");
		} catch (Exception e) {
		}
		try {
			m_i_channel_number = data.optInt("channel_number");
		} catch (Exception e) {
		}
		try {
			m_i_live_delay = data.optInt("effective_live_delay");
		} catch (Exception e) {
		}
		try {
			m_i_lookback_minutes = data.optInt("lookback_minutes");
		} catch (Exception e) {
		}
		try {
			m_b_adult = data.optBoolean("adult");
		} catch (Exception e) {
		}

		JSONObject metaData = null;
		// getJSONObject throws when "metadata" is missing, and the metadata fields then keep their
		// earlier values.
		try {
			metaData = data.getJSONObject("metadata");
		} catch (Exception e1) {
		}
		if (metaData != null) {
			try {
				m_s_network_affiliate_name = metaData.optString("network_affiliate_name");
			} catch (Exception e1) {
			}
			try {
				m_callsign = metaData.optString("call_sign");
			} catch (Exception e1) {
			}
			try {
				m_i_prg_svc_id = metaData.optInt("prg_svc_id");
			} catch (Exception e1) {
			}
			try {
				m_i_linear_rewind_minutes = metaData.optInt("linear_rewind_minutes");
			} catch (Exception e1) {
			}
			try {
				m_list_genres = Utils.jsonStringList(metaData, "genre");
			} catch (Exception e1) {
			}
			try {
				m_b_recordable = metaData.optBoolean("recordable");
			} catch (Exception e1) {
			}
			try {
				m_list_restricted_devices = Utils.jsonStringList(metaData, "restricted_devices");
			} catch (Exception e1) {
			}
		}
		try {
			m_thumbnail = Thumbnail.fromData(data.getJSONObject("thumbnail"));
		} catch (Exception e) {
		}

		// In special mode, a channel without its own rewind window gets 48 hours, i.e. 2880
		// minutes.
		if ((m_i_linear_rewind_minutes <= 0) && SherbetData.getInstance().isSpecial()) {
			m_i_linear_rewind_minutes = 48 * 60;
		}
	}

	/**
	 * @return Channel type
	 */
	public String type() {
		return m_s_type;
	}

	/**
	 * @return Affiliate name
	 */
	public String network_affiliate_name() {
		return m_s_network_affiliate_name;
	}

	/**
	 * @return Program service ID
	 */
	@Override
	public int prg_svc_id() {
		return m_i_prg_svc_id;
	}

	/**
	 * @return Callsign
	 */
	@Override
	public String callsign() {
		return m_callsign;
	}

	/**
	 * @return 24hour rewind date
	 */
	public Date rewind_24hour() {
		return m_d_24hour_rewind;
	}

	/**
	 * @return Primetime rewind date
	 */
	public Date rewind_primetime() {
		return m_d_primetime_rewind;
	}

	/**
	 * @return Channel number
	 */
	public int channel_number() {
		return m_i_channel_number;
	}

	/**
	 * @return Live delay
	 */
	public int live_delay() {
		return m_i_live_delay;
	}

	/**
	 * @return Lookback minutes
	 */
	public int lookback_minutes() {
		return m_i_lookback_minutes;
	}

	/**
	 * @return Rewind minutes
	 */
	public int linear_rewind_minutes() {
		return m_i_linear_rewind_minutes;
	}

	/**
	 * @return Rewind minutes
	 */
	public int rewind_minutes() {
		// The larger of the two windows; for example, 60 and 120 give 120.
		return Math.max(m_i_lookback_minutes, m_i_linear_rewind_minutes);
	}

	/**
	 * @return Recordable flag
	 */
	public boolean recordable() {
		return m_b_recordable;
	}

	/**
	 * @return Adult flag
	 */
	public boolean adult() {
		return m_b_adult;
	}

	/**
	 * @return Genres list
	 */
	public ArrayList<String> genres() {
		return m_list_genres;
	}

	public boolean restrictedPlayback() {
		boolean restricted = false;
		if (m_list_restricted_devices != null) {
			// Entries are matched case-insensitively against "tablet" or "phone". No list means no
			// restriction.
			String device = Screen.isTablet() ? "tablet" : "phone";
			for (String restricted_device : m_list_restricted_devices) {
				if (device.equals(restricted_device.toLowerCase())) {
					restricted = true;
					break;
				}
			}
		}
		return restricted;
	}

	/**
	 * @return Number of genres
	 */
	public int genresCount() {
		return (m_list_genres != null) ? m_list_genres.size() : 0;
	}

	/**
	 * Check if genre is in list
	 * 
	 * @param genre
	 *            Genre value
	 * @return Flag indicating if genre is in list
	 */
	public boolean hasGenre(String genre) {
		// An empty genre matches only a channel with no genres. genre must not be null. Other
		// matches are exact and case-sensitive.
		if ((genre.length() == 0) && (genresCount() == 0)) {
			return true;
		}
		if (m_list_genres != null) {
			for (String genre_entry : m_list_genres) {
				if (genre_entry.compareTo(genre) == 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @return Current date & time
	 */
	public GregorianCalendar getCurrentCalendar() {
		GregorianCalendar calendar = new GregorianCalendar();
		// Shifted back by the live delay in seconds. 30 seconds at 00:00:10 gives 23:59:40 the
		// previous day, so "today" can still be yesterday just after midnight.
		calendar.add(GregorianCalendar.SECOND, -m_i_live_delay);
		return calendar;
	}

	/**
	 * @return Current date & time
	 */
	public Date getCurrentDateTime() {
		return getCurrentCalendar().getTime();
	}

	/**
	 * @return Current schedule item for the channel
	 */
	public ScheduleItem getCurrentScheduleItem() {
		return m_Schedule.getCurrentItem(getCurrentDateTime());
	}

	/**
	 * @return True if channel has 24hour rewind
	 */
	public boolean has24Rewind() {
		return (m_d_24hour_rewind != null);
	}

	/**
	 * @return True if channel has primetime rewind
	 */
	public boolean hasPrimetimeRewind() {
		return (m_d_primetime_rewind != null);
	}

	/**
	 * @return True if channel has rewind
	 */
	public boolean hasRewind() {
		return has24Rewind() || hasPrimetimeRewind();
	}

	/**
	 * @return Rewind date
	 */
	public Date rewindDate() {
		// Returns the earlier of the two dates when both are set.
		if (m_d_24hour_rewind != null) {
			if (m_d_primetime_rewind != null) {
				if (m_d_24hour_rewind.after(m_d_primetime_rewind)) {
					return m_d_primetime_rewind;
				} else {
					return m_d_24hour_rewind;
				}
			} else {
				return m_d_24hour_rewind;
			}
		} else if (m_d_primetime_rewind != null) {
			return m_d_primetime_rewind;
		}
		return null;
	}

	/**
	 * Apply rewind data
	 * 
	 * @param rewind
	 *            JSONObject with rewind data
	 */
	protected void applyRewind(JSONObject rewind) {
		// Both parts are applied without notifying, so listeners hear at most once when either
		// changed.
		boolean rewind24Updated = apply24Rewind(rewind, false);
		boolean rewindPrimetimeUpdated = applyPrimetimeRewind(rewind, false);
		if (rewind24Updated || rewindPrimetimeUpdated) {
			SherbetData.getInstance().notifyListeners("onChannelScheduleUpdated", this);
		}
	}

	/**
	 * Apply 24 hour rewind data
	 * 
	 * @param rewind
	 *            JSONObject with rewind data
	 */
	public void apply24Rewind(JSONObject rewind) {
		apply24Rewind(rewind, true);
	}

	/**
	 * Apply primetime rewind data
	 * 
	 * @param rewind
	 *            JSONObject with rewind data
	 */
	public void applyPrimetimeRewind(JSONObject rewind) {
		applyPrimetimeRewind(rewind, true);
	}

	/**
	 * Apply 24 hour rewind data
	 * 
	 * @param rewind
	 *            JSONObject with rewind data
	 * @param notify
	 *            Flag indicating if listeners should be notified
	 * @return true if rewind has changed, false otherwise
	 */
	protected boolean apply24Rewind(JSONObject rewind, boolean notify) {
		boolean changed = false;
		Date d_24hour_rewind = null;
		if (rewind != null) {
			d_24hour_rewind = Utils.parseISODate(rewind.optString("24hour_rewind"));
		}
		// Any change clears the schedule, since the schedule start depends on the 24 hour rewind
		// date.
		if (!equalRewindDates(m_d_24hour_rewind, d_24hour_rewind)) {
			m_d_24hour_rewind = d_24hour_rewind;
			clearSchedule();
			changed = true;
			if (notify) {
				SherbetData.getInstance().notifyListeners("onChannelScheduleUpdated", this);
			}
		}
		return changed;
	}

	/**
	 * Apply primetime rewind data
	 * 
	 * @param rewind
	 *            JSONObject with rewind data
	 * @param notify
	 *            Flag indicating if listeners should be notified
	 * @return true if rewind has changed, false otherwise
	 */
	protected boolean applyPrimetimeRewind(JSONObject rewind, boolean notify) {
		boolean changed = false;
		Date d_primetime_rewind = null;
		if (rewind != null) {
			d_primetime_rewind = Utils.parseISODate(rewind.optString("primetime_rewind"));
		}
		// Any change clears the schedule so the primetime request is made again.
		if (!equalRewindDates(m_d_primetime_rewind, d_primetime_rewind)) {
			m_d_primetime_rewind = d_primetime_rewind;
			clearSchedule();
			changed = true;
			if (notify) {
				SherbetData.getInstance().notifyListeners("onChannelScheduleUpdated", this);
			}
		}
		return changed;
	}

	/**
	 * @param date1
	 *            First date to compare
	 * @param date2
	 *            Second date to compare
	 * @return True is both dates are the same, false otherwise
	 */
	protected static boolean equalRewindDates(Date date1, Date date2) {
		// Two nulls count as equal; a null and a date do not.
		boolean equal = true;
		if (date1 != null) {
			if (date2 != null) {
				if (date1.compareTo(date2) != 0) {
					equal = false;
				}
			} else {
				equal = false;
			}
		} else if (date2 != null) {
			equal = false;
		}
		return equal;
	}

	/**
	 * @return Channel icon
	 */
	public Bitmap icon() {
		return m_Icon;
	}

	/**
	 * @return Cropped channel icon
	 */
	public Bitmap icon_cropped() {
		return m_IconCropped;
	}

	/**
	 * @return Flag indicating if icon is being loaded
	 */
	public boolean iconLoading() {
		return m_IconLoading;
	}

	/**
	 * @return Flag indicating if icon was loaded
	 */
	public boolean iconLoaded() {
		return m_IconLoaded;
	}

	/**
	 * Load icon if not loaded
	 */
	public void loadIcon() {
		if (!m_IconLoaded) {
			String iconUrl = null;
			if (m_thumbnail != null && !m_thumbnail.isEmpty()) {
				iconUrl = m_thumbnail.url();
			}
			if (iconUrl != null) {
				// Marked loaded before the request, so later calls do not start another load. When
				// loadImage returns an image it is applied here; when it returns null,
				// iconListener applies the image once loaded.
				m_IconLoaded = true;
				m_IconLoading = false;
				Bitmap icon = ImageCache.getInstance().loadImage(iconUrl, iconListener);
				if (icon != null) {
					imageLoaded(icon);
				}
			} else {
				m_IconLoading = true;
			}
			SherbetData.getInstance().channelIconLoaded(this);
		}

	}

	/**
	 * Handler fired when icon has been loaded
	 * 
	 * @param image
	 *            Icon image
	 */
	protected void imageLoaded(Bitmap image) {
		m_Icon = image;
		if (image != null) {
			// If cropping fails, the previous cropped icon stays.
			try {
				m_IconCropped = Utils.Image.cropTransparent(image);
			} catch (Exception e) {
			}
		}
		m_IconLoaded = true;
		m_IconLoading = false;
		// Notification is posted to the UI thread, whichever thread delivered the image.
		Utils.runOnUiThread(MainFrame.getInstance(), new Runnable() {

			@Override
			public void run() {
				SherbetData.getInstance().channelIconLoaded(Channel.this);
			}
		});
	}

	/**
	 * Clear icon
	 */
	public void clearIcon() {
		m_Icon = null;
		m_IconLoaded = false;
	}

	/**
	 * @return Channel schedule
	 */
	public Schedule getSchedule() {
		return m_Schedule;
	}

	/**
	 * @return Flag indicating if schedule is being loaded
	 */
	public boolean isScheduleLoading() {
		return (m_ScheduleRequest != null);
	}

	/**
	 * @return Flag indicating if schedule has been loaded
	 */
	public boolean isScheduleLoaded() {
		return m_ScheduleLoaded;
	}

	/**
	 * Load schedule if not loaded already
	 */
	public void loadSchedule() {
		// Starts only when no schedule is loaded and none is loading. Leftover items are cleared
		// first.
		if (!m_ScheduleLoaded && m_ScheduleRequest == null) {
			clearSchedule();
			Log.d("Sherbet", "Starting Load schedule for channel " + m_title);
			m_ScheduleRequest = new LoadSchedule(this, new LoadSchedule.Listener() {
				@Override
				public void onComplete(LoadSchedule request) {
					scheduleLoaded();
				}
			});
		}
	}

	/**
	 * Handler fired when schedule has been loaded
	 */
	protected void scheduleLoaded() {
		// Completion from a request that clearSchedule has already dropped is ignored.
		if (m_ScheduleRequest != null) {
			m_Schedule.assign(m_ScheduleRequest.schedule());
			m_ScheduleLoaded = true;
			m_ScheduleDate = m_ScheduleRequest.scheduleDate();
			m_ScheduleRequest = null;
			Log.d("Sherbet", "Loaded schedule of channel " + m_title);
			SherbetData.getInstance().channelScheduleLoaded(this);
		}
	}

	/**
	 * Clear schedule
	 */
	public void clearSchedule() {
		// Cancels the in-flight load so its results are never assigned to the cleared schedule.
		if (m_ScheduleRequest != null) {
			m_ScheduleRequest.cancel();
			m_ScheduleRequest = null;
		}
		m_ScheduleDate = null;
		m_ScheduleLoaded = false;
		m_Schedule.clear();
	}

	/**
	 * @return Todays date (00:00)
	 */
	public Date getTodayDate() {
		GregorianCalendar now = getCurrentCalendar();
		GregorianCalendar today = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
				now.get(Calendar.DATE), 0, 0);
		return today.getTime();
	}

	/**
	 * @return Schedule start time
	 */
	public Date getScheduleStart() {
		// Start is the top of the current hour, moved back by up to a day (not past the 24 hour
		// rewind date) and by rewind_minutes; the earliest wins. At 14:20 with 120 rewind minutes
		// it is 12:00.
		GregorianCalendar now = getCurrentCalendar();
		GregorianCalendar today = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
				now.get(Calendar.DATE), now.get(Calendar.HOUR_OF_DAY), 0);
		Date startDate = today.getTime();
		if (has24Rewind()) {
			// Go back one day
			GregorianCalendar yesterday = (GregorianCalendar) today.clone();
			yesterday.add(Calendar.DAY_OF_MONTH, -1);
			Date date24rewind = yesterday.getTime();

			// But not before the 24 hour rewind date
			if (date24rewind.compareTo(m_d_24hour_rewind) < 0) {
				date24rewind = (Date) m_d_24hour_rewind.clone();
			}

			if (date24rewind.compareTo(startDate) < 0) {
				startDate = date24rewind;
			}
		}
		if (rewind_minutes() > 0) {
			today.add(Calendar.MINUTE, -rewind_minutes());
			Date pastDate = today.getTime();
			if (pastDate.compareTo(startDate) < 0) {
				startDate = pastDate;
			}
		}
		return startDate;
	}

	/**
	 * @return Schedule end time
	 */
	public Date getScheduleEnd() {
		GregorianCalendar now = getCurrentCalendar();
		GregorianCalendar today = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
				now.get(Calendar.DATE), 0, 0);
		// Ends at 00:00 two days on, covering the rest of today and all of tomorrow.
		today.add(Calendar.DAY_OF_MONTH, 2);
		return today.getTime();
	}

	/**
	 * Check if schedule needs update and apply valid schedule to the channel
	 */
	public void checkSchedule() {
		if (m_ScheduleLoaded && m_ScheduleRequest == null) {
			// A schedule from an earlier day is discarded whole and reloaded.
			if (m_ScheduleDate == null || m_ScheduleDate.compareTo(getTodayDate()) != 0) {
				clearSchedule();
			} else {
				Date startDate = getScheduleStart();
				boolean hasPrimetimeRewinds = hasPrimetimeRewind();
				int offset = 0;
				// Drops items that end at or before the schedule start, keeping primetime items
				// while primetime rewind is on. Stops at the first item still running at the
				// start. An item with no end time is dropped.
				while (offset < m_Schedule.size()) {
					ScheduleItem scheduleItem = m_Schedule.get(offset);
					if (scheduleItem.endTime() != null && startDate.compareTo(scheduleItem.endTime()) < 0) {
						break;
					}
					if (hasPrimetimeRewinds && scheduleItem.primetime()) {
						offset++;
					} else {
						m_Schedule.remove(offset);
					}
				}
				// An emptied schedule is cleared so the next loadSchedule fetches it again.
				if (m_Schedule.size() == 0) {
					clearSchedule();
				}
			}
		}
	}

	/**
	 * Check schedule and perform update if necessary
	 */
	public void updateSchedule() {
		// Checking first lets a stale or emptied schedule be marked unloaded, so loadSchedule
		// refetches it.
		checkSchedule();
		loadSchedule();
	}

	/**
	 * @param length
	 *            Schedule length in hours
	 * @return Schedule URL
	 */
	public String scheduleUrl(int length) {
		return scheduleUrl(this.getCurrentDateTime(), length);
	}

	/**
	 * @param scheduleDate
	 *            Start date for schedule
	 * @param length
	 *            Schedule length in hours
	 * @return Schedule URL
	 */
	public String scheduleUrl(Date scheduleDate, int length) {
		return String.format("%s/cms/publish3/channel/schedule/%d/%s/%d/%d.json", 
									SherbetData.getInstance().getCMSUrl(), 
									length,
									Utils.formatScheduleDate(scheduleDate),
									SherbetData.getInstance().getUser().domain_key(), 
									move_channel_id());
	}

	/**
	 * @return Rewind primetime URL
	 */
	public String rewindPrimetimeUrl() {
		return rewindPrimetimeUrl(this.getCurrentDateTime());
	}

	/**
	 * @param date
	 *            Schedule start date
	 * @return Rewind primetime URL
	 */
	public String rewindPrimetimeUrl(Date date) {
		return String.format("%s/cms/publish3/channel/schedule_prime/v2/%s/%d/%d.json", 
									SherbetData.getInstance().getCMSUrl(),
									Utils.formatScheduleDate(date),
									SherbetData.getInstance().getUser().domain_key(),
									move_channel_id());
	}

	public void rewind_24hour(Date value) {
		m_d_24hour_rewind = value;
	}

	public void rewind_primetime(Date value) {
		m_d_primetime_rewind = value;
	}
}
