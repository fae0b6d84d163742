/*
 * Shows a centred icon, a status message, a small spinner and a progress line while the app starts
 * up, driven by an integer status code. Callers pass one of the Status constants to setStatus. A
 * change stores it in m_Status and calls acknowledgeStatus, which maps the code to either a status
 * message (failures and notices) or a progress message, then sets visibility. The spinner shows
 * only with progress text, and the icon hides whenever there is status text. doLayout centres the
 * status label and the icon at the same point, because the icon is hidden whenever the label has
 * text.
 */
package com.galdemex.sherbet.ui.startup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdemex.sherbet.App;
import com.galdemex.sherbet.player.SherbetPlayerControl;
import com.galdemex.sherbet.ui.ContentBar;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

public class InitStatusPanel extends ContentBar
{
	/**
	 * Codes run consecutively from 0, with 0x0011 unused. They are compared only for equality in
	 * acknowledgeStatus, so a new code needs its own case there; otherwise both texts stay blank
	 * and the icon shows.
	 */
	public static class Status
	{
		public static final int unknown               = 0x0000;
		public static final int empty                 = 0x0001;
		
		public static final int movePlayerInitializing         = 0x0002;
		public static final int movePlayerInitFailed           = 0x0003;
		public static final int movePlayerHeartbeatRegisterFailed         = 0x0004;
		public static final int movePlayerStarting    = 0x0005;
		public static final int waitingToConnect      = 0x0006;
	
		public static final int connectivityChecking  = 0x0007;
		public static final int connectivityFailedNetwork = 0x0008;
		public static final int connectivityFailedServer  = 0x0009;

		public static final int environmentsLoading   = 0x000A;
		public static final int environmentsFailed    = 0x000B;
		public static final int environmentsSucceeded = 0x000C;

		public static final int configurationLoading  = 0x000D;
		public static final int configurationFailed   = 0x000E;
		public static final int configurationSucceeded=0x000F;
		
		public static final int loggingIn             = 0x0010;
		
		public static final int userLoading           = 0x0012;
		public static final int userFailed            = 0x0013;
		
		public static final int initialDataLoading    = 0x0014;
		
		public static final int mainDataLoading       = 0x0015;
		
		public static final int yosemiteCheckMOP       = 0x0016;
		public static final int hdmiConnected          = 0x0017;
	}
	
	/**
	 * Font sizes are fixed once, when the class loads, from the device kind.
	 */
	public static final int statusFontSize   = Screen.isTablet() ? 24 : 18;
	public static final int progressFontSize = Screen.isTablet() ? 18 : 16;
	
	public ImageView   m_IconView  = null;
	public TextView    m_StatusLabel    = null; 
	public TextView    m_ProgressLabel  = null;
	public ProgressBar m_ProgressBar    = null;
	/**
	 * Starts as unknown, so a first setStatus(Status.unknown) changes nothing and does not run
	 * acknowledgeStatus.
	 */
	public int         m_Status         = Status.unknown;
	
	public InitStatusPanel(Context context)
	{
		super(context);
		
		initialize();
	}

	/**
	 * Shows the given text as status without changing m_Status; the next status change replaces
	 * it.
	 */
	public InitStatusPanel(String status, Context context)
	{
		super(context);
		
		initialize();
		
		m_StatusLabel.setText(status);
	}
	
	protected void initialize()
	{
		// initialize
		m_IconView    = new ImageView(getContext());
		m_IconView.setImageBitmap(App.appLoadingIcon);
		addView(m_IconView);
		
		// Initialize status views
		m_StatusLabel = Utils.createLabel(
				this, "", statusFontSize, 0xFFBABABA, 5);
		m_StatusLabel.setSingleLine(false);
		m_StatusLabel.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		
		// Initialize progress views
		m_ProgressLabel  = Utils.createLabel(
				this, "", progressFontSize, 0xFF9E9E9E);
		m_ProgressLabel.setSingleLine(true);
		m_ProgressLabel.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		
		// Initialize progress bar
		m_ProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		m_ProgressBar.setVisibility(View.GONE);
		addView(m_ProgressBar);
	}
	
	@Override
	protected void doLayout(int width, int height) 
	{
		int rw, rh;
		int rx, ry;

		// The status label and icon may take at most four fifths of each dimension; e.g. a 1000 by
		// 600 panel caps them at 800 by 480.
		int rmw  = (width  * 4) / 5;
		int rmh  = (height * 4) / 5;
		
		m_StatusLabel.measure(
				MeasureSpec.makeMeasureSpec(rmw, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(rmh, MeasureSpec.AT_MOST)
				);
		rw = m_StatusLabel.getMeasuredWidth();
		rh = m_StatusLabel.getMeasuredHeight();
		rx = (width-rw)/2;
		ry = (height-rh)/2;

		m_StatusLabel.layout(rx, ry, rx+rw, ry+rh);
		
		m_IconView.measure(
				MeasureSpec.makeMeasureSpec(rmw, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(rmh, MeasureSpec.AT_MOST)
				);
		rw = m_IconView.getMeasuredWidth();
		rh = m_IconView.getMeasuredHeight();
		rx = (width-rw)/2;
		ry = (height-rh)/2;

		m_IconView.layout(rx, ry, rx+rw, ry+rh);
		
		// The spinner's top sits one icon height below the icon's bottom edge.
		ry += rh*2;
		
		m_ProgressBar.measure(0, 0);
		// The spinner is laid out at twice its measured size and centred horizontally.
		rw = m_ProgressBar.getMeasuredWidth()*2;
		rh = m_ProgressBar.getMeasuredHeight()*2;
		rx = (width-rw)/2;
		
		m_ProgressBar.layout(rx, ry, rx+rw, ry+rh);
		
		m_ProgressLabel.measure(0, 0);
		rw = m_ProgressLabel.getMeasuredWidth();
		rh = m_ProgressLabel.getMeasuredHeight();
		rx = (width-rw)/2;
		// The progress line's top is two line heights above the panel bottom, leaving one line
		// height of margin below it.
		ry = height-(rh*2);
		
		m_ProgressLabel.layout(rx, ry, rx+rw, ry+rh);
	}

	public int getStatus()
	{
		return m_Status;
	}
	
	public void setStatus(int status)
	{
		// Only a change triggers a redraw; setting the current code again is ignored, so
		// refreshing the current text needs a direct call to acknowledgeStatus.
		if (m_Status != status) 
		{
			m_Status = status;
			
			acknowledgeStatus();
		}
	}
	
	public void acknowledgeStatus()
	{
		// Each case sets at most one of these two strings, which decides whether the spinner and
		// the icon are shown.
		String statusStr   = "";
		String progressStr = "";
		
		switch (m_Status)
		{
		case Status.unknown:   
			break;
		
		case Status.empty:
			break;
			
		case Status.movePlayerInitializing:
			progressStr = "Creating player...";
			break;
			
		case Status.movePlayerInitFailed:
			statusStr = "Failed to create video player";

			int errorCode = 0;

			if ( SherbetPlayerControl.getInstance() != null )
				errorCode = SherbetPlayerControl.getInstance().sourceCreateResult();

			// Two specific player error codes replace the message with a rooted-device notice; any
			// other non-zero code is appended to the failure message. With no player instance the
			// code stays 0, and the base message shows alone.
			if (errorCode == 50331669 || errorCode == 21)
				statusStr = "We have detected that this device is rooted, our current content agreements prohibit use on this device. Error Code: 2-15";
			else if (errorCode != 0) 
				statusStr += String.format(" / Error Code: %d", errorCode);
			break;

		case Status.movePlayerHeartbeatRegisterFailed:
			statusStr = "Failed to register device in heartbeat service";
			break;

		case Status.movePlayerStarting:
			progressStr = "Starting player...";
			break;

		case Status.waitingToConnect:
			progressStr = "Waiting to connect...";
			break;

		case Status.connectivityChecking:
			progressStr = "Checking Internet connection..."; 
			break;
			
		case Status.connectivityFailedNetwork:
			statusStr = "System unavailable\nPlease check your network connection";
			break;
			
		case Status.connectivityFailedServer:
			statusStr = "Server unavailable";
			break;
			
		case Status.environmentsLoading:
			progressStr = "Loading configuration...";
			break;
			
		case Status.environmentsFailed:
			statusStr = "Failed to load product configuration";
			break;

		case Status.environmentsSucceeded:
			progressStr = "Loading configuration...";
			break;
			
		case Status.configurationLoading:
			progressStr = "Loading configuration...";
			break;
		
		case Status.configurationFailed:
			statusStr = "Failed to load application configuration";
			break;

		case Status.configurationSucceeded:
			progressStr = "Loading configuration...";
			break;
			
		case Status.loggingIn:
			progressStr = "Authenticating...";
			break;
			
		case Status.userLoading:
			progressStr = "Loading info...";
			break;

		case Status.userFailed:
			statusStr = "Failed to load user profile";
			break;
			
		case Status.initialDataLoading:
			progressStr = "Starting up...";
			break;

		case Status.mainDataLoading:
			progressStr = "Starting up...";
			break;

		case Status.yosemiteCheckMOP:
			statusStr = "Checking for method of payment...";
			break;

		case Status.hdmiConnected:
			statusStr = "HDMI Connected please disconnect";
			break;

		}

		m_StatusLabel.setText(statusStr);
		m_ProgressLabel.setText(progressStr);
		m_ProgressBar.setVisibility(progressStr.length() > 0 ? View.VISIBLE : View.GONE);
		m_IconView.setVisibility(statusStr.length() > 0 ? View.GONE : View.VISIBLE);
	    // Lays the views out again, since the text sizes and visibility have just changed.
	    doLayout();
	}
}
