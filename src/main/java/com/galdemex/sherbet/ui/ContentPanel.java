package com.galdemex.sherbet.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.galdemex.sherbet.R;
import com.galdemex.sherbet.ui.controls.BasicView;
import com.galdemex.sherbet.ui.controls.ImageButtonControl;
import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.utils.Screen;

/**
 * A panel of the content stack. The stack sets m_ContentStack, activates the panel when it joins
 * and deactivates it when it leaves, and reports pushes and pops through the onPanel... callbacks:
 * the variants without an argument to the panel itself, those with a panel to the panel below it.
 * The nested offsets and resizes tell the stack where panels pushed above this one go.
 */
public class ContentPanel extends BasicView {

	public static final int BackgroundColor = 0xFF181818;

	public ContentPanelStack m_ContentStack = null;
	protected int m_BackgroundColor = BackgroundColor;
	protected int m_Orientation = 0;
	protected boolean m_Activated = false;

	public ContentPanel(Context context) {
		super(context);

		m_Orientation = Screen.Orientation.currentOrientation(context);
		setBackgroundColor(m_BackgroundColor);
	}

	// lifecycle

	public void activate() {
		m_Activated = true;
	}

	public void deactivate() {
		m_Activated = false;
	}

	public boolean activated() {
		return m_Activated;
	}

	// orientation

	public int getOrientation() {
		return m_Orientation;
	}

	public void setOrientation(int orientation) {
		if (m_Orientation != orientation) {
			m_Orientation = orientation;
			onOrientationChanged();
		}
	}

	public void onOrientationChanged() {
		doLayout();
	}

	// nesting: offsets and resizes applied to panels pushed above this one

	public int getNestedContentOffsetX() {
		return 0;
	}

	public int getNestedContentOffsetY() {
		return 0;
	}

	public int getNestedContentResizeX() {
		return 0;
	}

	public int getNestedContentResizeY() {
		return 0;
	}

	public int getNestedPanelOffsetX(ContentPanel panel) {
		return 0;
	}

	public int getNestedPanelOffsetY(ContentPanel panel) {
		return 0;
	}

	// stack callbacks

	public void onPanelWillPush() {
	}

	public void onPanelDidPush() {
	}

	public void onPanelWillPop() {
	}

	public void onPanelDidPop() {
	}

	public void onPanelWillPush(ContentPanel panel) {
	}

	public void onPanelDidPush(ContentPanel panel) {
	}

	public void onPanelWillPop(ContentPanel panel) {
	}

	public void onPanelDidPop(ContentPanel panel) {
	}

	// navigation; a panel outside a stack does not navigate

	public void pushContentPanel(ContentPanel panel) {
		if (m_ContentStack != null) {
			m_ContentStack.push(panel);
		}
	}

	/**
	 * Pops the panels above this one, then pushes the given panel.
	 */
	public void pushContentPanelAfter(ContentPanel panel) {
		if (m_ContentStack != null) {
			m_ContentStack.pushAfter(panel, this);
		}
	}

	/**
	 * Pops this panel and those above it.
	 */
	public void popContentPanel() {
		if (m_ContentStack != null) {
			m_ContentStack.pop(this);
		}
	}

	/**
	 * Pops the panels above this one.
	 */
	public void popContentPanelTo() {
		if (m_ContentStack != null) {
			m_ContentStack.popTo(this);
		}
	}

	/**
	 * Pops the top panel of the stack.
	 */
	public void popLastContentPanel() {
		if (m_ContentStack != null) {
			m_ContentStack.pop();
		}
	}

	/**
	 * Heading bar of a panel: m_ContentHeight tall (design units), with a back button on the right
	 * that pops the panel holding the bar. create() builds the content and must be called once the
	 * subclass is set up.
	 */
	public static class HeadingBar extends BasicView {
		public static final int OuterGutterX = 20;

		public View m_BackButton = null;
		public int m_ContentHeight = 42;

		public HeadingBar(Context context) {
			super(context);

			setBackgroundColor(0xFF0D0D0D);
		}

		public void create() {
			m_BackButton = new ImageButtonControl(this, R.drawable.btn_back_arrow_white_1);
			m_BackButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack();
				}
			});
		}

		protected void goBack() {
			for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
				if (parent instanceof ContentPanel) {
					((ContentPanel) parent).popContentPanel();
					break;
				}
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			if (m_BackButton != null) {
				m_BackButton.measure(0, 0);
			}
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), Screen.ddpY(m_ContentHeight));
		}

		@Override
		protected void doLayout(int viewWidth, int viewHeight) {
			if (m_BackButton != null) {
				m_BackButton.measure(0, 0);
				int w = Math.max(m_BackButton.getMeasuredWidth(), Screen.ddpX(42));
				int x = viewWidth - w - Screen.ddpX(OuterGutterX);
				m_BackButton.layout(x, 0, x + w, viewHeight);
			}
		}
	}

	/**
	 * Heading bar of a root panel: an icon and a title on the left (both tappable, for the
	 * categories popup) and, when asked for, a filter title and icon on the right. It is built in
	 * the constructor and has no back button.
	 */
	public static class RootHeadingBar extends HeadingBar {
		public ImageView m_IconButton = null;
		public TextButtonControl m_TitleButton = null;
		public TextButtonControl m_TitleFilterButton = null;
		public ImageView m_IconFilterButton = null;

		protected boolean m_HasFilter = false;

		public RootHeadingBar(Context context) {
			this(context, false);
		}

		public RootHeadingBar(Context context, boolean hasFilter) {
			super(context);

			m_HasFilter = hasFilter;
			create();
		}

		@Override
		public void create() {
			int fontSize = Screen.isTablet() ? 20 : 18;

			m_IconButton = new ImageView(getContext());
			m_IconButton.setScaleType(ImageView.ScaleType.CENTER);
			addView(m_IconButton);
			m_TitleButton = new TextButtonControl(this, "", fontSize, 0xFFFFFFFF, 6);

			if (m_HasFilter) {
				m_TitleFilterButton = new TextButtonControl(this, "FILTER", fontSize - 4, 0xFF9E9E9E, 6);
				m_IconFilterButton = new ImageView(getContext());
				m_IconFilterButton.setScaleType(ImageView.ScaleType.CENTER);
				m_IconFilterButton.setImageResource(R.drawable.disclosure_icon_down);
				addView(m_IconFilterButton);
			}
		}

		public void setIcon(int resId) {
			m_IconButton.setImageResource(resId);
			doLayout();
		}

		public void setTitle(String title) {
			m_TitleButton.setTitle(title);
			doLayout();
		}

		@Override
		protected void doLayout(int viewWidth, int viewHeight) {
			int gutterX = Screen.ddpX(OuterGutterX);
			int left = gutterX;
			int right = viewWidth - gutterX;

			// Each part spans the full bar height so the whole height is tappable.
			if (m_IconFilterButton != null) {
				m_IconFilterButton.measure(0, 0);
				int w = m_IconFilterButton.getMeasuredWidth();
				m_IconFilterButton.layout(right - w, 0, right, viewHeight);
				right -= w + Screen.ddpX(5);
				m_TitleFilterButton.measure(0, 0);
				w = m_TitleFilterButton.getMeasuredWidth();
				m_TitleFilterButton.layout(right - w, 0, right, viewHeight);
				right -= w + gutterX;
			}

			m_IconButton.measure(0, 0);
			int iconWidth = (m_IconButton.getDrawable() != null) ? m_IconButton.getMeasuredWidth() : 0;
			m_IconButton.layout(left, 0, left + iconWidth, viewHeight);
			if (iconWidth > 0) {
				left += iconWidth + Screen.ddpX(10);
			}

			m_TitleButton.measure(0, 0);
			int titleWidth = Math.max(Math.min(m_TitleButton.getMeasuredWidth(), right - left), 0);
			m_TitleButton.layout(left, 0, left + titleWidth, viewHeight);
		}
	}
}
