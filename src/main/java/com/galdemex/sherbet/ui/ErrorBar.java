/*
 * Shows a player error as a one-line strip on an orange gradient, with a close button and a
 * separate scrolling panel for the longer detail text. The bar starts hidden. It becomes visible
 * through showError, which takes the caller's text, or through updateErrorContent, which turns the
 * player's current error code into a user message. While the bar is active it listens to the
 * player, and each error-state change is handed to the UI thread before the text is rebuilt.
 * Tapping the text toggles the detail panel, and closeBar hides both; every display path calls
 * closeBar first.
 */
package com.galdemex.sherbet.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galdemex.sherbet.R;
import com.galdemex.sherbet.player.SherbetPlayerControl;
import com.galdemex.sherbet.ui.controls.ImageButtonControl;
import com.galdemex.sherbet.utils.Utils;
import com.veldarel.android.MovePlayerControl;
import com.veldarel.android.helper.PlayerDelegate;

public class ErrorBar extends ContentBar {
	
	public static final int ContentHeight = 42;
	
	protected static final int ErrorFontSize = 18;
	protected static final int ErrorTextColor = 0xFF3f3f3f;
	
	/**
	 * Left and right ends of the background gradient; the detail panel reuses the second color as
	 * its solid background.
	 */
	protected static final int[] gradientBgColors = new int[] { 0xFFE46E00, 0xFFE18A00 };
	
	protected ImageButtonControl m_Close = null;
	protected TextView m_Text = null;
	
	/**
	 * Built from the context rather than added as a child here; detail() hands it out so another
	 * view can place it, while this bar only sets its text and visibility.
	 */
	protected ErrorScrollView m_Detail = null;
	
	public ErrorBar(Context context) {
		super(context);
		
		GradientDrawable gd = new GradientDrawable(
		        GradientDrawable.Orientation.LEFT_RIGHT, gradientBgColors);
		this.setBackgroundDrawable(gd);
		
		m_Text = Utils.createLabel(this, "", ErrorFontSize, ErrorTextColor, 5);
		m_Close = new ImageButtonControl(this, R.drawable.search_icon_clear);
		
		// Stays hidden until showError or updateErrorContent finds something to show.
		this.setVisibility(View.GONE);
		
		m_Detail = new ErrorScrollView(context);
		m_Detail.setVisibility(View.GONE);
		
		m_Close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeBar();
			}
		});
		m_Text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleDetail();
			}
		});
	}
	
	public void showError(String error) {
		// Closing first collapses any open detail panel, and clearing the detail text keeps an
		// earlier player error's details from appearing under this message.
		closeBar();
		this.setVisibility(View.VISIBLE);
		m_Text.setText(error);
		m_Detail.setText("");
	}
	
	@Override
	protected void doLayout(int w, int h) {
		// measure(0, 0) asks for the button's natural size. The gutter on each side is as wide as
		// the bar is tall; for w 400, h 42 and a 30-wide button, the text spans x 42 to 328 and
		// the button 328 to 358.
		m_Close.measure(0, 0);
		final int closeW = m_Close.getMeasuredWidth();
		
		// Left and Right gutters' width
		final int gutterW = h;
		
		int x = gutterW;
		int y = 0;
		w -= (gutterW * 2);
		
		m_Text.layout(x, y, x+w-closeW, y+h);
		m_Close.layout(x+w-closeW, y, x+w, y+h);
	}
	
	public ErrorScrollView detail() {
		return m_Detail;
	}
	
	@Override
	public void activate() {
		super.activate();
		// With no player instance the listener is not registered, so the bar gets no error updates
		// during this activation.
		if (SherbetPlayerControl.getInstance() != null)
			SherbetPlayerControl.getInstance().addListener(m_MovePlayerListener);
	}
	
	@Override
	public void deactivate() {
		super.deactivate();
		if (SherbetPlayerControl.getInstance() != null)
			SherbetPlayerControl.getInstance().removeListener(m_MovePlayerListener);
	}
	
	protected void toggleDetail() {
		// Bringing the panel to the front makes it draw over its siblings when it opens.
		m_Detail.bringToFront();
		m_Detail.setVisibility((m_Detail.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
	}
	
	protected void closeBar() {
		setVisibility(View.GONE);
		m_Detail.setVisibility(View.GONE);
	}
	
	/**
	 * The rebuild is handed to Utils.runOnUiThread with this view instead of running inline in the
	 * player callback.
	 */
	private MovePlayerControl.Listener m_MovePlayerListener = new MovePlayerControl.Listener() {
		@Override
		public void onErrorStateChanged() {
			Utils.runOnUiThread(ErrorBar.this, new Runnable() {
				@Override
				public void run() {
					updateErrorContent();
				}
			});
		}
	};
	
	protected void updateErrorContent() {
		SherbetPlayerControl sherbetPlayerControl = SherbetPlayerControl.getInstance();
		// Hiding first means each early return below leaves the bar closed: no player, no error,
		// or a success code.
		closeBar();
		
		if (sherbetPlayerControl == null)
			return;
		
		MovePlayerControl.Error error = sherbetPlayerControl.getError();
		if (error == null)
			return;
		
		PlayerDelegate.MoveErrors moveError = PlayerDelegate.MoveErrors.getByValue(error.getCode());
		if (moveError == PlayerDelegate.MoveErrors.MoveError_Success)
			return;
		
		setVisibility(View.VISIBLE);
		String mainMsg = "An error has occurred.";
		// The two leading spaces separate this from the message; a code of 3 with detail 7 gives "
		// Error code: 3-7".
		String errorCode = String.format("  Error code: %d-%d", error.getCode(), error.getDetailCode());
		
		switch(moveError) {
		case MoveError_Init:
			// Initialization errors carry their specific cause in the detail code, decoded with
			// the same enum; causes without a case fall to the generic restart message.
			PlayerDelegate.MoveErrors detailError = PlayerDelegate.MoveErrors.getByValue(error.getDetailCode());
			switch(detailError) {
			case MoveError_BadVideoDriver:
				mainMsg = "A problem with your video card will result in poor video quality. Please update your video card's software/driver.";
				break;
			case MoveError_OldVideoDriver:
				mainMsg = "Your computer's video card is old resulting in poor video quality. Please consider upgrading the card or its software/driver.";
				break;
			case MoveError_UnsupportedPlatform:
				mainMsg = "An internal problem has occurred during initialization this platform is not supported.";
				break;
			case MoveError_DrmDeviceRooted:
				mainMsg = "An internal problem has occurred during initialization your device has been rooted.";
				break;
			default:
				mainMsg = "An internal problem has occurred during initialization. Please restart application or device.";
				break;
			}
			break;
			
		case MoveError_Internal:
			mainMsg = "An internal problem has occurred during playback. Please restart application or device.";
			break;
		case MoveError_Network:
			mainMsg = "A network problem is preventing playback. Please check the network cabling, or wireless router. Otherwise, contact your Internet Service Provider.";
			break;
		case MoveError_Server:
			mainMsg = "A server error is preventing playback. Please wait while the issue is being resolved.";
			break;
		case MoveError_BadMedia:
			mainMsg = "A problem with the video media is preventing playback. Please wait while the issue is being resolved.";
			break;
		case MoveError_MediaExecution:
			mainMsg = "A problem with the video service is preventing playback. Please wait while the issue is being resolved.";
			break;
		case MoveError_UnauthorizedMedia:
			mainMsg = "The content is unavailable for playback or invalid for this location. Please contact customer support.";
			break;
		case MoveError_UnsupportedMedia:
			mainMsg = "The media is unavailable for playback. Please try to play a different selection.";
			break;
		case MoveError_TimeRestriction:
			mainMsg = "The content is unavailable for playback. Please try to play a different selection.";
			break;
		case MoveError_DrmRegistration:
			mainMsg = "A problem registering with the DRM system is preventing playback.  Please wait while the issue is being resolved.";
			break;
			// Codes without a case keep the generic "An error has occurred." text.
			default:
				break;
		}
		m_Text.setText(mainMsg + errorCode);
		
		// The panel gets the player's own detail message, seen only after tapping the text.
		m_Detail.setText(error.getDetailMessage());
	}
	
	/**
	 * Vertically scrolling panel holding one white label for the error detail.
	 */
	public static class ErrorScrollView extends ScrollView {
		
		protected TextView m_View = null;
		
		public ErrorScrollView(Context context) {
			super(context);
			
			m_View = Utils.createLabel(this, "", 20, Color.WHITE, 3, false);
			
			this.setBackgroundColor(0xFFE18A00);
		}
		
		public void setText(String text) {
			m_View.setText(text);
		}
		
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// The label is laid out at its unconstrained natural size from the top-left corner, so
			// its lines are not wrapped to the panel's width, and scrolling reaches text taller
			// than the panel.
			m_View.measure(0, 0);
			
			m_View.layout(0, 0, m_View.getMeasuredWidth(), m_View.getMeasuredHeight());
		}
	}
	
}

// Layouts:
//
// ----=============text===============----
//
