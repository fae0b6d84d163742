/*
 * Models one node of a content folder tree built from CMS JSON. It holds the folder's metadata and
 * splits its child folders and assets into featured and regular lists, with a link to its parent.
 * load() resets the node, then fills it and builds child folders recursively with this folder as
 * their parent. Index access treats the featured folders followed by the regular folders as one
 * sequence. The URL helpers join the VOD CMS base from SherbetData with the folder id and an
 * optional filter prefix, and unloadChildren() drops whole subtrees below the direct children.
 */
package com.galdemex.sherbet.data.folder;

import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.data.Thumbnail;
import com.galdemex.sherbet.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Folder
{
    /**
     * Sentinel for a missing folder or parent id, and the default when the JSON lacks the id keys.
     */
    public static final int NullFolderId = -1;

    /**
     * Promo data read from a folder's "metadata" object. valid() is true only when the featured
     * flag is set and the promo image parsed.
     */
    public static class Featured
    {
        private String m_title;
        private boolean m_featured;
        private Thumbnail m_thumbnail;

        public Featured()
        {
            clear();
        }

        /**
         * Clearing first means a key missing from this JSON cannot keep a value from an earlier
         * load. The "featured" default is the freshly cleared false.
         */
        public void load(JSONObject data)
        {
            clear();

            m_title = Utils.jsonString(data, "featured_asset_title");
            m_featured = Utils.jsonBoolean(data, "featured", m_featured);

            // If promo_image is missing or fails to parse, the thumbnail stays null, which alone
            // makes valid() false.
            try { m_thumbnail = Thumbnail.fromData(data.getJSONObject("promo_image")); } catch (Exception e) {}
        }

        public boolean valid()
        {
            return m_featured && m_thumbnail != null;
        }

        public void clear()
        {
            m_title = null;
            m_featured = false;
            m_thumbnail = null;
        }

        public String          title     () { return m_title; }
        public boolean         featured  () { return m_featured; }
        public Thumbnail       thumbnail () { return m_thumbnail; }
    }


    protected int       m_i_folder_id;
    protected int       m_i_parent_id;
    protected String    m_s_title;
    protected String    m_s_qvt_url;
    protected String    m_s_type;
    protected String    m_s_external_id;
    protected boolean   m_b_adult;
    protected boolean   m_b_timeshiftable;
    protected boolean   m_b_visible;
    /**
     * The count fields use -1 for "not provided". The recursive getters fall back to the plain
     * asset count when their own value is -1.
     */
    protected int       m_i_children_count;
    protected int       m_i_assets_count;
    protected int       m_i_recursive_asset_count;
    protected int       m_i_recursive_asset_count_unfiltered;
    protected Date      m_date_last_modified;
    protected ArrayList <Integer> m_list_asset_ids;

    /**
     * Created once in init() and reused; load() writes into this object rather than replacing it.
     */
    protected Featured   m_featured;
    protected Thumbnail  m_thumbnail;

    protected FolderAsset            m_first_asset;

    protected ArrayList <FolderAsset>    m_featured_assets;
    protected ArrayList <FolderAsset>    m_assets;
    protected ArrayList <Folder>         m_featured_folders;
    protected ArrayList <Folder>         m_folders;

    /**
     * Set by load() when the JSON carried a folders/children array or a fully read assets array.
     * unload() resets it.
     */
    protected boolean m_loaded;
    protected Folder  m_ParentFolder;

    /**
     * Builds an empty folder. init() must run before any load() because clear() empties the lists
     * it allocates.
     */
    public Folder()
    {
        m_i_folder_id           = NullFolderId;
        m_i_parent_id           = NullFolderId;
        m_s_title               = null;
        m_s_qvt_url             = null;
        m_s_type                = null;
        m_s_external_id         = null;
        m_b_adult               = false;
        m_b_timeshiftable       = false;
        m_b_visible             = false;
        m_i_children_count      = -1;
        m_i_assets_count = -1;
        m_i_recursive_asset_count = -1;
        m_i_recursive_asset_count_unfiltered = -1;

        m_date_last_modified    = null;
        m_list_asset_ids        = null;

        m_thumbnail             = null;

        m_loaded                = false;

        init();
    }

    /**
     * The parent is assigned after load(), so while this folder parses it still reports itself as
     * root. Its children already get this folder as their parent.
     */
    public Folder(JSONObject data, Folder parent)
    {
        m_i_folder_id = NullFolderId;
        m_i_parent_id = NullFolderId;
        m_s_title               = null;
        m_s_qvt_url             = null;
        m_s_type                = null;
        m_s_external_id         = null;
        m_b_adult               = false;
        m_b_timeshiftable       = false;
        m_b_visible             = false;
        m_i_children_count      = -1;
        m_i_assets_count = -1;
        m_i_recursive_asset_count = -1;
        m_i_recursive_asset_count_unfiltered = -1;

        m_date_last_modified    = null;
        m_list_asset_ids        = null;

        m_thumbnail             = null;

        m_loaded                = false;

        init();

        load(data);
        m_ParentFolder = parent;
    }

    /**
     * Keeps the parent link, since clear() does not touch m_ParentFolder.
     */
    public void load(JSONObject data)
    {
        clear();

        // "folder_id" takes precedence over "id". With neither key present the id becomes
        // NullFolderId.
        if (data.has("folder_id"))
        {
            m_i_folder_id           = Utils.jsonInt(data, "folder_id",          NullFolderId);
        }
        else
        {
            m_i_folder_id           = Utils.jsonInt(data, "id",          NullFolderId);
        }
        m_i_parent_id           = Utils.jsonInt(data, "parent_id",          NullFolderId);
        m_s_title               = Utils.jsonString(data, "title");
        m_s_qvt_url             = Utils.jsonString(data, "qvt_url");
        m_s_type                = Utils.jsonString(data, "type");
        m_s_external_id         = Utils.jsonString(data, "external_id");
        m_b_adult               = Utils.jsonBoolean(data, "adult");
        m_b_timeshiftable       = Utils.jsonBoolean(data, "timeshiftable");
        m_date_last_modified    = Utils.jsonISODate(data, "last_modified");
        m_i_children_count      = Utils.jsonInt(data, "child_count",        -1);
        m_i_recursive_asset_count      = Utils.jsonInt(data, "recursive_asset_count",        -1);
        m_i_recursive_asset_count_unfiltered      = Utils.jsonInt(data, "recursive_asset_count_unfiltered",        -1);
        m_i_assets_count = Utils.jsonInt(data, "asset_count", -1);

        // Visibility sits inside a nested "visibility" object. Without that object the folder
        // stays not visible.
        try { m_b_visible       = Utils.jsonBoolean(data.getJSONObject("visibility"), "visible"); } catch (Exception e) {}
        try { m_thumbnail       = Thumbnail.fromData(data.getJSONObject("thumbnail")); } catch (Exception e) {}
        // If "metadata" is absent, m_featured keeps the cleared state from clear() and so is not
        // valid.
        try { m_featured        .load(data.getJSONObject("metadata")); } catch (Exception e) {}

        JSONArray list = null;
        // "folders" wins over "children". If "folders" exists but is not an array, list stays null
        // and "children" is not consulted.
        if (data.has("folders")) try {list = data.getJSONArray("folders");} catch (Exception e) {}
        else if (data.has("children")) try {list = data.getJSONArray("children");} catch (Exception e) {}
        if (list != null)
        {
            // Only the leading run of featured entries counts as featured
            boolean query_featured = true;
            try
            {
                for (int i = 0; i < list.length(); i++)
                {
                    // Each entry is parsed recursively, so the whole subtree in the JSON is built
                    // in one call.
                    Folder folder = new Folder(list.getJSONObject(i), this);

                    // Only the leading run qualifies. For entries valid, valid, invalid, valid,
                    // the first two become featured and the last two regular.
                    if (query_featured && folder.featured().valid())
                        m_featured_folders.add(folder);
                    else
                    {
                        m_folders.add(folder);
                        query_featured = false;
                    }

                }
            }
            catch (Exception e)
            {
            }
            // This is reached even if the loop stopped on a bad entry; only entries before that
            // entry are kept.
            m_loaded = true;

        }

        try {m_list_asset_ids = Utils.jsonIntegerList(data, "asset_ids");} catch (Exception e) {}

        // The asset run is tracked separately from the folder run above.
        boolean query_featured = true;
        try
        {
            // When "assets" is missing, this throws, the loop is skipped, and m_loaded is not set
            // by this block.
            list = data.getJSONArray("assets");
            for (int i = 0; i < list.length(); i++)
            {
                FolderAsset asset = new FolderAsset(list.getJSONObject(i), this);
                // Assets with null or empty entitlement types go into neither list. The list sizes
                // can therefore be lower than asset_count().
                boolean isAssetVisible = asset.entitlementTypes() != null && !asset.entitlementTypes().isEmpty();

                if (isAssetVisible)
                {
                    // A hidden asset does not end the featured run. Only a visible asset that is
                    // not featured, or has no promo thumbnail, ends it.
                    if (query_featured && asset.featured() && asset.thumbnailPromo() != null)
                        m_featured_assets.add(asset);
                    else
                    {
                        m_assets.add(asset);
                        query_featured = false;
                    }
                }
            }
            m_loaded = true;

        }
        catch (Exception e)
        {
        }

        if (data.has("first_asset"))
        {
            try
            {
                JSONObject asset_data = data.getJSONObject("first_asset");
                // Built with the one-argument constructor, so no folder is passed to the first
                // asset.
                m_first_asset = new FolderAsset(asset_data);
            }
            catch (Exception e) {}
        }


    }

    /**
     * Empties the lists in place, so references handed out by the getters see the change.
     * m_ParentFolder and m_list_asset_ids are left as they were.
     */
    public void clear()
    {
        m_i_folder_id           = NullFolderId;
        m_i_parent_id           = NullFolderId;
        m_s_title               = null;
        m_s_qvt_url             = null;
        m_s_type                = null;
        m_s_external_id         = null;
        m_b_adult               = false;
        m_b_timeshiftable       = false;
        m_b_visible             = false;

        m_featured_assets.clear();
        m_assets.clear();
        m_featured_folders.clear();
        m_folders.clear();
        m_featured.clear();
        m_first_asset = null;

        m_i_children_count      = -1;
        m_i_assets_count = -1;
        m_i_recursive_asset_count = -1;
        m_i_recursive_asset_count_unfiltered = -1;

        m_date_last_modified    = null;
        m_thumbnail             = null;
        m_loaded                = false;
    }

    /**
     * Allocates the lists and Featured object that clear() and load() rely on, then resets every
     * field.
     */
    private void init()
    {
        m_featured_assets   = new ArrayList<>();
        m_assets            = new ArrayList<>();

        m_featured_folders  = new ArrayList<>();
        m_folders           = new ArrayList<>();

        m_featured          = new Featured();

        m_ParentFolder = null;

        clear();
    }

    public int              folder_id                       () { return m_i_folder_id; }
    public int              parent_id                       () { return m_i_parent_id; }
    public String           title                           () { return m_s_title; }
    public String           qvt_url                         () { return m_s_qvt_url; }
    public String           type                            () { return m_s_type; }
    public String           external_id                     () { return m_s_external_id; }
    public boolean          adult                           () { return m_b_adult; }
    public boolean          timeshiftable                   () { return m_b_timeshiftable; }
    public boolean          visible                         () { return m_b_visible; }
    public Featured         featured                        () { return m_featured; }
    public int              children_count                  () { return m_i_children_count; }
    public int              asset_count                     () { return m_i_assets_count; }
    /**
     * Example: with recursive_asset_count missing (-1) and asset_count 12, this returns 12. With
     * both missing it returns -1.
     */
    public int              recursive_asset_count           () {
        return m_i_recursive_asset_count != -1 ? m_i_recursive_asset_count : m_i_assets_count;
    }
    public int recursive_asset_count_unfiltered() {
        return m_i_recursive_asset_count_unfiltered != -1 ?
                m_i_recursive_asset_count_unfiltered : m_i_assets_count;
    }
    public Date             last_modified           () { return m_date_last_modified; }
    public ArrayList <Integer> asset_ids            () { return m_list_asset_ids; }
    public Thumbnail        thumbnail               () { return m_thumbnail; }

    public Folder           getParentFolder          () { return m_ParentFolder; }
    public void             setParentFolder          (Folder folder) { m_ParentFolder = folder; }
    /**
     * A folder with no parent counts as the root. Its direct children are the catalog folders.
     */
    public boolean          isRootFolder             () { return m_ParentFolder == null; }
    public boolean          isCatalogFolder             () { return m_ParentFolder != null && m_ParentFolder.isRootFolder(); }

    /**
     * Returns null both for a missing thumbnail and for one that reports itself empty.
     */
    public Thumbnail        getRegularThumbnail() {

        return m_thumbnail != null && !m_thumbnail.isEmpty() ? m_thumbnail : null;
    }

    // Folders
    public int              getIndexOf              (Folder folder)
    {
        // Matches by reference, not equality, and counts positions in the same combined order as
        // getFolder(). Example: with 2 featured folders, the third regular folder gives 2 + 2 = 4.
        int result = 0;
        for (Folder f : m_featured_folders)
        {
            if (f == folder)
                return result;

            result++;
        }
        for (Folder f : m_folders)
        {
            if (f == folder)
                return result;

            result++;
        }

        return -1;
    }

    public int              getFolderCount          () { return m_folders.size() + m_featured_folders.size(); }
    /**
     * Example: with 2 featured folders, n = 3 becomes 1 and returns m_folders.get(1). Negative or
     * past-the-end indexes return null.
     */
    public Folder           getFolder               (int n)
    {
        if (n >= 0)
        {
            if (n < m_featured_folders.size())
                return m_featured_folders.get(n);

            n -= m_featured_folders.size();
            if (n < m_folders.size())
                return m_folders.get(n);
        }

        return null;
    }

    /**
     * These are the folder's own lists, not copies, so caller changes alter this folder.
     */
    public ArrayList <Folder> getFolders              () { return m_folders; }
    public ArrayList <Folder> getFeaturedFolders      () { return m_featured_folders; }

    // Assets
    public ArrayList <FolderAsset>    getAssets               () { return m_assets; }
    public ArrayList <FolderAsset> getFeaturedAssets       () { return m_featured_assets; }

    /**
     * Walks up from this folder through each parent. A folder therefore counts as a child of
     * itself, and a null argument yields false.
     */
    public boolean          isChildFolder           (Folder parentFolder)
    {
        for (Folder folder = this; folder != null; folder = folder.getParentFolder())
        {
            if(folder == parentFolder)
                return true;
        }

        return false;
    }

    /**
     * The id is formatted with %d, so a folder without an id produces a path ending in -1.json.
     */
    public String folderUrl()
    {
        return String.format(
                "%s/cms/publish3/folder/guide/v3/%d.json",
                SherbetData.getInstance().getCMSUrl_VOD(),
                m_i_folder_id
        );
    }

    /**
     * The filter string is placed directly before the id with no separator. A null query string
     * falls back to the unfiltered URL.
     */
    public String folderUrl(FolderFilter folderFilter)
    {
        String filter = folderFilter.queryString();

        if(filter != null)
        {
            return String.format(
                    "%s/cms/publish3/folder/guide/v3/%s%d.json",
                    SherbetData.getInstance().getCMSUrl_VOD(),
                    filter,
                    m_i_folder_id
            );
        }
        else
        {
            return folderUrl();
        }
    }

    /**
     * The unfiltered catalog path has no v3 segment, unlike the filtered variant below.
     */
    public static String catalogUrl()
    {
        return String.format(
                "%s/cms/publish3/folder/catalog/catalog.json",
                SherbetData.getInstance().getCMSUrl_VOD()
        );
    }

    /**
     * This is an instance method only because of its overload, and it does not read any folder
     * field.
     */
    public String catalogUrl(FolderFilter folderFilter)
    {
        String filter = folderFilter.queryString();

        if(filter != null)
        {
            return String.format(
                    "%s/cms/publish3/folder/catalog/v3/%scatalog.json",
                    SherbetData.getInstance().getCMSUrl_VOD(),
                    filter
            );
        }
        else
        {
            return catalogUrl();
        }
    }


    public boolean loaded () { return m_loaded; }
    /**
     * Lets callers mark the folder as loaded or unloaded without parsing.
     */
    public void loaded(boolean value) { m_loaded = value; }

    /**
     * Keeps the direct children in place but clears each child's subtree and assets and marks it
     * unloaded. This folder's own assets and flag are untouched.
     */
    public void unloadChildren()
    {
        for (Folder folder : m_featured_folders)
            folder.unload();
        for (Folder folder : m_folders)
            folder.unload();
    }

    /**
     * Recurses into the descendants before clearing the lists, so every level below is emptied and
     * marked unloaded.
     */
    private void unload()
    {
        for (Folder folder : m_featured_folders)
            folder.unload();
        for (Folder folder : m_folders)
            folder.unload();

        m_featured_folders.clear();
        m_folders.clear();

        m_featured_assets.clear();
        m_assets.clear();
        m_loaded = false;
    }

}
