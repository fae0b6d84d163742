package com.galdemex.sherbet.ui.controls;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.galdemex.sherbet.R;

/**
 * Square check box showing the white check mark when checked and the empty mark otherwise. A tap
 * only reaches the click listener: the owner decides the new state and calls setChecked(). The
 * constructor attaches the new control to the given parent. Style 1, the one style the screens
 * use, is the plain square box on the control's background colour.
 */
public class CheckboxButtonControl extends BasicView {
	protected ImageView m_ImageView = null;
	protected boolean m_Checked = false;

	public CheckboxButtonControl(ViewGroup parent, int style) {
		super(parent.getContext());

		m_ImageView = new ImageView(getContext());
		m_ImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(m_ImageView);
		updateImage();

		setClickable(true);
		parent.addView(this);
	}

	public boolean getChecked() {
		return m_Checked;
	}

	public void setChecked(boolean checked) {
		if (m_Checked != checked) {
			m_Checked = checked;
			updateImage();
		}
	}

	protected void updateImage() {
		m_ImageView.setImageResource(m_Checked ? R.drawable.checkmark_icon_white : R.drawable.checkmarkoff_icon_white);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		m_ImageView.measure(0, 0);
		int size = Math.max(m_ImageView.getMeasuredWidth(), m_ImageView.getMeasuredHeight());
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void doLayout(int contentWidth, int contentHeight) {
		// The mark fills the box less a sixth on each side.
		int inset = Math.min(contentWidth, contentHeight) / 6;
		m_ImageView.layout(inset, inset, contentWidth - inset, contentHeight - inset);
	}
}
