/*
 * Supplies an on-demand asset's details to the base detail panel. Most getters read from the
 * FolderAsset given at construction and return null, false or zero when there is none, while the
 * recording, live, start-time and info fields are fixed as absent. On activate it fetches the
 * asset's detail URL, loads the response into the asset, reads the resume position and rebuilds
 * the content. Deactivate cancels a fetch that has not yet completed. The entitlement is looked up
 * in shared data at construction and again on each reload.
 */
package com.galdemex.sherbet.ui.on_demand;

import android.content.Context;

import com.galdemex.sherbet.data.ContentItem;
import com.galdemex.sherbet.data.ContentRequest;
import com.galdemex.sherbet.data.Recording;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.data.Thumbnail;
import com.galdemex.sherbet.data.WatchItem;
import com.galdemex.sherbet.data.folder.Entitlement;
import com.galdemex.sherbet.data.folder.FolderAsset;
import com.galdemex.sherbet.ui.shared.DetailContentPanel;
import com.galdemex.sherbet.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

public class OnDemandDetailContentPanel extends DetailContentPanel {

    protected Entitlement m_Entitlement = null;
    protected FolderAsset m_Asset = null;
    /**
     * Non-null only while a detail fetch started by activate is outstanding; onComplete and
     * deactivate both clear it.
     */
    protected ContentRequest m_AssetDetailRequest = null;
    /**
     * Becomes true once a detail response has been loaded into the asset.
     */
    protected boolean m_AssetDetailLoaded = false;

    public OnDemandDetailContentPanel(Context context) {
        super(context);
        m_PlayType = ContentItem.PlayType.ONDEMAND;
    }

    public OnDemandDetailContentPanel(Context context, FolderAsset asset) {
        super(context);
        m_PlayType = ContentItem.PlayType.ONDEMAND;
        m_Asset = asset;
        // With no asset there is nothing to match, so the entitlement stays null.
        m_Entitlement = m_Asset != null ? SherbetData.getInstance().getEntitlements().find(m_Asset) : null;
    }

    @Override
    protected ContentItem getContentItem() { return m_Asset; }

    @Override
    protected boolean isRecording() {
        return false;
    }

    @Override
    protected boolean isVOD() {
        return true;
    }

    @Override
    protected boolean isMovie() {
        return m_Asset != null && m_Asset.is_movie();
    }

    @Override
    protected Recording getRecording() {
        return null;
    }

    @Override
    protected FolderAsset getAsset() {
        return m_Asset;
    }

    @Override
    protected Entitlement getEntitlement() {
        return m_Entitlement;
    }

    @Override
    protected String getFranchiseGuid() {
        return m_Asset != null ? m_Asset.franchise_guid() : null;
    }

    @Override
    protected String getScheduleGuid() {
        return m_Asset != null ? m_Asset.guid() : null;
    }

    @Override
    protected String getTitle() {
        return m_Asset != null ? m_Asset.title() : null;
    }

    @Override
    protected int getTimeStatusColor() {
        return Utils.vodTextColor();
    }

    @Override
    protected int[] getGradientColors() {
        return Utils.vodGradientColors();
    }

    @Override
    protected Date getStartTime() {
        return null;
    }

    @Override
    protected long getDuration() { return m_Asset != null ? Math.round(m_Asset.duration()) : 0; }

    @Override
    protected boolean isNewEpisode() {
        return false;
    }

    @Override
    protected boolean isLive() {
        return false;
    }

    @Override
    protected String getReleaseYear() {
        return m_Asset != null ? m_Asset.releaseYear() : null;
    }

    @Override
    protected String getInfoTitle() {
        return null;
    }

    @Override
    protected String getInfoChannel() {
        return null;
    }

    @Override
    protected String getRating() {
        return m_Asset != null ? m_Asset.getRating() : null;
    }

    @Override
    protected boolean hasCC() {
        // Captions count only when the list exists and has at least one entry; a null list and an
        // empty list both give false.
        return (m_Asset != null && m_Asset.closedCaptions() != null && m_Asset.closedCaptions().size() > 0);
    }

    @Override
    protected String getSurround() {
        return m_Asset != null ? m_Asset.surround() : null;
    }

    @Override
    protected String getRTScore() {
        return m_Asset != null ? m_Asset.rt_score() : null;
    }

    @Override
    protected String getRTFreshness() {
        return m_Asset != null ? m_Asset.rt_freshness() : null;
    }

    @Override
    protected String getEpisodeTitleEx() {
        return null;
    }

    @Override
    protected String getShortDescription() {
        return m_Asset != null ? m_Asset.short_description() : null;
    }

    @Override
    protected String getLongDescription() {
        return m_Asset != null ? m_Asset.description() : null;
    }

    @Override
    protected int getStarRatingCount() {
        // The count stays at 4 while the value is 0.0, so the base panel always gets four stars
        // with none filled.
        return 4;
    }

    @Override
    protected float getStarRatingValue() {
        return 0.0f;
    }

    @Override
    protected String getStudio() {
        return m_Asset != null ? m_Asset.studio() : null;
    }

    @Override
    protected Thumbnail getThumbnail() {
        return m_Asset != null ? m_Asset.thumbnail() : null;
    }

    @Override
    protected Thumbnail getPromoThumbnail() {
        return m_Asset != null ? m_Asset.thumbnailPromo() : null;
    }

    @Override
    protected WatchItem getWatchItem() {
        // The watch-list entry is matched by the asset's guid, the same value getScheduleGuid
        // returns.
        return m_Asset != null ? SherbetData.getInstance().getWatchList().find(m_Asset.guid()) : null;
    }

    @Override
    protected ArrayList<String> getGenresList() {
        return m_Asset != null ? m_Asset.genres() : null;
    }

    @Override
    protected ArrayList<String> getCastList() {
        return m_Asset != null ? m_Asset.cast() : null;
    }

    @Override
    protected ArrayList<String> getDirectorsList() {
        return m_Asset != null ? m_Asset.directors() : null;
    }

    @Override
    public void activate() {
        super.activate();

        if (m_Asset != null) {
            // The request goes to the asset's own detail URL, and its listener updates this panel
            // in place.
            m_AssetDetailRequest = new ContentRequest(m_Asset.detailUrl(), new ContentRequest.Listener() {
                @Override
                public void onComplete(ContentRequest request) {
                    // The field is cleared first, so a later deactivate does not try to cancel a
                    // request that has already finished.
                    m_AssetDetailRequest = null;
                    m_AssetDetailLoaded = true;
                    m_Asset.load(request.getObjectResponse());
                    // The resume position is read only after the detail response has been loaded
                    // into the asset.
                    m_ResumePosition = SherbetData.getInstance().getResumes().get(m_Asset);
                    buildContentData();
                }
            });
            // The progress indicator is shown before the fetch starts, and buildContentData hides
            // it again once the response arrives.
            setProgress(true);
            m_AssetDetailRequest.execute();
        }
    }

    @Override
    public void deactivate() {
        super.deactivate();

        if (m_AssetDetailRequest != null) {
            // Only a fetch that has not completed is still referenced here, because onComplete
            // clears the field.
            m_AssetDetailRequest.cancel(false);
            m_AssetDetailRequest = null;
        }
    }

    protected void buildContentData() {
        // The progress indicator is hidden before the content is rebuilt from the loaded asset.
        setProgress(false);
        buildContent();
    }

    @Override
    protected void reLoadContent() {
        // The entitlement is refreshed before the base reload, so anything that reload reads
        // through getEntitlement sees the current value.
        m_Entitlement = m_Asset != null ? SherbetData.getInstance().getEntitlements().find(m_Asset) : null;
        super.reLoadContent();
    }
}
