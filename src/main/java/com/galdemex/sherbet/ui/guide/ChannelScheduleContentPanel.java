/*
 * Shows one channel's program guide as a scrolling list of day headings, each followed by that
 * day's programs when it is expanded. buildContentData groups the channel's loaded schedule by
 * calendar day into ContentDataItem groups and adds eight placeholder days whose schedules are
 * fetched over the network when their heading is tapped. buildDisplayData then flattens the groups
 * into the mixed list m_DisplayData, which the adapter renders with heading or program row views.
 * activate registers a data listener and either builds the list at once or shows a spinner until a
 * schedule-updated callback arrives; deactivate unregisters it and cancels pending day requests.
 * Tapping a program pushes a detail panel, and tapping a day heading loads, expands or collapses
 * that day and scrolls it into view.
 */
package com.galdemex.sherbet.ui.guide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdemex.sherbet.R;
import com.galdemex.sherbet.data.Channel;
import com.galdemex.sherbet.data.ContentRequest;
import com.galdemex.sherbet.data.Recording;
import com.galdemex.sherbet.data.Schedule;
import com.galdemex.sherbet.data.ScheduleItem;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.ContentPanel;
import com.galdemex.sherbet.ui.controls.BasicView;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ChannelScheduleContentPanel extends ContentPanel 
{ 
	/**
	 * Public Constants
	 */
	public static final int RewindAnimationTimeout = 500;
	
	/**
	 * Public variables
	 */
	public Channel m_Channel = null;
	
	/**
	 * Private variables
	 */
	private ContentDataList m_ContentData = null;
	/**
	 * Flattened rows shown by the list: each ContentDataItem heading, followed by its ScheduleItem
	 * entries when expanded. Adapter positions index straight into this list.
	 */
	private DisplayDataList m_DisplayData = new DisplayDataList();
	private LocalHeadingBar m_HeadingBar = null;
	/**
	 * Exists only while waiting for the first schedule build and is removed again by
	 * showProgressBar(false); null otherwise, which doLayout checks before placing it.
	 */
	private ProgressBar m_ProgressBar = null;
	private ListView m_ListView = null;
	
	/**
	 * Private classes
	 */
	private class ContentDataItem
	{
		/**
		 * Public variables
		 */
		public Date m_Date = null;
		/**
		 * Null for placeholder days until their request completes; onClickHeading tests for null
		 * to choose between fetching and toggling.
		 */
		public Schedule m_Schedule = null;
		/**
		 * When true, buildDisplayData adds this day's items after the heading. Groups built from
		 * the loaded schedule start expanded and placeholder days start collapsed, and m_Expanded
		 * is only ever set true together with a non-null schedule, which buildDisplayData
		 * requires.
		 */
		public boolean m_Expanded = false;
		public ContentRequest m_ScheduleRequest = null;	// Non-null while the schedule for this day is loading
		
		public ContentDataItem()
		{
		}
		
		/**
		 * Used for placeholder days: only the date is set and the schedule stays null, so its
		 * contents are fetched on demand.
		 */
		public ContentDataItem(Date date)
		{
			m_Date = date;
		}
	};
	
	/**
	 * Common base for both row kinds, so the adapter and updateContentItems can call apply and
	 * update without knowing the row type. Rows fill the list width and wrap their height.
	 */
	protected class ListItemView extends BasicView
	{
		public ListItemView(Context context)
		{
			super(context);
			
			setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		}
		
		/**
		 * Subclasses bind a display-list entry here and then call update; the base does nothing.
		 */
		public void apply(Object contentItem)
		{
		}
		
		public void update()
		{
		}
	};
	
	/**
	 * Element type is Object because it holds a mix of ContentDataItem headings and ScheduleItem
	 * rows.
	 */
	private class DisplayDataList extends ArrayList<Object>
	{
		private static final long serialVersionUID = 1L;
	}
	
	private class ContentDataList extends ArrayList<ContentDataItem>
	{
		private static final long serialVersionUID = 1L;
	}
	
	/**
	 * Day heading row: shows the formatted date in upper case and a disclosure arrow for the
	 * expanded state, with a small spinner in place of the arrow while that day's schedule is
	 * loading.
	 */
	private class HeadingListItemView extends ListItemView
	{
		/**
		 * Public constants
		 */
		public static final int TextGutterHPhone = 10;
		public static final int TextGutterHTablet = 20;
		/**
		 * Fixed heading height before Screen.ddpY scaling. getItemHeight and the scroll math reuse
		 * this constant, so any change carries into their estimates.
		 */
		public static final int ContentHeight = 36;
		
		/**
		 * Public variables
		 */
		public TextView m_TitleView = null;
		public ImageView m_IconView = null;
		public ProgressBar m_ProgressBar = null;
		public ContentDataItem m_ContentItem = null;
		
		public HeadingListItemView(Context context)
		{
			super(context);

			/**
			 * One-time create
			 */
			setBackgroundColor(0xff292929);
			m_TitleView = Utils.createLabel(this, "", Screen.isTablet() ? 16 : 14, 0xff606060, 5);
			m_IconView = new ImageView(context);
			addView(m_IconView);
			m_ProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			m_ProgressBar.setVisibility(View.GONE);
			addView(m_ProgressBar);
		}
		
		public int TextGutterH()
		{
			return (Screen.isTablet() ? TextGutterHTablet : TextGutterHPhone);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
        {
            m_TitleView.measure(widthMeasureSpec, heightMeasureSpec);
            m_IconView.measure(widthMeasureSpec, heightMeasureSpec);
            
            // Height is fixed whatever the content; the width is taken from the spec as given.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), Screen.ddpY(ContentHeight));
        }
		
		@Override
		protected void doLayout(int viewWidth, int viewHeight)
		{
			int x = Screen.ddpX(TextGutterH());
			int width = viewWidth - Screen.ddpX(TextGutterH()) * 2;
			
			// Measured with an unconstrained spec so the spinner keeps its natural size.
			m_ProgressBar.measure(0, 0);
			int progressBarWidth = m_ProgressBar.getMeasuredWidth();
			int progressBarHeight = m_ProgressBar.getMeasuredHeight();
			// Spinner and arrow share one slot whose right edge is one item width in from the text
			// area's right edge; update shows only one of the two at a time.
			int progressBarX = x + width - progressBarWidth * 2;
			int progressBarY = (viewHeight - progressBarHeight) / 2;
			m_ProgressBar.layout(progressBarX, progressBarY, progressBarX + progressBarWidth, progressBarY + progressBarHeight);
			
			m_IconView.measure(0, 0);
			int iconViewWidth = m_IconView.getMeasuredWidth();
			int iconViewHeight = m_IconView.getMeasuredHeight();
			int iconViewX = x + width - iconViewWidth * 2;
			int iconViewY = (viewHeight - iconViewHeight) / 2;
			m_IconView.layout(iconViewX, iconViewY, iconViewX + iconViewWidth, iconViewY + iconViewHeight);
			
			// Title's right edge is pulled in by the wider of the spinner and arrow widths.
			width -= Math.max(progressBarWidth, iconViewWidth);

			int titleViewHeight = m_TitleView.getMeasuredHeight();
			int titleViewY = (viewHeight - titleViewHeight) / 2;
			m_TitleView.layout(x, titleViewY, x + width, titleViewY + titleViewHeight);
		}
		
		@Override
		public void apply(Object contentItem)
		{
			m_ContentItem = null;
			
			try
			{
				// Anything other than a ContentDataItem, including null, leaves the row blank with
				// a right-pointing arrow.
				m_ContentItem = (contentItem != null && contentItem instanceof ContentDataItem ? (ContentDataItem)contentItem : null);
			}
			catch (Exception e)
			{
				m_ContentItem = null;
			}
			
			update();
		}
		
		@Override
		public void update()
		{
			m_TitleView.setText(m_ContentItem != null ? Utils.formatScheduleStartDisplayDate(m_ContentItem.m_Date).toUpperCase() : "");
			m_IconView.setImageResource(m_ContentItem != null && m_ContentItem.m_Expanded ? R.drawable.disclosure_icon_down : R.drawable.disclosure_icon_right);
			// A pending request hides the arrow and shows the spinner; once the request field is
			// cleared the arrow comes back.
			m_IconView.setVisibility(m_ContentItem == null || m_ContentItem.m_ScheduleRequest == null ? View.VISIBLE : View.GONE);
			m_ProgressBar.setVisibility(m_ContentItem != null && m_ContentItem.m_ScheduleRequest != null ? View.VISIBLE : View.GONE);
			
			doLayout();
		}
	}
			
	/**
	 * Program row: start time, or NOW for the program on air, on the left; a recording indicator
	 * just left of the content pane; then title, a short info suffix and, for a program in
	 * progress, a started-status line beneath.
	 */
	private class ScheduleListItemView extends ListItemView
	{
		/**
		 * Public constants
		 */
		public static final int TextGutterHPhone = 10;
		public static final int TextGutterHTablet = 20;
		public static final int TimeWidthPhone = 80;
		public static final int TimeWidthTablet = 100;
		/**
		 * Also read by getItemHeight and ensureOnNowVisible to estimate row heights without
		 * measuring any views.
		 */
		public static final int ContentHeightPhone = 50;
		public static final int ContentHeightTablet = 65;
				
		/**
		 * Public variables
		 */
		public TextView m_TimeView = null;
		public ImageView m_RecordingIndicatorView = null;
		public TextView m_TitleView = null;
		public TextView m_InfoView = null;
		public TextView m_TimeStatusView = null;
		public ScheduleItem m_ScheduleItem = null;
		
		public ScheduleListItemView(Context context)
		{
			super(context);
			
			/**
			 * One-time create
			 */
			m_TimeView = Utils.createLabel(this, "", Screen.isTablet() ? 16 : 14, 0xff61ceff, 4);
			m_TitleView = Utils.createLabel(this, "", Screen.isTablet() ? 20 : 18, 0xff61ceff, 5);
			m_InfoView = Utils.createLabel(this, "", Screen.isTablet() ? 20 : 18, 0xffbababa, 3);
			m_TimeStatusView = Utils.createLabel(this, "", !Screen.isTablet() ? 14 : 16, 0xff606060, 4);
			m_RecordingIndicatorView = new ImageView(context);
			addView(m_RecordingIndicatorView);
		}	
			
		public int ContentHeight()
		{
			return (Screen.isTablet() ? ContentHeightTablet : ContentHeightPhone);
		}
				
		public int TimeWidth()
		{
			return (Screen.isTablet() ? TimeWidthTablet : TimeWidthPhone);
		}
		
		public int TextGutterH()
		{
			return Screen.isTablet() ? TextGutterHTablet : TextGutterHPhone;
		}
	
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
        {
            m_TimeView.measure(widthMeasureSpec, heightMeasureSpec);
            m_TitleView.measure(widthMeasureSpec, heightMeasureSpec);
            m_InfoView.measure(widthMeasureSpec, heightMeasureSpec);
            m_TimeStatusView.measure(widthMeasureSpec, heightMeasureSpec);
            m_RecordingIndicatorView.measure(widthMeasureSpec, heightMeasureSpec);
            
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), Screen.ddpY(ContentHeight()));
        }
		 
		@Override
		protected void doLayout(int viewWidth, int viewHeight)
		{
			// Children are re-measured here because update changes their text just before calling
			// doLayout.
			m_TimeView.measure(0, 0);
			m_TitleView.measure(0, 0);
			m_InfoView.measure(0, 0);
			m_TimeStatusView.measure(0, 0);
			m_RecordingIndicatorView.measure(0, 0);
			
			int timeWidth = m_TimeView.getMeasuredWidth();
			int timeHeight = m_TimeView.getMeasuredHeight();
			int timeViewY = (viewHeight - timeHeight) / 2;
			int timeViewX = Screen.ddpX(TextGutterH());
			m_TimeView.layout(timeViewX, timeViewY, timeViewX + timeWidth, timeViewY + timeHeight);

			// Content pane starts after the time column plus two gutters and stops one gutter from
			// the right edge; on a phone it starts at ddpX(80 + 20) = ddpX(100) and is viewWidth -
			// ddpX(110) wide.
			int contentPaneX = Screen.ddpX(TimeWidth() + TextGutterH() * 2);
			int contentPaneWidth = viewWidth - Screen.ddpX(TimeWidth() + TextGutterH() * 3);
		
			int recordingIndicatorWidth = m_RecordingIndicatorView.getMeasuredWidth();
			int recordingIndicatorHeight = m_RecordingIndicatorView.getMeasuredHeight();
			// Indicator sits in the gap left of the content pane, with one indicator width of
			// space between its right edge and the pane.
			int recordingIndicatorViewX = contentPaneX - recordingIndicatorWidth * 2;
			int recordingIndicatorViewY = (viewHeight - recordingIndicatorHeight) / 2;
			m_RecordingIndicatorView.layout(recordingIndicatorViewX, recordingIndicatorViewY, recordingIndicatorViewX + recordingIndicatorWidth, recordingIndicatorViewY + recordingIndicatorHeight);
			
			int titleViewWidth = m_TitleView.getMeasuredWidth();
			int titleViewHeight = m_TitleView.getMeasuredHeight();
			int infoViewWidth = m_InfoView.getMeasuredWidth();
			int infoViewHeight = m_InfoView.getMeasuredHeight();
			String timeStatusText = m_TimeStatusView.getText().toString();
			// An empty status line takes no space, so title and info are centred on their own.
			int timeStatusWidth = (timeStatusText.length() > 0 ? m_TimeStatusView.getMeasuredWidth() : 0);
			int timeStatusHeight = (timeStatusText.length() > 0 ? m_TimeStatusView.getMeasuredHeight() : 0);
			
			// Negative gutter pulls the status line up so it slightly overlaps the title line.
			int innerGutterY = -Screen.ddpY(3);
			
			// Block height is the taller of title and info, plus the status line less the overlap
			// when a status line is present.
			int contentHeight = Math.max(titleViewHeight, infoViewHeight) + (timeStatusHeight > 0 ? timeStatusHeight + innerGutterY : 0);
					
			int titleViewX, infoViewX, timeStatusViewX, titleViewY, infoViewY, timeStatusViewY;
			titleViewX = infoViewX = timeStatusViewX = contentPaneX;			
			titleViewY = infoViewY = timeStatusViewY = (viewHeight - contentHeight) / 2;
			// Title and info are each centred within the taller of the two, rounding the half
			// difference up; with a title 30 high and info 24 high, the title offset is (0 + 1) /
			// 2 = 0 and the info offset is (6 + 1) / 2 = 3.
			titleViewY += (Math.max(titleViewHeight, infoViewHeight) - titleViewHeight + 1) / 2;
			infoViewY += (Math.max(titleViewHeight, infoViewHeight) - infoViewHeight + 1) / 2;
			timeStatusViewY += Math.max(titleViewHeight, infoViewHeight) + innerGutterY;
						
			// If title and info fit side by side, info follows the title directly; otherwise info
			// is pinned to the pane's right edge and the title is cut to the width left over,
			// never below zero.
			if (titleViewWidth + infoViewWidth < contentPaneWidth)
			{
				infoViewX = titleViewX + titleViewWidth;
			}
			else
			{
				infoViewX = contentPaneX + contentPaneWidth - infoViewWidth;			
				titleViewWidth = Math.max(contentPaneWidth - infoViewWidth, 0);
			}

			m_TitleView.layout(titleViewX, titleViewY, titleViewX + titleViewWidth, titleViewY + titleViewHeight);
			m_InfoView.layout(infoViewX, infoViewY, infoViewX + contentPaneWidth, infoViewY + infoViewHeight);
			// Status line is clipped to the pane width.
			m_TimeStatusView.layout(timeStatusViewX, timeStatusViewY, Math.min(timeStatusWidth, contentPaneWidth) + timeStatusViewX, timeStatusViewY + timeStatusHeight);
		}
		
		@Override
		public void apply(Object contentItem)
		{
			m_ScheduleItem = null;
			
			try
			{
				// Input that is not a ScheduleItem leaves the row with no item.
				m_ScheduleItem = (contentItem != null && contentItem instanceof ScheduleItem ? (ScheduleItem)contentItem : null);
			}
			catch (Exception e)
			{
				// TODO: Handle exception
			}
			
			update();
		}
		 
		@Override
		public void update()
		{
			// Time status 0 is shown as NOW, and 1 exempts a restricted channel from the
			// restricted colour; -1 is used when there is no item.
			int timeStatus = (m_ScheduleItem != null ? m_ScheduleItem.getTimeStatus(m_Channel) : -1);
			// A schedule item with no channel is treated as restricted.
			boolean restrictedChannel = (m_ScheduleItem.getChannel() != null ? m_ScheduleItem.getChannel().restrictedPlayback() : true);

			/**
			 * Time
			 */
			m_TimeView.setText(m_ScheduleItem != null ? (timeStatus == 0 ? "NOW" : Utils.formatScheduleDisplayTime(m_ScheduleItem.startTime())) : "");

			/**
			 * Title
			 */
			m_TitleView.setText(m_ScheduleItem != null ? m_ScheduleItem.title() : "");
			
			/**
			 * Restricted color overrides time status color
			 */
			int colorTimeStatus = (restrictedChannel && timeStatus != 1 ? Utils.restrictedChannelColor() : Utils.scheduleTimeStatusColor(timeStatus));
			m_TitleView.setTextColor(colorTimeStatus);
			m_TimeView.setTextColor(colorTimeStatus);
			
			/**
			 * Info
			 */
			String infoText = "";
			int infoColor = 0xffbababa;
			
			// Only one suffix is shown, picked in the order LIVE, NEW, release year. LIVE and the
			// year follow the title colour, while NEW keeps the neutral grey unless the restricted
			// colour applies.
			if (m_ScheduleItem != null)
			{
				if (m_ScheduleItem.is_live())
				{
					infoText = " / LIVE";
					infoColor = colorTimeStatus;
				}
				else if (m_ScheduleItem.new_episode())
				{
					infoText = " / NEW";
					infoColor = (restrictedChannel && timeStatus != 1 ? Utils.restrictedChannelColor() : 0xffbababa);
				}
				else if (m_ScheduleItem.releaseYear() != null)
				{
					infoText = " / " + m_ScheduleItem.releaseYear();
					infoColor = colorTimeStatus;
				}
			}
			
			m_InfoView.setText(infoText);
			m_InfoView.setTextColor(infoColor);
			
			/**
			 * Time status
			 */
			Date nowDate = m_Channel.getCurrentDateTime();
			String timeStatusText = "";
		
			// Started status appears only when now lies strictly between start and end and
			// playback is not restricted; a missing start or end time skips it.
			if (m_ScheduleItem != null && m_ScheduleItem.startTime() != null && m_ScheduleItem.endTime() != null && m_ScheduleItem.startTime().before(nowDate) && m_ScheduleItem.endTime().after(nowDate) && !restrictedChannel)
			{
				timeStatusText = Utils.formatStartedStatusString(m_ScheduleItem.startTime(), nowDate);
			}
			
			m_TimeStatusView.setText(timeStatusText);
		
			/**
			 * Indicator
			 */
			Recording recording = (m_ScheduleItem != null ? SherbetData.getInstance().getRecordings().recordingWithScheduleGuid(m_ScheduleItem.guid()) : null);
			// Zero sets no image, clearing any indicator left from the row's previous binding,
			// since row views are recycled. A recording time status of 1 shows the scheduled
			// indicator, -1 the available one, and any other value none.
			int resId = 0;
			
			if (recording != null && SherbetData.getInstance().hasRecordings())
			{
				int recTimeStatus = recording.getTimeStatus(m_Channel);
				
				switch (recTimeStatus)
				{
				case 1:
					resId = R.drawable.indicator_recording_scheduled;
					break;
				case -1:
					resId = R.drawable.indicator_recording_available;
					break;
				default:
					break;
				}
			}
			
			m_RecordingIndicatorView.setImageResource(resId);
			
			// Lays out again because the text widths have just changed.
			doLayout();
		}
	}
			
	/**
	 * Panel header: the channel logo scaled to the header height, the back button on the right
	 * and, for restricted channels, a warning line with an indicator icon along the bottom.
	 */
	public class LocalHeadingBar extends ContentPanel.HeadingBar
	{
		/**
		 * Public constants
		 */
		public static final int OuterGutterX = 20;
		public static final int OuterGutterY = 5;
		
		/**
		 * Public variables
		 */
		public Channel m_Channel;
		public ImageView m_IconView;
		public TextView m_InfoView;
		public ImageView m_RestrictionIndicatorView;
		
		public LocalHeadingBar(Channel channel, Context context)
		{
			super(context);
			
			m_Channel = channel;
		}

		@Override
		public void create()
		{
			super.create();
			
			m_IconView = new ImageView(getContext());
			m_IconView.setImageBitmap(m_Channel.icon());
			addView(m_IconView);
			
			boolean restrictedPlayback = (m_Channel != null ? m_Channel.restrictedPlayback() : true);
			
			if (restrictedPlayback)
			{
				// Restricted channels get a taller header to fit the warning text;
				// getNestedPanelOffsetY also reads this height.
				m_ContentHeight = 60;
				m_InfoView = Utils.createLabel(this, "Sorry, this channel is unavailable for mobile viewing.", Screen.isTablet() ? 14 : 12, Utils.restrictedChannelColor(), 4);
				m_RestrictionIndicatorView = new ImageView(getContext());
				m_RestrictionIndicatorView.setImageResource(R.drawable.indicator_channel_parental);
				addView(m_RestrictionIndicatorView);
			}		
		}	
		
		/**
		 * Called from the data listener when the icon arrives later; the new bitmap is re-measured
		 * before layout because doLayout reads measured sizes.
		 */
		public void updateChannelIcon()
		{
			m_IconView.setImageBitmap(m_Channel.icon());
			m_IconView.measure(0, 0);
			
			doLayout();
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            
            // Children are measured unconstrained, and doLayout relies on these natural sizes.
            m_IconView.measure(0, 0);
            
            if (m_InfoView != null)
            {
            	m_InfoView.measure(0, 0);
            }
            
            if (m_RestrictionIndicatorView != null)
            {
            	m_RestrictionIndicatorView.measure(0, 0);
            }
        }
		
		@Override
		protected void doLayout(int viewWidth, int viewHeight)
		{	 
			int iconWidth = m_IconView.getMeasuredWidth();
			int iconHeight = m_IconView.getMeasuredHeight();
			int infoHeight = (m_InfoView != null ? m_InfoView.getMeasuredHeight() : 0);
			
			if (m_InfoView != null)
			{
				int infoWidth = m_InfoView.getMeasuredWidth();
				infoHeight = m_InfoView.getMeasuredHeight();
				int infoX = Screen.ddpX(OuterGutterX);
				// Warning line sits one outer gutter above the bottom edge.
				int infoY = viewHeight - infoHeight - Screen.ddpY(OuterGutterY);
				m_InfoView.layout(infoX, infoY, infoX + infoWidth, infoY + infoHeight);
			}
	
			if (m_RestrictionIndicatorView != null)
			{
				int indicatorWidth = m_RestrictionIndicatorView.getMeasuredWidth();
				int indicatorHeight = m_RestrictionIndicatorView.getMeasuredHeight();
				int indicatorX = Screen.ddpX(OuterGutterX) / 2;
				// Indicator is centred vertically on the warning line and placed within the left
				// half-gutter.
				int indicatorY = viewHeight - (Screen.ddpY(OuterGutterY) + infoHeight / 2 + indicatorHeight / 2);
				m_RestrictionIndicatorView.layout(indicatorX, indicatorY, indicatorX + indicatorWidth, indicatorY + indicatorHeight);
			}
			
			// Logo is fitted into the area above the warning line, inset by one gutter at top and
			// bottom, with its width scaled to keep the aspect ratio. Unscaled, a 200x100 bitmap
			// in a 60-high area with a 5 gutter becomes 50 high and 50 * 200 / 100 = 100 wide; a
			// zero-height bitmap gets zero width.
			int iconAreaHeight = (m_InfoView != null ? viewHeight - infoHeight : viewHeight);
			int iconHeightAdjusted = (iconAreaHeight - Screen.ddpY(OuterGutterY) * 2);
			int iconWidthAdjusted = (iconHeight > 0) ? iconHeightAdjusted * iconWidth / iconHeight : 0;     
			int iconX = Screen.ddpX(OuterGutterX);  
			int iconY = (iconAreaHeight - iconHeightAdjusted) / 2;
			m_IconView.layout(iconX, iconY, iconX + iconWidthAdjusted, iconY + iconHeightAdjusted);
		
			// Back button is at least ddpY(42) wide and at least the header's full height, and
			// sits one gutter in from the right edge.
			int backButtonWidth = Math.max(m_BackButton.getMeasuredWidth(), Screen.ddpY(42));
			int backButtonHeight = Math.max(m_BackButton.getMeasuredHeight(), viewHeight);
			int backButtonY = (viewHeight - backButtonHeight) / 2;
			int backButtonX = viewWidth - backButtonWidth - Screen.ddpX(OuterGutterX);
			m_BackButton.layout(backButtonX, backButtonY, backButtonX + backButtonWidth, backButtonY + backButtonHeight);
		}
	}
		
	/**
	 * Starts icon and schedule loading early when a channel is given; the list stays hidden until
	 * buildContentData makes it visible.
	 */
	public ChannelScheduleContentPanel(Channel channel, Context context)
	{
		super(context);
		
		/**
		 * Initialize
		 */
		m_Channel = channel;
		
		if (m_Channel != null)
		{
			m_Channel.loadIcon();
			m_Channel.updateSchedule();
		}
		
		m_HeadingBar = new LocalHeadingBar(m_Channel, context);
		m_HeadingBar.create();
		m_HeadingBar.m_BackButton.setVisibility(Screen.isPhone() ? View.VISIBLE : View.GONE); // TODO: Generalize in HeadingBar
		addView(m_HeadingBar);
		
		m_ListView = new ListView(context);
		m_ListView.setBackgroundColor(m_BackgroundColor);
		// m_ListAdaptor has a field initialiser, so it is already set when this constructor body
		// runs.
		m_ListView.setAdapter(m_ListAdaptor);
		m_ListView.setVisibility(View.GONE);
		addView(m_ListView);
	}
	
	/**
	 * Heading bar gets its measured height at the top and the list fills the rest. The loading
	 * spinner, if any, is centred over the list area.
	 */
	@Override
	protected void doLayout(int viewWidth, int viewHeight)
	{
		int x = 0;
		int y = 0;
		int w = viewWidth;
		int h = viewHeight;
		
		// A raw 0 height spec is UNSPECIFIED with size 0, so the bar picks its own height.
		m_HeadingBar.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), 0);
		int headingBarHeight = m_HeadingBar.getMeasuredHeight();
		m_HeadingBar.layout(x, y, x + w, y + headingBarHeight);
		y += headingBarHeight;
		h -=  headingBarHeight;

		m_ListView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), 0);
		m_ListView.layout(x, y, x + w, y + h);
		
		if (m_ProgressBar != null)
		{
			m_ProgressBar.measure(0, 0);
			// Spinner is drawn at one and a half times its natural size; a 32-wide spinner becomes
			// 48 wide.
			int pbW = m_ProgressBar.getMeasuredWidth() * 3 / 2;
			int pbH =  m_ProgressBar.getMeasuredHeight() * 3 / 2;
			int pbX = x + (w - pbW) / 2;
			int pbY = y + (h - pbH) / 2;
			m_ProgressBar.layout(pbX, pbY, pbX + pbW, pbY + pbH);
		}
	}

	/**
	 * Listener is registered before updateSchedule is called. If the schedule is already loaded
	 * the list is built at once; otherwise the spinner shows until onChannelScheduleUpdated calls
	 * buildContentData.
	 */
	@Override
	public void activate()
	{
		super.activate();
		
		SherbetData.getInstance().addListener(sherbetDataListener);

		m_Channel.updateSchedule();

		if (m_Channel.isScheduleLoaded())
		{
			buildContentData();
		}
		else
		{
			m_ListView.setVisibility(View.GONE);
			showProgressBar(true);
		}
	}
	
	@Override
	public void deactivate()
	{
		// Only headings in m_DisplayData are checked, and every day heading is there because
		// buildDisplayData adds each ContentDataItem whether or not it is expanded. Dropping the
		// request from its item lets a later tap start a new one.
		super.deactivate();
		
		SherbetData.getInstance().removeListener(sherbetDataListener);		

		/**
		 * Cancel all pending schedule requests
		 */
		for (int contentItemIndex = 0; contentItemIndex < m_DisplayData.size(); contentItemIndex++)
		{
			Object contentItem = m_DisplayData.get(contentItemIndex);
			
			ContentDataItem contentDataItem = null;
			
			try
			{
				contentDataItem = (contentItem instanceof ContentDataItem ? (ContentDataItem)contentItem : null);
			}
			catch (Exception e)
			{
				// TODO: Handle exception
			}
			
			if (contentDataItem != null && contentDataItem.m_ScheduleRequest != null)
			{
				contentDataItem.m_ScheduleRequest.cancel(false);
				contentDataItem.m_ScheduleRequest = null;
			}
		}
	}
	
	/**
	 * Returns the scaled header height for a ProgramDetailContentPanel on phones, and the base
	 * value otherwise.
	 */
	@Override
	public int getNestedPanelOffsetY(ContentPanel contentPanel)
	{
		return (Screen.isPhone() && contentPanel != null && contentPanel instanceof ProgramDetailContentPanel ? Screen.ddpY(m_HeadingBar.m_ContentHeight) : super.getNestedPanelOffsetY(contentPanel));
	}

	/**
	 * Rebuilds all groups from scratch, so expansion state and placeholder days loaded by an
	 * earlier build are discarded. Grouping relies on start-time order: a new group starts only
	 * when an item's day is later than the current group's, so an earlier item out of order joins
	 * the current group. Items at Mon 20:00, Mon 23:00 and Tue 01:00 give Monday with two items
	 * and Tuesday with one.
	 */
	private void buildContentData()
	{
		Date groupDate = null;
		Date scheduleItemDate = null;
		GregorianCalendar calendar = new GregorianCalendar();
		Schedule schedule = null;
		// Records whether this is the first build, so the list jumps to the program on air only
		// once and not on later schedule updates.
		boolean hadContentData = (m_ContentData != null);
		
		m_ContentData = new ContentDataList();
		Schedule _Schedule = m_Channel.getSchedule();
		
		/**
		 * Group the loaded schedule items by day
		 */
		
		for (int scheduleItemIndex = 0; scheduleItemIndex < _Schedule.size(); scheduleItemIndex++)
		{
			ScheduleItem scheduleItem = _Schedule.get(scheduleItemIndex);
			calendar.setTime(scheduleItem.startTime());
			scheduleItemDate = Utils.midnightDate(calendar);
			
			if (groupDate == null || groupDate.before(scheduleItemDate))
			{
				ContentDataItem contentDataItem = new ContentDataItem();
				groupDate = scheduleItemDate;
				contentDataItem.m_Date = scheduleItemDate;
				schedule = new Schedule();
				contentDataItem.m_Schedule = schedule;
				contentDataItem.m_Expanded = true;
				m_ContentData.add(contentDataItem);
			}
				
			schedule.add(scheduleItem);
		}
		
		/**
		 * Add 8 further days without schedule data, loaded on demand.
		 */
		GregorianCalendar nowCal = new GregorianCalendar();
		// Today at midnight taken from the device clock, not the channel's getCurrentDateTime used
		// elsewhere in this panel.
		GregorianCalendar dayCal = new GregorianCalendar(nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH), nowCal.get(Calendar.DAY_OF_MONTH));

		dayCal.add(Calendar.DAY_OF_MONTH, 2); // skip today and tomorrow
		
		// Placeholder days start two days from today and cover eight days in a row; if today is
		// the 10th they run from the 12th to the 19th.
		for (int i = 0; i < 8; i++)
		{
			ContentDataItem contentDataItem = new ContentDataItem(dayCal.getTime());
			m_ContentData.add(contentDataItem);
			dayCal.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		// Display list is rebuilt before the adapter is notified, because the adapter reads it
		// directly.
		buildDisplayData();
		
		showProgressBar(false);
		
		m_ListView.setVisibility(View.VISIBLE);
		m_ListAdaptor.notifyDataSetChanged();
		
		// Layout runs before ensureOnNowVisible, which reads the list's height.
		doLayout();	
		
		if (!hadContentData)
		{
			ensureOnNowVisible();
		}
	}
	
	/**
	 * Every heading is added, and its items follow only when it is expanded; two days, the first
	 * expanded with 3 items and the second collapsed, give 5 rows: heading, 3 items, heading.
	 */
	private void buildDisplayData()
	{
		m_DisplayData.clear();
		
		for (int contentDataIndex = 0; contentDataIndex < m_ContentData.size(); contentDataIndex++)
		{
			ContentDataItem contentDataItem = m_ContentData.get(contentDataIndex);
			
			m_DisplayData.add(contentDataItem);
			
			if (contentDataItem.m_Expanded)
			{
				Schedule _Schedule = contentDataItem.m_Schedule;
	
				for (int scheduleItemIndex = 0; scheduleItemIndex < _Schedule.size(); scheduleItemIndex++)
				{
					ScheduleItem scheduleItem = _Schedule.get(scheduleItemIndex);
					m_DisplayData.add(scheduleItem);
				}
			}
		}
	}
	
	/**
	 * Picks an earlier row to select so the program on air lands near the middle of the list: half
	 * of the list height less one program row is spent stepping back over the rows before it. A
	 * position of 0 or -1 leaves the selection unchanged.
	 */
	private void ensureOnNowVisible()
	{
		int _Index = getOnNowScheduleItemDisplayPosition();
		
		if (_Index > 0)
		{
			int adjustedHeight = (m_ListView.getHeight() - Screen.ddpY(Screen.isTablet() ? ScheduleListItemView.ContentHeightTablet : ScheduleListItemView.ContentHeightPhone)) / 2;
			_Index = adjustSelectionPosition(_Index, adjustedHeight);	
			m_ListView.setSelection(_Index);
		}
	}
	
	/**
	 * Finds the first row whose start is at or before now and whose end is after now, using the
	 * channel's clock; -1 when no row matches.
	 */
	private int getOnNowScheduleItemDisplayPosition()
	{
		int index = -1;
		Date nowDate = m_Channel.getCurrentDateTime();

		for (int displayIndex = 0; displayIndex < m_DisplayData.size(); displayIndex++)
		{
			Object dataItem = m_DisplayData.get(displayIndex);
		
			ScheduleItem scheduleItem = null;
			
			try
			{
				scheduleItem = (dataItem instanceof ScheduleItem ? (ScheduleItem)dataItem : null);
			}
			catch (Exception e)
			{
				// TODO: Handle exception
			}
			
			if (scheduleItem != null && ((scheduleItem.startTime().compareTo(nowDate)) <= 0) && (nowDate.before(scheduleItem.endTime())))
			{
				index = displayIndex;
				break;
			}
		}
		
		return index;
	}
	
	/**
	 * Matches by identity, so only the exact object is found; -1 when the heading is not in the
	 * display list.
	 */
	private int getContentDataItemDisplayPosition(ContentDataItem contentItem)
	{
		int index = -1;
		
		for (int contentItemIndex = 0; contentItemIndex < m_DisplayData.size(); contentItemIndex++)
		{
			Object currentContentItem = m_DisplayData.get(contentItemIndex);

			ContentDataItem contentDataItem = null;
			
			try
			{
				contentDataItem = (currentContentItem instanceof ContentDataItem ? (ContentDataItem)currentContentItem : null);
			}
			catch (Exception e)
			{
				// TODO: Handle exception
			}
			
			if (contentDataItem != null && contentDataItem == contentItem)
			{
				index = contentItemIndex;
				break;
			}
		}
		
		return index;
	}

	/**
	 * Estimates a row's height from the type constants rather than by measuring; any other type
	 * counts as zero.
	 */
	private int getItemHeight(Object object)
	{
		int pixelHeight = 0;
		
		if (object instanceof ScheduleItem)
		{
			pixelHeight = Screen.isTablet() ? ScheduleListItemView.ContentHeightTablet : ScheduleListItemView.ContentHeightPhone;
		}
		else if (object instanceof ContentDataItem)
		{
			pixelHeight = HeadingListItemView.ContentHeight;
		}
		
		pixelHeight = Screen.ddpY(pixelHeight);
		
		return pixelHeight;
	}
	
	/**
	 * Moves forward from index over the following rows while each fits in the remaining budget, so
	 * scrolling to the result brings the rows after the heading into view. With a budget of 200
	 * and rows 50 high: 50 < 200 leaves 150, 50 < 150 leaves 100, 50 < 100 leaves 50, then 50 >=
	 * 50 stops, so index advances by 3.
	 */
	private int adjustScrollPosition(int index, int adjustedHeight)
	{
		int visibleHeight = adjustedHeight;

		for (int i = index + 1; i < m_DisplayData.size(); i++)
		{
			Object object = m_DisplayData.get(i);
			int pixelHeight = getItemHeight(object);

			if (pixelHeight >= visibleHeight)
			{
				break;
			}

			visibleHeight -= pixelHeight;

			index++;
		}

		return index;
	}

	/**
	 * Mirror of adjustScrollPosition that steps backward; it never goes below 0, so the result
	 * stays a valid position.
	 */
	private int adjustSelectionPosition(int index, int adjustedHeight)
	{
		int visibleHeight = adjustedHeight;

		for (int i = index - 1; i >= 0; i--)
		{
			Object object = m_DisplayData.get(i);
			int pixelHeight = getItemHeight(object);

			if (pixelHeight >= visibleHeight)
			{
				break;
			}

			visibleHeight -= pixelHeight;

			index--;
		}

		return index;
	}

	/**
	 * Creates the spinner only when absent and removes it only when present, so repeated calls
	 * with the same flag do nothing. Layout is redone on creation so the new spinner gets a
	 * position.
	 */
	private void showProgressBar(boolean _Show)
	{
		if (_Show && m_ProgressBar == null)
		{
			m_ProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
			addView(m_ProgressBar);

			doLayout();
		}
		else if (!_Show && m_ProgressBar != null)
		{
			removeView(m_ProgressBar);
			m_ProgressBar = null;
		}
	}
	
	/**
	 * Refreshes ListView items when recordings list changes
	 */
	protected void updateContentItems()
	{
		// Only row views attached to the list are refreshed; each re-reads its current item,
		// including recording state. Children that are not ListItemView raise a cast exception,
		// which is caught and skipped.
		int _Count = m_ListView.getChildCount();
		
		for (int i = 0; i < _Count; i++)
		{
			try
			{
				ListItemView listItemView = (ListItemView)m_ListView.getChildAt(i);
				
				if (listItemView != null)
				{
					listItemView.update();
				}
			}
			catch (Exception e)
			{
				// TODO: Handle exception
			}
		}	
	}
	
	/**
	 * Scrolls so the heading and as many following rows as fit are shown; the budget is the list
	 * height less one heading.
	 */
	private void refreshListForContentDataItem(ContentDataItem contentItem)
	{
		m_ListAdaptor.notifyDataSetChanged();
		
		/**
		 * Lay out again before computing the scroll position
		 */
		doLayout();
		
		int contentItemIndex = getContentDataItemDisplayPosition(contentItem);

		if (contentItemIndex >= 0)
		{
			int adjustedHeight = m_ListView.getHeight() - Screen.ddpY(HeadingListItemView.ContentHeight);
			contentItemIndex = adjustScrollPosition(contentItemIndex, adjustedHeight);
			m_ListView.smoothScrollToPosition(contentItemIndex);
		}
	}
	
	/**
	 * Listeners
	 */
	private SherbetData.Listener sherbetDataListener = new SherbetData.Listener()
	{
		// Reference comparison: only this panel's own channel object triggers a rebuild.
		@Override
		public void onChannelScheduleUpdated(Channel channel)
		{
			if (m_Channel == channel)
			{
				buildContentData();
			}
		}

		@Override
		public void onChannelIconUpdated(Channel channel)
		{
			if (m_Channel == channel)
			{
				m_HeadingBar.updateChannelIcon();
			}
		}
		
		// Rows are updated in place rather than the list being rebuilt.
		@Override
		public void onRecordingsUpdated()
		{
			updateContentItems();
		}
	};
	
	/**
	 * Three cases: a placeholder day with no request starts a schedule fetch for its date; a day
	 * already loading ignores the tap; a day with a schedule toggles expansion and rebuilds the
	 * rows.
	 */
	private OnClickListener onClickHeading = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			HeadingListItemView headingListItemView = null;
			
			try
			{
				headingListItemView = (view instanceof HeadingListItemView ? (HeadingListItemView)view : null);
			}
			catch (Exception e)
			{
				// TODO: Handle exception
			}
			
			ContentDataItem contentDataItem = (headingListItemView != null ? headingListItemView.m_ContentItem : null);
			
			if (contentDataItem != null)
			{
				if (contentDataItem.m_Schedule == null)
				{
					if (contentDataItem.m_ScheduleRequest == null)
					{
						// Day item travels with the request as its data, so the callbacks update
						// the right day even if the tapped row view has since been recycled.
						ContentRequest request = new ContentRequest();
						request.setUrl(m_Channel.scheduleUrl(contentDataItem.m_Date, 24));
						request.setData(contentDataItem);
						request.setListener(new ContentRequest.Listener()
						{
							@Override
							public void onPostExecute(ContentRequest request)
							{
								ContentDataItem contentDataItem = null;
								
								try
								{
									contentDataItem = (ContentDataItem)request.getData();
								}
								catch (Exception e)
								{
									// TODO: Handle exception
								}
								
								if (contentDataItem != null)
								{
									// onPostExecute fills and expands the day, then onComplete
									// clears the request, rebuilds the rows and refreshes.
									contentDataItem.m_Schedule = new Schedule(request.getObjectResponse());
									contentDataItem.m_Expanded = true;
								}
							}
							
							@Override
							public void onComplete(ContentRequest request)
							{
								ContentDataItem contentDataItem = null;
								
								try
								{
									contentDataItem = (ContentDataItem)request.getData();
								}
								catch (Exception e)
								{
									// TODO: Handle exception
								}
								
								if (contentDataItem != null)
								{
									// Clearing the request lets the heading show its arrow again;
									// if the schedule is still null, a later tap starts a new
									// request.
									contentDataItem.m_ScheduleRequest = null;
									buildDisplayData();
									refreshListForContentDataItem(contentDataItem);
								}
							}
						});
						
						// Set before apply so the row shows the spinner, and before execute so a
						// repeated tap is ignored while loading.
						contentDataItem.m_ScheduleRequest = request;
						headingListItemView.apply(contentDataItem); // Show progress bar
						request.execute();
					}
				}
				else
				{
					/**
					 * Toggle expanded state
					 */
					contentDataItem.m_Expanded = !contentDataItem.m_Expanded;
					buildDisplayData();
					refreshListForContentDataItem(contentDataItem);
				}
			}
		}
	};
	
	/**
	 * Opens the detail panel for the program bound to the tapped row.
	 */
	private OnClickListener onClickSchedule = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			ScheduleListItemView scheduleListItemView = null;
			
			try
			{
				scheduleListItemView = (view instanceof ScheduleListItemView ? (ScheduleListItemView)view : null);
			}
			catch (Exception e)
			{
				// TODO: Handle exception
			}
			
			if (scheduleListItemView != null)
			{
				pushContentPanel(new ProgramDetailContentPanel(getContext(), scheduleListItemView.m_ScheduleItem));
			}
		}
	};
	
	/**
	 * Reads m_DisplayData directly, so every change to it must be followed by
	 * notifyDataSetChanged. Rows are disabled as list items, and taps are handled by click
	 * listeners on the row views themselves.
	 */
	private BaseAdapter m_ListAdaptor = new BaseAdapter()
	{
		@Override
		public boolean areAllItemsEnabled()
		{
			return false;
		}

		@Override
		public boolean isEnabled(int _Index)
		{
			return false;
		}

		@Override
		public int getCount()
		{
			return m_DisplayData.size();
		}

		@Override
		public Object getItem(int _Index)
		{
			Object object = null;

			try
			{
				object = (_Index >= 0 && _Index < m_DisplayData.size() ? m_DisplayData.get(_Index) : null);
			}
			catch (Exception e)
			{
				object = null;
				// TODO: Handle exception
			}

			return object;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		// Type 1 for headings and 0 for programs makes the ListView recycle only views of the same
		// kind, which getView depends on.
		@Override
		public int getItemViewType(int _Index)
		{
			Object object = null;

			try
			{
				object = (_Index >= 0 && _Index < m_DisplayData.size() ? m_DisplayData.get(_Index) : null);
			}
			catch (Exception e)
			{
				object = null;
				// TODO: Handle exception
			}

			return (object != null && object instanceof ContentDataItem ? 1 : 0);
		}

		@Override
		public int getViewTypeCount()
		{
			return 2;
		}

		@Override
		public View getView(int _Index, View convertView, ViewGroup parent)
		{
			Object dataItem = null;

			try
			{
				dataItem = (_Index >= 0 && _Index < m_DisplayData.size() ? m_DisplayData.get(_Index) : null);
			}
			catch (Exception e)
			{
				dataItem = null;
				// TODO: Handle exception
			}

			boolean dataItemIsHeader = (dataItem != null && dataItem instanceof ContentDataItem);

			ListItemView listItemView = null;

			// A recycled view is reused as it is, keeping its click listener; this relies on the
			// view types keeping headings and programs apart.
			if (convertView != null)
			{
				try
				{
					listItemView = (convertView instanceof ListItemView ? (ListItemView) convertView : null);
				}
				catch (Exception e)
				{
					listItemView = null;
					// TODO: Handle exception
				}
			}
			else
			{
				if (dataItemIsHeader)
				{
					HeadingListItemView headingListItemView = new HeadingListItemView(getContext());
					headingListItemView.setOnClickListener(onClickHeading);
					listItemView = headingListItemView;
				}
				else
				{
					ScheduleListItemView scheduleListItemView = new ScheduleListItemView(getContext());
					scheduleListItemView.setOnClickListener(onClickSchedule);
					listItemView = scheduleListItemView;
				}
			}

			if (listItemView != null)
			{
				// Binding runs on every call, for new and recycled views alike.
				listItemView.apply(dataItem);
			}

			return listItemView;
		}
	};
}
