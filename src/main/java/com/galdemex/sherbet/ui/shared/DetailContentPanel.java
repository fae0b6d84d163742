/*
 * Builds and runs a scrollable detail screen for one piece of content: a scheduled programme, a
 * recording or an on-demand asset. Its data comes from protected getters, which all return empty
 * defaults here. buildContent clears the view tree, works out the recording and rule state in
 * updateContentData, then appends each section in a fixed order and lays them out. Buttons go
 * through performCommand by view id. Record and delete choices open a popup of narrower commands,
 * which confirmCommand may gate behind a dialog before doCommand sends a single ContentRequest and
 * reportCommand reports the outcome and reloads. Rent and buy choices open an entitlement panel,
 * post a purchase and show the result, and lurker users are sent to a login panel that replays the
 * command after sign-in.
 */
package com.galdemex.sherbet.ui.shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galdemex.sherbet.App;
import com.galdemex.sherbet.MainActivity;
import com.galdemex.sherbet.R;
import com.galdemex.sherbet.data.Channel;
import com.galdemex.sherbet.data.ContentItem;
import com.galdemex.sherbet.data.ContentRequest;
import com.galdemex.sherbet.data.ImageCache;
import com.galdemex.sherbet.data.PaymentType;
import com.galdemex.sherbet.data.Recording;
import com.galdemex.sherbet.data.RecordingRule;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.data.Thumbnail;
import com.galdemex.sherbet.data.WatchItem;
import com.galdemex.sherbet.data.WatchList;
import com.galdemex.sherbet.data.folder.Entitlement;
import com.galdemex.sherbet.data.folder.FolderAsset;
import com.galdemex.sherbet.data.search.SearchGroup;
import com.galdemex.sherbet.ui.ContentPanel;
import com.galdemex.sherbet.ui.MainFrame;
import com.galdemex.sherbet.ui.controls.CommandButtonControl;
import com.galdemex.sherbet.ui.controls.GridLayout;
import com.galdemex.sherbet.ui.controls.MultilineLinearLayout;
import com.galdemex.sherbet.ui.controls.StarRatingControl;
import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.ui.search.SearchGroupContentPanel;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

/**
 * Subclasses override the getters below to supply content; every builder calls them again on each
 * buildContent, so changing data and rebuilding is enough to refresh the screen.
 */
public class DetailContentPanel extends ContentPanel {

	/**
	 * Each command id is also set as the Android view id of its button, so performCommand can find
	 * the pressed control with findViewById. Ids are grouped in decades: watch in the 10s, record
	 * in the 20s and 30s, delete in the 40s, on-demand in the 50s and 60s. Unknown (0) is the
	 * fallback when a finished request carries no usable id.
	 */
	public static final class Command {
		public static final int Unknown = 0;

		public static final int Watch = 10;
		public static final int Resume = 11;
		public static final int Record = 20;
		public static final int RecordCreateTimerThis = 21;
		public static final int RecordCreateTimerNew = 22;
		public static final int RecordCreateTimerAll = 23;
		public static final int RecordUpdateTimerThis = 24;
		public static final int RecordUpdateTimerNew = 25;
		public static final int RecordUpdateTimerAll = 26;
		public static final int RecordStopTimer = 27;
		public static final int RecordSkipTimer = 28;
		public static final int RecordSkipRecording = 29;
		public static final int RecordDeleteRecording = 30;
		public static final int RecordRestoreTimer = 31;
		public static final int RecordNOP = 32;
		public static final int Delete = 40;
		public static final int DeleteRecording = 41;
		public static final int DeleteRecordingUpdateDeletableOn = 42;
		public static final int DeleteRecordingUpdateDeletableOff = 43;
		public static final int DeleteNOP = 44;
		public static final int VOD = 50;
		public static final int VODSave = 51;
		public static final int VODDelete = 52;
		public static final int VODRent = 53;
		public static final int VODPurchase = 54;
		public static final int VODTrailer = 55;
		public static final int VODLove = 56;
		public static final int VODRentHD = 60;
		public static final int VODRentSD = 61;
		public static final int VODBuyHD = 62;
		public static final int VODBuySD = 63;
		public static final int VODConfirmed = 64;

		public static final int Cancel = 80;
		
		public static final int ChooseMOP = 90;
	}

	// ui
	protected ContentItem.PlayType m_PlayType = ContentItem.PlayType.ONDEMAND;
	/**
	 * Panel-wide spinner that setProgress creates and removes; doLayout centres it at one and a
	 * half times its measured size.
	 */
	protected ProgressBar m_ProgressBar = null;
	/**
	 * The scroll view holds m_ContentWrapperView, which holds m_ContentLayoutView. The wrapper
	 * also takes full-width bars inserted at index 0, while the padded layout view takes the
	 * ordinary sections.
	 */
	protected ScrollView m_ContentScrollView = null;
	protected LinearLayout m_ContentWrapperView = null;
	protected LinearLayout m_ContentLayoutView = null;
	/**
	 * Holds the thumbnail or its loading spinner; null when the content has no thumbnail, and
	 * updateIcon does nothing then.
	 */
	protected LinearLayout m_IconWrapper = null;
	protected ImageView m_IconView = null;
	/**
	 * Bitmap currently shown in m_IconView, kept so updateIcon can skip a reload while it still
	 * suits the wanted size.
	 */
	protected Bitmap m_IconImage = null;
	/**
	 * Full-width banner shown above the promo image when isChannelRestricted is true.
	 */
	protected LinearLayout m_RestrictedChannelWrapper = null;
	/**
	 * Full-width promo image holder, inserted at index 0 of the wrapper by buildPromoIcon.
	 */
	protected LinearLayout m_PromoIconWrapper = null;
	protected ImageView m_PromoIconView = null;
	protected Bitmap m_PromoImage = null;
	/**
	 * The director and cast grids are kept only so onOrientationChanged can reset their column
	 * counts; each is null when its list was empty.
	 */
	protected GridLayout m_DirectorsLayout = null;
	protected GridLayout m_CastLayout = null;

	// popup window
	protected boolean m_VerifySamsungPassword = false;
	/**
	 * purchaseTVOD reads this field's text: if the field is non-null, the verified transaction URL
	 * and a password parameter are used. hidePanel sets it back to null.
	 */
	protected TextView m_Password = null;
	/**
	 * The single popup window in use: a command list from showCommandPopup or a tablet panel from
	 * showPanel. Each new popup dismisses the old one, and both dismiss listeners null this field.
	 */
	protected PopupWindow m_CommandPopup = null;
	/**
	 * Decoded once and shared by every popup button; createCommandPopupButton reserves its width
	 * on all buttons so checked and unchecked titles line up.
	 */
	protected Bitmap m_CommandCheckmarkIcon = null;
	/**
	 * Entitlement type of the last entitlement popup (2 rent, 1 buy), kept so chooseMOP and the
	 * payment-method panel can reopen the same popup; -1 until one is shown.
	 */
	protected int m_CommandPopupType = -1;

	// data
	protected long m_ResumePosition = -1;
	protected Recording m_ContentRecording = null;
	protected RecordingRule m_ContentRecordingRule = null;
	/**
	 * Current recording rule type for this content: 0 none, 1 this only, 2 new episodes, 3 all
	 * episodes, matching recordingRuleTypeSubTitle. updateContentData sets 1 when a recording
	 * exists but no rule is found.
	 */
	protected int m_ContentRecordingRuleType = 0;
	/**
	 * Snapshot of isMovie taken in updateContentData, used to word popup titles, confirmations and
	 * failure messages.
	 */
	protected boolean m_ContentMovie = false;
	/**
	 * The request in flight. While non-null, performCommand, doCommand and purchaseTVOD all refuse
	 * to start another. The request listeners, clearCommandRequest and deactivate clear it.
	 */
	public ContentRequest m_CommandRequest = null;

	// layout
	public int m_TitleFontSize = Screen.isTablet() ? 24 : 20;
	public int m_TitleFontStyle = 5;
	public int m_TitleTextColor = 0xFFB6B6B6;
	public int m_EpisodeTitleFontSize = Screen.isTablet() ? 24 : 20;
	public int m_EpisodeTitleFontStyle = 5;
	public int m_EpisodeTitleTextColor = 0xFFB6B6B6;
	public int m_SubTitleFontSize = Screen.isTablet() ? 16 : 14;
	public int m_SubTitleFontStyle = 4;
	public int m_SubTitleTextColor = 0xFF6E6E6E;
	public int m_HeadingFontSize = Screen.isTablet() ? 16 : 14;
	public int m_HeadingFontStyle = 5;
	public int m_HeadingTextColor = 0xFF6E6E6E;
	public int m_DescriptionFontSize = Screen.isTablet() ? 18 : 16;
	public int m_DescriptionFontStyle = 3;
	public int m_DescriptionTextColor = 0xFFABABAB;
	public int m_StandardFontSize = Screen.isTablet() ? 16 : 14;
	public int m_StandardFontStyle = 3;
	public int m_StandardTextColor = 0xFFABABAB;
	public int m_ButtonFontSize = Screen.isTablet() ? 18 : 16;
	public int m_ButtonFontStyle = 6;
	public int m_CommandFontSize = Screen.isTablet() ? 18 : 16;
	public int m_CommandFontStyle = 5;
	public int m_CommandTextColor = 0xFF8C8C8C;
	public int m_CommandTextSelColor = 0xFFFFFFFF;
	public int m_CommandSubFontSize = Screen.isTablet() ? 16 : 14;
	public int m_CommandSubFontStyle = 3;
	public int m_CommandSubTextColor = 0xFF6B6B6B;
	public int m_CommandSubTextSelColor = 0xFFFFFFFF;
	public int m_StandardIconWidth = 300;
	public int m_StandardIconHeight = 225;
	/**
	 * Bottom gap between sections, passed through Screen.ddpY wherever a section ends.
	 */
	public int m_InnerSectionGutterY = Screen.isTablet() ? 30 : 20;

	/**
	 * Screen descriptions shared by the entitlement popup feature lists and the purchase
	 * confirmation line.
	 */
	private final String m_HDScreen = "High Definition Widescreen";
	private final String m_SDScreen = "Standard Definition Widescreen";

	/**
	 * Only the empty view skeleton is built here; no sections appear until buildContent runs.
	 */
	public DetailContentPanel(Context context) {
		super(context);

		// ui
		m_ContentScrollView = new ScrollView(getContext());

		m_ContentWrapperView = new LinearLayout(getContext());
		m_ContentWrapperView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		m_ContentWrapperView.setOrientation(LinearLayout.VERTICAL);

		m_ContentLayoutView = new LinearLayout(getContext());
		m_ContentLayoutView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		m_ContentLayoutView.setOrientation(LinearLayout.VERTICAL);
		// Sections get 20 units of side and top padding but only 10 at the bottom, each scaled by
		// Screen.ddpX or ddpY. updateIcon subtracts the side padding when sizing the thumbnail.
		m_ContentLayoutView.setPadding(
				Screen.ddpX(20), Screen.ddpY(20),
				Screen.ddpX(20), Screen.ddpY(10));

		m_ContentWrapperView.addView(m_ContentLayoutView);

		m_ContentScrollView.addView(m_ContentWrapperView);

		addView(m_ContentScrollView);

		// Must exist before any popup button is made, because createCommandPopupButton reads its
		// width unconditionally.
		m_CommandCheckmarkIcon = BitmapFactory.decodeResource(getResources(), R.drawable.checkmark_icon_white);

	}

	/**
	 * Every getter from here down returns an empty value. Most builders skip their section on
	 * null, false, zero or an empty list, so a subclass overrides only what its content has.
	 */
	protected ContentItem getContentItem() {
		return null;
	}

	protected Channel getContentChannel() {
		return null;
	}

	protected boolean isChannelRestricted() {
		return false;
	}

	protected boolean isRecording() {
		return false;
	}

	protected boolean isVOD() {
		return false;
	}

	protected boolean isMovie() {
		return false;
	}

	protected Recording getRecording() {
		return null;
	}

	protected FolderAsset getAsset() {
		return null;
	}

	protected Entitlement getEntitlement() {
		return null;
	}

	protected WatchItem getWatchItem() {
		return null;
	}

	protected String getFranchiseGuid() {
		return null;
	}

	protected String getScheduleGuid() {
		return null;
	}

	protected String getTitle() {
		return null;
	}

	/**
	 * -1 is opaque white as an ARGB int; buildHeading uses it as the colour of the schedule line
	 * for non-VOD content.
	 */
	protected int getTimeStatusColor() {
		return -1;
	}

	/**
	 * Colours for the Watch or Resume button in buildStandardCommands; null is passed through to
	 * the button as is.
	 */
	protected int[] getGradientColors() {
		return null;
	}

	protected Date getStartTime() {
		return null;
	}

	/**
	 * Only a positive duration is shown, formatted by Utils.formatScheduleDuration.
	 */
	protected long getDuration() {
		return 0;
	}

	protected boolean isNewEpisode() {
		return false;

	}

	protected boolean isLive() {
		return false;

	}

	protected String getReleaseYear() {
		return null;
	}

	protected String getInfoTitle() {
		return null;
	}

	protected String getInfoChannel() {
		return null;
	}

	protected String getRating() {
		return null;
	}

	protected boolean hasCC() {
		return false;
	}

	protected String getSurround() {
		return null;
	}

	protected String getRTScore() {
		return null;
	}

	protected String getRTFreshness() {
		return null;
	}

	protected String getEpisodeTitleEx() {
		return null;
	}

	protected String getShortDescription() {
		return null;
	}

	/**
	 * Icon count for the StarRatingControl; the control is added only when getStarRatingValue is
	 * above zero.
	 */
	protected int getStarRatingCount() {
		return 0;
	}

	protected float getStarRatingValue() {
		return 0f;
	}

	protected String getLongDescription() {
		return null;
	}

	protected String getStudio() {
		return null;
	}

	protected Thumbnail getThumbnail() {
		return null;
	}

	protected Thumbnail getPromoThumbnail() {
		return null;
	}

	protected ArrayList<String> getGenresList() {
		return null;
	}

	protected ArrayList<String> getCastList() {
		return null;
	}

	protected ArrayList<String> getDirectorsList() {
		return null;
	}

	/**
	 * Registers for data events so recordings, rules, entitlements, watch list, resumes and image
	 * loads refresh this panel while it is active.
	 */
	@Override
	public void activate() {
		super.activate();

		SherbetData.getInstance().addListener(sherbetDataListener);
	}

	/**
	 * Mirrors activate. It also dismisses any popup and cancels an in-flight command so nothing
	 * stays pending once the panel is hidden.
	 */
	@Override
	public void deactivate() {
		super.deactivate();

		SherbetData.getInstance().removeListener(sherbetDataListener);

		hideCommandPopup();
		clearCommandRequest();
	}

	/**
	 * Column counts depend on orientation. The cached bitmaps are dropped so both images reload at
	 * a size worked out from the new width rather than being judged against the old one.
	 */
	@Override
	public void onOrientationChanged() {
		super.onOrientationChanged();

		updateSectionListCols(m_DirectorsLayout);
		updateSectionListCols(m_CastLayout);

		if (m_IconWrapper != null) {
			m_IconWrapper.removeAllViews();

			m_IconView = null;
			m_IconImage = null;

			updateIcon(getWidth());
		}

		if (m_PromoIconWrapper != null) {
			m_PromoIconWrapper.removeAllViews();

			m_PromoIconView = null;
			m_PromoImage = null;

			updatePromoIcon(getWidth());
		}
	}

	/**
	 * Images are refreshed for width w before the wrapper is measured, so a newly shown image or
	 * spinner counts toward the scrollable height.
	 */
	@Override
	protected void doLayout(int w, int h) {
		m_ContentScrollView.layout(0, 0, w, h);

		// scroll view wrapped content
		//
		updateIcon(w);
		updatePromoIcon(w);

		// EXACTLY for width and UNSPECIFIED for height lets the wrapper report its full content
		// height, which the scroll view then scrolls through.
		m_ContentWrapperView.measure(
				MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		m_ContentWrapperView.layout(0, 0, w, m_ContentWrapperView.getMeasuredHeight());

		if (m_ProgressBar != null) {
			m_ProgressBar.measure(0, 0);
			// Example: a 32x32 spinner becomes 48x48 and, in a 1080x1800 panel, is placed at left
			// (1080-48)/2 = 516 and top (1800-48)/2 = 876.
			int pw = m_ProgressBar.getMeasuredWidth() * 3 / 2;
			int ph = m_ProgressBar.getMeasuredHeight() * 3 / 2;
			int pl = (w - pw) / 2;
			int pt = (h - ph) / 2;
			m_ProgressBar.layout(pl, pt, pl + pw, pt + ph);
		}

		// Keeps an open popup or tablet panel placed to match the new size; width and height of -1
		// keep the size set in getPopupLocation.
		if (m_CommandPopup != null) {
			Point loc = getPopupLocation();
			m_CommandPopup.update(loc.x, loc.y, -1, -1);
		}		
	}

	// Class members
	//
	private SherbetData.Listener sherbetDataListener = new SherbetData.Listener() {

		@Override
		public void onRecordingsUpdated() {
			buildContent();
		}

		@Override
		public void onRecordingRulesUpdated() {
			buildContent();
		}

		@Override
		public void onEntitlementsUpdated() {
			reLoadContent();
		}

		@Override
		public void onWatchListUpdated() {
			checkWatchList();
		}

		@Override
		public void onResumesLoaded() {
			buildContent();
		}

		@Override
		public void onImageLoaded(final ImageCache.Request request) {
			// Image results are handed to imageLoaded through Utils.runOnUiThread, because it
			// creates and adds views.
			Utils.runOnUiThread(DetailContentPanel.this, new Runnable() {
				@Override
				public void run() {
					imageLoaded(request);
				}
			});
		}
	};

	/**
	 * Shared by the director and cast grids; the label's own text becomes the search term for a
	 * new SearchGroupContentPanel.
	 */
	protected View.OnClickListener m_CastListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v instanceof TextView) {
				TextView text = (TextView)v;
				String name = text.getText().toString();
				Log.d("Sherbet", String.format("Clicked cast member %s", name));
				
				pushContentPanel(new SearchGroupContentPanel(new SearchGroup(name), getContext()));
			}
		}
	};

	/**
	 * The view id is the command id, so one listener serves every inline and popup button.
	 */
	protected View.OnClickListener m_CommandButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			performCommand(v.getId());
		}
	};

	/**
	 * Clears the in-flight request first so reportCommand and anything after it may start new
	 * commands.
	 */
	protected ContentRequest.Listener commandRequestListener = new ContentRequest.Listener() {
		@Override
		public void onComplete(ContentRequest request) {
			m_CommandRequest = null;

			int commandId = Command.Unknown;
			// doCommand stores the id as request data; if it is missing or not an Integer the id
			// stays Unknown, no popup button is found and reportCommand gets no failure message.
			try {
				commandId = ((Integer)request.getData()).intValue();
			} catch (Exception e) {
			}
			CommandButtonControl button = getCommandButton(commandId);
			if (button != null) {
				button.setProgress(false);
			}

			reportCommand(commandId, request);
		}
	};

	/***************************************************************************
	 * ui
	 ***************************************************************************/

	protected Date getCurrentDateTime() {
		Channel channel = getContentChannel();
		return ((channel != null) ? channel.getCurrentDateTime() : new Date());
	}

	/**
	 * Hook used after entitlement updates, successful commands, watch-list edits and Cancel;
	 * subclasses can reload data before the default rebuild.
	 */
	protected void reLoadContent() {
		buildContent();
	}

	/**
	 * The layout view is put back after clearing the wrapper, because the wrapper may still hold
	 * index-0 bars from the previous build.
	 */
	protected void buildContent() {
		m_ContentLayoutView.removeAllViews();
		m_ContentWrapperView.removeAllViews();
		m_ContentWrapperView.addView(m_ContentLayoutView);

		// The saved references point at views removed above, so they are nulled to make each
		// builder create fresh containers.
		m_CastLayout = null;
		m_DirectorsLayout = null;
		m_PromoIconWrapper = null;
		m_IconWrapper = null;
		// the wrapper was detached above, so it has to be created again
		m_RestrictedChannelWrapper = null;

		// pull together some the content data
		//
		updateContentData();

		// add all the sections
		//
		buildPromoIcon();
		// buildPromoIcon has already put the promo at wrapper index 0; a restricted banner added
		// here goes in front of it.
		buildHeading();
		buildCommands();
		buildDetailInfo();
		buildAboutInfo();
		buildCritics();
		// Both grids share m_CastListener, so a director's name is searched the same way as a cast
		// member's.
		m_DirectorsLayout = buildSectionList("DIRECTED BY", getDirectorsList());
		m_CastLayout = buildSectionList("CAST", getCastList());
		buildChannel();
		buildIcon();
		buildCopyrightStudio();
		// Runs last so its index-0 insert lands on top. The wrapper ends in this order: rental
		// status bar, restricted banner, promo image, sections.
		buildVODHeadingStatusBar();

		// Relayouts so the newly added views are measured and placed.
		doLayout();
	}

	/**
	 * The rule is looked up by the recording's rule id first, then by the franchise guid. Example:
	 * a recording whose rule id matches nothing and no franchise rule gives type 1, so the record
	 * popup marks THIS ONLY as selected.
	 */
	protected void updateContentData() {
		m_ContentRecording = getRecording();

		m_ContentRecordingRule = null;
		if ((m_ContentRecordingRule == null) && (m_ContentRecording != null)) {
			m_ContentRecordingRule = SherbetData.getInstance().getRecordingRules().ruleWithId(m_ContentRecording.recording_rule_id());
		}
		if (m_ContentRecordingRule == null) {
			m_ContentRecordingRule = SherbetData.getInstance().getRecordingRules().ruleWithFranchiseGuid(getFranchiseGuid());
		}

		m_ContentRecordingRuleType = 0;
		if (m_ContentRecordingRule != null) {
			m_ContentRecordingRuleType = m_ContentRecordingRule.getType();
		}
		else if (m_ContentRecording != null) {
			m_ContentRecordingRuleType = 1;
		}

		m_ContentMovie = isMovie();
	}

	/**
	 * Shown only for an entitlement with an expiry date. The wording compares that date with the
	 * device clock, not getCurrentDateTime.
	 */
	protected void buildVODHeadingStatusBar() {
		Entitlement entitlement = getEntitlement();
		if (entitlement != null) {
			Date exp = entitlement.expires();
			if (exp != null) {
				String statusTitle;
				if (exp.after(new Date())) {
					statusTitle = "RENTED This rental will expire %s.";
				} else {
					statusTitle = "RENTED This rental expired %s.";
				}
				statusTitle = String.format(statusTitle, Utils.formatVODExpireDate(exp));

				LinearLayout statusBarWrapper = new LinearLayout(getContext());
				statusBarWrapper.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				statusBarWrapper.setOrientation(LinearLayout.VERTICAL);
				// Takes the layout view's side padding so the bar text lines up with the sections,
				// even though the bar spans the full width.
				statusBarWrapper.setPadding(
						m_ContentLayoutView.getPaddingLeft(), Screen.ddpY(10),
						m_ContentLayoutView.getPaddingRight(), Screen.ddpY(10));
				statusBarWrapper.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
						new int[] { 0xFFE7D702, 0xFFDE9A02 }));
				m_ContentWrapperView.addView(statusBarWrapper, 0);

				Utils.createLabel(
						statusBarWrapper,
						statusTitle,
						Screen.isTablet() ? 18 : 16,
						0xFF07081A,
						5);
			}
		}
	}

	/**
	 * Adds the optional restricted banner, then a title line and a status line to the layout view.
	 */
	protected void buildHeading() {
		if (isChannelRestricted()) {
			if (m_RestrictedChannelWrapper != null) {
				m_RestrictedChannelWrapper.removeAllViews();				
			}

			if (m_RestrictedChannelWrapper == null) {
				m_RestrictedChannelWrapper = new LinearLayout(getContext());
				m_RestrictedChannelWrapper.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// Top padding uses the X scale, Screen.ddpX.
				m_RestrictedChannelWrapper.setPadding(0, Screen.ddpX(10), 0, 0);
				m_RestrictedChannelWrapper.setOrientation(LinearLayout.HORIZONTAL);

				m_ContentWrapperView.addView(m_RestrictedChannelWrapper, 0);
			}

			// generate lock icon
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(R.drawable.indicator_channel_parental);
			icon.setVisibility(View.VISIBLE);
			icon.setPadding(Screen.ddpX(8), Screen.ddpY(9), Screen.ddpX(6), 0);
			m_RestrictedChannelWrapper.addView(icon);

			// generate label
			Utils.createLabel(m_RestrictedChannelWrapper,
					"Sorry, unavailable for mobile viewing",
					m_SubTitleFontSize,
					Utils.restrictedChannelColor(),
					3, false);
		}

		String title = getTitle();
		String info;
		// LIVE takes priority over NEW, which takes priority over the release year. Example: title
		// "Heat", neither live nor new, year "1995" gives "<b>Heat</b> / 1995".
		if (isLive()) {
			info = "LIVE";
		}
		else if (isNewEpisode()) {
			info = "NEW";
		}
		else 
		{
			info = getReleaseYear();
		}

		String titleHtml = "";
		// With no title the label is still added, with empty text.
		if (title != null) {
			titleHtml += String.format("<b>%s</b>", title);
			if (info != null) {
				titleHtml += String.format(" / %s", info);
			}
		}

		Utils.createLabel(m_ContentLayoutView, Html.fromHtml(titleHtml), m_TitleFontSize, m_TitleTextColor, 3, false);

		Date startTime = getStartTime();
		int timeFontColor = getTimeStatusColor();
		boolean isRecording = isRecording();
		boolean isVOD = isVOD();
		Entitlement entitlement = getEntitlement();
		String timeTitle = "";
		// For VOD the line states ownership: entitlement type 1 Purchased, 2 Rented, any other
		// type Saved to Watchlist. A watch item alone also counts as saved, otherwise the line
		// says Rental. A non-empty channel adds " from" and the channel name.
		if (isVOD) {
			String s;
			if (entitlement != null) {
				if (entitlement.type() == 1) {
					s = "Purchased";
				} else if (entitlement.type() == 2) {
					s = "Rented";
				} else {
					s = "Saved to Watchlist";
				}
				timeFontColor = Utils.recordingTextColor();
			} else if (getWatchItem() != null) {
				s = "Saved to Watchlist";
				timeFontColor = Utils.recordingTextColor();
			} else {
				s = "Rental";
				timeFontColor = m_SubTitleTextColor;
			}

			String channel = getInfoChannel();
			if ((channel != null) && (channel.length() > 0)) {
				s += String.format(" from %s", channel);
			}

			timeTitle += String.format("<font color='%s'>%s</font>", Utils.formatHtmlColor(timeFontColor), s);
		}
		else if (startTime != null) {

			String s = String.format("%s at %s",
					Utils.formatScheduleStartDisplayDate(startTime),
					Utils.formatScheduleDisplayTime(startTime));

			// Example: a recording whose start is after getCurrentDateTime reads "Recording "
			// followed by the formatted start date, " at " and the time; once started it reads
			// "Recorded ...". Non-recordings use Starting or Started.
			if (isRecording) {
				if (getCurrentDateTime().before(startTime)) {
					s = "Recording " + s;
				} else {
					s = "Recorded " + s;
				}
			} else {
				if (getCurrentDateTime().before(startTime)) {
					s = "Starting " + s;
				} else {
					s = "Started " + s;
				}
			}

			timeTitle += String.format("<font color='%s'>%s</font>", Utils.formatHtmlColor(timeFontColor), s);
		}

		// Resolution and audio are appended for type 1 and 2 entitlements even outside VOD.
		// Example: resolution HD and surround "5.1" append " / HD 5.1 Surround", and no surround
		// appends " / HD Stereo".
		if (entitlement != null) {
			if ((entitlement.type() == 1) || (entitlement.type() == 2)) {
				timeTitle += String.format(" / %s", entitlement.resolution());

				String surround = getSurround();
				if ((surround != null) && (surround.length() > 0)) {
					timeTitle += String.format(" %s Surround", surround);
				} else {
					timeTitle += " Stereo";
				}
			}
		}

		// For a restricted channel the HTML is flattened to a plain string, which drops the font
		// colour so the line shows in the subtitle colour.
		TextView time_label = Utils.createLabel(m_ContentLayoutView,
				isChannelRestricted() ? Html.fromHtml(timeTitle).toString() : Html.fromHtml(timeTitle),
				m_SubTitleFontSize, m_SubTitleTextColor, m_SubTitleFontStyle, false);
		time_label.setPadding(0, Screen.ddpY(2), 0, Screen.ddpY(m_InnerSectionGutterY));
	}

	protected void buildCommands() {
		if (isVOD()) {
			buildVODCommands();
		}
		else {
			buildStandardCommands();
		}
	}

	/**
	 * Builds the button row for scheduled and recorded content.
	 */
	protected void buildStandardCommands() {
		int controlGutter = 10;
		MultilineLinearLayout buttonsBar = new MultilineLinearLayout(getContext());
		buttonsBar.setPadding(0, 0, 0, Screen.ddpY(m_InnerSectionGutterY));
		buttonsBar.setGutter(controlGutter, controlGutter);
		m_ContentLayoutView.addView(buttonsBar);

		Date current_date_time = getCurrentDateTime();
		Date start_date_time = getStartTime();
		// A start time exactly equal to now is neither existing nor upcoming, so Watch, Delete and
		// Skip are all left out.
		boolean existing_item = ((start_date_time != null) && start_date_time.before(current_date_time));
		boolean upcoming_item = ((start_date_time != null) && current_date_time.before(start_date_time));

		if (existing_item && !isChannelRestricted()) {
			String watchCommand;
			// Resume and its command id both follow the same positive-position test.
			if (0 < m_ResumePosition) {
				watchCommand = "Resume";
			}
			else {
				watchCommand = "Watch";
			}
			int commandId = (0 < m_ResumePosition) ? Command.Resume : Command.Watch;

			createCommandButton(buttonsBar, commandId, watchCommand, getGradientColors());
		}

		// Delete, Skip and Restore share Command.Delete, so popupDeleteButtons decides the actual
		// choices from the same state when the button is pressed.
		if (SherbetData.getInstance().hasRecordings()) {
			createCommandButton(buttonsBar, Command.Record, "Record", Utils.recordingGradientColors());

			if (m_ContentRecording != null) {
				if (existing_item) {
					createCommandButton(buttonsBar, Command.Delete, "Delete", Utils.neutralGradientColors());
				}
				else if (upcoming_item) {
					createCommandButton(buttonsBar, Command.Delete, "Skip", Utils.neutralGradientColors());
				}
			}
			else if (m_ContentRecordingRule != null) {
				createCommandButton(buttonsBar, Command.Delete, "Restore", Utils.neutralGradientColors());
			}
		}
	}

	/**
	 * Builds the button row for an on-demand asset. With no asset, the bar is added but left
	 * empty.
	 */
	protected void buildVODCommands() {
		int controlGutter = 10;
		MultilineLinearLayout buttonsBar = new MultilineLinearLayout(getContext());
		buttonsBar.setPadding(0, 0, 0, Screen.ddpY(m_InnerSectionGutterY));
		buttonsBar.setGutter(controlGutter, controlGutter);
		m_ContentLayoutView.addView(buttonsBar);

		boolean watch = false;
		boolean purchase = false;
		boolean save_delete = false;
		boolean trailer = false;
		String rentTitle = null;
		double rentPrice = -1.0;

		FolderAsset asset = getAsset();
		Entitlement entitlement = getEntitlement();
		if (asset != null) {
			// A playable entitlement is attached to the asset so playback uses it, and the
			// save/remove and rent/buy options are skipped.
			if ((entitlement != null) && (entitlement.playable())) {
				asset.setEntitlement(entitlement);

				watch = true;
			}
			else {
				save_delete = true;

				if (asset.entitlements() != null) {
					// Type 2 entries are rentals, type 1 purchases and type 3 entries are attached
					// as watchable. Several type 3 entries leave the last one attached.
					for (Entitlement entry : asset.entitlements()) {
						switch (entry.type()) {
						case 2:
							// offer the cheapest rental
							if ((rentPrice == -1.0) || (entry.price() < rentPrice)) {
								rentPrice = entry.price();
								// Example: rentals at 4.99 and 3.99 with symbol "$" leave
								// rentPrice 3.99 and the title "Rent from $3.99"; the %2.2f format
								// always shows two decimals.
								rentTitle = String.format("Rent from %s%2.2f", entry.currencySymbol(), rentPrice);
							}
							break;
						case 1:
							purchase = true;
							break;
						case 3:
							asset.setEntitlement(entry);

							watch = true;
							break;
						}
					}
				}
			}

			if (asset.link_qvt_url() != null) {
				trailer = true;
			}

			int[] colors = null;
			// Buttons opened from the watch list use the recording colours; others use the VOD
			// colours.
			if (m_PlayType == ContentItem.PlayType.WATCHLIST) {
				colors = Utils.recordingGradientColors();
			} else {
				colors = Utils.vodGradientColors();
			}

			if (watch) {
				// With a resume position both buttons appear: Resume passes the position, and
				// Start Over sends Command.Watch, which plays from the start.
				if (m_ResumePosition > 0) {
					createCommandButton(buttonsBar, Command.Resume, "Resume", colors);
					createCommandButton(buttonsBar, Command.Watch, "Start Over", colors);
				}
				else {
					createCommandButton(buttonsBar, Command.Watch, "Watch", colors);
				}
			}

			if (rentTitle != null) {
				createCommandButton(buttonsBar, Command.VODRent, rentTitle, colors);
			}

			if (purchase) {
				createCommandButton(buttonsBar, Command.VODPurchase, "Own It", colors);
			}

			if (save_delete) {
				// Watch-list membership is looked up by asset guid on each build, so the same
				// button switches between Save to Watchlist and Remove.
				boolean saved = ((SherbetData.getInstance().getWatchList().find(asset.guid()) != null));
				createCommandButton(buttonsBar,
						saved ? Command.VODDelete : Command.VODSave,
								saved ? "Remove" : "Save to Watchlist",
										saved ? Utils.neutralGradientColors() : Utils.recordingGradientColors());
			}
			if (trailer) {
				createCommandButton(buttonsBar, Command.VODTrailer, "Watch Trailer", Utils.neutralGradientColors());
			}
		}
	}

	/**
	 * Adds the episode title, short description, info title and an info bar of rating, stars,
	 * genres and duration, each only when present.
	 */
	protected void buildDetailInfo() {
		View lastView = null;

		// episode title
		//
		String title = getTitle();
		String episodeTitle = getEpisodeTitleEx();
		// The episode title is skipped when it matches the main title ignoring case, so series
		// with no distinct episode name do not repeat it.
		if ((episodeTitle != null) && (title == null || title.compareToIgnoreCase(episodeTitle) != 0)) {
			TextView episodeLabel = Utils.createLabel(m_ContentLayoutView, episodeTitle, m_EpisodeTitleFontSize, m_EpisodeTitleTextColor, m_EpisodeTitleFontStyle);
			Utils.setLabelFontStyle(episodeLabel, 21);
			lastView = episodeLabel;
		}

		// short description
		//
		String shortDescription = getShortDescription();
		boolean cc = hasCC();
		// Example: "A heist." with captions becomes "A heist. (CC).", and captions with no
		// description give just "(CC).".
		if (cc) {
			if (shortDescription != null) {
				shortDescription += " (CC).";
			} else {
				shortDescription = "(CC).";
			}
		}

		if (shortDescription != null) {
			lastView = Utils.createLabel(m_ContentLayoutView, shortDescription, m_DescriptionFontSize, m_DescriptionTextColor, m_DescriptionFontStyle, false);
		}
		if (lastView != null) {
			// The 10-unit gap goes under whichever of the episode title and description was added
			// last.
			Utils.updatePadding(lastView, 0, 0, 0, Screen.ddpY(10));
		}
		// Reset so the section gutter lands under the info title, or under the info bar when that
		// is added after it.
		lastView = null;

		String infoTitle = getInfoTitle();
		// The channel is asked for only when there is an info title. Example: "Season 2" with
		// channel "ABC" reads "Season 2 on ABC".
		String channelTitle = (infoTitle != null) ? getInfoChannel() : null;
		if (channelTitle != null) {
			infoTitle = String.format("%s on %s", infoTitle, channelTitle);
		}
		if (infoTitle != null) {
			lastView = Utils.createLabel(m_ContentLayoutView, infoTitle, m_HeadingFontSize, m_HeadingTextColor, m_HeadingFontStyle);
		}

		MultilineLinearLayout infoBar = new MultilineLinearLayout(getContext());
		infoBar.setGutter(5, 5);

		// rating
		//
		String rating = getRating();
		if (rating != null) {
			Utils.createLabel(infoBar, String.format("RATED %s ", rating), m_HeadingFontSize, m_HeadingTextColor, m_HeadingFontStyle);
		}

		// ratings
		//
		int starRatingCount = getStarRatingCount();
		float starRatingValue = getStarRatingValue();
		if (0 < starRatingValue) {
			StarRatingControl ratings = new StarRatingControl(getContext());
			ratings.setIconCount(starRatingCount);
			ratings.setValue(starRatingValue);
			infoBar.addView(ratings);
		}

		// A two-space label separates the rating block from the genres that follow.
		if ((rating != null) || (0 < starRatingValue)) {
			Utils.createLabel(infoBar, "  ", m_HeadingFontSize, m_HeadingTextColor, m_HeadingFontStyle);
		}

		// genres
		//
		ArrayList<String> genres = getGenresList();
		if (genres != null) {
			int n = genres.size();
			if (0 < n) {
				for (int i=0; i<n; i++) {
					// Example: ["drama", "crime"] gives labels "DRAMA, " and "CRIME", then a
					// spacer, as separate children so the multiline bar can wrap between them.
					String s = genres.get(i).toUpperCase();
					if (i + 1 < n) {
						s += ", ";
					}
					Utils.createLabel(infoBar, s, m_HeadingFontSize, m_HeadingTextColor, m_HeadingFontStyle);
				}
				Utils.createLabel(infoBar, "  ", m_HeadingFontSize, m_HeadingTextColor, m_HeadingFontStyle);
			}
		}

		// duration
		//
		long duration = getDuration();
		if (0 < duration) {
			String durationText = String.format("%s", Utils.formatScheduleDuration(duration));
			Utils.createLabel(infoBar, durationText, m_HeadingFontSize, m_HeadingTextColor, m_HeadingFontStyle);
		}

		// The bar is attached only when it has children, so nothing is added for content without
		// rating, stars, genres or duration.
		if (0 < infoBar.getChildCount()) {
			m_ContentLayoutView.addView(infoBar);
			lastView = infoBar;
		}
		if (lastView != null) {
			Utils.updatePadding(lastView, 0, 0, 0, Screen.ddpY(m_InnerSectionGutterY));
		}
	}

	/**
	 * The section appears when either the score or the freshness is non-empty.
	 */
	protected void buildCritics() {
		String rt_score = getRTScore();
		String rt_freshness = getRTFreshness();

		if (((rt_score != null) && (0 < rt_score.length())) || ((rt_freshness != null) && (0 < rt_freshness.length()))) {
			Utils.createLabel(m_ContentLayoutView, "CRITICS", m_HeadingFontSize, m_HeadingTextColor, m_HeadingFontStyle);

			LinearLayout layout = new LinearLayout(getContext());
			layout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setPadding(0, 0, 0, Screen.ddpY(m_InnerSectionGutterY));
			m_ContentLayoutView.addView(layout);

			String critics_text = "";
			if ((rt_score != null) && (0 < rt_score.length())) {
				// Example: score "85" and freshness "fresh" combine as "85%" plus a space plus the
				// freshness after Utils.capitalizeString.
				critics_text += String.format("%s%%", rt_score);
			}

			if ((rt_freshness != null) && (0 < rt_freshness.length())) {
				if (0 < critics_text.length()) {
					critics_text += " ";
				}
				rt_freshness = Utils.capitalizeString(rt_freshness);
				critics_text += rt_freshness;
			}

			// The icon resource is chosen by whether the combined text contains "rotten", ignoring
			// case.
			Utils.createImageView(layout,
					critics_text.toLowerCase().contains("rotten") ?
							R.drawable.freshness_icon : R.drawable.rotten_tomato_icon);
			TextView label = Utils.createLabel(layout,
					critics_text,
					m_StandardFontSize, m_StandardTextColor, m_StandardFontStyle);

			// New params replace the helper's, centring the label against the icon with an 8-unit
			// left gap.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			params.setMargins(Screen.ddpX(8), 0, 0, 0);
			label.setLayoutParams(params);
		}
	}

	protected void buildAboutInfo() {
		String shortDescription = getShortDescription();
		String longDescription = getLongDescription();
		// The long description is shown only when it is non-empty and differs exactly, case
		// included, from the raw short description, so the same text is not printed twice.
		if ((longDescription != null) && (0 < longDescription.length()) && ((shortDescription == null) || (shortDescription.compareTo(longDescription) != 0))) {
			Utils.createLabel(m_ContentLayoutView, "ABOUT THIS SHOW", m_HeadingFontSize, m_HeadingTextColor, m_HeadingFontStyle);

			TextView label = Utils.createLabel(m_ContentLayoutView, longDescription, m_DescriptionFontSize, m_DescriptionTextColor, m_DescriptionFontStyle, false);
			label.setPadding(0, 0, 0, Screen.ddpY(m_InnerSectionGutterY));
		}
	}

	/**
	 * Returns null for a null or empty list so the caller's field stays null and
	 * updateSectionListCols skips it. Every name is clickable and opens a search for that name.
	 */
	protected GridLayout buildSectionList(String sectionTitle, ArrayList<String> sectionList) {
		GridLayout layout = null;

		if ((sectionList != null) && (!sectionList.isEmpty())) {
			Utils.createLabel(m_ContentLayoutView, sectionTitle, m_HeadingFontSize, m_HeadingTextColor, m_HeadingFontStyle);

			layout = new GridLayout(getContext());
			layout.setColCount(getSectionColCount());
			layout.setGutterX(10);

			for (String item : sectionList) {
				TextView tv = Utils.createLabel(layout, item, m_StandardFontSize, m_StandardTextColor, m_StandardFontStyle);
				tv.setOnClickListener(m_CastListener);
			}

			layout.setPadding(0, 0, 0, Screen.ddpY(m_InnerSectionGutterY));
			m_ContentLayoutView.addView(layout);
		}

		return layout;
	}

	protected void updateSectionListCols(GridLayout list) {
		if (list != null) {
			list.setColCount(getSectionColCount());
		}
	}

	/**
	 * Prefers the channel's cropped icon and falls back to the full icon; with neither, the whole
	 * FROM section is omitted.
	 */
	protected void buildChannel() {
		Bitmap image = null;

		Channel channel = getContentChannel();
		if (channel != null) {
			image = channel.icon_cropped();
			if (image == null) {
				image = channel.icon();
			}
		}

		if (image != null) {
			Utils.createLabel(m_ContentLayoutView, "FROM", m_HeadingFontSize, m_HeadingTextColor, m_HeadingFontStyle);

			ImageView iconView = new ImageView(getContext());
			iconView.setImageBitmap(image);

			LinearLayout layout = new LinearLayout(getContext());
			layout.addView(iconView);
			layout.setPadding(0, Screen.ddpY(5), 0, Screen.ddpY(m_InnerSectionGutterY));
			m_ContentLayoutView.addView(layout);
		}
	}

	/**
	 * The wrapper is created where the sections currently end, after the channel section. If the
	 * panel has no width yet, updateIcon loads nothing until doLayout calls it with the real
	 * width.
	 */
	protected void buildIcon() {
		if (m_IconWrapper != null) {
			m_IconWrapper.removeAllViews();
		}
		m_IconView = null;
		m_IconImage = null;

		Thumbnail thumb = getThumbnail();
		if (thumb != null) {
			m_IconWrapper = new LinearLayout(getContext());
			m_IconWrapper.setPadding(0, 0, 0, Screen.ddpY(m_InnerSectionGutterY));
			m_ContentLayoutView.addView(m_IconWrapper);

			updateIcon();
		}
	}

	protected void buildCopyrightStudio() {
		String studio = getStudio();
		if ((studio != null) && (0 < studio.length())) {
			studio = String.format("\u00a9 %s", studio);

			Utils.createLabel(m_ContentLayoutView, "COPYRIGHT", m_HeadingFontSize, m_HeadingTextColor, m_HeadingFontStyle);
			TextView label = Utils.createLabel(m_ContentLayoutView, studio, m_DescriptionFontSize, m_DescriptionTextColor, m_DescriptionFontStyle, false);
			label.setPadding(0, 0, 0, 0);
		}
	}

	protected void updateIcon() {
		updateIcon(getWidth());
	}
	
	/**
	 * Placeholder that takes the size the image will have by padding a small spinner to the
	 * centre. Example: a 500x375 slot and a 32x32 spinner give gutters 234 and 171, a 500x374 box
	 * after integer division. Gutters clamp at 0 when the slot is smaller than the spinner.
	 */
	protected View createProgress(int contentW, int contentH) {
		LinearLayout progressWrapper = new LinearLayout(getContext());
		ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		progressBar.measure(0, 0);
		int gutterX = Math.max((contentW - progressBar.getMeasuredWidth()) / 2, 0);
		int gutterY = Math.max((contentH - progressBar.getMeasuredHeight()) / 2, 0);
		progressWrapper.setPadding(gutterX, gutterY, gutterX, gutterY);
		progressWrapper.addView(progressBar);
		return progressWrapper;
	}

	/**
	 * The thumbnail takes half the inner width and keeps its aspect ratio. Example: width 1080
	 * with 40 pixels of side padding gives (1080-40)/2 = 520, and a 400x300 thumbnail gives height
	 * round(300*520/400) = 390. A thumbnail width of 0 leaves height 0.
	 */
	protected void updateIcon(int contentW) {
		Thumbnail thumb = getThumbnail();
		if ((thumb != null) && (m_IconWrapper != null)) {
			int imageWrapW = (contentW - m_ContentLayoutView.getPaddingLeft() - m_ContentLayoutView.getPaddingRight()) / 2;
			if (0 < imageWrapW) {
				int imageWrapH = 0;
				if (0 < thumb.width()) {
					imageWrapH = Math.round((Float.valueOf(thumb.height())*Float.valueOf(imageWrapW)) / Float.valueOf(thumb.width()));
				}

				// A cached bitmap is dropped only when the thumbnail can resize and reports it
				// unsuitable; for fixed-size thumbnails the first loaded image is kept.
				if (m_IconImage != null) {
					if (thumb.canResize()) {
						if (!thumb.isThumbSuitable(m_IconImage, imageWrapW, imageWrapH)) {
							m_IconImage = null;
						}
					}
				}

				if (m_IconImage == null) {
					String thumbUrl = null;
					if (thumb.canResize()) {
						thumbUrl = thumb.thumbUrl(imageWrapW, imageWrapH);
					}
					else {
						thumbUrl = thumb.url();
					}

					// A null URL leaves the wrapper as it was, keeping any previous image or
					// spinner.
					if (thumbUrl != null) {
						// image wrapper
						//
						m_IconWrapper.removeAllViews();
						m_IconView = null;

						// image view
						//
						Bitmap image = ImageCache.getInstance().loadImage(thumbUrl, thumb);
						if (image != null) {
							m_IconImage = image;
							m_IconView = new ImageView(getContext());
							m_IconView.setImageBitmap(m_IconImage);
							m_IconWrapper.addView(m_IconView);
						}
						else {
							m_IconWrapper.addView(createProgress(imageWrapW, imageWrapH));
						}
					}
				}
			}
		}
	}

	/**
	 * Matches by object identity against the current getters, so a result for a thumbnail object
	 * no longer returned is ignored. A relayout follows any Thumbnail result, matched or not.
	 */
	protected void imageLoaded(ImageCache.Request request) {
		Thumbnail thumb = null;

		try {
			// Request data that is not a Thumbnail is caught here and leaves thumb null, so the
			// call does nothing.
			thumb = (Thumbnail)request.getData();
		} catch (Exception e) {
		}

		if (thumb != null) {
			if (thumb == getThumbnail()) {

				// image wrapper
				//
				if (m_IconWrapper != null) {
					m_IconWrapper.removeAllViews();

					// image view
					//
					Bitmap image = m_IconImage = request.getImage();
					if (image != null) {
						m_IconView = new ImageView(getContext());
						m_IconView.setImageBitmap(image);

						m_IconWrapper.addView(m_IconView);
					}
				}
			}
			else if (thumb == getPromoThumbnail() && m_PromoIconWrapper != null) {

				// image wrapper
				//
				m_PromoIconWrapper.removeAllViews();

				// image view
				//
				Bitmap image = m_PromoImage = request.getImage();
				if (image != null) {
					m_PromoIconView = new ImageView(getContext());
					m_PromoIconView.setImageBitmap(image);

					m_PromoIconWrapper.removeAllViews();
					m_PromoIconWrapper.addView(m_PromoIconView);
				}
			}

			doLayout();
		}
	}

	/**
	 * The promo holder sits at wrapper index 0, above the padded sections, so it spans the full
	 * panel width.
	 */
	protected void buildPromoIcon() {
		Thumbnail thumb = getPromoThumbnail();
		if (thumb != null) {
			if (m_PromoIconWrapper != null) {
				m_PromoIconWrapper.removeAllViews();
			}
			m_PromoIconView = null;
			m_PromoImage = null;

			if (m_PromoIconWrapper == null) {
				m_PromoIconWrapper = new LinearLayout(getContext());
				m_PromoIconWrapper.setPadding(0, 0, 0, 0);
				m_ContentWrapperView.addView(m_PromoIconWrapper, 0);
			}

			updatePromoIcon();
		}
	}

	protected void updatePromoIcon() {
		updatePromoIcon(getWidth());
	}

	/**
	 * Unlike the main icon, the promo uses the full width. Example: width 1080 and a 1920x600
	 * image give round(600*1080/1920) = round(337.5) = 338. The cached bitmap is checked for
	 * suitability whether or not the thumbnail can resize.
	 */
	protected void updatePromoIcon(int contentW) {
		Thumbnail thumb = getPromoThumbnail();
		if ((thumb != null) && (m_PromoIconWrapper != null)) {
			int imageWrapW = contentW;
			if (0 < imageWrapW) {
				int imageWrapH = 0;
				if (0 < thumb.width()) {
					imageWrapH = Math.round((Float.valueOf(thumb.height())*Float.valueOf(imageWrapW)) / Float.valueOf(thumb.width()));
				}

				if (m_PromoImage != null) {
					if (!thumb.isThumbSuitable(m_PromoImage, imageWrapW, imageWrapH)) {
						m_PromoImage = null;
					}
				}

				if (m_PromoImage == null) {
					String thumbUrl = null;
					if (thumb.canResize()) {
						thumbUrl = thumb.thumbUrl(imageWrapW, imageWrapH);
					}
					else {
						thumbUrl = thumb.url();
					}

					if (thumbUrl != null) {
						// image wrapper
						//
						m_PromoIconWrapper.removeAllViews();
						m_PromoIconView = null;

						// image view
						//
						Bitmap image = ImageCache.getInstance().loadImage(thumbUrl, thumb);
						if (image != null) {
							m_PromoImage = image;
							m_PromoIconView = new ImageView(getContext());
							m_PromoIconView.setImageBitmap(m_PromoImage);

							m_PromoIconWrapper.addView(m_PromoIconView);
						}
						else {
							m_PromoIconWrapper.addView(createProgress(imageWrapW, imageWrapH));
						}
					}
				}
			}
		}
	}

	/**
	 * A wrapping row with a gutter of 10 both ways; createEntitlementPopup uses it for its tablet
	 * buttons.
	 */
	protected ViewGroup createCommandBar(ViewGroup parent) {
		int controlGutter = 10;
		MultilineLinearLayout layout = new MultilineLinearLayout(getContext());
		layout.setGutter(controlGutter, controlGutter);

		parent.addView(layout);

		return layout;
	}

	protected TextButtonControl createCommandButton(ViewGroup layout, int id, String title) {
		// Default look for plain buttons: grey text on a dark grey background.
		return createCommandButton(layout, id, title, 0xFF808080, 0xFF303030);
	}

	/**
	 * Every inline button routes its clicks to performCommand through its id. Horizontal padding
	 * is wider on tablets; the vertical padding is scaled with Screen.ddpX too.
	 */
	protected TextButtonControl createCommandButton(ViewGroup layout, int id, String title, int textColor, int backColor) {
		// create
		TextButtonControl button = new TextButtonControl(layout, title, m_ButtonFontSize, textColor, m_ButtonFontStyle);
		button.setBackgroundColor(backColor);
		button.setId(id);
		button.setOnClickListener(m_CommandButtonListener);

		int padX = Screen.ddpX(Screen.isTablet() ? 25 : 15);
		int padY = Screen.ddpX(5);
		button.setPadding(padX, padY, padX, padY);

		button.setMinSize(42, 32);

		return button;
	}

	/**
	 * Adds gradient title colours on top of the default grey look.
	 */
	protected TextButtonControl createCommandButton(ViewGroup layout, int id, String title, int[] backgroundColors) {
		TextButtonControl button = createCommandButton(layout, id, title);
		button.setTitleGradientColors(backgroundColors);
		return button;
	}

	/**
	 * Same as the gradient overload, but with a chosen background colour in place of the default.
	 */
	protected TextButtonControl createCommandButton(ViewGroup layout, int id, String title, int[] backgroundColors, int backColor) {
		TextButtonControl button = createCommandButton(layout, id, title);
		button.setTitleGradientColors(backgroundColors);
		button.setBackgroundColor(backColor);
		return button;
	}	

	protected CommandButtonControl createCommandPopupButton(int id, String title) {
		return createCommandPopupButton(id, title, null);
	}

	protected CommandButtonControl createCommandPopupButton(int id, String title, String subTitle) {
		return createCommandPopupButton(id, title, subTitle, false);
	}

	/**
	 * A checked button shows white title and subtitle text plus the checkmark. The checkmark's
	 * width is reserved on every button, checked or not.
	 */
	protected CommandButtonControl createCommandPopupButton(int id, String title, String subTitle, boolean checked) {
		// create
		CommandButtonControl button = new CommandButtonControl(getContext());
		button.setBackgroundColor(0xFF303030);
		button.setId(id);
		button.setOnClickListener(m_CommandButtonListener);

		button.initTitle(title,
				m_CommandFontSize,
				checked ? m_CommandTextSelColor : m_CommandTextColor,
						m_CommandFontStyle);

		button.setRightIconWidth(m_CommandCheckmarkIcon.getWidth());

		if (subTitle != null) {
			button.initSubTitle(subTitle,
					m_CommandSubFontSize,
					checked ? m_CommandSubTextSelColor : m_CommandSubTextColor,
					m_CommandSubFontStyle);
		}

		if (checked) {
			button.setRightIcon(m_CommandCheckmarkIcon);
		}

		int padX = Screen.ddpX(15);
		int padY = Screen.ddpX(5);
		button.setPadding(padX, padY, padX, padY);

		button.setMinSize(42, 42);

		return button;
	}

	/**
	 * Record choices share the recording gradient so they read as one group apart from Cancel.
	 */
	protected CommandButtonControl createRecordPopupButton(int id, String title, String subTitle, boolean selected) {
		CommandButtonControl button = createCommandPopupButton(id, title, subTitle, selected);
		button.setTitleGradientColors(Utils.recordingGradientColors());
		return button;
	}

	protected CommandButtonControl createDeletePopupButton(int id, String title, String subTitle, boolean selected) {
		CommandButtonControl button = createCommandPopupButton(id, title, subTitle, selected);
		button.setTitleGradientColors(Utils.neutralGradientColors());
		return button;
	}

	/**
	 * Uses Command.Cancel, which in performCommand also hides any panel and rebuilds the screen.
	 */
	protected CommandButtonControl createCancelPopupButton() {
		CommandButtonControl button = createCommandPopupButton(Command.Cancel, "CANCEL", null, false);
		button.setTitleGradientColors(Utils.neutralGradientColors());
		return button;
	}

	/**
	 * Phones use 2 columns in portrait and 3 in landscape, tablets always use 3, and any other
	 * device gets 0.
	 */
	protected int getSectionColCount() {
		int colCount = 0;
		if (Screen.isPhone()) {
			colCount = (m_Orientation == Configuration.ORIENTATION_PORTRAIT) ? 2 : 3;
		}
		else if (Screen.isTablet()) {
			colCount = 3;
		}
		return colCount;
	}

	/**
	 * Does nothing when the spinner is already in the requested state, so repeated calls are
	 * harmless.
	 */
	protected void setProgress(boolean visible) {
		if (visible && (m_ProgressBar == null)) {
			m_ProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
			addView(m_ProgressBar);

			doLayout();
		}
		else if (!visible && (m_ProgressBar != null)) {
			removeView(m_ProgressBar);
			m_ProgressBar = null;
		}
	}

	/**
	 * Example: 1 gives "RECORD THIS EPISODE", 2 and 3 both give "RECORD SERIES", and any other
	 * value "RECORD".
	 */
	protected String recordingRuleTypeTitle(int recording_rule_type) {
		String title = "";

		switch (recording_rule_type) {
		case 1: {
			title = "RECORD THIS EPISODE";
			break;
		}

		case 2:
		case 3: {
			title = "RECORD SERIES";
			break;
		}

		default: {
			title = "RECORD";
			break;

		}
		}

		return title;
	}

	/**
	 * The " / " prefix lets the subtitle follow the title directly; example: 2 gives " / NEW
	 * EPISODES ONLY" and 0 gives " / OFF".
	 */
	protected String recordingRuleTypeSubTitle(int recording_rule_type) {
		String subType = "";

		switch (recording_rule_type) {
		case 1: {
			subType = "THIS ONLY";
			break;
		}

		case 2: {
			subType = "NEW EPISODES ONLY";
			break;
		}

		case 3: {
			subType = "ALL EPISODES";
			break;
		}

		default: {
			subType = "OFF";
			break;

		}
		}

		return String.format(" / %s", subType);
	}

	/**
	 * Maps the current rule type and the wanted type to a command. The same type gives RecordNOP,
	 * leaving 0 creates a rule, going to 0 stops or deletes, and any other change updates.
	 * Example: current 2 wanting 3 gives RecordUpdateTimerAll; current 1 with no rule wanting 0
	 * gives RecordDeleteRecording.
	 */
	protected int recordCommand(int recording_rule_type) {
		int command = DetailContentPanel.Command.RecordNOP;

		// check whether we're changing the existing timer type
		//
		if (m_ContentRecordingRuleType != recording_rule_type) {
			// check whether we're setting up a new timer
			//
			if (m_ContentRecordingRuleType == 0) {
				switch (recording_rule_type) {
				case 1: {
					command = DetailContentPanel.Command.RecordCreateTimerThis;
					break;
				}
				case 2: {
					command = DetailContentPanel.Command.RecordCreateTimerNew;
					break;
				}
				case 3: {
					command = DetailContentPanel.Command.RecordCreateTimerAll;
					break;
				}
				}
			}
			else {
				// check if we're stopping the series
				//
				switch (recording_rule_type) {
				// A type inferred from a recording alone has no rule to stop, so the recording
				// itself is deleted.
				case 0: {
					// check whether we're stopping a rule with no recordings
					//
					command = (m_ContentRecordingRule != null) ?
							DetailContentPanel.Command.RecordStopTimer : DetailContentPanel.Command.RecordDeleteRecording;
							break;
				}
				case 1: {
					command = DetailContentPanel.Command.RecordUpdateTimerThis;
					break;
				}
				case 2: {
					command = DetailContentPanel.Command.RecordUpdateTimerNew;
					break;
				}
				case 3: {
					command = DetailContentPanel.Command.RecordUpdateTimerAll;
					break;
				}
				}
			}
		}

		return command;
	}

	/**
	 * Cancels and forgets the in-flight request so the guards in performCommand and doCommand let
	 * new commands through.
	 */
	public void clearCommandRequest() {
		if (m_CommandRequest != null) {
			m_CommandRequest.cancel(false);
			m_CommandRequest = null;
		}
	}

	/**
	 * Only the popup content is searched, so inline buttons never get a spinner. A view with this
	 * id of another type throws in the cast and gives null.
	 */
	protected CommandButtonControl getCommandButton(int commandId) {
		CommandButtonControl button = null;

		try {
			button = (m_CommandPopup != null) ? (CommandButtonControl)m_CommandPopup.getContentView().findViewById(commandId) : null;
		} catch(Exception e) {
			button = null;
		}

		return button;
	}

	protected void hideCommandPopup() {
		if (m_CommandPopup != null) {
			m_CommandPopup.dismiss();
			m_CommandPopup = null;
		}
	}

	/**
	 * Lurker users get the login panel with this command id for replay. Otherwise any open popup
	 * is replaced by a one-column list of the buttons, sized by an unconstrained measure.
	 */
	protected void showCommandPopup(View anchor, ArrayList<CommandButtonControl> buttons, int commandId) {
		SherbetData sherbetData = SherbetData.getInstance();
		if (sherbetData.isLurkerUser()) {
			showLurkerLogin(commandId);

			return;
		}

		// hide the current popup
		hideCommandPopup();

		// copy the new buttons to the list		
		GridLayout list  = new GridLayout(getContext());
		list.setColCount(1);
		list.setGutter(0, 0);
		list.setBackgroundColor(0xFF282828);
		for (CommandButtonControl button : buttons) {
			list.addView(button);
		}
		list.measure(0, 0);

		// create the popup window
		m_CommandPopup = new PopupWindow(getContext());
		m_CommandPopup.setWidth(list.getMeasuredWidth());
		m_CommandPopup.setHeight(list.getMeasuredHeight());
		m_CommandPopup.setTouchable(true);
		m_CommandPopup.setFocusable(true);
		m_CommandPopup.setOutsideTouchable(false);
		m_CommandPopup.setBackgroundDrawable(new ColorDrawable(0xFF282828));
		m_CommandPopup.setContentView(list);
		m_CommandPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Nulling the field on any dismissal, including outside touches or back, keeps
				// later code from reusing a closed window.
				m_CommandPopup = null;					
			}
		});

		// show the popup window
		if (anchor != null) {
			// With an anchor the list drops below the pressed button; a replayed command whose
			// view is gone uses getPopupLocation instead.
			m_CommandPopup.showAsDropDown(anchor);
		}
		else {
			Point loc = getPopupLocation();
			m_CommandPopup.showAtLocation(this, 0, loc.x, loc.y);
		}
	}

	/**
	 * Builds the record choices: a movie gets only RECORD MOVIE, or SAVE MOVIE once started, while
	 * it has no rule. A series lists this episode, new, all and off, each mapped through
	 * recordCommand with the current type checked, then Cancel.
	 */
	protected ArrayList<CommandButtonControl> popupRecordButtons() {
		ArrayList<CommandButtonControl> buttons = new ArrayList<CommandButtonControl>();

		Date current_date_time = getCurrentDateTime();
		Date start_date_time = getStartTime();
		boolean existing_item = ((start_date_time != null) && start_date_time.before(current_date_time));

		if (m_ContentMovie) {
			if (m_ContentRecordingRuleType == 0) {
				buttons.add(createRecordPopupButton(
						Command.RecordCreateTimerThis,
						existing_item ? "SAVE MOVIE" : "RECORD MOVIE",
								null,
								false));
			}
		}
		else {

			// record this episode command
			if ((m_ContentRecordingRuleType != 2) && (m_ContentRecordingRuleType != 3)) {
				int command = recordCommand(1);
				String commandTitle = m_ContentMovie ? "RECORD MOVIE" : recordingRuleTypeTitle(1);
				String commandSubTitle = m_ContentMovie ? null : recordingRuleTypeSubTitle(1);
				boolean selected = (m_ContentRecordingRuleType == 1);
				CommandButtonControl button = createRecordPopupButton(command, commandTitle, commandSubTitle, selected);
				buttons.add(button);
			}

			// record new episodes
			int command = recordCommand(2);
			String commandTitle = recordingRuleTypeTitle(2);
			String commandSubTitle = recordingRuleTypeSubTitle(2);
			boolean selected = (m_ContentRecordingRuleType == 2);
			CommandButtonControl button = createRecordPopupButton(command, commandTitle, commandSubTitle, selected);
			buttons.add(button);

			// record all episodes
			command = recordCommand(3);
			commandTitle = recordingRuleTypeTitle(3);
			commandSubTitle = recordingRuleTypeSubTitle(3);
			selected = (m_ContentRecordingRuleType == 3);
			button = createRecordPopupButton(command, commandTitle, commandSubTitle, selected);
			buttons.add(button);

			// turn recording off
			command = recordCommand(0);
			commandTitle = recordingRuleTypeTitle(0);
			commandSubTitle = recordingRuleTypeSubTitle(0);
			selected = (m_ContentRecordingRuleType == 0);
			button = createRecordPopupButton(command, commandTitle, commandSubTitle, selected);
			buttons.add(button);
		}

		CommandButtonControl button = createCancelPopupButton();
		buttons.add(button);

		return buttons;
	}

	/**
	 * Builds the delete choices for the current item, always ending with Cancel.
	 */
	protected ArrayList<CommandButtonControl> popupDeleteButtons() {
		ArrayList<CommandButtonControl> buttons = new ArrayList<CommandButtonControl>();

		Date current_date_time = getCurrentDateTime();
		Date start_date_time = getStartTime();
		boolean existing_item = ((start_date_time != null) && start_date_time.before(current_date_time));
		boolean upcoming_item = ((start_date_time != null) && current_date_time.before(start_date_time));

		if (m_ContentRecording != null) {
			// For a started recording: DELETE NOW, then NEVER and WHEN SPACE IS NEEDED toggle the
			// deletable flag. The option matching the current flag is checked and mapped to
			// DeleteNOP, so choosing it changes nothing.
			if (existing_item) {
				String commandTitle = "DELETE";
				String commandSubTitle = String.format(" / %s", "NOW");
				CommandButtonControl button = createDeletePopupButton(Command.DeleteRecording, commandTitle, commandSubTitle, false);
				buttons.add(button);

				commandSubTitle = String.format(" / %s", "NEVER");
				boolean unsetSelected = !m_ContentRecording.deletable();
				int command = !unsetSelected ? Command.DeleteRecordingUpdateDeletableOff : Command.DeleteNOP;
				button = createDeletePopupButton(command, commandTitle, commandSubTitle, unsetSelected);
				buttons.add(button);

				commandSubTitle = String.format(" / %s", "WHEN SPACE IS NEEDED");
				boolean setSelected = m_ContentRecording.deletable();
				command = !setSelected ? Command.DeleteRecordingUpdateDeletableOn : Command.DeleteNOP;
				button = createDeletePopupButton(command, commandTitle, commandSubTitle, setSelected);
				buttons.add(button);
			}
			else if (upcoming_item) {
				// Skipping under a this-only rule deletes the rule; under a series rule only this
				// recording is deleted.
				int commandId = m_ContentRecordingRuleType == 1 ? Command.RecordSkipTimer : Command.RecordSkipRecording;
				buttons.add(createDeletePopupButton(
						commandId,
						m_ContentMovie ? "SKIP THIS MOVIE" : "SKIP THIS EPISODE",
								null,
								false));
			}
		}
		else if (m_ContentRecordingRule != null) {
			// A rule with no recording here means this airing was skipped, and restoring creates a
			// this-only rule again from the schedule guid.
			buttons.add(createDeletePopupButton(Command.RecordRestoreTimer, "EPISODE SKIPPED", String.format(" / %s", "RESTORE RECORDING"), false));
		}

		CommandButtonControl button = createCancelPopupButton();
		buttons.add(button);

		return buttons;
	}

	/**
	 * Every button lands here. Nothing runs while a request is in flight, so taps during a pending
	 * command are dropped.
	 */
	protected void performCommand(int commandId) {
		if (m_CommandRequest != null) {
			return;
		}

		// get the control
		View control = findViewById(commandId);
		if ((control == null) && (m_CommandPopup != null) && (m_CommandPopup.getContentView() != null)) {
			control = m_CommandPopup.getContentView().findViewById(commandId);
		}

		MainFrame mainFrame = MainActivity.getInstanceMainFrame(getContext());
		Utils.flashBackground(control, 0xFF909090);

		ContentItem contentItem = getContentItem();

		switch (commandId) {
		case Command.Watch:
			if ((mainFrame != null) && (contentItem != null)) {
				contentItem.setPlayType(m_PlayType);
				mainFrame.play(contentItem);
			}
			break;
		case Command.Resume:
			if ((mainFrame != null) && (contentItem != null)) {
				contentItem.setPlayType(m_PlayType);
				mainFrame.play(contentItem, m_ResumePosition);
			}
			break;
		case Command.Record:
			showCommandPopup(control, popupRecordButtons(), commandId);
			break;
		case Command.Delete:
			showCommandPopup(control, popupDeleteButtons(), commandId);
			break;
		case Command.VODTrailer:
			if (mainFrame != null) {
				FolderAsset asset = getAsset();
				String url = (asset != null) ? asset.link_qvt_url() : null;
				if (url != null) {
					asset.setPlayType(m_PlayType);
					mainFrame.play(asset, url);
				}
			}
			break;
		case Command.VODSave:
			updateSavedOnDemand(commandId);
			break;
		case Command.VODDelete:
			updateSavedOnDemand(commandId);
			break;
		case Command.VODRent:
		case Command.VODPurchase:
			showPopup(commandId);
			break;
		case Command.VODRentHD:
			// Entitlement type 2 means rent and 1 means buy; the flag picks the HD entitlement or
			// the other resolution.
			displayPurchase(2, true);
			break;
		case Command.VODRentSD:
			displayPurchase(2, false);
			break;
		case Command.VODBuyHD:
			displayPurchase(1, true);
			break;
		case Command.VODBuySD:
			displayPurchase(1, false);
			break;
		case Command.VODConfirmed:
			purchaseTVOD();
			break;
		case Command.Cancel:
			// Shared by popup Cancel and the purchase summary's Watch Later: closes everything and
			// rebuilds so new entitlements show.
			hideCommandPopup();
			hidePanel();
			reLoadContent();
			break;
		case Command.ChooseMOP:
			chooseMOP();
			break;
		default: {
			// Record and delete popup choices reach here and may be confirmed before running.
			processCommand(commandId);
			break;
		}
		}
	}

	/**
	 * Runs the command at once unless confirmCommand has shown a dialog, whose OK button then runs
	 * it instead.
	 */
	protected void processCommand(int commandId) {
		if (!confirmCommand(commandId)) {
			doCommand(commandId);
		}
	}

	/**
	 * Deleting, skipping, stopping and turning off a recording need confirmation. Any id with no
	 * message, including ids not listed here such as RecordCreateTimerNew or RecordRestoreTimer,
	 * returns false and runs immediately.
	 */
	protected boolean confirmCommand(int commandId) {
		String message = null;

		switch (commandId) {
		case Command.DeleteRecording: 
			if (m_ContentMovie) {
				message = "Are you sure you want to delete this movie?";
			}
			else {
				message = "Are you sure you want to delete this episode?";
			}
			break;
		case Command.RecordSkipTimer:
		case Command.RecordSkipRecording: 
			if (m_ContentMovie) {
				message = "Are you sure you want to skip this movie?";
			}
			else {
				message = "Are you sure you want to skip this episode?";
			}
			break;
		case Command.RecordStopTimer:
			message = "Are you sure you want to stop this recording?";
			break;
		case Command.RecordCreateTimerThis: {
			message = null;
			break;
		}
		case Command.RecordDeleteRecording: {
			if (m_ContentMovie) {
				message = "Are you sure you want to turn this movie recording off?";
			}
			else {
				message = "Are you sure you want to turn this episode recording off?";
			}
			break;
		}
		case Command.RecordNOP: {
			message = null;
			break;
		}

		case Command.RecordUpdateTimerThis:
		case Command.RecordUpdateTimerNew:
		case Command.RecordUpdateTimerAll:
		case Command.DeleteRecordingUpdateDeletableOn:
		case Command.DeleteRecordingUpdateDeletableOff:
			message = null;
			break;

		}

		boolean handled = (message != null);
		if (handled) {
			AlertDialog alert = (new AlertDialog.Builder(getContext())).create();
			alert.setTitle(App.appTitle);
			alert.setMessage(message);

			// Carries the command id into the dialog callback. Both buttons share this listener,
			// but only the positive one acts.
			class AlertListener implements android.content.DialogInterface.OnClickListener {
				public int m_CommandId = Command.Unknown;

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						doCommand(m_CommandId);
					}
				}
			}

			AlertListener listener = new AlertListener();
			listener.m_CommandId = commandId;

			alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", listener);
			alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", listener);

			alert.show();
		}

		return handled;
	}

	/**
	 * Maps a command id to one server call and starts it.
	 */
	protected void doCommand(int commandId) {
		if (m_CommandRequest != null) {
			return;
		}

		String url = null;
		String method = null;
		ContentRequest.PostData postData = null;

		// Ids default to 0 when unknown. Each case builds a URL only when its id or guid is
		// present, so with a URL still null nothing is sent and no spinner starts.
		int recording_id = (m_ContentRecording != null) ? m_ContentRecording.recording_id() : 0;
		int recording_rule_id = 0;
		if (m_ContentRecordingRule != null) {
			recording_rule_id = m_ContentRecordingRule.recording_rule_id();
		}
		else if (m_ContentRecording != null) {
			recording_rule_id =  m_ContentRecording.recording_rule_id();
		}

		switch (commandId) {
		case Command.RecordCreateTimerThis:
		case Command.RecordCreateTimerNew:
		case Command.RecordCreateTimerAll: 
		// Creating a rule posts the schedule guid to a rule path named "this", "new" or "all";
		// restore reuses "this" to record the skipped airing again.
		case Command.RecordRestoreTimer: {
			String commandName = null;
			String schedule_guid = getScheduleGuid();
			switch (commandId) {
			case Command.RecordRestoreTimer:
			case Command.RecordCreateTimerThis: {
				commandName = "this";
				break;
			}
			case Command.RecordCreateTimerNew: {
				commandName = "new";
				break;
			}
			case Command.RecordCreateTimerAll: {
				commandName = "all";
				break;
			}
			}
			if (schedule_guid != null) {
				url = SherbetData.getInstance().makeServerUrl(String.format("/v2/user/recording_rules/%s.json", commandName));
			}
			method = "POST";
			postData = new ContentRequest.PostData();
			postData.add(new BasicNameValuePair("guid", schedule_guid));
			break;
		}

		case Command.RecordUpdateTimerThis:
		case Command.RecordUpdateTimerNew:
		// Updating sends PUT to the rule's path. Example: rule 42 changed to All sends
		// recording_rule_id 42, recording_type all and recordings_deletable true.
		case Command.RecordUpdateTimerAll: {
			String recording_type = null;
			switch (commandId) {
			case Command.RecordUpdateTimerThis: {
				recording_type = "this";
				break;
			}
			case Command.RecordUpdateTimerNew: {
				recording_type = "new";
				break;
			}
			case Command.RecordUpdateTimerAll: {
				recording_type = "all";
				break;
			}
			}
			if (recording_rule_id != 0) {
				url = SherbetData.getInstance().makeServerUrl(String.format("/v2/user/recording_rules/%d.json", recording_rule_id));
			}
			method = "PUT";
			postData = new ContentRequest.PostData();
			postData.add(new BasicNameValuePair("recording_rule_id", String.format("%d", recording_rule_id)));
			postData.add(new BasicNameValuePair("recording_type", recording_type));
			postData.add(new BasicNameValuePair("recordings_deletable", "true"));
			break;
		}

		// Stopping a rule and skipping under a this-only rule both delete the whole rule.
		case Command.RecordStopTimer: 
		case Command.RecordSkipTimer: {
			if (recording_rule_id != 0) {
				url = SherbetData.getInstance().makeServerUrl(String.format("/v2/user/recording_rules/%d.json", recording_rule_id));
			}
			method = "DELETE";
			break;
		}

		// Toggling deletable sends PUT to the recording's path with "true" or "false".
		case Command.DeleteRecordingUpdateDeletableOn:
		case Command.DeleteRecordingUpdateDeletableOff: {
			if (recording_id != 0) {
				url = SherbetData.getInstance().makeServerUrl(String.format("/v3/user/recordings/%d.json", recording_id));
			}
			method = "PUT";
			String deletable = (commandId == Command.DeleteRecordingUpdateDeletableOn) ? "true" : "false";
			postData = new ContentRequest.PostData();
			postData.add(new BasicNameValuePair("deletable", deletable));
			break;
		}

		// These three commands delete the recording itself.
		case Command.DeleteRecording: 
		case Command.RecordSkipRecording: 
		case Command.RecordDeleteRecording: {
			if (recording_id != 0) {
				url = SherbetData.getInstance().makeServerUrl(String.format("/v3/user/recordings/%d.json", recording_id));
			}
			method = "DELETE";
			break;
		}
		}

		// Ids with no case here, such as RecordNOP and DeleteNOP, leave url null and do nothing,
		// leaving the popup open.
		if (url != null) {
			// create
			m_CommandRequest = new ContentRequest();
			m_CommandRequest.setUrl(url);
			m_CommandRequest.setMethod(method);
			m_CommandRequest.setPostData(postData);
			// The id rides on the request so commandRequestListener can find the button and report
			// the right command.
			m_CommandRequest.setData(commandId);
			m_CommandRequest.setListener(commandRequestListener);

			// start progress
			CommandButtonControl button = getCommandButton(commandId);
			if (button != null) {
				button.setProgress(true);
			}

			// start
			m_CommandRequest.execute();
		}
	}

	/**
	 * Any non-null response counts as success. Messages are set only for failures. Recordings and
	 * rules are reloaded either way, which later fires the listener that rebuilds the sections.
	 */
	protected void reportCommand(int commandId, ContentRequest request) {
		String message = null;
		boolean commandSucceeded = (request.getResponse() != null);

		// get items that on or before the current time
		Date current_date_time = getCurrentDateTime();
		Date start_date_time = getStartTime();
		boolean existing_item = ((start_date_time != null) && start_date_time.before(current_date_time));
		boolean upcoming_item = ((start_date_time != null) && current_date_time.before(start_date_time));

		if (!commandSucceeded) {
			switch (commandId) {
			case Command.RecordCreateTimerThis: {
				// A create failure for an item that is neither started nor upcoming gets no
				// message and fails silently.
				if (existing_item) {
					if (m_ContentMovie) {
						message = "Failed to save this movie";
					}
					else {
						message = "Failed to save this episode";
					}
				} 
				else if (upcoming_item) {
					if (m_ContentMovie) {
						message = "Failed to set up recording for this movie";
					}
					else {
						message = "Failed to set up recording for this episode";
					}
				}
				break;
			}
			case Command.RecordCreateTimerNew: 
			case Command.RecordCreateTimerAll: { 
				message = "Failed to set up series recording";
				break;
			}
			case Command.RecordUpdateTimerThis: 
			case Command.RecordUpdateTimerNew: 
			case Command.RecordUpdateTimerAll: { 
				message = "Failed to update your recording";
				break;
			}
			case Command.RecordStopTimer: {
				// The stop message follows the rule type; type 0 leaves it null.
				if (m_ContentRecordingRuleType == 1) {
					if (m_ContentMovie) {
						message = "Failed to stop your movie recording";
					}
					else {
						message = "Failed to stop your episode recording";
					}
				}
				else if ((m_ContentRecordingRuleType == 2) || (m_ContentRecordingRuleType == 3)) {
					message = "Failed to stop your series recording";
				}
				break;
			}
			case Command.RecordRestoreTimer: {
				message = "Failed to restore your recording";
				break;
			}
			case Command.RecordSkipTimer:
			case Command.RecordSkipRecording: {
				if (m_ContentMovie) {
					message = "Failed to skip your movie recording";
				}
				else {
					message = "Failed to skip your episode recording";
				}
				break;
			}
			case Command.RecordDeleteRecording: {
				if (m_ContentMovie) {
					message = "Failed to delete your movie recording";
				}
				else {
					message = "Failed to delete your episode recording";
				}
				break;
			}
			case Command.DeleteRecording: {
				if (m_ContentMovie) {
					message = "Failed to delete your movie";
				}
				else {
					message = "Failed to delete your recording";
				}
				break;
			}
			case Command.DeleteRecordingUpdateDeletableOn:
			case Command.DeleteRecordingUpdateDeletableOff: {
				message = "Failed to update your recording";
				break;
			}

			}
		}

		// reload the data
		SherbetData.getInstance().reloadRecordings();
		SherbetData.getInstance().reloadRecordingRules();

		// report to the user before removing the view
		if (message != null) {
			AlertDialog alert = (new AlertDialog.Builder(getContext())).create();
			alert.setTitle(App.appTitle);
			alert.setMessage(message);

			// The chosen listener passes on the same result to didReportCommand once the user taps
			// OK.
			DialogInterface.OnClickListener okClickListener = !commandSucceeded ?
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					didReportCommand(false);
				}
			} :
				new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					didReportCommand(true);
				}
			};
			alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", okClickListener);

			alert.show();
		}
		else {
			// With no message, the outcome is acted on at once; a silent failure leaves the popup
			// open.
			didReportCommand(commandSucceeded);
		}
	}

	/**
	 * A panel opened from a watch item closes itself once that item, matched by external id,
	 * leaves the watch list; otherwise it rebuilds.
	 */
	protected void checkWatchList() {
		WatchItem item = getWatchItem();
		if ((item != null) && (SherbetData.getInstance().getWatchList().find(item.externalId()) == null)) {
			popContentPanel();
		} else {
			buildContent();
		}
	}
	
	/**
	 * Saving stores the whole asset, while removing goes by guid; both rebuild at once so the
	 * button flips between Save and Remove.
	 */
	protected void updateSavedOnDemand(int commandId) {
		if (SherbetData.getInstance().isLurkerUser()) {
			showLurkerLogin(commandId);
			return;
		}

		WatchList watchList = SherbetData.getInstance().getWatchList();

		if (getAsset() != null) {
			if (commandId == Command.VODSave) {
				watchList.save(getAsset());
			} else if (commandId == Command.VODDelete) {
				watchList.delete(getAsset().guid());
			}

			reLoadContent();
		}
	}

	/**
	 * Only success closes the popup and rebuilds; after a failure the popup stays so the user can
	 * retry.
	 */
	protected void didReportCommand(boolean commandSucceeded) {
		if (commandSucceeded) {
			hideCommandPopup();
			reLoadContent();
		}
	}

	/**
	 * Maps the button to an entitlement type: rent gives 2, buy gives 1. Lurker users are sent to
	 * login first.
	 */
	protected void showPopup(int commandId) {
		SherbetData sherbetData = SherbetData.getInstance();
		if (sherbetData.isLurkerUser()) {
			showLurkerLogin(commandId);
			return;
		}
		
		int type = 0;
		switch(commandId) {
		case Command.VODRent:
			type = 2;
			break;
		case Command.VODPurchase:
			type = 1;
			break;
		}

		showEntitlementPopup(type);
	}

	/**
	 * Without a saved payment method, a message panel appears instead of the options, and it
	 * reopens this popup with the stored type unless cancelled.
	 */
	protected void showEntitlementPopup(int type) {
		boolean hasMOP = SherbetData.getInstance().getHasMOP();		
		ViewGroup layout = null;

		m_CommandPopupType = type;
		if (hasMOP) {
			layout = createEntitlementPopup(type);
		} else {
			String title = (type == 2) ? "To Rent this Movie we need your payment method" : "To Buy this Movie we need your payment method";
			CharSequence msg = Html.fromHtml("Please visit <font color=\"#EDEDED\">www.videostore.example/account</font> to supply us with you information");
			layout = new WhoopsPanel(getContext(), title, msg , new WhoopsPanel.Listener() {
				@Override
				public void onCompleted(boolean cancelled) {
					hidePanel();
					if (!cancelled) {
						showEntitlementPopup(m_CommandPopupType);
					}
				}
			});
		}

		boolean addScroll = true;
		showPanel(layout, false, addScroll);
	}

	/**
	 * Builds the rent or buy options panel. Entitlements of the wanted type are split into HD and
	 * the other resolution; if several share a resolution, the last one sets the price and
	 * features.
	 */
	protected ViewGroup createEntitlementPopup(int type) {

		String title = getTitle();
		FolderAsset asset = getAsset();

		Entitlement entitlement = null;

		String currencySymbolHD = "";
		String currencySymbolSD = "";
		double priceHD = -1.0;
		double priceSD = -1.0;

		List<String> featuresSD = null;
		List<String> featuresHD = null;

		// the first two feature rows (spacer and heading) are bold
		int boldRows = 2;

		SherbetData sherbetData = SherbetData.getInstance();

		LinearLayout layout = new LinearLayout(getContext());
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);

		if (asset != null) {
			if(asset.entitlements() != null) {
				for (Entitlement e : asset.entitlements()) {
					if (e.type() == type) {
						entitlement = e;
						if (e.resolution().equals("HD")) {
							priceHD = e.price();
							currencySymbolHD = e.currencySymbol();
							featuresHD = new ArrayList<String> ();
							// Row 0 is a blank spacer and row 1 the heading, then screen, audio,
							// optional captions and, for rentals, the hours. Example:
							// availableDuration 172800 gives "48hr Rental".
							featuresHD.add("");
							featuresHD.add("HD FEATURES");
							featuresHD.add(m_HDScreen);
							String surround = getSurround();
							featuresHD.add((surround != null) && (surround.length() > 0) ? "5.1 Surround" : "Stereo");
							if(e.closedCaptions()) {
								featuresHD.add("Closed Captions");
							}
							if (type == 2) {
								featuresHD.add(String.format("%dhr Rental", e.availableDuration() / 3600));
							}
						} else {
							priceSD = e.price(); 
							currencySymbolSD = e.currencySymbol();
							featuresSD = new ArrayList<String> ();
							featuresSD.add("");
							featuresSD.add(Screen.isTablet() ? "FEATURES" : "SD FEATURES");
							featuresSD.add(m_SDScreen);
							String surround = getSurround();
							featuresSD.add((surround != null) && (surround.length() > 0) ? "5.1 Surround" : "Stereo");
							if(e.closedCaptions()) {
								featuresSD.add("Closed Captions");
							}
							if (type == 2) {
								featuresSD.add(String.format("%dhr Rental", e.availableDuration() / 3600));
							}
						}
					}
				}
			}
		}

		//add title subtitle
		if (title != null) {
			String year = getReleaseYear();
			if (year != null) {
				title += String.format(" / %s", year);
			}
			// Title and year read, for example, "Heat / 1995".
			TextView titleView = Utils.createLabel(layout, title, m_TitleFontSize, m_TitleTextColor, m_TitleFontStyle);
			titleView.setPadding(0, 0, 0, Screen.ddpY(10));
		}

		String subTitle = (type == 2) ?  "Rental options." : "Purchase options.";
		TextView subTitleView = Utils.createLabel(layout, subTitle, m_CommandFontSize, m_CommandTextColor, 3);
		subTitleView.setPadding(0, 0, 0, 15);

		//add buy / rent buttons
		//-----------------------
		GridLayout buttonsGrid = new GridLayout(getContext());
		buttonsGrid.setGutterX(5);
		buttonsGrid.setGutterY(5);
		if (Screen.isTablet()) {
			buttonsGrid.matchColumnWidth(false);
		}
		layout.addView(buttonsGrid);

		String tempString = "";
		if (type == 2) {
			tempString = "RENT";
		} else {
			tempString = "BUY";
		}

		// A resolution with no entitlement keeps price -1 and gets no button, while a free one at
		// 0.00 still does. Example: "RENT SD $3.99".
		if (priceSD >= 0.0 ) {
			createCommandButton(buttonsGrid, 
					(type == 2) ? Command.VODRentSD : Command.VODBuySD,
							String.format("%s SD %s%2.2f", tempString, currencySymbolSD, priceSD),
							Utils.vodGradientColors(), 0xFF5E5E5E);
		}
		if (priceHD >= 0.0) {
			createCommandButton(buttonsGrid, 
					(type == 2) ? Command.VODRentHD : Command.VODBuyHD,
							String.format("%s HD %s%2.2f", tempString, currencySymbolHD, priceHD),
							Utils.vodGradientColors(), 0xFF5E5E5E);
		}

		String featuresTitle;
		if (type == 2) {
			// Build title from Entitlements
			tempString = "If HD is rented, the SD format will be played if you watch this rental on a PC/Mac, Tablet or phone. ";
			// The rental note ends with the rentalData of the last matching entitlement, or
			// nothing when there was none.
			tempString = tempString + (entitlement != null ? entitlement.rentalData() : "");
			featuresTitle = tempString;
		} else {
			tempString = "If HD is purchased, the SD format will be played if you watch this purchase on a PC/Mac, Tablet or phone. ";
			tempString = tempString + "Once purchased, you can enjoy this movie anytime, on all you VideoStore devices.";
			featuresTitle = tempString;
		}

		PaymentType paymentType = sherbetData.getPaymentType();
		if (type == 2) {
			tempString = "Upon clicking Rent, your ";
		} else {
			tempString = "Upon clicking Buy, your ";
		}
		// Without a payment type the sentence lacks the payment description between "your" and
		// "will be charged".
		if (paymentType != null) {
			tempString += paymentType.displayText();
		}

		tempString = tempString + " will be charged.";

		// On tablets the SD and HD lists sit side by side in two grid columns after the buttons,
		// and the shorter list is padded with blank labels. Example: 5 SD rows and 6 HD rows give
		// 6 grid rows, the last SD cell blank.
		if (Screen.isTablet()) {
			int fontColor = m_StandardTextColor;

			if ((featuresHD != null) && (featuresSD != null)) {
				int size = Math.max(featuresHD.size(), featuresSD.size());
				buttonsGrid.setColCount(2);

				for (int i = 0; i < size; i++) {
					// Both cells of a row share the boldness, so only the spacer and heading rows
					// are bold.
					int fontStyle = (boldRows > 0) ? 5 : 3;

					if (i < featuresSD.size()) {
						Utils.createLabel(buttonsGrid, featuresSD.get(i), 16, fontColor, fontStyle);
					} else {
						Utils.createLabel(buttonsGrid, "", 16, fontColor, fontStyle);
					}

					if (i < featuresHD.size()) {
						Utils.createLabel(buttonsGrid, featuresHD.get(i), 16, fontColor, fontStyle);
					} else {
						Utils.createLabel(buttonsGrid, "", 16, fontColor, fontStyle);
					}

					boldRows--;
				}
			}
			else {
				buttonsGrid.setColCount(1);

				List<String> s = (featuresSD != null) ? featuresSD : featuresHD;
				for (String tempFeature : s) {
					Utils.createLabel(buttonsGrid, tempFeature, 16, fontColor, (boldRows > 0) ? 5 : 3);
					boldRows--;
				}	
			}

			// link label
			Utils.createLabel(layout, featuresTitle, m_CommandFontSize, m_CommandTextColor, 3, false)
			.setPadding(0, Screen.ddpY(16), 0, 0);

			// buy now label
			TextView buyNowLabel = Utils.createLabel(layout, tempString, m_CommandFontSize, m_CommandTextColor, 3, false);
			buyNowLabel.setPadding(0, Screen.ddpY(32), 0, Screen.ddpY(32));

			// Measured first so the gradient shader spans the label's own text width.
			buyNowLabel.measure(0, 0);

			Shader textShader = new LinearGradient(0, 0, buyNowLabel.getMeasuredWidth(), 0,
					Utils.vodGradientColors(), new float[]{0, 1},
					Shader.TileMode.CLAMP);
			buyNowLabel.getPaint().setShader(textShader);

			// The tablet popup has its own Cancel; the phone layout does not add one.
			ViewGroup buttonsBar = createCommandBar(layout);

			// add 
			if (sherbetData.getHasMultipleMOP()) {
				createCommandButton(buttonsBar, Command.ChooseMOP, "Change Payment Method", m_TitleTextColor, 0xFF5E5E5E);
			}

			// add cancel button
			createCommandButton(buttonsBar, Command.Cancel, "CANCEL", m_TitleTextColor, 0xFF5E5E5E);
		}
		else {
			// On phones the feature lists are stacked straight into the layout, not the grid.
			buttonsGrid.setColCount(2);

			int fontColor = m_StandardTextColor;
			if (featuresSD != null) {
				for (String tempFeature : featuresSD) {
					Utils.createLabel(layout, tempFeature, 16, fontColor, (boldRows > 0) ? 5 : 3);
					boldRows--;
				}
			}

			// Reset so the HD spacer and heading are bold as well.
			boldRows = 2;
			if (featuresHD != null) {
				for (String tempFeature : featuresHD) {
					Utils.createLabel(layout, tempFeature, 16, fontColor, (boldRows > 0) ? 5 : 3);
					boldRows--;
				}	
			}

			// link label
			Utils.createLabel(layout, featuresTitle, m_CommandFontSize, m_CommandTextColor, 3, false)
			.setPadding(0, Screen.ddpY(16), 0, 0);

			// buy now label
			TextView buyNowLabel = Utils.createLabel(layout, tempString, m_CommandFontSize, m_CommandTextColor, 3, false);
			buyNowLabel.setPadding(0, Screen.ddpY(32), 0, Screen.ddpY(32));
			buyNowLabel.measure(0, 0);

			Shader textShader = new LinearGradient(0, 0, buyNowLabel.getMeasuredWidth(), 0,
					Utils.vodGradientColors(), new float[]{0, 1},
					Shader.TileMode.CLAMP);
			buyNowLabel.getPaint().setShader(textShader);

			if (sherbetData.getHasMultipleMOP()) {
				createCommandButton(layout, Command.ChooseMOP, "Change Payment Method", m_TitleTextColor, 0xFF5E5E5E);
			}
		}

		return layout;
	}
	
	/**
	 * When the payment-method chooser closes, cancelled or not, the entitlement popup is reopened
	 * with the stored type so prices show for the current method.
	 */
	protected void chooseMOP() {
		SelectMethodOfPayment methodOfPaymentChooser = new SelectMethodOfPayment(getContext(), new SelectMethodOfPayment.Listener() {
			@Override
			public void onCompleted(boolean cancelled) {
				hidePanel();
				showEntitlementPopup(m_CommandPopupType);
			}
		});

		showPanel(methodOfPaymentChooser, false, false);		
	}

	/**
	 * Closes the options panel and buys the first entitlement matching the type and resolution;
	 * with no match nothing happens.
	 */
	protected void displayPurchase(int type, boolean useHD){
		FolderAsset asset = getAsset();

		hidePanel();

		if((asset != null)  && (asset.entitlements() != null)) {
			for (Entitlement e : asset.entitlements()) {
				if ((e.type() == type) && (useHD == (e.resolution().equals("HD")))) {
					displayPurchase(e);
					break;
				}
			}
		}
	}

	/**
	 * The chosen entitlement's external id is marked on the asset, which purchaseTVOD reads
	 * through asset.entitlement().
	 */
	protected void displayPurchase(Entitlement asset) {
		FolderAsset folder = getAsset();
		folder.setEntitlement(asset.externalId());

		if (m_VerifySamsungPassword){
			// The check reports back through a listener, so each outcome is moved back onto the UI
			// thread before purchasing or logging.
			MainActivity.getInstance().verifySamsungPassword(new MainActivity.Listener() {
				@Override
				public void onActivityResult(int result_code) {
					if (result_code == Activity.RESULT_OK) {
						Utils.runOnUiThread(DetailContentPanel.this, new Runnable() {
							@Override
							public void run() {
								purchaseTVOD();
							}
						});
					} else {
						Utils.runOnUiThread(DetailContentPanel.this, new Runnable() {
							@Override
							public void run() {
								passwordFailure();
							}
						});
					}
				}
			});
		} else {
			purchaseTVOD();
		}
	}

	private void passwordFailure() {
		Log.d("Sherbet", "Password failure");
	}

	/**
	 * Logs the server's text and shows a message panel; unless cancelled, it retries the purchase
	 * with the same entitlement.
	 */
	protected void purchaseFailed(String message) {
		String title = "There was a problem charging your account due to an expired or invalid credit card.";
		CharSequence msg = Html.fromHtml("Please visit <font color=\"#EDEDED\">www.videostore.example/account</font> to update your payment");
		if (message != null) {
			Log.d("Sherbet", "Purchase failed: " + message);
		}

		WhoopsPanel whoops = new WhoopsPanel(getContext(), title, msg , new WhoopsPanel.Listener() {
			@Override
			public void onCompleted(boolean cancelled) {
				hidePanel();
				if (!cancelled) {
					purchaseTVOD();
				}
			}
		});

		showPanel(whoops, false, false);
	}

	/**
	 * Records the new entitlement locally before showing the summary. Watch Now reuses
	 * Command.Watch, while Watch Later reuses Command.Cancel to close and rebuild.
	 */
	protected void purchaseDone(final Entitlement entitlement){

		LinearLayout layout = new LinearLayout(getContext());

		String title = getTitle();
		boolean hd = entitlement.resolution().equals("HD"); 

		//Add Entitlement to list
		SherbetData.getInstance().getEntitlements().addAndSort(entitlement); 

		if (title != null) {
			String year = getReleaseYear();
			if (year != null) {
				title += String.format(" / %s", year);
			}
			TextView titleView = Utils.createLabel(layout, title, m_TitleFontSize, m_CommandSubTextSelColor, m_TitleFontStyle);
			titleView.setPadding(0, 0, 0, Screen.ddpY(2));
		}

		CharSequence message = Html.fromHtml(String.format("<font color=\"#e7f403\">%s</font> / %s",
				entitlement.type() == 2 ? "Rented" : "Purchased",
				hd ? m_HDScreen : m_SDScreen));
		TextView label = Utils.createLabel(layout, message , m_StandardFontSize, m_StandardTextColor, m_StandardFontStyle);
		label.setPadding(0, 0, 0, Screen.ddpY(20));

		//Add add to watchlist note
		Utils.createLabel(layout, Html.fromHtml("This movie has been added to your <font color=\"#e7f403\">Watchlist.</font>"), m_DescriptionFontSize, m_StandardTextColor, m_StandardFontStyle);
		// Only rentals show a deadline. Example: availableDuration 86400 reads as a 24 hour
		// rental.
		if (entitlement.type() == 2) {
			Utils.createLabel(layout, Html.fromHtml(String.format("You have until %s to watch this %d hour rental.",
					Utils.formatDate(entitlement.playableUntil(), "MMM d"),
					entitlement.availableDuration() / 3600)), m_DescriptionFontSize, m_StandardTextColor, m_StandardFontStyle);
		}

		ViewGroup buttons;
		// Tablets wrap the two buttons in a row, while phones use a two-column grid.
		if (Screen.isTablet()) {
			buttons = new MultilineLinearLayout(layout, Screen.ddpX(10), Screen.ddpY(10));
		} else {
			buttons = new GridLayout(layout, 2, Screen.ddpX(10), Screen.ddpY(10));
		}

		buttons.setPadding(0,Screen.ddpY(22), 0, 0);


		createCommandButton(buttons, Command.Watch, "Watch Now", Utils.recordingGradientColors(), 0xFF5E5E5E);
		createCommandButton(buttons, Command.Cancel, "Watch Later", m_TitleTextColor, 0xFF5E5E5E);

		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		layout.setOrientation(LinearLayout.VERTICAL);
		showPanel(layout, false, true);
	}

	/**
	 * Buys the entitlement chosen on the asset. It needs an asset, a chosen entitlement and no
	 * request in flight; otherwise it only hides the panel.
	 */
	protected void purchaseTVOD() {
		FolderAsset asset = getAsset();
		String password = (m_Password == null) ? null : m_Password.getText().toString();

		hidePanel();

		if ((asset != null) && (asset.entitlement() != null) && (m_CommandRequest == null)) {
			setProgress(true);

			// create
			m_CommandRequest = new ContentRequest((password == null) ? asset.entitlement().transactUrl() : asset.entitlement().verifiedTransactUrl(),
					new ContentRequest.Listener() {
				// Holds the parsed result between callbacks: set in onPostExecute and read in
				// onComplete, which treats null as a failure.
				private Entitlement entitlement = null;
				@Override
				public void onPostExecute(ContentRequest request) {
					try {
						// A response that cannot be parsed is logged and leaves entitlement null,
						// which leads to purchaseFailed.
						entitlement = new Entitlement(request.getObjectResponse());
					} catch (Exception e) {
						Log.d("Sherbet", "Load Entitlement failed " + Log.getStackTraceString(e));
					}
				}

				@Override
				public void onComplete(ContentRequest request) {
					Log.d("Sherbet", "purchase Done");
					m_CommandRequest = null;

					setProgress(false);

					if (entitlement != null) {
						purchaseDone(entitlement);
					} else {
						purchaseFailed(request.getResponseString());
					}
				}
			});

			m_CommandRequest.setMethod("POST");
			ContentRequest.PostData postData = new ContentRequest.PostData();
			// The payment method guid is taken from the current payment type each time, so a
			// change made in chooseMOP applies to the next attempt.
			postData.add(new BasicNameValuePair("method_of_payment_guid", SherbetData.getInstance().getPaymentType().guid()));
			if (password != null) {
				postData.add(new BasicNameValuePair("password", password));
			}
			m_CommandRequest.setPostData(postData);
			Log.d("Sherbet", "Purchase asset " + m_CommandRequest.getUrl());

			m_CommandRequest.execute();
		}
	}

	// LURKER LOGIN
	//
	protected void showLurkerLogin(int commandId) {
		showLurkerLogin(commandId, null);
	}
	
	/**
	 * Picks a sign-in message from the command unless one is given. The command id is stored on
	 * the login panel, and after a successful login it is replayed through PerformCommandTimerTask
	 * after 600 ms.
	 */
	protected void showLurkerLogin(int commandId, String msg) {
		if (msg == null) {
			switch(commandId) {
			case Command.VODSave:
				msg = "You must be signed in to save this movie to watchlist.";
				break;
			case Command.VODDelete:
				msg = "You must be signed in to remove this movie from watchlist.";
				break;
			case Command.VODRent:
				msg = "You must be signed in to rent this movie.";
				break;
			case Command.VODPurchase:
				msg = "You must be signed in to buy this movie.";
				break;
			case Command.Record:
				msg = "You must be signed in to record this.";
				break;
			case Command.Delete:
				msg = "You must be signed in to delete this.";
				break;
			default:
				msg = "You must be signed in to perform this operation.";
				break;
			}
		}

		LurkerLoginPanel loginPanel = new LurkerLoginPanel(getContext(), msg, new LurkerLoginPanel.Listener() {
			@Override
			public void onCompleted(LurkerLoginPanel panel, boolean cancelled) {
				hidePanel(panel);

				Integer data = null;
				// A cancelled login or missing data leaves data null, so nothing is replayed.
				if (!cancelled && (panel.getData() != null) && (panel.getData() instanceof Integer)) {
					data = (Integer)panel.getData();
				}

				// repeat the command once the login panel has gone
				if (data != null) {
					new Timer().schedule(new PerformCommandTimerTask(data.intValue()), 600);
				}
			}

			@Override
			public void onForgotPassword(LurkerLoginPanel panel) {
				showLurkerForgotPassword(panel);
			}

			@Override
			public void onSignup(LurkerLoginPanel panel) {
				// Sign-up opens the sign-up URL with ACTION_VIEW through MainActivity.
				Intent i = new Intent(Intent.ACTION_VIEW,  Uri.parse(SherbetData.getInstance().getSignupUrl()));
				MainActivity.getInstance().startActivity(i);
			}

			@Override
			public void onUserMigrated(LurkerLoginPanel panel) {
				showLurkerMigration(panel);
			}
		});

		loginPanel.setData(commandId);

		showPanel(loginPanel, true, true);
	}

	/**
	 * The login panel is stored as data so coming back from migration can show it again.
	 */
	protected void showLurkerMigration(LurkerLoginPanel loginPanel) {
		LurkerMigrationPanel panel = new LurkerMigrationPanel(getContext(), new LurkerMigrationPanel.Listener() {
			@Override
			public void onBackToLogin(LurkerMigrationPanel panel) {
				goBackToLurkerLoginFromMigration(panel);
			}
		});

		panel.setData(loginPanel);

		showPanel(panel, true, true);
	}

	/**
	 * On tablets the stored login panel is shown again in place of the popup. On phones the
	 * migration holder is popped, leaving the login holder beneath it in the stack.
	 */
	protected void goBackToLurkerLoginFromMigration(LurkerMigrationPanel panel) {
		if (Screen.isTablet()) {
			LurkerLoginPanel loginPanel = null;
			Object panelData = (panel != null) ? panel.getData() : null;
			if (panelData != null) {
				try {
					loginPanel = (panelData instanceof LurkerLoginPanel) ? (LurkerLoginPanel)panelData : null;
				} catch(Exception e) {
					loginPanel = null;
				}
			}

			if (loginPanel != null) {
				showPanel(loginPanel, true, true);
			}
		}
		else {
			hidePanel(panel);
		}
	}

	protected void showLurkerForgotPassword(LurkerLoginPanel loginPanel) {
		LurkerForgotPasswordPanel panel = new LurkerForgotPasswordPanel(getContext(), new LurkerForgotPasswordPanel.Listener() {
			@Override
			public void onBackToLogin(LurkerForgotPasswordPanel forgotPasswordPanel) {
				goBackToLurkerLoginFromForgotPassword(forgotPasswordPanel);
			}
		});

		panel.setData(loginPanel);
		// Prefills the email already typed on the login panel.
		panel.setUserEmail(loginPanel.getUserEmail());

		showPanel(panel, true, true);
	}

	/**
	 * Same return path as from migration, for the forgot-password panel.
	 */
	protected void goBackToLurkerLoginFromForgotPassword(LurkerForgotPasswordPanel forgotPasswordPanel) {
		if (Screen.isTablet()) {
			LurkerLoginPanel loginPanel = null;
			Object panelData = (forgotPasswordPanel != null) ? forgotPasswordPanel.getData() : null;
			if (panelData != null) {
				try {
					loginPanel = (panelData instanceof LurkerLoginPanel) ? (LurkerLoginPanel)panelData : null;
				} catch(Exception e) {
					loginPanel = null;
				}
			}

			if (loginPanel != null) {
				showPanel(loginPanel, true, true);
			}
		}
		else {
			hidePanel(forgotPasswordPanel);
		}
	}

	/**
	 * On tablets the panel goes into a PopupPanel that replaces any current popup; noDismiss turns
	 * off outside-touch dismissal and addScroll is not used. On phones the panel is wrapped in a
	 * ContentHolderPanel and pushed.
	 */
	protected void showPanel(ViewGroup panel, boolean noDismiss, boolean addScroll) {
		int padding = Screen.isTablet() ? 32 : 10;
		panel.setPadding(Screen.ddpX(padding), Screen.ddpY(padding), Screen.ddpX(padding), Screen.ddpY(padding));

		if (Screen.isTablet()) {
			PopupPanel popupPanel = new PopupPanel(getContext(), panel);
			if (noDismiss) {
				popupPanel.setOutsideTouchable(false);
			}

			PopupWindow.OnDismissListener dismiss = new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					m_CommandPopup = null;					
				}
			};

			popupPanel.setOnDismissListener(dismiss);
			popupPanel.setContentView(panel);

			if (m_CommandPopup != null) {
				m_CommandPopup.dismiss();
			}
			m_CommandPopup = popupPanel;

			Point loc = getPopupLocation();
			m_CommandPopup.showAtLocation(this, 0, loc.x, loc.y);
		}
		else {
			pushContentPanel(new ContentHolderPanel(getContext(), panel, addScroll));
		}
	}

	/**
	 * Clears the password field and any popup. On phones it pops the holder wrapping the given
	 * panel, searching from the top, or with null pops back to this panel.
	 */
	void hidePanel(View panel) {
		m_Password = null;

		if (m_CommandPopup != null) {
			m_CommandPopup.dismiss();
			m_CommandPopup = null;
		}

		if (Screen.isPhone() && (m_ContentStack != null)) {	

			if (panel != null) {
				for (int i=m_ContentStack.getPanelCount() - 1; i>=0; i--) {
					ContentPanel contentPanel = m_ContentStack.getPanel(i);
					ContentHolderPanel holder = ((contentPanel != null) && (contentPanel instanceof ContentHolderPanel)) ?
							(ContentHolderPanel)contentPanel : null;
							View holderView = (holder != null) ? holder.getContentView() : null;
							if ((holderView != null) && (holderView == panel)) {
								m_ContentStack.pop(contentPanel);
								break;
							}
				}
			}
			else {
				m_ContentStack.popTo(this);
			}
		}				
	}

	void hidePanel() {
		hidePanel(null);
	}

	/**
	 * Sizes the popup to its content, up to the panel width less the content padding, then places
	 * it. In portrait it is centred horizontally at y equal to screen height minus panel height.
	 * In landscape it sits at the right edge, centred vertically. Example: a 1920x1080 screen and
	 * a 600x400 popup give (1320, 340).
	 */
	protected Point getPopupLocation() {
		int w = 75;
		int h = 200;

		if (m_CommandPopup != null) {
			View content = m_CommandPopup.getContentView();

			int size = MeasureSpec.makeMeasureSpec(getWidth() - content.getPaddingLeft() - content.getPaddingRight(), MeasureSpec.AT_MOST);
			content.measure(size, 0);

			w = content.getMeasuredWidth();
			h = content.getMeasuredHeight();

			m_CommandPopup.setWidth(w);
			m_CommandPopup.setHeight(h);
		}

		return (getOrientation() == Configuration.ORIENTATION_PORTRAIT) ?
				new Point((Screen.width() - w) / 2, Screen.height() - getHeight()) :
					new Point(Screen.width() - w, (Screen.height() - h) / 2);
	}

	/**
	 * Runs on the Timer's thread and posts performCommand back through Utils.runOnUiThread, since
	 * commands touch views.
	 */
	public class PerformCommandTimerTask extends TimerTask {
		int commandId;

		PerformCommandTimerTask(int _commandId) {
			commandId = _commandId;
		}

		@Override
		public void run() {
			Utils.runOnUiThread(DetailContentPanel.this, new Runnable() {
				@Override
				public void run() {
					performCommand(commandId);
				}
			});
		}
	}

}
