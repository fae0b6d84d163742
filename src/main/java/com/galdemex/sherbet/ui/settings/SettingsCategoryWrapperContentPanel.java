/*
 * Builds a settings screen with a heading bar on top and one category panel below it, and swaps
 * that panel when the category changes. The starting category comes from the "settings_category"
 * preference or from the constructor argument, and it is built on each activate. buildContent
 * deactivates and removes the old panel, then creates the new one, shares the content stack with
 * it, lays it out and activates it. On tablets, tapping the heading's icon or title toggles a
 * popup list of categories. Choosing an entry saves it, rebuilds the content, pops the stack back
 * to this panel and closes the popup shortly after.
 */
package com.galdemex.sherbet.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.PopupWindow;

import com.galdemex.sherbet.R;
import com.galdemex.sherbet.data.ParentalControls;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.ContentPanel;
import com.galdemex.sherbet.ui.shared.CategoriesPanel;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class SettingsCategoryWrapperContentPanel extends ContentPanel {
	protected RootHeadingBar m_HeadingBar = null;
	protected ContentPanel m_CategoryPanel = null;
	protected SettingsCategories m_Categories = null;
	/**
	 * -1 means nothing has been built yet, so the first buildContent call rebuilds for any other
	 * category.
	 */
	protected int m_Category = -1;
	/**
	 * The category built on each activate; processCategory updates it so that reactivating shows
	 * the last choice.
	 */
	protected int m_InitialCategory = -1;
	protected PopupWindow m_CategoriesPopup = null;

	public SettingsCategoryWrapperContentPanel(Context context) {
		super(context);
		create();
				
		int category = PreferenceManager.getDefaultSharedPreferences(context).getInt("settings_category", -1);
		// A missing stored value, or one whose category is no longer available, falls back to the
		// default.
		if (category == -1 || !SettingsCategories.CategoryAvailable(category)) {
			category = SettingsCategories.DefaultCategory();
		}
		
		m_InitialCategory = category;
	}

	public SettingsCategoryWrapperContentPanel(Context context, int category) {
		super(context);
		create();
		
		// The category passed in is used without the availability check that the other constructor
		// makes.
		m_InitialCategory = category;
	}

	protected void create() {
		m_Categories = new SettingsCategories();
		
		m_HeadingBar = new RootHeadingBar(getContext());
		// The heading is clickable only on tablets, so on phones the categories popup can never
		// open.
		if (Screen.isTablet()) {
			m_HeadingBar.m_IconButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleCategories();
				}
			});
			
			m_HeadingBar.m_TitleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleCategories();
				}
			});
		}
		
		if (Screen.isTablet()) {
			m_HeadingBar.setIcon(R.drawable.category_icon);
		}
		addView(m_HeadingBar);
	}

	protected void updateContentCategory(int category) {
		buildContent(category);
		doLayout();
	}
	
	public void activate() {
		super.activate();
		// If m_InitialCategory equals the category already shown, buildContent keeps the existing
		// panel.
		buildContent(m_InitialCategory);
	}
	
	public void deactivate() {
		super.deactivate();
		// Closes the popup so that it does not stay on screen after this panel is deactivated.
		hideCategories();
	}
	
	public int getNestedContentOffsetY() {
		return Screen.ddpY(m_HeadingBar.m_ContentHeight);
	}
	
	public void onOrientationChanged() {
		super.onOrientationChanged();
		if (m_CategoryPanel != null) {
			m_CategoryPanel.setOrientation(getOrientation());
		}		
	}

	protected void doLayout(int contentWidth, int contentHeight) {
		// The heading takes its scaled height and the category panel gets the rest; if ddpY gives
		// 48 and contentHeight is 800, the heading spans 0–48 and the panel spans 48–800.
		int y = 0, h = Screen.ddpY(m_HeadingBar.m_ContentHeight);
		m_HeadingBar.layout(0, y, contentWidth, y+h);
		y += h; contentHeight -= h;

		if (m_CategoryPanel != null) {
			m_CategoryPanel.layout(0, y, contentWidth, y+contentHeight);
		}
	}

	protected void buildContent(int category) {
		// Requests for the category already shown do nothing, so no panel is rebuilt.
		if (m_Category != category) {
			m_Category = category;
			String title = m_Categories.getCategoryName(m_Category);
			m_HeadingBar.setTitle(title != null ? title.toUpperCase() : "");
			if (m_CategoryPanel != null) {
				// The old panel is deactivated and detached from the content stack before it is
				// removed from the view tree.
				m_CategoryPanel.deactivate();
				m_CategoryPanel.m_ContentStack = null;
				removeView(m_CategoryPanel);
				m_CategoryPanel = null;
			}
			
			ContentPanel panel = null;
			// Any category not listed here leaves panel null, so only the heading and its title
			// are shown.
			switch (m_Category) {
				case SettingsCategories.ParentalControls: {
					ParentalControls parentalControls = SherbetData.getInstance().getParentalControls();
					// With a parental-controls password in place the main panel opens; otherwise
					// the user is sent to create one.
					if (parentalControls.exist()) {	
						panel = new SettingsParentalControlsMainPanel(getContext());
					} else {
						panel = new SettingsParentalControlsCreatePasswordPanel(getContext());
					}
					break;
				}
				case SettingsCategories.Connection: panel = new SettingsConnectionContentPanel(getContext()); break;
				case SettingsCategories.About: panel = new SettingsAboutContentPanel(getContext()); break;
				case SettingsCategories.Support: panel = new SettingsSupportContentPanel(getContext()); break;
			}
			
			if (panel != null) {
					m_CategoryPanel = panel;
					m_CategoryPanel.m_ContentStack = m_ContentStack;
					addView(m_CategoryPanel);

					int categoryBarHeight = Screen.ddpY(m_HeadingBar.m_ContentHeight);
					// The panel is placed below the heading at the current size so that it already
					// has bounds when it is activated, without waiting for the next layout pass.
					m_CategoryPanel.layout(0, categoryBarHeight, getWidth(), getHeight());
					m_CategoryPanel.activate();
			}
		}
	}

	// categories popup
	
	protected void toggleCategories() {
		if (m_CategoriesPopup != null) {
			hideCategories();
		} else {
			showCategories();
		}
	}
	
	protected void hideCategories() {
		if (m_CategoriesPopup != null) {
			m_CategoriesPopup.dismiss();
			m_CategoriesPopup = null;
		}
	}
	
	protected void showCategories() {
		// Closing any existing popup first keeps at most one popup open.
		hideCategories();
		
		CategoriesPanel.Listener listener = new CategoriesPanel.Listener() {
			@Override
			public void onSelect(int category) { processCategory(category); }
		};
		
		CategoriesPanel panel = new CategoriesPanel(getContext(), m_Categories, listener);
		panel.setBackgroundColor(0xFF282828);
		panel.setSelectedCategory(m_Category);
		// A spec of 0 means unspecified with no size, so the panel reports its natural size, which
		// then sizes the popup.
		panel.measure(0, 0);
		
		m_CategoriesPopup = new PopupWindow(getContext());
		m_CategoriesPopup.setWidth(panel.getMeasuredWidth());
		m_CategoriesPopup.setHeight(panel.getMeasuredHeight());
		m_CategoriesPopup.setTouchable(true);
		m_CategoriesPopup.setFocusable(true);
		m_CategoriesPopup.setOutsideTouchable(false);
		m_CategoriesPopup.setBackgroundDrawable(new ColorDrawable(0xFF282828));
		m_CategoriesPopup.setContentView(panel);
		// Clearing the field on any dismissal lets toggleCategories open the popup again, even
		// when it was closed by something other than hideCategories.
		m_CategoriesPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				m_CategoriesPopup = null;
			}
		});
		
		m_CategoriesPopup.showAsDropDown(m_HeadingBar);
	}
		
	protected void processCategory(int category) {
		// Disabled categories and the category already shown are both ignored.
		if (m_Categories.isCategoryEnabled(category)) {
			if (m_Category != category) {
				//save current category in settings
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
				SharedPreferences.Editor prefsEditor = settings.edit();
				prefsEditor.putInt("settings_category", category);
				// commit writes the choice synchronously before the content is rebuilt.
				prefsEditor.commit();
				// and kept so that activating this panel again shows it too
				m_InitialCategory = category;
				
				//update appearance of categories popup list
				CategoriesPanel catsPanel = null;
				View catsContentView = m_CategoriesPopup != null ? m_CategoriesPopup.getContentView() : null;
				try { catsPanel = catsContentView != null && catsContentView instanceof CategoriesPanel ? (CategoriesPanel)catsContentView : null; } catch (Exception e) { catsPanel = null; }
				if (catsPanel != null) {
					catsPanel.setSelectedCategory(category);
				}
				
				updateContentCategory(category);
				if (m_ContentStack != null) {
					// Removes any screens pushed above this panel so that the new category is
					// visible.
					m_ContentStack.popTo(this);
				}
				
				// hide the categories popup on the UI thread after a short delay
				final Timer timer = new Timer();
				TimerTask task = new TimerTask() {
					public void run() {
						// The timer is used once; cancelling it ends its thread.
						timer.cancel();
						Utils.runOnUiThread(SettingsCategoryWrapperContentPanel.this, new Runnable() {
							public void run() {
								hideCategories();
							}
						});
					}
				};
				// The task runs on the timer's own thread after 1 ms and posts the hide back to
				// the UI thread, so the popup closes after this selection handling returns.
				timer.schedule(task, 1);
			}
		}
	}

}
