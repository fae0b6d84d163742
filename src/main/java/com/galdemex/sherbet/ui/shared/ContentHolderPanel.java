package com.galdemex.sherbet.ui.shared;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.galdemex.sherbet.ui.ContentPanel;

/**
 * Content panel that shows a plain view in the content stack (phones show popups this way). The
 * view fills the panel's width; with scrolling it keeps its own height inside a scroll view,
 * otherwise it fills the panel.
 */
public class ContentHolderPanel extends ContentPanel {
	protected View m_ContentView = null;
	protected ScrollView m_ScrollView = null;

	public ContentHolderPanel(Context context, ViewGroup contentView) {
		this(context, contentView, false);
	}

	public ContentHolderPanel(Context context, ViewGroup contentView, boolean addScroll) {
		super(context);

		m_ContentView = contentView;
		if (addScroll) {
			m_ScrollView = new ScrollView(context);
			m_ScrollView.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			addView(m_ScrollView);
		} else {
			addView(contentView);
		}
	}

	public View getContentView() {
		return m_ContentView;
	}

	// The stack lays its panels out without measuring them, so a layout that the view asks for (a
	// list whose rows changed, say) would never reach doLayout: it is done here instead.
	@Override
	public void requestLayout() {
		super.requestLayout();
		post(this::doLayout);
	}

	@Override
	protected void doLayout(int contentWidth, int contentHeight) {
		View view = (m_ScrollView != null) ? m_ScrollView : m_ContentView;
		view.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
		view.layout(0, 0, contentWidth, contentHeight);
	}
}
