/*
 * Shows a scrolling screen where the user types an email address and asks the server to send a
 * password reset. The constructor builds every child once inside a custom ViewGroup whose measured
 * size is whatever doLayoutContent last stored in m_ContentWidth and m_ContentHeight, so a content
 * layout pass must run before measuring gives a real size. doLayout runs that content layout
 * first, then measures and places the content group and the scroll view. Pressing SEND calls
 * requestPasswordReset, which locks the button and posts the email; the request's completion
 * listener then calls didRequestPasswordReset to restore the button and show either a success
 * status or the orange error banner.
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
import com.galdemex.sherbet.R;
import com.galdemex.sherbet.data.ContentRequest;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.ContentBar;
import com.galdemex.sherbet.ui.controls.ImageButtonControl;
import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;

public class ForgotPasswordPanel extends ContentBar
{
	public static final int titleFontSize = 24;
	public static final int fontSize      = 18;
	
	/**
	 * Size the content group reports from onMeasure; both start at zero and are written only at
	 * the end of doLayoutContent, with the width equal to the panel width and the height at least
	 * the panel height, so the scroll view only scrolls when the stacked views run past the
	 * bottom.
	 */
	int     m_ContentWidth;
	int     m_ContentHeight;
	
	public Object        m_ContentData;
	public ScrollView    m_ContentScrollView;
	public ViewGroup     m_ContentLayoutView;
	
	/**
	 * Full-width gradient strip across the top of the content, hidden until a reset request fails;
	 * m_ErrorLabel is centred inside it.
	 */
	public View          m_ErrorBanner;
	public TextView      m_ErrorLabel;
	public ImageView     m_IconView;
	public TextView      m_TitleLabel;
	public TextView      m_DescriptionLabel;
	public TextView      m_UserEmailLabel;
	public EditText      m_UserEmailEdit;
	public TextView      m_StatusLabel;
	public TextButtonControl m_SendButton;
	public ImageButtonControl m_BackIcon;
	public TextButtonControl m_BackText;
	/**
	 * Plain view placed over the back icon and text, covering the whole row: icon width plus
	 * gutter plus text width, by the row height.
	 */
	public View          m_BackControl;
	
	public ForgotPasswordPanel(Context context)
	{
		super(context);

		// Setup background
		setBackgroundColor(0xFF000000);
		
		// Initialize data
		m_ContentHeight            = 0;
		m_ContentWidth             = 0;
		m_ContentData              = null;
		
		// Construct content scroll view
		m_ContentScrollView        = new ScrollView(getContext());
		addView(m_ContentScrollView);
		
		// Construct content layout
		m_ContentLayoutView        = new ViewGroup(getContext()) {

			// Reports the size stored by the last doLayoutContent instead of measuring children,
			// so the scroll view sees the full stacked height; before the first layout pass this
			// is 0 by 0.
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
			{
				setMeasuredDimension(m_ContentWidth, m_ContentHeight);
			}

			// Every child position is recomputed from the panel size, ignoring the l, t, r, b
			// arguments.
			protected void onLayout(boolean changed, int l, int t, int r, int b)
			{
				doLayoutContent();
			}
			
		};
		m_ContentScrollView.addView(m_ContentLayoutView);
		
		// Error Banner
		m_ErrorBanner = new View(getContext());
		m_ErrorBanner.setBackgroundDrawable( new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFFFF6000, 0xFFFF9C00}));
		m_ErrorBanner.setVisibility(View.GONE);
		m_ContentLayoutView.addView(m_ErrorBanner);
		m_ErrorLabel = Utils.createLabel(m_ContentLayoutView,
				"Email: ", fontSize, 0xFF000000, 5, false);
		m_ErrorLabel.setVisibility(View.GONE);
		
		// Initialize views
		m_IconView                 = new ImageView(context);
		m_IconView.setImageBitmap(App.appLoadingIcon);
		m_ContentLayoutView.addView(m_IconView);
		m_TitleLabel               = Utils.createLabel(m_ContentLayoutView,
				"Forgot your password?", titleFontSize, 0xFFE5E5E5, 5, false);
		m_DescriptionLabel         = Utils.createLabel(m_ContentLayoutView,
				"Enter your email address and we will send you a password reset", fontSize, 0xFFA1A1A1, 5, false);
		m_UserEmailLabel           = Utils.createLabel(m_ContentLayoutView,
				"Email: ", fontSize, 0xFF808080, 3);
		m_UserEmailEdit            = Utils.createEdit(m_ContentLayoutView,
				"", fontSize, 0xFFFFFFFF, 3);
		m_UserEmailEdit.setBackgroundColor( 0xFF4D4D4D );
		m_UserEmailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		m_StatusLabel              = Utils.createLabel(m_ContentLayoutView,
				"", fontSize, 0xFFE5E5E5, 3);
		m_SendButton               = new TextButtonControl(m_ContentLayoutView,
				"SEND", titleFontSize, 0xFF000000, 5);
		m_SendButton.setBackgroundDrawable( new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF1584FC, 0xFF54C7F1}));
		m_SendButton.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) 
			{ 
				// Request to reset password
				requestPasswordReset();
			}
		});
		m_BackIcon                 = new ImageButtonControl(m_ContentLayoutView, R.drawable.btn_back_arrow_gray);
		m_BackText                 = new TextButtonControl(m_ContentLayoutView, " BACK TO LOGIN", fontSize, 0xFF808080, 3);
		m_BackControl              = new View(getContext());
		m_ContentLayoutView.addView(m_BackControl);

		// On phones the email field's vertical padding is halved while the horizontal padding is
		// kept, making the field shorter; e.g. a top padding of 12 becomes 6 on both top and
		// bottom.
		if (Screen.isPhone())
		{   
			int padEditX = m_UserEmailEdit.getPaddingLeft();
			int padEditY = m_UserEmailEdit.getPaddingTop() / 2;
			
			m_UserEmailEdit.setPadding(padEditX, padEditY, padEditX, padEditY);
		}
	}
	
	/**
	 * doLayoutContent must run before measure, because the content group's onMeasure only returns
	 * the size that pass stored; measure(0, 0) passes UNSPECIFIED specs, which the override
	 * ignores anyway. The group is then laid out at that size, and the scroll view fills the
	 * panel.
	 */
	protected void doLayout(int width, int height)
	{
		// Update layout
		doLayoutContent();

		// Measure the layout size
		m_ContentLayoutView.measure(0, 0);

		// Layout the content view
		m_ContentLayoutView.layout(0, 0, m_ContentWidth, m_ContentHeight);

		// Layout the scroll view
		m_ContentScrollView.layout(0, 0, width, height);
	}
	
	/**
	 * Stacks the icon, title, description, email label and field, status line, send button and
	 * back row in one column. The column is centred horizontally, and vertically as well when it
	 * fits.
	 */
	protected void doLayoutContent()
	{
		int panelWidth  = getWidth();
		int panelHeight = getHeight();
		int  backX, backY;
		int  x, y;
		
		boolean landscape = (m_Orientation == Configuration.ORIENTATION_LANDSCAPE);

		boolean phone  = Screen.isPhone();
		boolean tablet = Screen.isTablet();

		// Obtain width & height measurements
		int contentWidth = 0;
		
		// Column width is a fraction of the panel width: phones use a half in landscape and three
		// quarters in portrait, other devices a third and a half; e.g. a 1080-wide phone in
		// portrait gives 810.
		if (phone)
		{
			if (landscape)
				contentWidth = panelWidth / 2;
			else
				contentWidth = (panelWidth * 3) / 4;
		}
		else
		{
			if (landscape)
				contentWidth = panelWidth / 3;
			else
				contentWidth = panelWidth / 2;
		}
		
		int bannerHeight   = Screen.ddpY(50); // Error Banner Header
		int bannerGutter   = Screen.ddpY(10); // Error Banner Header Bottom Gutter
		int bannerPaddingX = Screen.ddpY(10); // Error Banner Padding X

		// The error label may wrap up to the panel width less padding on both sides, clamped at 0
		// so a very narrow panel never gives a negative spec size.
		m_ErrorLabel.measure( MeasureSpec.makeMeasureSpec(
				Math.max(panelWidth-bannerPaddingX*2, 0), MeasureSpec.AT_MOST), 0); 
		int errorWidth  = m_ErrorLabel.getMeasuredWidth();
		int errorHeight = m_ErrorLabel.getMeasuredHeight();
		
		m_IconView.measure( 0, 0 );
		int iconWidth   = m_IconView.getMeasuredWidth();
		int iconHeight  = m_IconView.getMeasuredHeight();
		int iconGutter  = Screen.ddpY(40);
		
		m_TitleLabel.measure( MeasureSpec.makeMeasureSpec(
				contentWidth, MeasureSpec.AT_MOST), 0 );
		
		int titleWidth  = m_TitleLabel.getMeasuredWidth();
		int titleHeight = m_TitleLabel.getMeasuredHeight();
		int titleGutter = Screen.ddpY(5);
		
		m_DescriptionLabel.measure( MeasureSpec.makeMeasureSpec(
				contentWidth, MeasureSpec.AT_MOST), 0 );
		
		int descriptionWidth  = m_DescriptionLabel.getMeasuredWidth();
		int descriptionHeight = m_DescriptionLabel.getMeasuredHeight();
		int descriptionGutter = Screen.ddpY(40);
		
		m_UserEmailLabel.measure( 0, 0 );
		int emailLabelWidth  = m_UserEmailLabel.getMeasuredWidth();
		int emailLabelHeight = m_UserEmailLabel.getMeasuredHeight();
		
		m_UserEmailEdit.measure( 0, 0 );
		// The edit field, like the send button below, takes the full column width regardless of
		// its measured width.
		int emailEditWidth  = contentWidth;
		int emailEditHeight = m_UserEmailEdit.getMeasuredHeight();
		int statusGutter    = Screen.ddpY(5);
		
		m_StatusLabel.measure( 0, 0 );
		int statusWidth  = m_StatusLabel.getMeasuredWidth();
		int statusHeight = m_StatusLabel.getMeasuredHeight();
		
		int sendWidth  = contentWidth;
		int sendHeight = Screen.ddpY(60);
		int sendGutter = Screen.ddpY(25);
		
		
		m_BackIcon.measure(0, 0);
		int backIconWidth  = m_BackIcon.getMeasuredWidth();
		int backIconHeight = m_BackIcon.getMeasuredHeight();
		
		int backGutterX = Screen.ddpX(10);
		
		m_BackText.measure( 0, 0);
		int backTextWidth  = m_BackText.getMeasuredWidth();
		int backTextHeight = m_BackText.getMeasuredHeight();
		
		int backWidth  = backIconWidth + backGutterX + backTextWidth;
		// The back row has a fixed height per device kind; the icon and the text are each centred
		// vertically within it.
		int backHeight = Screen.ddpY( tablet? 42:36 );
		
		// Calculate total height
		int contentHeight = iconHeight + iconGutter + titleHeight + titleGutter + descriptionHeight + 
		     descriptionGutter + emailLabelHeight + emailEditHeight + statusGutter + statusHeight + statusGutter + sendHeight + sendGutter + backHeight;
		
		// Calculate initial position
		x = Math.max((panelWidth-contentWidth)/2, 0);
		// The start centres the column vertically but never goes above the banner plus its gutter,
		// so the banner cannot cover the icon; e.g. a panel 800 high with content 900 high gives
		// -50, so y becomes bannerHeight + bannerGutter.
		y = Math.max((panelHeight-contentHeight)/2, bannerHeight+bannerGutter);
		
		m_ErrorBanner.layout(0, 0, panelWidth, bannerHeight);
		// The error label is centred across the whole panel width and vertically within the banner
		// height.
		m_ErrorLabel.layout((panelWidth-errorWidth)/2, (bannerHeight-errorHeight)/2, 
				((panelWidth-errorWidth)/2) + errorWidth, ((bannerHeight-errorHeight)/2+errorHeight));
		
		// Layout icon
		m_IconView.layout( x, y, x + iconWidth, y + iconHeight );
		y += iconHeight + iconGutter;
		
		// Layout title
		m_TitleLabel.layout( x, y, x + titleWidth, y + titleHeight );
		y += titleHeight + titleGutter;
		
		// Layout description
		m_DescriptionLabel.layout( x, y, x + descriptionWidth, y + descriptionHeight );
		y += descriptionHeight + descriptionGutter;
		
		// Layout label for edittext view
		m_UserEmailLabel.layout( x, y, x + emailLabelWidth, y + emailLabelHeight );
		y += emailLabelHeight;
		
		// Layout edittext view
		m_UserEmailEdit.layout( x, y, x + emailEditWidth, y + emailEditHeight );
		// statusGutter is applied both above and below the status line, matching the two gutters
		// counted in contentHeight.
		y += emailEditHeight + statusGutter;
		
		// Layout status view
		m_StatusLabel.layout( x, y, x + statusWidth, y + statusHeight );
		y += statusHeight + statusGutter;
		
		// Layout send button
		m_SendButton.layout( x, y, x + sendWidth, y + sendHeight );
		y += sendHeight + sendGutter;
		
		// Layout Icon
		backX  = x;
		// Icon and text get separate tops because their heights can differ; each is centred in
		// backHeight.
		backY  = y + (backHeight - backIconHeight)/2;
		m_BackIcon.layout( backX, backY, backX + backIconWidth, backY + backIconHeight );
		backX += backIconWidth + backGutterX;
		
		// Layout Text
		backY = y + (backHeight - backTextHeight)/2;
		m_BackText.layout(backX, backY, backX + backTextWidth, backY + backTextHeight);
		backX += backTextWidth;       
		
		m_BackControl.layout(x, y, x + backWidth, y + backHeight);
		y += backHeight;      

		// Setup scrolling context size
		m_ContentWidth  = Math.max(panelWidth, 0);
		// When the column ends past the panel bottom, the height grows to the final y and the
		// scroll view can scroll to the back row.
		m_ContentHeight = Math.max(panelHeight, y);
		
	}

	/**
	 * Disables SEND and shows its progress state so a second request cannot start while one is
	 * pending, and clears any earlier error. It then posts the email exactly as typed, as an
	 * "email" form field, to the reset endpoint of the current environment's server, using the
	 * no-auth signing type. The result arrives only through the listener, which hands it to
	 * didRequestPasswordReset.
	 */
	protected void requestPasswordReset()
	{
		// Disable the send button
		m_SendButton.setEnabled(false);
		m_SendButton.setProgress(true);
		
		// Notify the user we are sending the request
		m_StatusLabel.setText("Please Wait...");
		m_ErrorLabel.setText("");
		m_ErrorLabel.setVisibility(View.GONE);
		m_ErrorBanner.setVisibility(View.GONE);
		
		// Request a reset for the entered email
		String userEmail = m_UserEmailEdit.getText().toString();

		ContentRequest request = new ContentRequest();
		
		request.setUrl(String.format("%s/v3/user/password_reset.json",  
				SherbetData.getInstance().getEnvironment().getServerUrl()));
		request.setListener(new ContentRequest.Listener() {
			public void onComplete(ContentRequest request)
			{
				didRequestPasswordReset(request);
			}
		});
		
		ContentRequest.PostData postData = new ContentRequest.PostData();
		postData.add(new BasicNameValuePair("email",    userEmail));
		request.setPostData(postData);
		
		request.setMethod("POST");
		request.setOAuthSign(ContentRequest.SignType.signNoAuth);
		request.execute();
	}
	
	protected void didRequestPasswordReset(ContentRequest request)
	{
		// Only 200 and 201 count as success; any other response code shows the no-account error.
		boolean success = ((request.getResponseCode() == HttpStatus.SC_OK) || 
				(request.getResponseCode() == HttpStatus.SC_CREATED));
		
		// Update components
		m_SendButton.setEnabled(true);
		m_SendButton.setProgress(false);
		m_StatusLabel.setText(success ? "Email has been sent." : "");
		m_ErrorLabel.setText(success ? "" : "Sorry, there's no account registered with this email.");
		m_ErrorLabel.setVisibility(success ? View.GONE : View.VISIBLE);
		m_ErrorBanner.setVisibility(success ? View.GONE : View.VISIBLE);
		// On success the SEND button is hidden, leaving the status text and the back row; on
		// failure it stays visible for another attempt.
		m_SendButton.setVisibility(success ? View.GONE : View.VISIBLE);
		
		// Scroll back to the top so the error banner is visible
		if(!success)
			m_ContentScrollView.scrollTo(0, 0);
	}
}
