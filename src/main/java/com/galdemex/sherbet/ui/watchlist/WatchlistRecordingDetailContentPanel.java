/*
 * Gives DetailContentPanel its data from the Recording passed in and, once loaded, from its
 * RecordingDetail, channel and thumbnail. activate reads the resume position, shows progress and
 * starts a ContentRequest for the detail. Its completion resolves the channel and the thumbnail,
 * clears progress and calls buildContent. deactivate cancels any request still pending. Most
 * getters read the stored recording; getRecording looks it up again by id.
 */
package com.galdemex.sherbet.ui.watchlist;

import android.content.Context;

import com.galdemex.sherbet.data.Channel;
import com.galdemex.sherbet.data.ContentItem;
import com.galdemex.sherbet.data.ContentRequest;
import com.galdemex.sherbet.data.Recording;
import com.galdemex.sherbet.data.RecordingDetail;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.data.Thumbnail;
import com.galdemex.sherbet.ui.shared.DetailContentPanel;
import com.galdemex.sherbet.utils.Utils;

import java.util.Date;

/**
 * Detail of one recording: play or resume it, change its series rule, delete or keep it, or skip
 * it while it is still to come. The recording is looked up again on every build, so a deleted one
 * loses its Delete button. Its detail (channel, picture) is loaded on activation.
 */
public class WatchlistRecordingDetailContentPanel extends DetailContentPanel {

    protected Recording m_Recording = null;
    /**
     * Null until a detail response parses, and null again after a failed parse.
     */
    protected RecordingDetail m_RecordingDetail = null;
    /**
     * Until resolved, getContentChannel returns null and isChannelRestricted returns false.
     */
    protected Channel m_RecordingChannel = null;
    protected Thumbnail m_Thumbnail = null;
    /**
     * Non-null only while a request is pending; deactivate cancels through it.
     */
    protected ContentRequest m_RecordingDetailRequest = null;

    public WatchlistRecordingDetailContentPanel(Context context, Recording recording) {
        super(context);
        m_PlayType = ContentItem.PlayType.WATCHLIST;
        m_Recording = recording;
    }

    @Override
    protected ContentItem getContentItem() { return m_Recording; }

    @Override
    protected Channel getContentChannel() { return m_RecordingChannel; }

    @Override
    protected boolean isChannelRestricted() { return (m_RecordingChannel != null) && m_RecordingChannel.restrictedPlayback(); }

    @Override
    protected boolean isRecording() { return true; }

    /**
     * Looked up by id in the current recordings list, so it returns null once the recording is
     * gone from that list.
     */
    @Override
    protected Recording getRecording() { return SherbetData.getInstance().getRecordings().recordingWithId(m_Recording.recording_id()); }

    @Override
    protected String getFranchiseGuid() { return m_Recording.franchise_guid(); }

    @Override
    protected String getScheduleGuid() { return m_Recording.guid(); }

    @Override
    protected String getTitle() { return m_Recording.title(); }

    /**
     * The colour follows the recording's time status at the panel's current date and time.
     */
    @Override
    protected int getTimeStatusColor() { return Utils.recordingTimeStatusColor(m_Recording.getTimeStatus(getCurrentDateTime())); }

    @Override
    protected int[] getGradientColors() { return Utils.recordingGradientColors(); }

    @Override
    protected Date getStartTime() { return m_Recording.startTime(); }

    @Override
    protected boolean isNewEpisode() { return m_Recording.new_episode(); }

    /**
     * The year comes from the original air date in "yyyy" format; with no date there is no year.
     */
    @Override
    protected String getReleaseYear() { return (m_Recording.orig_air_date() != null) ? Utils.formatDate(m_Recording.orig_air_date(), "yyyy") : null; }

    @Override
    protected Thumbnail getThumbnail() { return m_Thumbnail; }

    @Override
    public void activate() {
        super.activate();

        // Read on each activation, so a resume point saved since the last one is used.
        m_ResumePosition = SherbetData.getInstance().getResumes().get(m_Recording);

        m_RecordingDetailRequest = new ContentRequest(m_Recording.recordingDetailUrl(), new ContentRequest.Listener() {
            @Override
            public void onComplete(ContentRequest request) {
                // Cleared first, so a later deactivate does not try to cancel a request that has
                // finished.
                m_RecordingDetailRequest = null;
                // Any exception while building the detail leaves it null, and the code below then
                // skips its lookups.
                try {
                    m_RecordingDetail = new RecordingDetail(m_Recording, request.getObjectResponse());
                } catch (Exception e) {
                    m_RecordingDetail = null;
                }
                // the channel by its service id, else by its name
                if ((m_RecordingDetail != null) && (m_RecordingDetail.prg_svc_id() != 0)) {
                    // A service id of 0 is treated as absent. If the id lookup finds nothing, the
                    // name lookup below gets its turn.
                    m_RecordingChannel = SherbetData.getInstance().getChannels().channelWithPrgSvcId(m_RecordingDetail.prg_svc_id());
                }
                if ((m_RecordingChannel == null) && (m_RecordingDetail != null) && (m_RecordingDetail.channel_name() != null)) {
                    m_RecordingChannel = SherbetData.getInstance().getChannels().channelWithNetworkAffiliateName(m_RecordingDetail.channel_name());
                }
                if ((m_RecordingDetail != null) && (m_RecordingDetail.image_url() != null)) {
                    // A thumbnail is set only when the detail has an image URL; otherwise the
                    // field keeps its earlier value.
                    m_Thumbnail = new Thumbnail(m_RecordingDetail.image_url());
                }

                // without its detail the recording is shown from what the list knows
                setProgress(false);
                buildContent();
            }
        });
        // Progress is shown before the request starts; the completion turns it off whether or not
        // the detail loaded.
        setProgress(true);
        m_RecordingDetailRequest.execute();
    }

    @Override
    public void deactivate() {
        super.deactivate();

        if (m_RecordingDetailRequest != null) {
            // A pending request is cancelled and dropped; a finished one has already cleared the
            // field.
            m_RecordingDetailRequest.cancel(false);
            m_RecordingDetailRequest = null;
        }
    }
}
