/*
 * Shows the detail page for one guide schedule item on top of DetailContentPanel, with the linear
 * play type. The constructor keeps the item and its channel. activate starts a ContentRequest for
 * the item's detail URL and shows progress. On completion the response is wrapped in a
 * ScheduleItemDetail, progress is hidden and the base class builds the content. Most getters read
 * m_ScheduleItemDetail and return null, false or 0 until that response arrives, while the channel,
 * recording, franchise and schedule guid getters read the schedule item directly.
 */
package com.galdemex.sherbet.ui.guide;

import android.content.Context;

import com.galdemex.sherbet.data.Channel;
import com.galdemex.sherbet.data.ContentItem;
import com.galdemex.sherbet.data.ContentRequest;
import com.galdemex.sherbet.data.Recording;
import com.galdemex.sherbet.data.ScheduleItem;
import com.galdemex.sherbet.data.ScheduleItemDetail;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.data.Thumbnail;
import com.galdemex.sherbet.ui.shared.DetailContentPanel;
import com.galdemex.sherbet.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

public class ProgramDetailContentPanel extends DetailContentPanel
{
	public ScheduleItem m_ScheduleItem = null;
	public Channel m_ScheduleItemChannel = null;
	
	public ProgramDetailContentPanel(Context context, ScheduleItem scheduleItem)
	{ 
		super(context);
		m_PlayType = ContentItem.PlayType.LINEAR;
		
		m_ScheduleItem = scheduleItem;
		// The channel is resolved once here. A null item leaves it null, which makes
		// isChannelRestricted return false.
		m_ScheduleItemChannel = (m_ScheduleItem != null ? m_ScheduleItem.getChannel() : null);
	}
	
	@Override
    protected ContentItem getContentItem() { return m_ScheduleItemDetail; }
    @Override
    protected Channel getContentChannel() { return m_ScheduleItemChannel; }
	
	@Override
	protected boolean isChannelRestricted() { return (m_ScheduleItemChannel != null ? m_ScheduleItemChannel.restrictedPlayback() : false); }
	@Override
	protected boolean isRecording() { return false; }
	@Override
	protected boolean isVOD() { return false; }
	@Override
	protected boolean isMovie() { return (m_ScheduleItem != null ? m_ScheduleItem.is_movie() : false); }
	@Override
	protected Recording getRecording() { return (m_ScheduleItem != null ? SherbetData.getInstance().getRecordings().recordingWithScheduleGuid(m_ScheduleItem.guid()) : null); }
	@Override
	protected String getFranchiseGuid() { return (m_ScheduleItem != null ? m_ScheduleItem.franchise_guid() : null); }
	@Override
	protected String getScheduleGuid() { return (m_ScheduleItem != null ? m_ScheduleItem.guid() : null); }
	
	@Override
	protected String getTitle() { return (m_ScheduleItemDetail != null ? m_ScheduleItemDetail.title() : null); }

	
	@Override
	protected int getTimeStatusColor() { return (m_ScheduleItemDetail != null ? Utils.scheduleTimeStatusColor(m_ScheduleItemDetail.getTimeStatus(m_ScheduleItemChannel)) : 0); }
	
	@Override
	protected int[] getGradientColors() { return Utils.scheduleGradientColors(); }
	
	@Override
	protected Date getStartTime() { return (m_ScheduleItemDetail != null ? m_ScheduleItemDetail.startTime() : null); }
	
	@Override
	protected long getDuration() { return (m_ScheduleItemDetail != null ? m_ScheduleItemDetail.duration() : 0); }
	
	@Override
	protected boolean isNewEpisode() { return (m_ScheduleItemDetail != null ? m_ScheduleItemDetail.new_episode() : false); }
	
	@Override
	protected boolean isLive() { return (m_ScheduleItemDetail != null ? m_ScheduleItemDetail.is_live() : false); }
	
	@Override
	protected String getReleaseYear() { return (m_ScheduleItemDetail != null ? m_ScheduleItemDetail.releaseYear() : null); }
	
	@Override
	protected String getInfoTitle() 
	{ return (m_ScheduleItemDetail != null ? m_ScheduleItemDetail.getEpisodeSeasonString() : null); }
	
	@Override
	protected String getInfoChannel() 
	{ return (m_ScheduleItemDetail != null ? m_ScheduleItemDetail.getChannelString() : null); }
	
	@Override
	protected String getRating() { return (m_ScheduleItemDetail != null ? (m_ScheduleItemDetail.tv_rating() != null ? m_ScheduleItemDetail.tv_rating() : m_ScheduleItemDetail.mpaa_rating()) : null); }

	@Override
	protected boolean hasCC() { return false; }
	
	@Override
	protected String getSurround() { return null; }
	
	@Override
	protected String getRTScore() { return null; }
    
	@Override
	protected String getRTFreshness() { return null; }
    
	@Override
	protected String getEpisodeTitleEx() { return (m_ScheduleItemDetail != null ? m_ScheduleItemDetail.getEpisodeTitleEx() : null); }
    
	@Override
	protected String getShortDescription() { return (m_ScheduleItemDetail != null ? m_ScheduleItemDetail.short_description() : null); }
	
	@Override
	protected int getStarRatingCount() { return 4; }
	@Override
	protected float getStarRatingValue() { return (m_ScheduleItemDetail != null ? (float) m_ScheduleItemDetail.quality()/getStarRatingCount() : 0); }
	
	@Override
	protected String getLongDescription()
    {
    	return (m_ScheduleItemDetail != null ? m_ScheduleItemDetail.description() : null);
    }
	
	@Override
	protected String getStudio() { return null; }


    @Override
    protected Thumbnail getThumbnail() { return (m_ScheduleItemDetail != null ? m_ScheduleItemDetail.thumbnail() : null); }
    
    @Override
    protected ArrayList<String> getGenresList() { return (m_ScheduleItemDetail != null ? m_ScheduleItemDetail.genres() : null); }
    @Override
    protected ArrayList<String> getCastList() { return (m_ScheduleItemDetail != null ? m_ScheduleItemDetail.cast() : null); }
    @Override
    protected ArrayList<String> getDirectorsList() { return (m_ScheduleItemDetail != null ? m_ScheduleItemDetail.directors() : null); }
	

	//////////////////////////////////////////////////////////////////////////////////////
    //---WEB REQUESTS/RESPONSES-------------------------------------------------------//
    //////////////////////////////////////////////////////////////////////////////////////
    public ContentRequest m_ScheduleDetailRequest = null;
    //////////////////////////////////////////////////////////////////////////////////////
    //--------------------------------------------------------------------------------//
    //////////////////////////////////////////////////////////////////////////////////////
    
	public ScheduleItemDetail m_ScheduleItemDetail = null;
	
	@Override
	public void activate()
	{
		super.activate();

		// The listener must be attached before execute. Each activate builds a new request.
		m_ScheduleDetailRequest = new ContentRequest(m_ScheduleItem.detailUrl(),
				new ContentRequest.Listener() 
				{
				@Override
				public void onComplete(ContentRequest request)
				{
					// Clearing the field first marks the request as finished, so a later
					// deactivate has nothing to cancel.
					m_ScheduleDetailRequest = null;
					
					// Combines the raw object response with the original schedule item.
					m_ScheduleItemDetail = new ScheduleItemDetail(m_ScheduleItem, request.getObjectResponse());
					
					buildContentData();
				}
				} );

		// Progress stays visible until buildContentData finds a detail.
		setProgress(true);
		
		// A saved resume position is fetched from SherbetData only when the item's time status is
		// below 1.
		if (m_ScheduleItem.getTimeStatus(m_ScheduleItemChannel) < 1)
		{ m_ResumePosition = SherbetData.getInstance().getResumes().get(m_ScheduleItem); }
		
		// The request starts only after progress is shown and any resume position has been set.
		m_ScheduleDetailRequest.execute();
	}
	
	@Override
	public void deactivate()
	{
		// After the base deactivation, a request that is still pending is cancelled with false and
		// dropped, so the next activate starts a fresh one.
		super.deactivate();
		
		//Cancel outstanding ContentRequest
		if (m_ScheduleDetailRequest != null) { m_ScheduleDetailRequest.cancel(false); m_ScheduleDetailRequest = null; }
	}
	
	private void buildContentData()
	{
		// Does nothing while the detail is missing, which leaves progress showing.
		if (m_ScheduleItemDetail != null)
		{
			setProgress(false);

			// The base class builds the content from the getters above, which now return values
			// from the detail.
			buildContent();
		}
	}
}
