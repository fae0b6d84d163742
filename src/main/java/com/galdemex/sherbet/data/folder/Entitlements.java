package com.galdemex.sherbet.data.folder;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "entitlements" of a record: an asset's offers, or the user's entitlements. The user's list is
 * kept playable first, purchases before rentals, so find(asset) gives the one that counts.
 */
public class Entitlements extends java.util.ArrayList<Entitlement> {

	protected static final Comparator<Entitlement> cmpPlayableType = new Comparator<Entitlement>() {
		public int compare(Entitlement lhs, Entitlement rhs) {
			if (lhs.playable() != rhs.playable())
				return lhs.playable() ? -1 : 1;
			return lhs.type() - rhs.type();
		}
	};

	/**
	 * An entry that is no entitlement is left out.
	 */
	public Entitlements(JSONObject record) {
		JSONArray list = record.optJSONArray("entitlements");
		for (int i = 0; list != null && i < list.length(); i++) {
			try { add(new Entitlement(list.getJSONObject(i))); } catch (Exception e) { }
		}
		Collections.sort(this, cmpPlayableType);
	}

	/**
	 * By the offer's external id.
	 */
	public Entitlement find(String externalId) {
		for (Entitlement e : this) {
			if (e.externalId().equals(externalId))
				return e;
		}
		return null;
	}

	public Entitlement find(FolderAsset asset) {
		return findAsset(asset.guid());
	}

	/**
	 * The user's entitlement for the asset with this external id.
	 */
	public Entitlement findAsset(String assetGuid) {
		for (Entitlement e : this) {
			if (assetGuid != null && assetGuid.equals(e.assetGuid()))
				return e;
		}
		return null;
	}

	/**
	 * A new entitlement replaces an older one for the same offer.
	 */
	public void addAndSort(Entitlement entitlement) {
		Entitlement old = find(entitlement.externalId());
		if (old != null)
			remove(old);
		add(entitlement);
		Collections.sort(this, cmpPlayableType);
	}
}
