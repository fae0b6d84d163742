/*
 * A view group that shows a single-line, end-ellipsized title and, on demand, a small spinner,
 * both centered within the padding. Its measured size is the title plus padding, raised to the set
 * minimums. The title can be underlined through a span and filled with a horizontal gradient. The
 * gradient spans the title's measured width, so each text or underline change remeasures the title
 * first and then rebuilds the gradient. Constructors that take a parent add the control to that
 * parent.
 */
package com.galdemex.sherbet.ui.controls;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

public class TextButtonControl extends ViewGroup {
	protected TextView m_TitleView = null;
	protected ProgressBar m_ProgressBar = null;
	protected String m_Title = "";
	/**
	 * Colors for the title gradient; null means plain text color.
	 */
	protected int[] m_TitleGradientColors = null;
	protected boolean m_TitleUnderline = false;
	protected int m_MinWidth = 0;
	protected int m_MinHeight = 0;
	/**
	 * Arbitrary value held for the caller; the control never reads it.
	 */
	protected Object m_Data = null;

	public TextButtonControl(Context context) {
		super(context);
		addView(m_TitleView = new TextView(context));
	}
	
	public TextButtonControl(Context context, CharSequence title, int textSize, int textColor, int fontStyle) {
		super(context);
		addView(m_TitleView = new TextView(context));

		initTitle(title, textSize, textColor, fontStyle);
	}
	
	public TextButtonControl(ViewGroup parent) {
		super(parent.getContext());
		addView(m_TitleView = new TextView(parent.getContext()));
		parent.addView(this);
	}
	
	public TextButtonControl(ViewGroup parent, CharSequence title, int textSize, int textColor) {
		super(parent.getContext());
		addView(m_TitleView = new TextView(parent.getContext()));
		initTitle(title, textSize, textColor);
		parent.addView(this);
	}
	
	public TextButtonControl(ViewGroup parent, CharSequence title, int textSize, int textColor, int fontStyle) {
		super(parent.getContext());
		addView(m_TitleView = new TextView(parent.getContext()));
		initTitle(title, textSize, textColor, fontStyle);
		parent.addView(this);
	}
	
	/**
	 * Same as the four-argument form, with font style 3. Passing 0,0 to measure is an UNSPECIFIED
	 * spec, so the title takes its natural size.
	 */
	public void initTitle(CharSequence title, int textSize, int textColor) {
		initTitle(textSize, textColor, 3);
		m_TitleView.setText(m_Title = title.toString());
		m_TitleView.measure(0, 0);
	}
	
	public void initTitle(CharSequence title, int textSize, int textColor, int fontStyle) {
		initTitle(textSize, textColor, fontStyle);
		m_TitleView.setText(m_Title = title.toString());
		m_TitleView.measure(0, 0);
	}
	
	/**
	 * The size is scaled by Screen.ddpY and set in pixels. Text, underline and gradient are not
	 * touched here.
	 */
	public void initTitle(int textSize, int textColor, int fontStyle) {
		m_TitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.ddpY(textSize));
		Utils.setLabelFontStyle(m_TitleView, fontStyle);
		m_TitleView.setTextColor(textColor);
		m_TitleView.setSingleLine();
		m_TitleView.setEllipsize(TextUtils.TruncateAt.END);
		m_TitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		m_TitleView.setPadding(0, 0, 0, 0);
	}

	public void setTitleColor(int color) {
		m_TitleView.setTextColor(color);
	}

	public int[] getTitleGradientColors() {
		return m_TitleGradientColors;
	}
	
	public void setTitleGradientColors(int[] colors) {
		m_TitleGradientColors = colors;
		updateTitleGradient();
	}
	
	public void setTitlePadding(int left, int top, int right, int bottom) {
		m_TitleView.setPadding(left, top, right, bottom);
	}
	
	public CharSequence getTitle() {
		return m_Title;
	}
	
	/**
	 * Null becomes an empty string. The compare is against the displayed text, so an unchanged
	 * title skips all work.
	 */
	public void setTitle(CharSequence title) {
		String s = "";
		if (title != null) {
			s = title.toString();
		}
		if (!s.contentEquals(m_TitleView.getText())) {
			m_TitleView.setText(m_Title = s);
			// Must follow setText because it sets the text again from m_Title, with or without a
			// span.
			updateTitleUnderline();
			m_TitleView.measure(0, 0);
			updateTitleGradient();
		}
	}
	
	public boolean getTitleUnderline() {
		return m_TitleUnderline;
	}
	
	public void setTitleUnderline(boolean underline) {
		if (m_TitleUnderline != underline) {
			m_TitleUnderline = underline;
			updateTitleUnderline();
			m_TitleView.measure(0, 0);
			updateTitleGradient();
		}
	}
	
	/**
	 * Colors are spread evenly from x 0 to the measured width and clamped beyond it. With no
	 * colors, the shader is cleared only if one is set.
	 */
	public void updateTitleGradient() {
		if (m_TitleGradientColors != null) {
			Shader textShader=new LinearGradient(0, 0, m_TitleView.getMeasuredWidth(), 0,
	                m_TitleGradientColors, null, Shader.TileMode.CLAMP);
			m_TitleView.getPaint().setShader(textShader); 
		}
		else {
			if (m_TitleView.getPaint().getShader() != null) {
				m_TitleView.getPaint().setShader(null);
			}
		}
	}

	public void updateTitleUnderline() {
		if (m_TitleUnderline) {
			SpannableString content = new SpannableString(m_Title);
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			m_TitleView.setText(content);
		}
		else {
			m_TitleView.setText(m_Title);
		}
	}
	
	public Object getData() {
		return m_Data;
	}
	
	public void setData(Object data) {
		m_Data = data;
	}
	
	public int getMinWidth() {
		return m_MinWidth;
	}
	
	/**
	 * Read only in onMeasure; nothing here asks for a new layout.
	 */
	public void setMinWidth(int width) {
		m_MinWidth = width;
	}
	
	public int getMinHeight() {
		return m_MinHeight;
	}
	
	public void setMinHeight(int height) {
		m_MinHeight = height;
	}
	
	public void setMinSize(int w, int h) {
		m_MinWidth = w;
		m_MinHeight = h;
	}
	
	public boolean hasProgress() {
		return m_ProgressBar != null;
	}
	
	/**
	 * A shown spinner is laid out at once at the current size and drawn over the title. Hiding
	 * removes it, so hasProgress turns false.
	 */
	public void setProgress(boolean show) {
		if (show && m_ProgressBar == null) {
	        m_ProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
			addView(m_ProgressBar);
			m_ProgressBar.bringToFront();
			m_ProgressBar.setVisibility(View.VISIBLE);
			doLayout();
		}
		else if (!show && m_ProgressBar != null) {
			removeView(m_ProgressBar);
			m_ProgressBar = null;
		}
	}

	/**
	 * The title gets the parent's specs unchanged. Example: padding 10 each side, title 80, min
	 * width 120 gives width 120.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		m_TitleView.measure(widthMeasureSpec, heightMeasureSpec);
		int width = Math.max(getPaddingLeft() + m_TitleView.getMeasuredWidth() + getPaddingRight(), m_MinWidth);
		int height = Math.max(getPaddingTop() + m_TitleView.getMeasuredHeight() + getPaddingBottom(), m_MinHeight);
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int contentWidth = (r - l);
		int contentHeight = (b - t);
		doLayout(contentWidth, contentHeight);
	}
	
	protected void doLayout() {
		doLayout(getWidth(), getHeight());
	}
	
	/**
	 * The title is measured again at natural size, so the centering ignores the size onMeasure
	 * got.
	 */
	protected void doLayout(int contentWidth, int contentHeight) {
		// text
		m_TitleView.measure(0, 0);
		int w = m_TitleView.getMeasuredWidth();
		int h = m_TitleView.getMeasuredHeight();
		// Example: width 120, padding 10 and 10, title 80 gives x = 10 + (120-100)/2 = 20.
		int x = getPaddingLeft() + (contentWidth - (getPaddingLeft() + w + getPaddingRight())) / 2;
		int y = getPaddingTop() + (contentHeight - (getPaddingTop() + h + getPaddingBottom())) / 2;
		m_TitleView.layout(x, y, x + w, y + h);
		// activity
		if (m_ProgressBar != null) {
			m_ProgressBar.measure(0, 0);
			w = m_ProgressBar.getMeasuredWidth();
			h = m_ProgressBar.getMeasuredHeight();
			x = getPaddingLeft() + (contentWidth - (getPaddingLeft() + w + getPaddingRight())) / 2;
			y = getPaddingTop() + (contentHeight - (getPaddingTop() + h + getPaddingBottom())) / 2;
			m_ProgressBar.layout(x, y, x + w, y + h);
		}
	}

}
