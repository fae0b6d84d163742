/*
 * Builds a content asset from one JSON record and exposes its fields through plain accessors. load
 * reads the top-level keys, then a nested "metadata" object, visibility, thumbnails, the
 * entitlement set and the first linked asset, with many steps wrapped in empty catches so a
 * missing part leaves its field at its default. Rating strings are split by prefix into a TV and
 * an MPAA rating, which getRating joins. An entitlement chosen later through setEntitlement
 * replaces the loaded qvt_url and supplies resumeType. Static helpers build CMS detail URLs from
 * either the numeric id or the external id.
 */
package com.galdemex.sherbet.data.folder;

import com.galdemex.sherbet.data.ContentItem;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.data.Thumbnail;
import com.galdemex.sherbet.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class FolderAsset extends ContentItem {

	/**
	 * Zero is treated as "no numeric id": detailUrl then builds the URL from the guid instead.
	 */
	protected int m_i_asset_id = 0;

	protected String m_s_vod = null;
	protected int m_i_state = 0;
	protected boolean m_b_timeshiftable = false;
	protected boolean m_b_adult = false;
	protected Date m_date_created = null;
	protected Date m_date_last_modified = null;
	protected double m_dbl_duration = 0f;
	protected String m_s_tv_rating = null;
	protected String m_s_mpaa_rating = null;
	protected boolean m_b_featured = false;
	protected String m_s_description = null;
	protected String m_s_short_description = null;
    protected String m_s_franchise_guid = null;
    protected String m_s_franchise_type = null;
    protected String m_s_franchise_connector_id = null;
    protected String m_s_tms_id = null;
    protected boolean m_b_visible = false;
    protected String m_s_link_type = null;
    protected String m_s_link_qvt_url = null;
    protected String m_s_rt_score = null;
    protected String m_s_rt_freshness = null;
    protected String m_s_surround = null;
    protected String m_s_ccfilename = null;
    protected String m_s_studio = null;
    protected ArrayList<String> m_ClosedCaptions = null;
    protected ArrayList<String> m_list_cast = null;
    protected ArrayList<String> m_list_directors = null;
    protected ArrayList<String> m_list_genres = null;
    protected ArrayList<String> m_list_entitlement_types = null;
    protected Thumbnail m_thumbnail = null;
    protected Thumbnail m_thumbnailPromo = null;
    /**
     * The offer set parsed from the record, while m_Entitlement below is the single offer
     * currently selected; the selection stays null until a setEntitlement overload assigns it.
     */
    protected Entitlements m_Entitlements = null;
    protected Entitlement m_Entitlement = null;
    protected Folder m_ParentFolder = null;
    
    public FolderAsset() {
    	super();
    }

    public FolderAsset(JSONObject data) {
    	super();
    	load(data);    	
    }
    
    /**
     * load does not read the parent, so setting the parent after loading changes nothing about the
     * parsed fields.
     */
    public FolderAsset(JSONObject data, Folder parent) {
    	super();
    	load(data);
		
		setParentFolder(parent);
    }

	@Override
    public String resumeType() {
		return (
			m_Entitlement != null ?
				m_Entitlement.typeString() :
				null
		);
    }

    public void load(JSONObject data) {
    	
		JSONObject metadata = null;
		ArrayList<String> rating_list = null;
		JSONObject visibility = null;
		JSONArray linked_assets = null;
		JSONObject linked_asset = null;
		
		// Accepts records keyed either by "asset_id" or by "id", preferring "asset_id" when both
		// are present.
		if (data.has("asset_id")) {
			m_i_asset_id = Utils.jsonInt(data, "asset_id");
		} else {
			m_i_asset_id = Utils.jsonInt(data, "id");
		}

		m_guid = Utils.jsonString(data, "external_id");
		m_title = Utils.jsonString(data, "title");
		m_qvt_url = Utils.jsonString(data, "qvt_url");

		m_s_vod = Utils.jsonString(data, "vod");
		m_i_state = Utils.jsonInt(data, "state");
		m_b_timeshiftable = Utils.jsonBoolean(data, "timeshiftable");
		m_b_adult = Utils.jsonBoolean(data, "adult");
		m_list_entitlement_types = Utils.jsonStringList(data, "entitlement_types");

		m_date_created = Utils.jsonISODate(data, "created");
		m_date_last_modified = Utils.jsonISODate(data, "last_modified");
		m_dbl_duration = Utils.jsonDouble(data, "duration");

		metadata = null;
		// getJSONObject throws when "metadata" is absent or not an object; the catch leaves
		// metadata null, and every metadata read below is then handed that null.
		try { metadata = data.getJSONObject("metadata"); } catch (Exception e) { }
		rating_list = Utils.jsonStringList(metadata, "ratings");
		// Picks the first rating carrying the prefix and strips it, e.g. ratings
		// ["mpaa_PG","upr_TV-PG"] give a TV rating of "TV-PG" and an MPAA rating of "PG".
		try { m_s_tv_rating = (rating_list != null ? getRatingWithPrefix(rating_list, "upr_") : null); } catch (Exception e) { }
		try { m_s_mpaa_rating = (rating_list != null ? getRatingWithPrefix(rating_list, "mpaa_") : null); } catch (Exception e) { }
		m_b_featured = Utils.jsonBoolean(metadata, "featured", false);
		m_s_description = Utils.jsonString(metadata, "description");
		m_s_short_description = Utils.jsonString(metadata, "short_description");
		m_ReleaseYear = Utils.jsonString(metadata, "release_year");
		m_s_franchise_guid = Utils.jsonString(metadata, "franchise_guid");
		m_s_franchise_type = Utils.jsonString(metadata, "franchise_type");
		m_s_franchise_connector_id = Utils.jsonString(metadata, "franchise_connector_id");
		m_s_tms_id = Utils.jsonString(metadata, "tms_id");
		m_list_genres = Utils.jsonStringList(metadata, "genre");
		m_list_directors = Utils.jsonStringList(metadata, "director");
		m_list_cast = Utils.jsonStringList(metadata, "cast");
		m_s_rt_score = Utils.jsonString(metadata, "rt_score");
		m_s_rt_freshness = Utils.jsonString(metadata, "rt_freshness");
		m_s_surround = Utils.jsonString(metadata, "surround");
		m_s_ccfilename = Utils.jsonString(metadata, "ccFilename");
		m_s_studio = Utils.jsonString(metadata, "studio");
		m_ClosedCaptions = Utils.jsonStringList(metadata, "cc");
		
		visibility = null;
		// optJSONObject returns null rather than throwing when "visibility" is missing.
		try { visibility = data.optJSONObject("visibility"); } catch (Exception e) { }
		m_b_visible = Utils.jsonBoolean(visibility, "visible");

		try { m_thumbnail = Thumbnail.fromData(data.getJSONObject("thumbnail")); } catch (Exception e) { }
		// When metadata is null this throws NullPointerException, which the catch absorbs, leaving
		// the promo thumbnail null.
		try { m_thumbnailPromo = Thumbnail.fromData(metadata.getJSONObject("promo_image")); } catch (Exception e) { }

		if (data.has("entitlements")) {
			// The Entitlements constructor receives the whole record, not the "entitlements" value
			// alone.
			try { m_Entitlements = new Entitlements(data); } catch (Exception e) { }
		}
		
		// Only the first linked asset is read; an empty or unreadable array leaves both link
		// fields null.
		if (data.has("linked_assets")) {
			linked_assets = null;
			try { linked_assets = data.getJSONArray("linked_assets"); } catch (Exception e) { }

			linked_asset = null;
			if (linked_assets != null) {
				try {
					linked_asset = (
						linked_assets.length() > 0 ?
							linked_assets.getJSONObject(0) :
						null
					);
				} catch (Exception e) {
					
				}
			}

			if (linked_asset != null) {
				m_s_link_type = Utils.jsonString(linked_asset, "link_type");
				m_s_link_qvt_url = Utils.jsonString(linked_asset, "qvt_url");
			}
		}

    }

    /**
     * Joins both ratings TV first, e.g. "TV-14" and "R" give "TV-14, R"; with only one present
     * that one is returned, and with neither, null.
     */
    public String getRating() {
		String mpaa = mpaa_rating();
		String tv = tv_rating();

		return (
			(mpaa != null && tv != null) ?
				String.format("%s, %s", tv, mpaa) :
				(mpaa != null) ?
					mpaa :
					(tv != null) ?
						tv :
					null
		);
    }

    public void setFeatured(boolean featured) { m_b_featured = featured; }
    
    /**
     * Scans in list order and returns the first entry that matches, so a later entry with the same
     * prefix is ignored.
     */
    protected static String getRatingWithPrefix(ArrayList<String> list, String prefix) {
		if (list != null) {
			for (String raw_rating:list) {
				String rating = getRatingWithPrefix(raw_rating, prefix);
				if (rating != null) return rating; 
			}
		}
	
		return null;
		
    }

    /**
     * "mpaa_PG-13" with prefix "mpaa_" yields "PG-13"; a null or non-matching entry yields null so
     * the caller keeps scanning.
     */
    protected static String getRatingWithPrefix(String raw_rating, String prefix) {
		if ((raw_rating != null) && (raw_rating.startsWith(prefix))) {
			return raw_rating.substring(prefix.length());
		}
	
		return null;
    }

    /**
     * Rewrites the list in place; a null list gives size 0 and nothing happens.
     */
    protected static void fixActorNames(ArrayList<String> list) {
		int size = (list != null ? list.size() : 0);
		for (int i = 0; i < size; i++) {
			String name = list.get(i);
			name = fixActorName(name);
			list.set(i, name);
		}
    }

    /**
     * Splits at the first comma and swaps the halves, e.g. "Doe, Jane" becomes "Jane Doe"; "Doe,"
     * becomes "Doe" with no stray space, and a name without a comma is returned unchanged.
     */
    protected static String fixActorName(String name) {
		int pos = (name != null ? name.indexOf(",") : -1); 
		if (pos >= 0) {
			String first = "";
			String last = "";
			try { first = name.substring(pos + 1).trim(); } catch (Exception e) { }
			try { last = name.substring(0, pos).trim(); } catch (Exception e) { }
			
			return String.format("%s%s%s",
				first,
				(first.length() > 0 && last.length() > 0 ? " " : ""),
				last
			);
		}
	
		return name;
    }

    /**
     * Prefers the numeric id and falls back to the external id only when the id is zero.
     */
    public String detailUrl() {
		return (
			asset_id() != 0 ?
				detailUrl(asset_id()) :
				detailUrl(guid())
		);
    }

	/**
	 * The base comes from the SherbetData singleton's VOD CMS URL, so it follows whatever that
	 * instance currently holds.
	 */
	public static String detailUrl(int asset_id) {
		return String.format("%s/cms/publish3/asset/info/%d.json",
			SherbetData.getInstance().getCMSUrl_VOD(),
			asset_id
		);
	}

    public static String detailUrl(String external_id) {
		return String.format("%s/cms/publish3/asset/info/%s.json",
			SherbetData.getInstance().getCMSUrl_VOD(),
			external_id
		);
	}
	
	public int asset_id() { return m_i_asset_id; }

	@Override
    public String qvt_url() {
		return (
			m_Entitlement != null ?
				m_Entitlement.qvt_url() :
				m_qvt_url
		);
    }

	public String vod() { return m_s_vod; } 
	
	public int state() { return m_i_state; } 

	public boolean timeshiftable() { return m_b_timeshiftable; } 

	public boolean adult() { return m_b_adult; } 

	public Date created() { return m_date_created; } 

	public Date last_modified() { return m_date_last_modified; } 

	public double duration() { return m_dbl_duration; } 

	public String tv_rating() { return m_s_tv_rating; } 

	public String mpaa_rating() { return m_s_mpaa_rating; } 

	public boolean featured() { return m_b_featured; } 

	public String description() { return m_s_description; } 

	public String short_description() { return m_s_short_description; } 

	public String franchise_guid() { return m_s_franchise_guid; } 

	public String franchise_type() { return m_s_franchise_type; } 

	public String franchise_connector_id() { return m_s_franchise_connector_id; } 

	public String tms_id() { return m_s_tms_id; } 

	public boolean visible() { return m_b_visible; } 

	public String link_type() { return m_s_link_type; } 

	public String link_qvt_url() { return m_s_link_qvt_url; } 

	public String rt_score() { return m_s_rt_score; } 

	public String rt_freshness() { return m_s_rt_freshness; } 

	public String surround() { return m_s_surround; } 

	public String ccfilename() { return m_s_ccfilename; } 

	public String studio() { return m_s_studio; } 

	public ArrayList<String> closedCaptions() { return m_ClosedCaptions; } 

	public ArrayList<String> cast() { return m_list_cast; } 

	public ArrayList<String> directors() { return m_list_directors; } 

	public ArrayList<String> genres() { return m_list_genres; } 

	public ArrayList<String> entitlementTypes() { return m_list_entitlement_types; } 

	public Thumbnail thumbnail() { return m_thumbnail; } 

	public Thumbnail thumbnailPromo() { return m_thumbnailPromo; } 

	/**
	 * Exact, case-sensitive comparison, so "Movie" does not count.
	 */
	public boolean is_movie() { return (m_s_franchise_type != null && m_s_franchise_type.compareTo("movie") == 0); }

	public Entitlements entitlements() { return m_Entitlements; } 
	
	public Entitlement entitlement() { return m_Entitlement; } 

	/**
	 * Looks for a stored offer with the same external id, merges the argument into it through
	 * update and selects that stored offer, so the selection stays one of the loaded offers; the
	 * argument itself is selected only when no selection exists afterwards. A null argument leaves
	 * everything unchanged.
	 */
	public Entitlement setEntitlement(Entitlement entitlement) {
		if (entitlement != null) {
			String entitlementExternalId = entitlement.externalId();
			
			if (m_Entitlements != null && m_Entitlements.size() > 0) {
				for(Entitlement offer : m_Entitlements) {
					if (offer.externalId().equals(entitlementExternalId)) {
						offer.update(entitlement);
						
						m_Entitlement = offer;
						break;
					}
				}
			}
		
			if (m_Entitlement == null) m_Entitlement = entitlement;
		}

		return m_Entitlement;
	} 

	/**
	 * With no loaded entitlement set the current selection is left as it is; otherwise it is
	 * replaced by whatever find returns for the guid.
	 */
	public Entitlement setEntitlement(String guid) {
		if (m_Entitlements != null) {
			m_Entitlement = m_Entitlements.find(guid);
		}

		return m_Entitlement;
	} 
	
	public Folder getParentFolder() { return m_ParentFolder; }
    public void setParentFolder(Folder parent) { m_ParentFolder = parent; }
    
}
