/*
 * Builds and lays out a sign-in screen on a black panel: a scrollable column with an icon, email
 * and password fields, a "remember me" row, a status line, a sign-in button and link buttons, plus
 * an orange error banner pinned to the top. Sizes are worked out by hand rather than by layout
 * managers: doLayoutContent measures each child, stacks them top to bottom in a centred column and
 * stores the total size, which the inner view group then reports as its measured size so the
 * scroll view can scroll it. Callers drive the screen through setStatus, which updates labels,
 * banner and button state in one place.
 */
package com.galdemex.sherbet.ui.startup;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galdemex.sherbet.App;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.ContentBar;
import com.galdemex.sherbet.ui.controls.CheckboxButtonControl;
import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

public class LoginPanel extends ContentBar {

	/**
	 * Integer status codes; acknowledgeStatus gives visible effect only to waiting, failed and
	 * succeeded, while unknown and enter both leave the labels empty, the banner hidden and the
	 * sign-in button enabled.
	 */
	public static class Status {
		public static final int unknown		= 0;
		public static final int enter		= 1;
		public static final int waiting		= 2;
		public static final int failed		= 3;
		public static final int succeeded	= 4;
	}
	
	/**
	 * Starts as unknown; setStatus is the path that also refreshes the UI, so assigning this
	 * public field directly changes the value without updating any views.
	 */
	public int m_Status = Status.unknown;
	/**
	 * Written at the end of doLayoutContent and read by the inner view group's onMeasure; both
	 * stay zero until the first layout pass.
	 */
	int m_ContentHeight, m_ContentWidth;

	public ScrollView m_ContentScrollView;
	public ViewGroup m_ContentLayoutView;

	public View m_ErrorBanner;
	public TextView m_ErrorLabel;
	
	public ImageView m_IconView;
	public TextView m_UserEmailLabel;
	public EditText m_UserEmailEdit;
	public TextView m_UserPasswordLabel;
	public EditText m_UserPasswordEdit;

	public CheckboxButtonControl m_RememberCheckbox;
	public TextButtonControl m_RememberText;
	public View m_RememberControl;

	public TextView m_StatusLabel;
	public TextButtonControl m_LoginButton;
	public TextButtonControl m_ForgotPasswordButton;
	public TextButtonControl m_NotMemberButton;
	public TextButtonControl m_SignupButton;

	public static final int titleFontSize = 24;
	public static final int fontSize = 18;

	public LoginPanel(Context context) {
		super(context);
		
		setBackgroundColor(0xFF000000);
		
		m_ContentHeight = 0;
		m_ContentWidth = 0;
		
		m_ContentScrollView = new ScrollView(getContext());
		addView(m_ContentScrollView);
		
		// Reports the size doLayoutContent last computed instead of honouring the measure specs,
		// and places its children by rerunning doLayoutContent, so the scroll view sees the full
		// content height even when it exceeds the screen.
		m_ContentLayoutView = new ViewGroup(getContext()) {

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				setMeasuredDimension(m_ContentWidth, m_ContentHeight);
			}

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				doLayoutContent();
			}
			
		};
		m_ContentScrollView.addView(m_ContentLayoutView);
		
		m_ErrorBanner = new View(getContext());
		m_ErrorBanner.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{ 0xFFFF6000, 0xFFFF9C00 }));
		m_ErrorBanner.setVisibility(View.GONE);
		m_ContentLayoutView.addView(m_ErrorBanner);

		m_ErrorLabel = Utils.createLabel(m_ContentLayoutView, "Email: ", fontSize, 0xFF000000, 5);
		m_ErrorLabel.setVisibility(View.GONE);

		m_IconView = new ImageView(getContext());
		m_IconView.setImageBitmap(App.appLoadingIcon);
		m_ContentLayoutView.addView(m_IconView);
		
		m_UserEmailLabel = Utils.createLabel(m_ContentLayoutView, "Email: ", fontSize, 0xFF808080, 3);
		m_UserEmailEdit = Utils.createEdit(m_ContentLayoutView, "" , fontSize, 0xFFFFFFFF, 3);
		m_UserEmailEdit.setBackgroundColor(0xFF4D4D4D);
		m_UserEmailEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		
		m_UserPasswordLabel = Utils.createLabel(m_ContentLayoutView, "Password: ", fontSize, 0xFF808080, 3);
		m_UserPasswordEdit = Utils.createEdit(m_ContentLayoutView, "" , fontSize, 0xFFFFFFFF, 3);
		m_UserPasswordEdit.setBackgroundColor(0xFF4D4D4D);
		m_UserPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);

		// Checked by default, so "remember me" is on unless setUserRemember or a tap turns it off.
		m_RememberCheckbox = new CheckboxButtonControl(m_ContentLayoutView, 1);
		m_RememberCheckbox.setBackgroundColor(0xFF8F8F8F);
		m_RememberCheckbox.setChecked(true);

		m_RememberText = new TextButtonControl(m_ContentLayoutView, "Remember me on this device", fontSize, 0xFF808080, 3);

		// An empty view laid over the whole checkbox-and-text row; since it is added after both,
		// it is the topmost child and receives taps anywhere in the row, each one flipping the
		// checkbox.
		m_RememberControl = new View(getContext());
		m_RememberControl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleRememberMe();
			}
			
		});
		m_ContentLayoutView.addView(m_RememberControl);

		m_StatusLabel = Utils.createLabel(m_ContentLayoutView, "", fontSize, 0xFFE5E5E5, 3);
		m_LoginButton = new TextButtonControl(m_ContentLayoutView, "SIGN IN", titleFontSize, 0xFF000000, 5);
		m_LoginButton.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{ 0xFF1584FC, 0xFF54C7F1 }));
		
		m_ForgotPasswordButton = new TextButtonControl(m_ContentLayoutView, "Forgot your password?", fontSize, 0xFF55C6FF, 3);
		m_NotMemberButton = new TextButtonControl(m_ContentLayoutView, "Not a member?", fontSize, 0xFF55C6FF, 3);
		// The signup link exists only when a signup URL is non-null and non-empty; otherwise the
		// field stays null and doLayoutContent measures and places nothing for it.
		if(SherbetData.getInstance().getSignupUrl() != null && SherbetData.getInstance().getSignupUrl().length() > 0)
			m_SignupButton = new TextButtonControl(m_ContentLayoutView, "Signup?", fontSize, 0xFF55C6FF, 3);
		else
			m_SignupButton = null;

		// On phones the edit fields keep their left padding on both sides but get half their top
		// padding above and below, e.g. a top padding of 20 becomes 10 top and bottom, making the
		// fields shorter.
		if(Screen.isPhone()){
			int padEditX= m_UserEmailEdit.getPaddingLeft();
			int padEditY= m_UserEmailEdit.getPaddingTop()/2;
			m_UserEmailEdit.setPadding(padEditX, padEditY, padEditX, padEditY);
			m_UserPasswordEdit.setPadding(padEditX, padEditY, padEditX, padEditY);
		}
	}

	@Override
	protected void doLayout(int panelWidth, int panelHeight) {
		doLayoutContent();

		m_ContentLayoutView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		m_ContentLayoutView.layout(0, 0, m_ContentWidth, m_ContentHeight);
		m_ContentScrollView.layout(0, 0, panelWidth, panelHeight);
     }
	
	protected void doLayoutContent() {
		int panelWidth = getWidth();
		int panelHeight = getHeight();

		boolean landscape = (m_Orientation == Configuration.ORIENTATION_LANDSCAPE);
		boolean phone = Screen.isPhone();
		boolean tablet = Screen.isTablet();

		// The column width is a fraction of the panel: phone portrait three quarters, phone
		// landscape half, otherwise half in portrait and a third in landscape; e.g. a 1080-pixel
		// phone portrait panel gives 810.
		int contentWidth = (phone ? (landscape ? (panelWidth / 2) : (panelWidth * 3 / 4)) : (landscape ? (panelWidth / 3) : (panelWidth / 2)));

		int errorBannerHeight	= Screen.ddpY(50);
		int errorBannerGutter	= Screen.ddpY(10);
		int errorBannerPaddingX	= Screen.ddpY(10);

		// The error label may wrap to the panel width minus its padding on both sides; the max
		// with 0 keeps the spec valid while the panel still has zero width before its first
		// layout.
		m_ErrorLabel.measure(MeasureSpec.makeMeasureSpec(Math.max(panelWidth - errorBannerPaddingX*2, 0), MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
		int errorLabelX = 0;
		int errorLabelY = 0;
		int errorLabelWidth = m_ErrorLabel.getMeasuredWidth();
		int errorLabelHeight = m_ErrorLabel.getMeasuredHeight();

		m_IconView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int iconWidth = m_IconView.getMeasuredWidth();
		int iconHeight = m_IconView.getMeasuredHeight();
		int iconGutter = Screen.ddpY(30);

		m_UserEmailLabel.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int userEmailLabelWidth = m_UserEmailLabel.getMeasuredWidth();
		int userEmailLabelHeight = m_UserEmailLabel.getMeasuredHeight();
		int userEmailLabelGutter = Screen.ddpY(3);
		
		m_UserEmailEdit.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int userEmailEditWidth = contentWidth;
		int userEmailEditHeight = m_UserEmailEdit.getMeasuredHeight();
		int userEmailEditGutter = Screen.ddpY(20);

		m_UserPasswordLabel.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int userPasswordLabelWidth = m_UserPasswordLabel.getMeasuredWidth();
		int userPasswordLabelHeight = m_UserPasswordLabel.getMeasuredHeight();
		int userPasswordLabelGutter = Screen.ddpY(3);
		
		m_UserPasswordEdit.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int userPasswordEditWidth = contentWidth;
		int userPasswordEditHeight = m_UserPasswordEdit.getMeasuredHeight();
		int userPasswordEditGutter = Screen.ddpY(30);

		int rememberCheckboxSize = Screen.ddpY(25);
		m_RememberCheckbox.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		// The checkbox is placed as a fixed square of this size regardless of what it measures
		// itself as.
		int rememberCheckboxWidth = rememberCheckboxSize;
		int rememberGutterX = Screen.ddpX(10);
		m_RememberText.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int rememberTextWidth = m_RememberText.getMeasuredWidth();
		int rememberTextHeight = m_RememberText.getMeasuredHeight();
		int rememberWidth = rememberCheckboxWidth + rememberGutterX + rememberTextWidth;
		int rememberHeight = Screen.ddpY((tablet ? 42 : 36));

		m_StatusLabel.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int statusWidth = m_StatusLabel.getMeasuredWidth();
		int statusHeight = m_StatusLabel.getMeasuredHeight();
		int statusGutter = Screen.ddpY(5);

		int loginWidth = contentWidth;
		int loginHeight = Screen.ddpY(60);
		int loginGutter = 0;

		m_ForgotPasswordButton.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int forgotPasswordWidth = m_ForgotPasswordButton.getMeasuredWidth();
		m_NotMemberButton.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int notMemberWidth = m_NotMemberButton.getMeasuredWidth();
		int signupWidth = 0;
		if(m_SignupButton != null){
			m_SignupButton.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			signupWidth = m_SignupButton.getMeasuredWidth();
		}

		int buttonsLineHeight = Screen.ddpY((tablet ? 42 : 36));
		int buttonsHeight = buttonsLineHeight;
		int buttonsInnerGutterX = Screen.ddpX(5);
		int buttonsInnerGutterY = 0;
		// The two links share one line only if both fit side by side; e.g. with a column of 810,
		// widths 400 and 300 plus a 10 gutter total 710 and fit, while 500 and 400 would not and
		// go on separate lines.
		boolean multilineButtons = (contentWidth < (forgotPasswordWidth + buttonsInnerGutterX + notMemberWidth));
		if(multilineButtons){//One button per line
			buttonsHeight += buttonsInnerGutterY + buttonsLineHeight;
			loginGutter = Screen.ddpY(10);
		}
		// A present signup link always takes its own extra line under the others, and like the
		// multi-line case it adds a gap below the sign-in button.
		if(signupWidth != 0){
			buttonsHeight += buttonsInnerGutterY + buttonsLineHeight;
			loginGutter = Screen.ddpY(10);
		}
		
		// Total height of the stacked column; the error banner is not part of it but is reserved
		// for by the y adjustment below.
		int contentHeight =
			iconHeight + iconGutter +
			userEmailLabelHeight + userEmailLabelGutter + userEmailEditHeight + userEmailEditGutter +
			userPasswordLabelHeight + userPasswordLabelGutter + userPasswordEditHeight + userPasswordEditGutter +
			rememberHeight + statusHeight + statusGutter + loginHeight + loginGutter + buttonsHeight;

		int x = Math.max((panelWidth - contentWidth)/2, 0);
		// Centres the column vertically; if that would leave less room above it than the banner
		// plus its gutter, the column is pushed down instead, e.g. a banner of 50 and gutter of 10
		// with a centred y of 20 moves y to 60.
		int y = (panelHeight - contentHeight)/2;
		if(y < (errorBannerHeight + errorBannerGutter)){
			y = errorBannerHeight + errorBannerGutter;
			contentHeight += y;
		}

		m_ErrorBanner.layout(0, 0, panelWidth, errorBannerHeight);
		// The error label is centred horizontally across the panel and vertically within the
		// banner's strip.
		errorLabelX = (panelWidth - errorLabelWidth)/2;
		errorLabelY = (errorBannerHeight - errorLabelHeight)/2;
		m_ErrorLabel.layout(errorLabelX, errorLabelY, errorLabelX + errorLabelWidth, errorLabelY + errorLabelHeight);
		
		m_IconView.layout(x, y, x + iconWidth, y + iconHeight);
		y += iconHeight + iconGutter;

		m_UserEmailLabel.layout(x, y, x + userEmailLabelWidth, y + userEmailLabelHeight);
		y += userEmailLabelHeight + userEmailLabelGutter;

		m_UserEmailEdit.layout(x, y, x + userEmailEditWidth, y + userEmailEditHeight); 
		y += userEmailEditHeight + userEmailEditGutter;

		m_UserPasswordLabel.layout(x, y, x + userPasswordLabelWidth, y + userPasswordLabelHeight);
		y += userPasswordLabelHeight + userPasswordLabelGutter;

		m_UserPasswordEdit.layout(x, y, x + userPasswordEditWidth, y + userPasswordEditHeight); 
		y += userPasswordEditHeight + userPasswordEditGutter;

		int rememberX = x;
		// Checkbox and text are each centred in the row height; e.g. a 36-high row and a 25-high
		// checkbox give an offset of 5 after integer division.
		int rememberCheckboxY = y + (rememberHeight - rememberCheckboxSize)/2;
		m_RememberCheckbox.layout(rememberX, rememberCheckboxY, rememberX + rememberCheckboxSize, rememberCheckboxY + rememberCheckboxSize);
		rememberX += rememberCheckboxSize + rememberGutterX;
		int rememberTextY = y + (rememberHeight - rememberTextHeight)/2;
		m_RememberText.layout(rememberX, rememberTextY, rememberX + rememberTextWidth, rememberTextY + rememberTextHeight);
		rememberX += rememberTextWidth;
		// The tap target covers checkbox, gap and text together, matching rememberWidth computed
		// above.
		m_RememberControl.layout(x, y, x + rememberWidth, y + rememberHeight);
		y += rememberHeight;

		m_StatusLabel.layout(x, y, x + statusWidth, y + statusHeight);
		y += statusHeight + statusGutter;

		m_LoginButton.layout(x, y, x + loginWidth, y + loginHeight);
		y += loginHeight + loginGutter;

		int buttonsY = y;
		int buttonsX = x;
		m_ForgotPasswordButton.layout(buttonsX, buttonsY, buttonsX + forgotPasswordWidth, buttonsY + buttonsLineHeight);
		if(multilineButtons){
			buttonsY += buttonsLineHeight + buttonsInnerGutterY;
		}else{
			// On a single line the second link is right-aligned to the column edge, so the first
			// hugs the left and the second the right.
			buttonsX += contentWidth - notMemberWidth;
		}
		m_NotMemberButton.layout(buttonsX, buttonsY, buttonsX + notMemberWidth, buttonsY + buttonsLineHeight);
        // The signup link goes one line below the last link row and starts at the column's left
        // edge.
        if(signupWidth != 0){
            buttonsY += buttonsLineHeight + buttonsInnerGutterY;
            m_SignupButton.layout(x, buttonsY, x + signupWidth, buttonsY + buttonsLineHeight);
        }
		y += buttonsHeight;

		// The content view spans the full panel width and is at least panel height; it grows
		// taller only when the final y passes the bottom, which is what lets the scroll view
		// scroll.
		m_ContentWidth = Math.max(panelWidth, 0);
		m_ContentHeight = Math.max(panelHeight, y);
	}
	
	public int getStatus() {
		return m_Status;
	}
	
	/**
	 * Repeating the current status does nothing, so acknowledgeStatus runs only on real changes.
	 */
	public void setStatus(int status) {
		if(m_Status != status){
			m_Status = status;
			acknowledgeStatus();
		}
	}
	
	/**
	 * Derives every status-dependent view from m_Status alone, so each call fully resets text,
	 * banner and button state rather than building on the previous status.
	 */
	protected void acknowledgeStatus() {
		String statusText = "";
		String errorText = "";
		
		switch(m_Status){
			case Status.waiting:
				statusText = "Please Wait...";
				break;
			case Status.failed:
				errorText = "Incorrect email/password";
				break;
			case Status.succeeded:
				statusText = "Sign In Succeeded";
				break;
		}
		
		m_StatusLabel.setText(statusText);

		m_ErrorLabel.setText(errorText);
		m_ErrorLabel.setVisibility((m_Status == Status.failed)?View.VISIBLE:View.GONE);
		m_ErrorBanner.setVisibility((m_Status == Status.failed)?View.VISIBLE:View.GONE);

		// The sign-in button is disabled while waiting and after success, and shows progress only
		// while waiting, so failed, unknown and enter all allow another attempt.
		m_LoginButton.setEnabled((m_Status != Status.waiting) && (m_Status != Status.succeeded));
		m_LoginButton.setProgress((m_Status == Status.waiting));
		
		// Scrolls back to the top so the error banner, pinned at the top of the content, is
		// visible after a failure.
		if(m_Status == Status.failed)
			m_ContentScrollView.scrollTo(0,0);
	}
	
	public boolean getUserRemember() {
		return m_RememberCheckbox.getChecked();
	}

	public void setUserRemember(boolean value) {
		m_RememberCheckbox.setChecked(value);
	}
	
	/**
	 * Called from the row's tap target; inverts the checkbox's current state on each tap.
	 */
	protected void toggleRememberMe() {
		m_RememberCheckbox.setChecked(!m_RememberCheckbox.getChecked());
	}

}
