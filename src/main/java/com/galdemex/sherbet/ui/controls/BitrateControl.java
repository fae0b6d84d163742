package com.galdemex.sherbet.ui.controls;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

/**
 * Shows the current stream bitrate as text (in the same "MB/sec" form as the connection settings)
 * beside five bars lit in proportion to the highest bitrate available. Rates are in kbit/s. While
 * disabled the text is cleared and all bars are dim.
 */
public class BitrateControl extends BasicView {
	protected static final int BarCount = 5;
	protected static final int BarWidth = 4;
	protected static final int BarHeight = 18;
	protected static final int GutterX = 2;
	protected static final int OnColor = 0xFF4DB8B3;
	protected static final int OffColor = 0xFF363636;

	protected TextView m_Label = null;
	protected View[] m_Bars = new View[BarCount];
	protected int m_Bitrate = 0;
	protected int m_MaxBitrate = 0;
	/**
	 * 0 left, 1 centre, 2 right: where the content sits when the control is wider than it.
	 */
	protected int m_ContentHAlignment = 0;

	public BitrateControl(Context context) {
		super(context);

		m_Label = Utils.createLabel(this, "", 14, 0xFF666666, 4);
		for (int i = 0; i < BarCount; i++) {
			addView(m_Bars[i] = new View(context));
		}
		update();
	}

	public void setContentHAlignment(int alignment) {
		m_ContentHAlignment = alignment;
		doLayout();
	}

	public boolean getEnabled() {
		return isEnabled();
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (isEnabled() != enabled) {
			super.setEnabled(enabled);
			update();
		}
	}

	public void setBitrates(int bitrate, int maxBitrate) {
		m_Bitrate = bitrate;
		m_MaxBitrate = maxBitrate;
		update();
	}

	/**
	 * Lit bars: the share of the maximum rounded up, so any positive rate lights at least one.
	 */
	protected int getLevel() {
		if (!isEnabled() || m_Bitrate <= 0 || m_MaxBitrate <= 0) {
			return 0;
		}
		return Math.min((int) Math.ceil((double) m_Bitrate * BarCount / m_MaxBitrate), BarCount);
	}

	protected void update() {
		m_Label.setText((isEnabled() && m_Bitrate > 0) ? String.format("%03.1f MB/sec", m_Bitrate / 1000.0f) : "");
		int level = getLevel();
		for (int i = 0; i < BarCount; i++) {
			m_Bars[i].setBackgroundColor(i < level ? OnColor : OffColor);
		}
		requestLayout();
	}

	protected int getContentWidth() {
		int barsWidth = BarCount * Screen.ddpX(BarWidth) + (BarCount - 1) * Screen.ddpX(GutterX);
		int labelWidth = m_Label.getMeasuredWidth();
		return labelWidth + ((labelWidth > 0) ? Screen.ddpX(5) : 0) + barsWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		m_Label.measure(0, 0);
		int height = Math.max(m_Label.getMeasuredHeight(), Screen.ddpY(BarHeight));
		setMeasuredDimension(resolveSize(getContentWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void doLayout(int contentWidth, int contentHeight) {
		m_Label.measure(0, 0);
		int x = (m_ContentHAlignment == 1) ? (contentWidth - getContentWidth()) / 2
				: (m_ContentHAlignment == 2) ? contentWidth - getContentWidth() : 0;
		int w = m_Label.getMeasuredWidth();
		int h = m_Label.getMeasuredHeight();
		m_Label.layout(x, (contentHeight - h) / 2, x + w, (contentHeight - h) / 2 + h);
		x += w + ((w > 0) ? Screen.ddpX(5) : 0);
		// Bars rise from a fifth of the full height to the full height, bottom-aligned.
		int fullHeight = Screen.ddpY(BarHeight);
		int bottom = (contentHeight + fullHeight) / 2;
		for (int i = 0; i < BarCount; i++) {
			int barHeight = fullHeight * (i + 1) / BarCount;
			m_Bars[i].layout(x, bottom - barHeight, x + Screen.ddpX(BarWidth), bottom);
			x += Screen.ddpX(BarWidth) + Screen.ddpX(GutterX);
		}
	}
}
