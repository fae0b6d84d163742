package com.galdemex.sherbet.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Object to handle nested ContentPanel object.
 */
public class ContentPanelStack extends ViewGroup {

	/**
	 * Content animation timeout. This delay in milliseconds determines how long the push / pop animations last.
	 */
    public final static int contentAnimationTimeout = 500;
    
    /**
     * An ArrayList of ContentPanel objects referenced by the ContentPanelStack.
     */
	protected PanelList m_PanelList = new PanelList();
	/**
	 * The default orientation for panels referenced by the ContentPanelStack.
	 */
	protected int m_Orientation = 0;
	/**
	 * The current / visible state of the ContentPanelStack.
	 */
	protected boolean m_Init = false;

	/**
	 * Listener interface for monitoring ContentPanelStack lifecycle events.
	 */
	public static interface Listener {
		/**
		 * This method is called when the ContentPanelStack has been initialized with content.
		 * @param contentStack	a reference to the ContentPanelStack object.
		 */
		public void onContentInit(ContentPanelStack contentStack);
		/**
		 * This method is called when all panels have been popped from the ContentPanelStack.
		 * @param contentStack	a reference to the ContentPanelStack object.
		 */
		public void onContentRelease(ContentPanelStack contentStack);
	}
	
	/**
	 * Event listener for ContentPanelStack lifecycle events.
	 */
	public Listener m_Listener = null;
	/**
	 * Get the ContentPanelStack instance listener
	 * @return the specified Listener
	 */
	public Listener getListener() {
		return m_Listener;
	}
	/**
	 * Set the ContentPanelStack instance listener
	 * @param listener	the specified Listener
	 */
	public void setListener(Listener listener) {
		this.m_Listener = listener;
	}

	/**
	 * See if the ContentPanelStack instance has an associated ContentPanel object
	 * @return true if the ContentPanelStack instance has a ContentPanel object
	 */
	public boolean hasContent() {
		return this.m_PanelList.size() > 0;
	}
	/**
	 * See if the ContentPanelStack instance is empty
	 * @return true if the ContentPanelStack instance is empty
	 */
	public boolean isEmpty() {
		return !this.hasContent();
	}

	/**
	 * ContentPanelStack constructor
	 * @param context	the specified Context for View rendering
	 */
	public ContentPanelStack(Context context) {
		super(context);

		this.setBackgroundColor(Color.BLACK);
		// The default orientation starts from the screen's current orientation.
		this.m_Orientation = Screen.Orientation.currentOrientation(context);
	}

	/**
	 * Fill the ContentPanelStack instance's ViewGroup area with the bounds of the ContentPanel objects referenced by the ContentPanelStack.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only the size is used; panels are placed relative to this view's own origin.
		int w = (r - l);
		int h = (b - t);

		this.doLayout(w, h);
	}

	/**
	 * Render the content for the ContentPanelStack instance.
	 */
	protected void doLayout() {
		this.doLayout(this.getWidth(), this.getHeight());
	}
	/**
	 * Render the content for the ContentPanelStack instance using the provided content size.
	 * @param cw the specified content width
	 * @param ch the specified content height 
	 */
	protected void doLayout(int cw, int ch) {
		int x = 0;
		int y = 0;
		int w = cw;
		int h = ch;
		ContentPanel prevPanel = null;
		for (ContentPanel panel : this.m_PanelList) {
			int px = x;
			int py = y;
			int pw = w;
			int ph = h;
			// Here the nested panel offset moves only this panel and is not carried into the
			// running content rect. Example: a width of 480, a root content offset X of 10 and a
			// resize X of 20 give the next panel a content start of 10 and width 450; a nested
			// offset of 5 then places it at x 15 with width 445.
			if (prevPanel != null) {
				int ox = prevPanel.getNestedPanelOffsetX(panel);
				int oy = prevPanel.getNestedPanelOffsetY(panel);
				px += ox;
				pw -= ox;
				py += oy;
				ph -= oy;
			}
			prevPanel = panel;

			panel.layout(px, py, (px + pw), (py + ph));

			//Crop offsets
			int rx = panel.getNestedContentOffsetX();
			int ry = panel.getNestedContentOffsetY();
			int rw = panel.getNestedContentResizeX();
			int rh = panel.getNestedContentResizeY();
			x += rx;
			y += ry;
			// Clamped at 0 so a deep stack never yields a negative size.
			w = Math.max((w - rx - rw), 0);
			h = Math.max((h - ry - rh), 0);
		}
	}

	/**
	 * Get the ContentPanelStack instance's default orientation
	 * @return the Screen.Orientation for the ContentPanelStack instance
	 */
	public int getOrientation() {
		return this.m_Orientation;
	}
	/**
	 * Set the ContentPanelStack instance's default orientation
	 * @param orientation the specified Screen.Orientation value
	 */
	public void setOrientation(int orientation) {
		// Same or invalid orientations are ignored, and a change is passed to every panel in the
		// stack.
		if (this.m_Orientation != orientation && Screen.Orientation.validOrientation(orientation)) {
			this.m_Orientation = orientation;

			for (ContentPanel panel : this.m_PanelList) {
				panel.setOrientation(this.m_Orientation);
			}
		}
	}

	/**
	 * Get the root ContentPanel object referenced by the ContentPanelStack instance.
	 * @return the root ContentPanel referenced by the instance, or null
	 */
	public ContentPanel rootPanel() {
		return (this.m_PanelList.size() > 0) ? this.m_PanelList.get(0) : null;
	}
	/**
	 * Get the top ContentPanel object referenced by the ContentPanelStack instance.
	 * @return the top ContentPanel referenced by the instance, or null
	 */
	public ContentPanel topPanel() {
		return (this.m_PanelList.size() > 0) ? this.m_PanelList.get((this.m_PanelList.size() - 1)) : null;
	}
	
	/**
	 * Get the length of the ContentPanel list referenced by the ContentPanelStack instance.
	 * @return the length of the ArrayList associated with the ContentPanelStack instance
	 */
	public int getPanelCount() {
		return this.m_PanelList.size();
	}

	/**
	 * Get the index of the specified ContentPanel in the list referenced by the ContentPanelStack instance
	 * @param panel the specified ContentPanel in the list referenced by the ContentPanelStack instance
	 * @return the index of the specified ContentPanel within the ContentPanelStack instance, or -1 if the panel can not be found.
	 */
	public int getPanelIndex(ContentPanel panel) {
		int result = -1;

		int stackSize = this.m_PanelList.size();
		for (int cur = 0; cur < stackSize; cur++) {
			// Compared by identity, not equals().
			if (this.m_PanelList.get(cur) == panel) {
				result = cur;
				break;
			}
		}

		return result;
	}
	/**
	 * Get the ContentPanel at the specified index in the list referenced by the ContentPanelStack instance.
	 * @param index the specified ContentPanel index for the object to be retrieved from the ArrayList
	 * @return	the ContentPanel at the specified index, or null if the index is outside the bounds of the ArrayList
	 */
	public ContentPanel getPanel(int index) {
		// An out-of-range index gives null instead of throwing.
		return ((index >= 0) && (index < this.m_PanelList.size())) ? this.m_PanelList.get(index) : null;
	}

	/**
	 * Return to a previous position on the ContentPanel stack.
	 * @return true if going back to a previous ContentPanel.
	 */
	public boolean goBack() {
		// The root panel is never popped this way; with one panel or none this returns false.
		if (1 < this.m_PanelList.size()) {
			this.pop();
			return true;
		}

		return false;
	}

	/**
	 * Trigger a lifecycle event on the ContentPanelStack - indicating that the ContentPanelStack has panel ownership.
	 */
	public void didInit() {
		// From now on, panels added by initContentPanel get onPanelDidPush at once instead of
		// waiting for this call.
		this.m_Init = true;

		//DidPush
		int stackSize = this.m_PanelList.size();
		for (int cur = 0; cur < stackSize; cur++) {
			ContentPanel panel = this.m_PanelList.get(cur);
			panel.onPanelDidPush();

			ContentPanel curPanel = (0 < cur) ? this.m_PanelList.get((cur - 1)) : null;
			if (curPanel != null) {
				curPanel.onPanelDidPush(panel);
			}
		}
	}
	/**
	 * Trigger a lifecycle event on the ContentPanelStack - indicating that the ContentPanelStack panels are being popped.
	 */
	public void didRelease() {
		// Reset before clear() so later inits send only will-push until didInit() runs again.
		this.m_Init = false;
		this.clear();
	}

	/**
	 * Clear the ContentPanelStack instance and remove all panels from the stack.
	 */
	public void clear() {
		//Pop in reverse order
		for (int cur = this.m_PanelList.size() - 1; 0 <= cur; cur--) {
			ContentPanel panel = this.m_PanelList.get(cur);
			panel.onPanelDidPop();

			ContentPanel curPanel = (0 < cur) ? this.m_PanelList.get((cur - 1)) : null;
			if (curPanel != null) {
				curPanel.onPanelDidPop(panel);
			}

			// Each panel is deactivated and loses its stack reference before the list is emptied.
			panel.deactivate();
			panel.m_ContentStack = null;
		}

		this.m_PanelList.clear();
		this.removeAllViews();
	}

	/**
	 * Clear the ContentPanelStack instance and replace the stack with the specified ContentPanel object.
	 * @param panel the specified ContentPanel object
	 */
	public void initContentPanel(ContentPanel panel) {
		// Replaces any existing stack, sending pop callbacks to the old panels first.
		this.clear();
		this.m_PanelList.add(panel);
		//Bounds
		panel.layout(0, 0, this.getWidth(), this.getHeight());
		this.addView(panel);
		panel.m_ContentStack = this;
		panel.activate();
		panel.onPanelWillPush();
		// Before didInit() only will-push is sent; didInit() later sends did-push to every panel
		// in the stack.
		if (this.m_Init) {
			panel.onPanelDidPush();
		}

		if (this.m_Listener != null) {
			this.m_Listener.onContentInit(this);
		}
	}
	
	/**
	 * Clear the ContentPanelStack instance and replace the stack with the panels provided in the ContentPanel list.
	 * @param panelList	an ArrayList of ContentPanel objects to add to the ContentPanelStack
	 */
	public void initContentPanel(PanelList panelList) {
		this.clear();

		//Init
		int x = 0;
		int y = 0;
		int w = this.getWidth();
		int h = this.getHeight();
		ContentPanel prevPanel = null;
		for (ContentPanel panel : panelList) {
			// The nested panel offset is added to the running x, y, w and h, so it carries into
			// every later panel; sizes are clamped at 0.
			if (prevPanel != null) {
				//Apply offsets
				x += prevPanel.getNestedPanelOffsetX(panel);
				y += prevPanel.getNestedPanelOffsetY(panel);
				w = Math.max((w - prevPanel.getNestedPanelOffsetX(panel)), 0);
				h = Math.max((h - prevPanel.getNestedPanelOffsetY(panel)), 0);
			}
			prevPanel = panel;

			this.m_PanelList.add(panel);
			panel.layout(x, y, (x + w), (y + h));
			this.addView(panel);

			//Crop offsets
			x += panel.getNestedContentOffsetX();
			y += panel.getNestedContentOffsetY();
			w = Math.max((w - panel.getNestedContentOffsetX() - panel.getNestedContentResizeX()), 0);
			h = Math.max((h - panel.getNestedContentOffsetY() - panel.getNestedContentResizeY()), 0);

			panel.m_ContentStack = this;
			panel.activate();
			panel.onPanelWillPush();
			if (this.m_Init) {
				panel.onPanelDidPush();
			}
		}

		if (this.m_Listener != null) {
			this.m_Listener.onContentInit(this);
		}
	}

	/**
	 * Push the specified ContentPanel onto the ContentPanelStack associated with the ContentPanelStack instance.
	 * @param panel	the ContentPanel object to be pushed onto the stack.
	 */
	public void push(ContentPanel panel) {
		//Empty
		if (this.isEmpty()) {
			this.initContentPanel(panel);
		} else {
			//Init
			int x = 0;
			int y = 0;
			int w = this.getWidth();
			int h = this.getHeight();
			//Compute
			for (ContentPanel testPanel : this.m_PanelList) {
				x += testPanel.getNestedContentOffsetX();
				y += testPanel.getNestedContentOffsetY();
				w = Math.max((w - testPanel.getNestedContentOffsetX() - testPanel.getNestedContentResizeX()), 0);
				h = Math.max((h - testPanel.getNestedContentOffsetY() - testPanel.getNestedContentResizeY()), 0);
			}
			ContentPanel prevPanel = this.topPanel();
			if (prevPanel != null) {
				x += prevPanel.getNestedPanelOffsetX(panel);
				y += prevPanel.getNestedPanelOffsetY(panel);
				w = Math.max((w - prevPanel.getNestedPanelOffsetX(panel)), 0);
				h = Math.max((h - prevPanel.getNestedPanelOffsetY(panel)), 0);
			}

			//Bounds
			x = this.getWidth();
			panel.layout(x, y, (x + w), (y + h));

			// The panel becomes a child view now but joins m_PanelList only in
			// PanelAnimationListener.finishAnimation, so during the slide topPanel() still returns
			// the panel below it.
			this.addView(panel);
			panel.m_ContentStack = this;
			panel.activate();
			panel.onPanelWillPush();
			// prevPanel is non-null here because the stack was not empty.
			prevPanel.onPanelWillPush(panel);

			//Animate
			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(contentAnimationTimeout);
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setAnimationListener(new PanelAnimationListener(panel, true));

			panel.startAnimation(animation);
		}
	}

	/**
	 * The implementation of Animation.AnimationListener used by the ContentPanelStack class to animate Panel operations
	 * @see Animation.AnimationListener
	 */
	private class PanelAnimationListener implements Animation.AnimationListener {

		protected ContentPanel m_Panel = null;
		protected boolean m_Show = false;
		protected Timer m_EndTimer = null;

		public PanelAnimationListener(ContentPanel panel, boolean show) {
			this.m_Panel = panel;
			this.m_Show = show;
		}

		public void onAnimationStart(Animation animation) {
			//no op
		}

		public void onAnimationEnd(Animation animation) {
			//Filter multiple end callbacks
			if (this.m_EndTimer == null) {
				this.m_EndTimer = new Timer();
				this.m_EndTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						m_EndTimer.cancel();
						Utils.runOnUiThread(ContentPanelStack.this, new Runnable() {
							@Override
							public void run() {
								finishAnimation();
							}
						});
					}
				}, 1);
			}
		}

		public void onAnimationRepeat(Animation animation) {
			//no op
		}

		protected void finishAnimation() {
			//Top
			ContentPanel curPanel = topPanel();

			if (this.m_Show) {
				//Add
				m_PanelList.add(this.m_Panel);
				this.m_Panel.onPanelDidPush();
				if (curPanel != null) {
					curPanel.onPanelDidPush(this.m_Panel);
				}
			} else {
				//Remove
				removeView(this.m_Panel);
				this.m_Panel.onPanelDidPop();
				if (curPanel != null) {
					curPanel.onPanelDidPop(this.m_Panel);
				}
			}

			// Lays out every panel again, which also moves a pushed panel from its off-screen
			// start to its final bounds.
			doLayout();
		}
	}

	/**
	 * Pop the most recently pushed ContentPanel off the ContentPanelStack.
	 */
	public void pop() {
		int stackSize = this.m_PanelList.size();
		if (stackSize > 0) {
			// A single remaining panel is not animated; popAll() sends its callbacks and notifies
			// the listener.
			if (stackSize == 1) {
				this.popAll();
			} else {
				//Animate
				ContentPanel panel = this.m_PanelList.get((stackSize - 1));
				// The panel leaves the list before the animation starts, so topPanel() and
				// hasContent() already reflect the pop while it slides out; its view is detached
				// later by the listener.
				this.m_PanelList.remove(panel);
				ContentPanel curPanel = this.topPanel();

				panel.deactivate();
				panel.m_ContentStack = null;
				panel.onPanelWillPop();
				curPanel.onPanelWillPop(panel);

				TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
				animation.setDuration(contentAnimationTimeout);
				animation.setInterpolator(new AccelerateInterpolator());
				animation.setAnimationListener(new PanelAnimationListener(panel, false));

				panel.startAnimation(animation);
			}
		}
	}

	/**
	 * Pop all ContentPanels from the ContentPanelStack.
	 */
	public void popAll() {
		// Callbacks only, top panel first: the list and child views are left as they are. While
		// m_Init is set, onPanelDidPop is not sent here; clear(), reached from didRelease(), sends
		// it.
		for (int cur = (this.m_PanelList.size() - 1); 0 <= cur; cur--) {
			ContentPanel panel = this.m_PanelList.get(cur);
			panel.onPanelWillPop();

			ContentPanel curPanel = (0 < cur) ? this.m_PanelList.get((cur - 1)) : null;
			if (curPanel != null) {
				curPanel.onPanelWillPop(panel);
			}

			if (!this.m_Init) {
				panel.onPanelDidPop();
				if (curPanel != null) {
					curPanel.onPanelDidPop(panel);
				}
			}
		}

		if (this.m_Listener != null) {
			this.m_Listener.onContentRelease(this);
		}
	}

	/**
	 * Pop the specified ContentPanel off the ContentPanelStack.
	 * @param topPanel	the specified ContentPanel to pop off the stack.
	 */
	public void pop(ContentPanel topPanel) {
		int curIndex = this.getPanelIndex(topPanel);
		// Popping the root pops everything, and popping any other panel pops down to the one below
		// it. A panel not in the stack, with index -1, is ignored.
		if (0 == curIndex) {
			this.popAll();
		} else if (0 < curIndex) {
			this.popTo(this.m_PanelList.get((curIndex - 1)));
		}
	}
	/**
	 * Pop all ContentPanels off the ContentPanelStack up to the same level of the specified ContentPanel.
	 * @param topPanel	the specified ContentPanel used to pop ContentPanels off the stack until it is reached.
	 */
	public void popTo(ContentPanel topPanel) {
		int stackSize = this.m_PanelList.size();
		// With one panel or fewer, or when topPanel is absent or already on top, nothing happens.
		if (1 < stackSize) {
			int curIndex = this.getPanelIndex(topPanel);
			if (-1 != curIndex) {
				int lastIndex = (stackSize - 1);
				if (lastIndex > curIndex) {
					ContentPanel topAnimationPanel = this.m_PanelList.get(lastIndex);
					PanelList popPanelsList = new PanelList();

					// popPanelsList is filled top first. For a stack A, B, C, D and popTo(A) it
					// holds D, C, B, and PopToPanelAnimationListener later sends
					// C.onPanelDidPop(D), B.onPanelDidPop(C) and A.onPanelDidPop(B).
					for (int cur = lastIndex; curIndex < cur; cur--) {
						ContentPanel panel = this.m_PanelList.get(cur);
						this.m_PanelList.remove(panel);
						panel.deactivate();
						panel.m_ContentStack = null;
						popPanelsList.add(panel);
						panel.onPanelWillPop();

						ContentPanel curPanel = (0 < cur) ? this.m_PanelList.get((cur - 1)) : null;
						if (curPanel != null) {
							curPanel.onPanelWillPop(panel);
						}

						//Hide
						if (cur < lastIndex) {
							panel.setVisibility(View.GONE);
						}
					}

					//Animate
					TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
					animation.setDuration(contentAnimationTimeout);
					animation.setInterpolator(new AccelerateInterpolator());
					animation.setAnimationListener(new PopToPanelAnimationListener(topPanel, popPanelsList));

					topAnimationPanel.startAnimation(animation);
				}
			}
		}
	}
	
	/**
	 * The implementation of Animation.AnimationListener used by the ContentPanelStack class to animate Panel operations
	 * @see Animation.AnimationListener
	 */
	private class PopToPanelAnimationListener implements Animation.AnimationListener {

		private ContentPanel m_TopPanel;
		private PanelList m_PopPanelList;

		public PopToPanelAnimationListener(ContentPanel topPanel, PanelList popPanelList) {
			this.m_TopPanel = topPanel;
			this.m_PopPanelList = popPanelList;
		}

		public void onAnimationStart(Animation animation) {
			//no op
		}

		public void onAnimationEnd(Animation animation) {
			// Sends the deferred did-pop callbacks in the same top-first order and detaches each
			// view, then lays out the panels that remain.
			int stackSize = this.m_PopPanelList.size();
			for (int cur = 0; cur < stackSize; cur++) {
				ContentPanel panel = this.m_PopPanelList.get(cur);
				panel.onPanelDidPop();

				ContentPanel curPanel = ((cur + 1) < stackSize) ? this.m_PopPanelList.get((cur + 1)) : this.m_TopPanel;
				if (curPanel != null) {
					curPanel.onPanelDidPop(panel);
				}

				//Remove
				removeView(panel);
			}

			doLayout();
		}

		public void onAnimationRepeat(Animation animation) {
			//no op
		}
	}

	/**
	 * Pop all ContentPanels above the specified ContentPanel, fading out the former top panel, then push the given ContentPanel.
	 * @param animationPanel	the specified ContentPanel to push once the stack has been popped
	 * @param prevPanel			the specified ContentPanel that stays in the stack below the pushed panel
	 */
	public void pushAfter(ContentPanel animationPanel, ContentPanel prevPanel) {
		int curIndex = this.getPanelIndex(prevPanel);
		if (curIndex != -1) {
			int stackSize = this.m_PanelList.size();
			int lastIndex = (stackSize - 1);
			// When prevPanel is already on top nothing is popped and animationPanel is simply
			// pushed. A prevPanel not in the stack makes the whole call do nothing.
			if (curIndex < lastIndex) {
				ContentPanel topAnimationPanel = this.topPanel();
				ContentPanel lastPopPanel = this.getPanel(curIndex + 1);
				prevPanel.onPanelWillPop(lastPopPanel);

				// These panels are popped at once with both will-pop and did-pop callbacks; only
				// the former top view stays attached so it can fade out. prevPanel hears of the
				// panel above it through the calls around the loop, not inside it.
				for (int cur = lastIndex; curIndex < cur; cur--) {
					ContentPanel panel = this.m_PanelList.get(cur);
					ContentPanel curPanel = (curIndex + 1 < cur) ? this.m_PanelList.get((cur - 1)) : null;
					this.m_PanelList.remove(panel);

					panel.deactivate();
					panel.m_ContentStack = null;
					panel.onPanelWillPop();
					if (curPanel != null) {
						curPanel.onPanelWillPop(panel);
					}
					panel.onPanelDidPop();
					if (curPanel != null) {
						curPanel.onPanelDidPop(panel);
					}

					//Remove
					if (topAnimationPanel != panel) {
						this.removeView(panel);
					}
				}

				prevPanel.onPanelDidPop(lastPopPanel);

				//Animate
				AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
				animation.setDuration(750);
				animation.setInterpolator(new AccelerateInterpolator());
				// Fill after keeps the faded view invisible until FadeAnimationListener detaches
				// it. The 750 ms fade outlasts the 500 ms slide of the push that follows.
				animation.setFillAfter(true);
				animation.setAnimationListener(new FadeAnimationListener(topAnimationPanel));

				topAnimationPanel.startAnimation(animation);
			}

			// The stack still holds prevPanel, so this push is animated rather than starting a new
			// stack.
			this.push(animationPanel);
		}
	}

	/**
	 * The implementation of Animation.AnimationListener used by the ContentPanelStack class to animate Panel operations
	 * @see Animation.AnimationListener
	 */
	protected class FadeAnimationListener implements Animation.AnimationListener {

		protected ContentPanel m_Panel = null;
		protected Timer m_EndTimer = null;

		public FadeAnimationListener(ContentPanel panel) {
			this.m_Panel = panel;
		}

		public void onAnimationStart(Animation animation) {
			//no op
		}

		public void onAnimationEnd(Animation animation) {
			//Filter multiple end callbacks
			if (this.m_EndTimer == null) {
				this.m_EndTimer = new Timer();
				this.m_EndTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						m_EndTimer.cancel();
						Utils.runOnUiThread(ContentPanelStack.this, new Runnable() {
							@Override
							public void run() {
								finishAnimation();
							}
						});
					}
				}, 1);
			}
		}

		public void onAnimationRepeat(Animation animation) {
			//no op
		}

		protected void finishAnimation() {
			// m_Panel is cleared so the view is detached only once.
			if (this.m_Panel != null) {
				removeView(this.m_Panel);
				this.m_Panel = null;
			}
		}
	}

	/**
	 * An extension of the ArrayList class for storing ContentPanel objects.
	 *
	 */
	public static class PanelList extends ArrayList<ContentPanel> {
		private static final long serialVersionUID = 1L;
	}
	
}
