/*
 * Shows the detail view for a single search result. The constructor narrows the result to an
 * airing, recording or on-demand subtype, building one from the item type if needed. activate
 * calls refresh, which requests the matching detail record and shows progress while a request is
 * pending. It builds the content once no request is left. Each request's onComplete stores the
 * detail, fills in a missing channel, thumbnail and resume position, and calls refresh again. The
 * getters feed the base panel, preferring loaded detail over the search item, and deactivate
 * cancels pending requests.
 */
package com.galdemex.sherbet.ui.search;

import android.content.Context;

import com.galdemex.sherbet.data.Channel;
import com.galdemex.sherbet.data.ContentItem;
import com.galdemex.sherbet.data.ContentRequest;
import com.galdemex.sherbet.data.Recording;
import com.galdemex.sherbet.data.RecordingDetail;
import com.galdemex.sherbet.data.RecordingRule;
import com.galdemex.sherbet.data.ScheduleItem;
import com.galdemex.sherbet.data.ScheduleItemDetail;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.data.Thumbnail;
import com.galdemex.sherbet.data.folder.Entitlement;
import com.galdemex.sherbet.data.folder.FolderAsset;
import com.galdemex.sherbet.data.search.SearchAiringItem;
import com.galdemex.sherbet.data.search.SearchBaseItem;
import com.galdemex.sherbet.data.search.SearchItem;
import com.galdemex.sherbet.data.search.SearchRecordingItem;
import com.galdemex.sherbet.data.search.SearchVODItem;
import com.galdemex.sherbet.ui.shared.DetailContentPanel;
import com.galdemex.sherbet.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

public class SearchDetailContentPanel extends DetailContentPanel {
    public SearchBaseItem	m_SearchBaseItem = null;
    /**
     * Holds the same object as m_SearchBaseItem when that is already a SearchItem; otherwise the
     * constructor may set it to a newly built subtype chosen from the item type.
     */
    public SearchItem		m_SearchItem = null;
    public SearchAiringItem  m_SearchAiringItem = null;
    public SearchRecordingItem m_SearchRecordingItem = null;
    public SearchVODItem		m_SearchVODItem = null;
    /**
     * Starts as the search item's own channel and is filled in from schedule or recording detail
     * only while it is still null.
     */
    public Channel			m_SearchItemChannel = null;
    public Thumbnail			m_SearchItemThumbnail = null;
    /**
     * Set only by a completed on-demand asset load; until then getPromoThumbnail returns null.
     */
    public Thumbnail			m_SearchItemPromoThumbnail = null;

    /**
     * searchItem must be non-null, since getChannel and imageUrl are called on it without a check.
     */
    public SearchDetailContentPanel(SearchBaseItem searchItem, Context context) {
        super(context);

        m_PlayType = ContentItem.PlayType.SEARCH;

        m_SearchBaseItem = searchItem;

        try {
            // The instanceof test guards the cast, so a non-SearchItem simply leaves m_SearchItem
            // null.
            m_SearchItem = (searchItem instanceof SearchItem) ? (SearchItem)searchItem : null;
        }
        catch (Exception ex) {}

        if (m_SearchItem != null) {
            try {
                m_SearchAiringItem = (m_SearchItem instanceof SearchAiringItem) ? (SearchAiringItem) m_SearchItem : null;
            }
            catch (Exception ex) {
            }
            try {
                m_SearchRecordingItem = (m_SearchItem instanceof SearchRecordingItem) ? (SearchRecordingItem) m_SearchItem : null;
            }
            catch (Exception ex) {
            }
            try {
                m_SearchVODItem = (m_SearchItem instanceof SearchVODItem) ? (SearchVODItem) m_SearchItem : null;
            }
            catch (Exception ex) {
            }
        }

        m_SearchItemChannel = searchItem.getChannel();
        // A thumbnail exists only when the item has an image URL; the detail loads may supply one
        // later.
        m_SearchItemThumbnail = (searchItem.imageUrl()) != null ? new Thumbnail(searchItem.imageUrl()) : null;

        // When no subtype matched, one is built from the base item's type and stored in both
        // m_SearchItem and its subtype field. For example, a base item of type AIRING gets a new
        // SearchAiringItem, so isRecording and isVOD stay false and refresh loads schedule detail.
        // A type outside these three cases leaves all subtype fields null, and no detail is ever
        // loaded.
        if ((m_SearchAiringItem == null) && (m_SearchRecordingItem == null) && (m_SearchVODItem == null)) {
            switch (m_SearchBaseItem.itemType()) {
                case ONDEMAND: m_SearchItem = m_SearchVODItem =  new SearchVODItem(m_SearchBaseItem); break;
                case AIRING: m_SearchItem = m_SearchAiringItem = new SearchAiringItem(m_SearchBaseItem); break;
                case RECORDING: m_SearchItem = m_SearchRecordingItem = new SearchRecordingItem(m_SearchBaseItem); break;
            }
        }
    }

    /**
     * Each request field is non-null only while its load is pending; onComplete or the matching
     * clear method resets it to null, which refresh reads as no load in progress.
     */
    public ScheduleItemDetail	m_ScheduleItem = null;
    public ContentRequest	m_ScheduleItemRequest = null;
    public RecordingDetail	m_RecordingItem = null;
    public ContentRequest	m_RecordingItemRequest = null;
    public FolderAsset		m_VODItem = null;
    public ContentRequest	m_VODItemRequest = null;
    public RecordingRule		m_RecordingRule = null;
    public Entitlement		m_VODEntitlement = null;
    /**
     * Set when a detail load completes without a detail, so refresh does not start it again until
     * the panel is activated anew.
     */
    public boolean			m_DetailFailed = false;

    @Override
    protected ContentItem getContentItem() {
        // Prefers schedule detail, then recording detail, then the on-demand asset, and falls back
        // to the search item until a detail arrives.
        return (m_ScheduleItem != null) ? m_ScheduleItem : (m_RecordingItem != null) ? m_RecordingItem : (m_VODItem != null) ? m_VODItem : m_SearchItem;
    }

    @Override
    protected Channel getContentChannel() {
        return m_SearchItemChannel;
    }

    @Override
    protected boolean isChannelRestricted() {
        // With no known channel, playback is treated as unrestricted.
        return (m_SearchItemChannel != null) ? m_SearchItemChannel.restrictedPlayback() : false;
    }

    @Override
    protected boolean isRecording() {
        return (m_SearchRecordingItem != null);
    }

    @Override
    protected boolean isVOD() {
        return (m_SearchVODItem != null);
    }

    @Override
    protected boolean isMovie() {
        // An airing uses its own movie flag; otherwise every on-demand item counts as a movie and
        // a recording does not.
        return (m_SearchAiringItem != null) ? m_SearchAiringItem.is_movie() : (m_SearchVODItem != null);
    }

    @Override
    protected Recording getRecording() {
        // Finds the locally known recording: an airing by its schedule guid, a recording result by
        // its recording id; on-demand items have none.
        return (m_SearchAiringItem != null) ? SherbetData.getInstance().getRecordings().recordingWithScheduleGuid(m_SearchAiringItem.guid()) : (m_SearchRecordingItem != null) ? SherbetData.getInstance().getRecordings().recordingWithId(m_SearchRecordingItem.recording_id()) : null;
    }

    @Override
    protected FolderAsset getAsset() { return m_VODItem; }

    @Override
    protected Entitlement getEntitlement() {
        return m_VODEntitlement;
    }

    @Override
    protected String getFranchiseGuid() {
        return (m_SearchItem != null) ? m_SearchItem.franchise_guid() : null;
    }

    @Override
    protected String getScheduleGuid() {
        // Only airings and recordings carry a schedule guid; on-demand results return null.
        return (m_SearchAiringItem != null) ? m_SearchAiringItem.guid() : ((m_SearchRecordingItem != null) ? m_SearchRecordingItem.guid() : null);
    }

    @Override
    protected String getTitle() { return (m_SearchBaseItem != null) ? m_SearchBaseItem.title() : null; }

    @Override
    protected int getTimeStatusColor() {
        // Returns 0 when there is no search item, so no status color is derived.
        return (m_SearchItem != null) ? m_SearchItem.timeStatusColor(m_SearchItem.timeStatus(m_SearchItemChannel)) : 0;
    }

    @Override
    protected int[] getGradientColors() {
        return Utils.searchGradientColors();
    }

    @Override
    protected Date getStartTime() { return (m_SearchItem != null) ? m_SearchItem.start_date_time() : null; }

    @Override
    protected long getDuration() { return (m_SearchItem != null) ? m_SearchItem.duration() : 0; }

    @Override
    protected boolean isNewEpisode() {
        return (m_SearchItem != null) ? m_SearchItem.new_episode() : false;
    }

    @Override
    protected boolean isLive() {
        // Search results are never shown as live.
        return false;
    }

    @Override
    protected String getReleaseYear() {
        return (m_SearchBaseItem != null) ? m_SearchBaseItem.releaseYear() : null;
    }

    @Override
    protected String getInfoTitle() {
        return (m_SearchItem != null) ? m_SearchItem.episodeSeasonString() : null;
    }

    @Override
    protected String getInfoChannel() {
        return (m_SearchItem != null) ? m_SearchItem.getChannelString() : null;
    }

    @Override
    protected String getRating() {
        return (m_SearchItem != null) ? m_SearchItem.getRating() : null;
    }

    @Override
    protected boolean hasCC() {
        // Closed captions count only when an asset is loaded and its caption list is non-empty.
        return (m_VODItem != null) && (m_VODItem.closedCaptions() != null) && (m_VODItem.closedCaptions().size() > 0);
    }

    @Override
    protected String getSurround() {
        return (m_VODItem != null) ? m_VODItem.surround() : null;
    }

    @Override
    protected String getRTScore() {
        return (m_VODItem != null) ? m_VODItem.rt_score() : null;
    }

    @Override
    protected String getRTFreshness() {
        return (m_VODItem != null) ? m_VODItem.rt_freshness() : null;
    }

    @Override
    protected String getStudio() {
        return (m_VODItem != null) ? m_VODItem.studio() : null;
    }

    @Override
    protected String getEpisodeTitleEx() {
        return (m_SearchItem != null) ? m_SearchItem.episodeTitleEx() : null;
    }

    @Override
    protected String getShortDescription() {
        return (m_SearchItem != null) ? m_SearchItem.briefDescription() : null;
    }

    @Override
    protected String getLongDescription() {
        return (m_SearchItem != null) ? m_SearchItem.longDescription() : null;
    }

    @Override
    protected int getStarRatingCount() {
        return 4;
    }

    @Override
    protected float getStarRatingValue() {
        // Only schedule detail supplies a quality, scaled by the four-star count. For example,
        // quality 3 gives 3/4 = 0.75, and every other case gives 0.
        return (m_ScheduleItem != null) ? (float) m_ScheduleItem.quality()/getStarRatingCount() : 0f;
    }

    @Override
    protected Thumbnail getThumbnail() {
        return m_SearchItemThumbnail;
    }

    @Override
    protected Thumbnail getPromoThumbnail() {
        return m_SearchItemPromoThumbnail;
    }

    @Override
    protected ArrayList<String> getGenresList() {
        return (m_SearchItem != null) ? m_SearchItem.genres() : null;
    }

    @Override
    protected ArrayList<String> getCastList() {
        return (m_SearchItem != null) ? m_SearchItem.cast() : null;
    }

    @Override
    protected ArrayList<String> getDirectorsList() {
        return (m_SearchItem != null) ? m_SearchItem.directors() : null;
    }

    @Override
    public void activate() {
        super.activate();
        // Runs after super.activate so that activated() is true and refresh can start loads.
        refresh();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // Cancels pending schedule and recording requests and drops their details, so the next
        // activation fetches them again.
        clearScheduleItem();
        clearRecordingItem();
        // Only the pending on-demand request is cancelled; a loaded asset and its entitlement
        // stay, so refresh will not fetch the asset again.
        clearVODItemRequest();
        // Cleared so that a failed load is retried on the next activation.
        m_DetailFailed = false;
    }

    @Override
    protected void reLoadContent() {
        // The entitlement may not have been found when the asset loaded, so the lookup is repeated
        // on each reload. When one is found, it is attached to the asset and the resume position
        // is read before the base class rebuilds.
        if ((m_VODEntitlement == null) && (m_VODItem != null)) {
            m_VODEntitlement = SherbetData.getInstance().getEntitlements().find(m_VODItem);
            if (m_VODEntitlement != null) {
                m_VODItem.setEntitlement(m_VODEntitlement);
                m_ResumePosition = SherbetData.getInstance().getResumes().get(m_VODItem);
            }
        }
        super.reLoadContent();
    }

    public void refresh() {
        // Does nothing while inactive, including when a completed request calls back into refresh.
        if (activated()) {
            // A load starts only when there is neither a loaded detail nor a pending request, and no
            // load has failed. This keeps repeated refresh calls from firing duplicate requests.
            if ((m_SearchAiringItem != null) && (m_ScheduleItem == null) && (m_ScheduleItemRequest == null) && !m_DetailFailed) {
                // m_DetailFailed is shared by all three load kinds, so a failure of any one blocks
                // the others until deactivation.
                loadScheduleItem();
            }
            if ((m_SearchRecordingItem != null) && (m_RecordingItem == null) && (m_RecordingItemRequest == null) && !m_DetailFailed) {
                loadRecordingItem();
            }
            if ((m_SearchVODItem != null) && (m_VODItem == null) && (m_VODItemRequest == null) && !m_DetailFailed) {
                loadVODItem();
            }

            // The progress indicator stays on while any of the three requests is outstanding.
            setProgress((m_ScheduleItemRequest != null) || (m_RecordingItemRequest != null) || (m_VODItemRequest != null));

            // Content is built only when no request is pending, so it appears once, with the
            // detail merged in. After a failed load the flag stops new requests, and the content
            // is built from the search item alone.
            if ((m_SearchItem != null) && (m_ScheduleItemRequest == null) && (m_RecordingItemRequest == null) && (m_VODItemRequest == null)) {
                buildContent();
            }
        }
    }

    public void loadScheduleItem() {
        // Cancels any earlier request and drops the old detail, so only one schedule request is
        // ever tracked.
        clearScheduleItem();

        String guid = (m_SearchAiringItem != null) ? m_SearchAiringItem.guid() : null;
        // Without a guid no request starts; the request field stays null, and refresh goes on to
        // build content from the search item.
        if (guid != null) {
            String url = ScheduleItem.detailUrl(guid);
            m_ScheduleItemRequest = new ContentRequest(url, new ContentRequest.Listener() {
                public void onPostExecute(ContentRequest request) {
                    try {
                        // A parse error is swallowed and leaves no listener data, so onComplete
                        // sees a null detail and marks the load as failed.
                        request.setListenerData(new ScheduleItemDetail(m_SearchAiringItem, request.getObjectResponse()));
                    }
                    catch (Exception ex) {
                    }
                }

                public void onComplete(ContentRequest request) {
                    // Cleared first so that the refresh at the end sees no pending request and can
                    // build the content.
                    m_ScheduleItemRequest = null;

                    try {
                        m_ScheduleItem = (ScheduleItemDetail)request.getListenerData();
                    }
                    catch (Exception ex) {
                    }
                    m_DetailFailed = (m_ScheduleItem == null);

                    if ((m_SearchItem != null) && (m_ScheduleItem != null)) {
                        // Merges the detail into the search item, so getters that read
                        // m_SearchItem show the detail's fields.
                        m_SearchItem.loadDetailData(m_ScheduleItem);
                    }
                    // The channel falls back first to the detail's own channel, then to a lookup
                    // by its channel title.
                    if ((m_SearchItemChannel == null) && (m_ScheduleItem != null)) {
                        m_SearchItemChannel = m_ScheduleItem.getChannel();
                        if ((m_SearchItemChannel == null) && (m_ScheduleItem.channel_title() != null)) {
                            m_SearchItemChannel = SherbetData.getInstance().getChannels().channelWithNetworkAffiliateName(m_ScheduleItem.channel_title());
                        }
                    }
                    if ((m_SearchItemThumbnail == null) && (m_ScheduleItem != null) && (m_ScheduleItem.thumbnail() != null)) {
                        m_SearchItemThumbnail = m_ScheduleItem.thumbnail();
                    }

                    // Runs even when the detail is null, so the resume position is replaced with
                    // whatever the lookup returns for null.
                    m_ResumePosition = SherbetData.getInstance().getResumes().get(m_ScheduleItem);

                    // With the request cleared, this refresh builds the content, or after a
                    // failure, builds it from the search item.
                    refresh();
                }
            });
            m_ScheduleItemRequest.execute();
        }
    }

    public void clearScheduleItem() {
        if (m_ScheduleItemRequest != null) {
            m_ScheduleItemRequest.cancel(false);
            m_ScheduleItemRequest = null;
        }
        m_ScheduleItem = null;
    }

    public void loadRecordingItem() {
        clearRecordingItem();

        // A recording id of 0 is treated as missing, and no request is made.
        int recordingId = (m_SearchRecordingItem != null) ? m_SearchRecordingItem.recording_id() : 0;
        if (recordingId != 0) {
            // Only recordings known locally can be loaded, because the detail URL comes from the
            // local recording.
            Recording recording = SherbetData.getInstance().getRecordings().recordingWithId(recordingId);
            if (recording != null) {
                // The resume position comes from the local recording before the fetch, not from
                // the fetched detail.
                m_ResumePosition = SherbetData.getInstance().getResumes().get(recording);

                m_RecordingItemRequest = new ContentRequest(recording.recordingDetailUrl(), new ContentRequest.Listener() {
                    public void onPostExecute(ContentRequest request) {
                        try {
                            // getData returns the recording attached by setData before execute,
                            // which pairs the response with its recording.
                            request.setListenerData(new RecordingDetail((Recording) request.getData(), request.getObjectResponse()));
                        }
                        catch (Exception ex) {
                        }
                    }

                    public void onComplete(ContentRequest request) {
                        m_RecordingItemRequest = null;

                        try {
                            m_RecordingItem = (RecordingDetail) request.getListenerData();
                        }
                        catch (Exception ex) {
                        }
                        m_DetailFailed = (m_RecordingItem == null);

                        if ((m_SearchItem != null) && (m_RecordingItem != null)) {
                            m_SearchItem.loadDetailData(m_RecordingItem);
                        }
                        // The channel is looked up by program service id when it is non-zero, and
                        // then by channel name if that lookup fails.
                        if ((m_SearchItemChannel == null) && (m_RecordingItem != null) && (m_RecordingItem.prg_svc_id() != 0)) {
                            m_SearchItemChannel = SherbetData.getInstance().getChannels().channelWithPrgSvcId(m_RecordingItem.prg_svc_id());
                        }
                        if ((m_SearchItemChannel == null) && (m_RecordingItem != null) && (m_RecordingItem.channel_name() != null)) {
                            m_SearchItemChannel = SherbetData.getInstance().getChannels().channelWithNetworkAffiliateName(m_RecordingItem.channel_name());
                        }
                        // The image URL from the detail is used only when the search result had no
                        // thumbnail.
                        if ((m_SearchItemThumbnail == null) && (m_RecordingItem != null) && (m_RecordingItem.image_url() != null)) {
                            m_SearchItemThumbnail = new Thumbnail(m_RecordingItem.image_url());
                        }

                        refresh();
                    }
                });
                // Attached before execute so that onPostExecute can read it back.
                m_RecordingItemRequest.setData(recording);
                m_RecordingItemRequest.execute();
            }
        }
    }

    public void clearRecordingItem() {
        if (m_RecordingItemRequest != null) {
            m_RecordingItemRequest.cancel(false);
            m_RecordingItemRequest = null;
        }
        m_RecordingItem = null;
    }

    public void loadVODItem() {
        // Only cancels a pending request; any earlier asset stays until this load completes and
        // overwrites it.
        clearVODItemRequest();

        String guid = (m_SearchVODItem != null) ? m_SearchVODItem.guid() : null;
        if (guid != null) {
            String url = FolderAsset.detailUrl(guid);
            m_VODItemRequest = new ContentRequest(url, new ContentRequest.Listener() {
                public void onPostExecute(ContentRequest request) {
                    try {
                        // A parse failure leaves no listener data, so m_VODItem becomes null and
                        // the load counts as failed.
                        request.setListenerData(new FolderAsset(request.getObjectResponse()));
                    }
                    catch (Exception ex) {
                    }
                }

                public void onComplete(ContentRequest request) {
                    m_VODItemRequest = null;

                    try {
                        m_VODItem = (FolderAsset)request.getListenerData();
                    }
                    catch (Exception ex) {
                    }
                    m_DetailFailed = (m_VODItem == null);

                    if ((m_SearchItem != null) && (m_VODItem != null)) {
                        m_SearchItem.loadDetailData(m_VODItem);
                    }
                    // Entitlement and resume position are looked up here once; reLoadContent
                    // retries the lookup if it finds nothing now.
                    if ((m_VODEntitlement == null) && (m_VODItem != null)) {
                        m_VODEntitlement = SherbetData.getInstance().getEntitlements().find(m_VODItem);
                        if (m_VODEntitlement != null) {
                            m_VODItem.setEntitlement(m_VODEntitlement);
                            m_ResumePosition = SherbetData.getInstance().getResumes().get(m_VODItem);
                        }
                    }
                    // Unlike the other loads, the asset's thumbnails replace any existing ones
                    // whenever the asset provides them.
                    if ((m_VODItem != null) && (m_VODItem.thumbnail() != null)) {
                        m_SearchItemThumbnail = m_VODItem.thumbnail();
                    }
                    if ((m_VODItem != null) && (m_VODItem.thumbnailPromo() != null)) {
                        m_SearchItemPromoThumbnail = m_VODItem.thumbnailPromo();
                    }

                    // Triggers the final build now that no on-demand request is pending.
                    refresh();
                }
            });
            m_VODItemRequest.execute();
        }
    }

    public void clearVODItemRequest() {
        // Leaves m_VODItem untouched, so deactivation keeps a loaded asset.
        if (m_VODItemRequest != null) {
            m_VODItemRequest.cancel(false);
            m_VODItemRequest = null;
        }
    }
}
