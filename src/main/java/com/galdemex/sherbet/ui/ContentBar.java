package com.galdemex.sherbet.ui;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.galdemex.sherbet.ui.controls.BasicView;
import com.galdemex.sherbet.utils.Screen;

/**
 * Base of the bars and startup panels of MainFrame. It keeps the orientation, the shrunk state
 * (the bars shrink while the content panels are shown) and the active state.
 */
public class ContentBar extends BasicView {

	protected int m_Orientation = 0;
	protected boolean m_Shrunk = false;

	public ContentBar(Context context) {
		super(context);

		m_Orientation = Screen.Orientation.currentOrientation(context);
	}

	/**
	 * Subclasses register their listeners here and remove them in deactivate().
	 */
	public void activate() {
	}

	public void deactivate() {
	}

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
		requestLayout();
	}

	/**
	 * A change relays the bar out and fades its content in while the content panels slide in or
	 * out. Only the children are animated, so an animation running on the bar itself (MainFrame
	 * fades whole bars in and out) is left alone.
	 */
	public void setShrunk(boolean shrunk) {
		if (m_Shrunk != shrunk) {
			m_Shrunk = shrunk;
			onShrunkChanged();
			requestLayout();

			for (int i = 0; i < getChildCount(); i++) {
				Animation animation = new AlphaAnimation(0.0f, 1.0f);
				animation.setDuration(ContentPanelStack.contentAnimationTimeout);
				animation.setInterpolator(new AccelerateInterpolator());
				getChildAt(i).startAnimation(animation);
			}
		}
	}

	public void onShrunkChanged() {
	}

	/**
	 * Called by MainFrame once the content panels have finished sliding.
	 */
	public void onShrunkFinished() {
	}
}
