/*
 * Builds a horizontal list button. An optional indicator icon sits inside the left gutter, then
 * come a left icon, a main label and a sub-label from left to right, while a right icon and a
 * progress spinner are packed against the right edge. Each create overload supplies defaults (id
 * 0, no listener, null background, text style 3) and passes them on to the Drawable variant, which
 * also attaches the new button to its parent. The set* methods add, replace or remove child views.
 * onMeasure sums the children's sizes, and doLayout places them while shrinking the remaining
 * width.
 */
package com.galdemex.sherbet.ui.controls;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdemex.sherbet.utils.Utils;

public class ListButtonControl extends ViewGroup
{
	public TextView m_TextView = null;
	public TextView m_TextSubView = null;
	public ProgressBar m_ProgressView = null;
	public ImageView m_LeftIndicatorIcon = null;
	public ImageView m_LeftIcon = null;
	public ImageView m_RightIcon = null;
	/**
	 * Horizontal padding used at both ends; layout spaces icons by half of it, but onMeasure
	 * counts a full gutter per icon.
	 */
	public int m_hGutter = 20;
	
	public Object m_Data = null;
	
	public ListButtonControl(Context context)
	{
		super(context);
	}
	
	public static ListButtonControl create(ViewGroup parent, CharSequence text, int text_size, int text_color)
	{
		return create(parent, 0, null, null, text, text_size, text_color, 3);
	}

	public static ListButtonControl create(ViewGroup parent, CharSequence text, int text_size, int text_color, int text_style)
	{
		return create(parent, 0, null, null, text, text_size, text_color, text_style);
	}

	public static ListButtonControl create(ViewGroup parent, int background_color, CharSequence text, int text_size, int text_color)
	{
		return create(parent, background_color, text, text_size, text_color, 3);
	}
	
	public static ListButtonControl create(ViewGroup parent, int background_color, CharSequence text, int text_size, int text_color, int text_style)
	{
		return create(parent, 0, null, background_color, text, text_size, text_color, text_style);
	}
	
	public static ListButtonControl create(ViewGroup parent, int id, View.OnClickListener click_listener, int background_color, CharSequence text, int text_size, int text_color)
	{
		return create(parent, id, click_listener, background_color, text, text_size, text_color, 3);
	}
	
	public static ListButtonControl create(ViewGroup parent, int id, View.OnClickListener click_listener, int background_color, CharSequence text, int text_size, int text_color, int text_style)
	{
		// An int colour is wrapped in a ColorDrawable, so these overloads always set a drawable
		// background.
		return create(parent, id, click_listener, new ColorDrawable(background_color), text, text_size, text_color, text_style);
	}

	public static ListButtonControl create(ViewGroup parent, Drawable background_drawable, CharSequence text, int text_size, int text_color)
	{
		return create(parent, 0, null, background_drawable, text, text_size, text_color, 3);
	}
	
	public static ListButtonControl create(ViewGroup parent, Drawable background_drawable, CharSequence text, int text_size, int text_color, int text_style)
	{
		return create(parent, 0, null, background_drawable, text, text_size, text_color, text_style);
	}
	
	public static ListButtonControl create(ViewGroup parent, int id, View.OnClickListener click_listener, Drawable background_drawable, CharSequence text, int text_size, int text_color)
	{
		return create(parent, id, click_listener, background_drawable, text, text_size, text_color, 3);
	}
	
	public static ListButtonControl create(ViewGroup parent, int id, View.OnClickListener click_listener, Drawable background_drawable, CharSequence text, int text_size, int text_color, int text_style)
	{
		ListButtonControl buttonView;
		
		buttonView = new ListButtonControl(parent.getContext());
		buttonView.setBackgroundDrawable(background_drawable);
		
		buttonView.setId(id);
		if (click_listener != null) buttonView.setOnClickListener(click_listener);

		buttonView.setTextView(text, text_size, text_color, text_style);
		
		// The button is already attached when returned, so callers must not add it to a parent
		// again.
		parent.addView(buttonView);
		
		return buttonView;
	}
	
	public void setTextView(CharSequence text, int text_size, int text_color)
	{
		setTextView(text, text_size, text_color, 3);
	}
	
	public void setTextView(CharSequence text, int text_size, int text_color, int text_style)
	{
		// Any previous label is detached first, then a new one is built with this view as its
		// parent.
		if (m_TextView != null) removeView(m_TextView);
		m_TextView = Utils.createLabel(this, text, text_size, text_color, text_style);
	}

	public void setTextSubview(CharSequence text, int text_size, int text_color)
	{
		setTextSubview(text, text_size, text_color, 3);
	}

	public void setTextSubview(CharSequence text, int text_size, int text_color, int text_style)
	{
		if (m_TextSubView != null) removeView(m_TextSubView);
		m_TextSubView = Utils.createLabel(this, text, text_size, text_color, text_style);
	}
	
	public void setProgress(boolean show)
	{
		// Showing twice or hiding twice does nothing; doLayout runs at once with the current size,
		// which both measures and places the new spinner.
		if (show && m_ProgressView == null)
		{
			m_ProgressView = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
			addView(m_ProgressView);
			doLayout();
		}
		else if (!show && m_ProgressView != null)
		{
			removeView(m_ProgressView);
			m_ProgressView = null;
		}
	}
	
	public void setLeftIndicatorIconImageId(int resource_image_id)
	{
		// Resource id 0 removes the icon; any other id creates the ImageView once and reuses it on
		// later calls. The two setters below follow the same rule.
		if (resource_image_id != 0)
		{
			if (m_LeftIndicatorIcon == null)
			{
				m_LeftIndicatorIcon = new ImageView(getContext());
				addView(m_LeftIndicatorIcon);
			}
			m_LeftIndicatorIcon.setImageResource(resource_image_id);
		}
		else if (m_LeftIndicatorIcon != null)
		{
			removeView(m_LeftIndicatorIcon);
			m_LeftIndicatorIcon = null;
		}
	}
	
	public void setLeftIconImageId(int resource_image_id)
	{
		if (resource_image_id != 0)
		{
			if (m_LeftIcon == null)
			{
				m_LeftIcon = new ImageView(getContext());
				addView(m_LeftIcon);
			}
			m_LeftIcon.setImageResource(resource_image_id);
		}
		else if (m_LeftIcon != null)
		{
			removeView(m_LeftIcon);
			m_LeftIcon = null;
		}
	}
	
	public void setRightIconImageId(int resource_image_id)
	{
		if (resource_image_id != 0)
		{
			if (m_RightIcon == null)
			{
				m_RightIcon = new ImageView(getContext());
				addView(m_RightIcon);
			}
			m_RightIcon.setImageResource(resource_image_id);
		}
		else if (m_RightIcon != null)
		{
			removeView(m_RightIcon);
			m_RightIcon = null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width;
		int height;
		
		// Height is the tallest child, or 0 with none; the incoming measure specs are ignored.
		// Example: gutter 20, a left icon 32 wide and a label 100 wide give 40 + 52 + 100 = 192.
		width = m_hGutter * 2;
		height = 0;
		
		// The indicator icon is not counted because it sits inside the left gutter.
		if (m_LeftIcon != null)
		{
			m_LeftIcon.measure(0, 0);
			width += m_LeftIcon.getMeasuredWidth() + m_hGutter;
			height = Math.max(m_LeftIcon.getMeasuredHeight(), height);
		}
		
		if (m_TextView != null)
		{
			m_TextView.measure(0, 0);
			width += m_TextView.getMeasuredWidth();
			height = Math.max(m_TextView.getMeasuredHeight(), height);
		}

		if (m_TextSubView != null)
		{
			m_TextSubView.measure(0, 0);
			width += m_TextSubView.getMeasuredWidth();
			height = Math.max(m_TextSubView.getMeasuredHeight(), height);
		}

		if (m_RightIcon != null)
		{
			m_RightIcon.measure(0, 0);
			width += m_RightIcon.getMeasuredWidth() + m_hGutter;
			height = Math.max(m_RightIcon.getMeasuredHeight(), height);
		}

		// The spinner is not measured here; its size comes from the measure in doLayout, which
		// setProgress calls right after adding it.
		if (m_ProgressView != null)
		{
			width += m_ProgressView.getMeasuredWidth() + m_hGutter;
			height = Math.max(m_ProgressView.getMeasuredHeight(), height);
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int width;
		int height;
		
		width = r - l;
		height = b - t;
		
		doLayout(width, height);
	}
	
	public void doLayout()
	{
		// Uses the view's current size, which is 0 by 0 before the first layout pass.
		doLayout(getWidth(), getHeight());
	}
	
	protected void doLayout(int width, int height)
	{
		int x;
		int w;
		
		// x is the next free left edge and w the width left before the right gutter; each block
		// below places one child and shrinks them. Example: width 300 and gutter 20 start x at 20
		// and w at 260.
		x = m_hGutter;
		w = width - (m_hGutter * 2);
		
		if (m_LeftIndicatorIcon != null)
		{
			int icon_width;
			int icon_height;
			int icon_x;
			int icon_y;
			
			m_LeftIndicatorIcon.measure(0, 0);
			icon_width = m_LeftIndicatorIcon.getMeasuredWidth();
			icon_height = m_LeftIndicatorIcon.getMeasuredHeight();
			
			icon_y = (height - icon_height) / 2;
			
			// Centred in the left gutter without using any of x or w: gutter 20 and an icon 12
			// wide give x 4.
			icon_x = (m_hGutter - icon_width) / 2;
			
			m_LeftIndicatorIcon.layout(icon_x, icon_y, icon_x + icon_width, icon_y + icon_height);
		}
		
		if (m_LeftIcon != null)
		{
			int icon_width;
			int icon_height;
			int icon_x;
			int icon_y;
			
			m_LeftIcon.measure(0, 0);
			icon_width = m_LeftIcon.getMeasuredWidth();
			icon_height = m_LeftIcon.getMeasuredHeight();
			
			icon_x = x;
			icon_y = (height - icon_height) / 2;
			
			m_LeftIcon.layout(icon_x, icon_y, icon_x + icon_width, icon_y + icon_height);
			
			// Continuing the example, a left icon 32 wide sits at 20..52, leaving x 62 and w 218
			// after half a gutter of spacing.
			x = x + (m_hGutter / 2) + icon_width;
			w = w - ((m_hGutter / 2) + icon_width);
		}
		
		if (m_RightIcon != null)
		{
			int icon_width;
			int icon_height;
			int icon_x;
			int icon_y;
			
			m_RightIcon.measure(0, 0);
			icon_width = m_RightIcon.getMeasuredWidth();
			icon_height = m_RightIcon.getMeasuredHeight();
			
			// Right-aligned at x + w, against the right gutter: an icon 24 wide lands at 256..280,
			// and w drops to 184.
			icon_x = x + w - (icon_width);
			icon_y = (height - icon_height) / 2;
			
			m_RightIcon.layout(icon_x, icon_y, icon_x + icon_width, icon_y + icon_height);
			
			w = w - ((m_hGutter / 2) + icon_width);
		}
		
		if (m_ProgressView != null)
		{
			int icon_width;
			int icon_height;
			int icon_x;
			int icon_y;
			
			m_ProgressView.measure(0, 0);
			icon_width = m_ProgressView.getMeasuredWidth();
			icon_height = m_ProgressView.getMeasuredHeight();
			
			// Uses the already shrunk w, so with a right icon present the spinner sits just to its
			// left.
			icon_x = x + w - (icon_width);
			icon_y = (height - icon_height) / 2;
			
			m_ProgressView.layout(icon_x, icon_y, icon_x + icon_width, icon_y + icon_height);
			
			w = w - ((m_hGutter / 2) + icon_width);
		}
		
		if (m_TextView != null)
		{
			int text_width;
			int text_height;
			int text_x;
			int text_y;
			
			m_TextView.measure(0, 0);
			// The label is clipped to the remaining width: a label 150 wide fits at 62..212 and
			// leaves w at 34.
			text_width = Math.min(m_TextView.getMeasuredWidth(), w);
			text_height = m_TextView.getMeasuredHeight();
			
			text_x = x;
			text_y = (height - text_height) / 2;
			
			m_TextView.layout(text_x, text_y, text_x + text_width, text_y + text_height);
			
			x = x + text_width;
			// Clamped at 0 so the sub-label never gets a negative width.
			w = Math.max(w - text_width, 0);
		}

		if (m_TextSubView != null)
		{
			int text_width;
			int text_height;
			int text_y;
			
			m_TextSubView.measure(0, 0);
			text_width = Math.min(m_TextSubView.getMeasuredWidth(), w);
			text_height = m_TextSubView.getMeasuredHeight();
			
			text_y = (height - text_height) / 2;
			
			// Follows the main label with no gap; in the example, a sub-label 50 wide is cut to
			// 34.
			m_TextSubView.layout(x, text_y, x + text_width, text_y + text_height);
			
			x = x + text_width;
			w = Math.max(w - text_width, 0);
		}
	}
}
