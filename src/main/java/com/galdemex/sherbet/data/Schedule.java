package com.galdemex.sherbet.data;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A channel's airings in start time order. The response form is the one LoadSchedule reads:
 * {"schedule": {...day fields..., "scheduleList": [item, ...]}}.
 */
public class Schedule extends ArrayList<ScheduleItem> {
	private static final long serialVersionUID = 1L;

	public Schedule() {
	}

	/**
	 * A null or unparsable response leaves the schedule empty; a malformed item is skipped.
	 */
	public Schedule(JSONObject response) {
		JSONObject scheduleForDay = (response != null) ? response.optJSONObject("schedule") : null;
		JSONArray list = (scheduleForDay != null) ? scheduleForDay.optJSONArray("scheduleList") : null;
		for (int index = 0; list != null && index < list.length(); index++) {
			try {
				add(new ScheduleItem(list.getJSONObject(index), scheduleForDay));
			} catch (Exception e) {
			}
		}
	}

	public void assign(Schedule schedule) {
		clear();
		addAll(schedule);
	}

	/**
	 * The item on at now: start inclusive, end exclusive. Null when none is.
	 */
	public ScheduleItem getCurrentItem(Date now) {
		for (ScheduleItem item : this) {
			if (item.startTime().compareTo(now) <= 0 && item.endTime() != null && now.before(item.endTime())) {
				return item;
			}
		}
		return null;
	}
}
