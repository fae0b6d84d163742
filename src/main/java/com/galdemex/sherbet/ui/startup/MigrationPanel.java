/*
 * Lays out an information screen on a black panel that tells a returning user to update their
 * password and offers a way back to sign-in. Like the sign-in panel, it measures each child by
 * hand, stacks icon, title, description and a back row in a centred column, and stores the total
 * size for the inner view group to report to its scroll view. Tapping the back text hands control
 * back through the shared data object's status rather than by touching other views directly.
 */
package com.galdemex.sherbet.ui.startup;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galdemex.sherbet.App;
import com.galdemex.sherbet.R;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.ContentBar;
import com.galdemex.sherbet.ui.controls.ImageButtonControl;
import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

public class MigrationPanel extends ContentBar {

	int m_ContentHeight, m_ContentWidth;
	public Object m_ContentData=null;
	
	public ScrollView m_ContentScrollView;
	public ViewGroup m_ContentLayoutView;

	public ImageView m_IconView;
	public TextView m_TitleLabel;
	public TextView m_DescriptionLabel;

	public ImageButtonControl m_BackIcon;
	public TextButtonControl m_BackText;
	public View m_BackControl;

	public static final int titleFontSize = 24;
	public static final int fontSize = 18;

	public MigrationPanel(Context context) {
		super(context);
		
		setBackgroundColor(0xFF000000);
		
		m_ContentHeight = 0;
		m_ContentWidth = 0;
		
		m_ContentScrollView = new ScrollView(getContext());
		addView(m_ContentScrollView);
		
		// Reports the size doLayoutContent last computed and rebuilds child positions on every
		// layout, so the scroll view can scroll the column when it is taller than the panel.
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
		
		m_IconView = new ImageView(context);
		m_IconView.setImageBitmap(App.appLoadingIcon);
		m_ContentLayoutView.addView(m_IconView);

		m_TitleLabel = Utils.createLabel(m_ContentLayoutView, "Welcome back!", titleFontSize, 0xFFE5E5E5, 5, false);
		m_DescriptionLabel = Utils.createLabel(m_ContentLayoutView, "Please update your password to use the new Northwind Video. An email with instructions has just been send to the email address registered to your account.", fontSize, 0xFFA1A1A1, 5, false);

		m_BackIcon = new ImageButtonControl(m_ContentLayoutView, R.drawable.btn_back_arrow_gray);
		m_BackText = new TextButtonControl(m_ContentLayoutView, " BACK TO LOGIN", fontSize, 0xFF808080, 3);

		m_BackText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 51: return to the login screen
				SherbetData.getInstance().setStatus(51);
			}
			
		});
		// An empty view added last and laid out over the whole back row, so it sits above the icon
		// and text in drawing and touch order.
		m_BackControl = new View(getContext());
		m_ContentLayoutView.addView(m_BackControl);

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

		// Same width fractions as the sign-in panel: phones use three quarters portrait and half
		// landscape, other screens half portrait and a third landscape.
		int contentWidth = (phone ? (landscape ? (panelWidth / 2) : (panelWidth * 3 / 4)) : (landscape ? (panelWidth / 3) : (panelWidth / 2)));

		m_IconView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int iconWidth = m_IconView.getMeasuredWidth();
		int iconHeight = m_IconView.getMeasuredHeight();
		int iconGutter = Screen.ddpY(40);

		// Title and description are capped at the column width and wrap within it, so their
		// heights grow with the text length.
		m_TitleLabel.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
		int titleWidth = m_TitleLabel.getMeasuredWidth();
		int titleHeight = m_TitleLabel.getMeasuredHeight();
		int titleGutter = Screen.ddpY(5);
		
		m_DescriptionLabel.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
		int descriptionWidth = m_DescriptionLabel.getMeasuredWidth();
		int descriptionHeight = m_DescriptionLabel.getMeasuredHeight();
		int descriptionGutter = Screen.ddpY(40);

		// No status line is shown here, so only its gutter adds space above the back row.
		int statusHeight = 0;
		int statusGutter = Screen.ddpY(5);

		m_BackIcon.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int backIconWidth = m_BackIcon.getMeasuredWidth();
		int backIconHeight = m_BackIcon.getMeasuredHeight();
		
		int backGutterX = Screen.ddpX(10);
		
		m_BackText.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int backTextWidth = m_BackText.getMeasuredWidth();
		int backTextHeight = m_BackText.getMeasuredHeight();
		
		// Total row width spans icon, gap and text, and is the width given to the row's overlay
		// view.
		int backWidth = backIconWidth + backGutterX + backTextWidth;
		int backHeight = Screen.ddpY((tablet ? 42 : 36));
		
		int contentHeight =
			iconHeight + iconGutter + titleHeight + titleGutter +
			descriptionHeight + descriptionGutter +
			statusHeight + statusGutter + backHeight;

		int x = Math.max((panelWidth - contentWidth)/2, 0);
		// Centred vertically, but never above the top, where the scroll view cannot reach; unlike
		// LoginPanel there is no banner to keep clear of.
		int y = Math.max((panelHeight - contentHeight)/2, 0);
		
		m_IconView.layout(x, y, x + iconWidth, y + iconHeight);
		y += iconHeight + iconGutter;

		m_TitleLabel.layout(x, y, x + titleWidth, y + titleHeight);
		y += titleHeight + titleGutter;
		
		m_DescriptionLabel.layout(x, y, x + descriptionWidth, y + descriptionHeight);
		y += descriptionHeight + descriptionGutter;
		
		int backX = x;
		// Icon and text are each centred vertically within the fixed back-row height, which is
		// taller on tablets.
		int backIconY = y + (backHeight - backIconHeight)/2;
		m_BackIcon.layout(backX, backIconY, backX + backIconWidth, backIconY + backIconHeight);
		backX += backIconWidth + backGutterX;
		int backTextY = y + (backHeight - backTextHeight)/2;
		m_BackText.layout(backX, backTextY, backX + backTextWidth, backTextY + backTextHeight);
		backX += backTextWidth;
		m_BackControl.layout(x, y, x + backWidth, y + backHeight);
		y += backHeight;

		// Full panel width, and at least panel height; taller only when the column runs past the
		// bottom, so scrolling starts only then.
		m_ContentWidth = Math.max(panelWidth, 0);
		m_ContentHeight = Math.max(panelHeight, y);
	}
	
}
