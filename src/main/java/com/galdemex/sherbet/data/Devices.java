/*
 * Keeps the signed-in user's device list, filled by a signed request to /v3/user/devices.json. A
 * flag stops a second load from starting while one is under way, and a reply without a devices
 * array keeps the old list and sends no notification.
 */
package com.galdemex.sherbet.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The devices registered to the signed-in user. update() loads them again from the server;
 * onDevicesLoaded follows once they are in. Used on the UI thread.
 */
public class Devices extends ArrayList<Device> {
	private static final long serialVersionUID = 1L;

	protected boolean m_Updating = false;

	/**
	 * A null uuid never matches, even a device whose uuid is null.
	 */
	public Device find(String uuid) {
		for (Device device : this) {
			if (uuid != null && uuid.equals(device.uuid()))
				return device;
		}
		return null;
	}

	public boolean updating() {
		return m_Updating;
	}

	public void update() {
		if (m_Updating)
			return;
		m_Updating = true;
		ContentRequest request = new ContentRequest(SherbetData.getInstance().makeServerUrl("/v3/user/devices.json"), new ContentRequest.Listener() {
			public void onComplete(ContentRequest request) {
				// Cleared before the reply is checked, so a failed load still lets the next update
				// try again.
				m_Updating = false;
				JSONObject data = request.getObjectResponse();
				JSONArray devices = (data != null) ? data.optJSONArray("devices") : null;
				if (devices == null)
					return;
				// The old list is replaced only once a usable array has come back.
				clear();
				for (int i = 0; i < devices.length(); i++) {
					if (devices.optJSONObject(i) != null)
						add(new Device(devices.optJSONObject(i)));
				}
				SherbetData.getInstance().notifyListeners("onDevicesLoaded");
			}
		});
		request.setOAuthSign(ContentRequest.SignType.signLogin);
		request.execute();
	}
}
