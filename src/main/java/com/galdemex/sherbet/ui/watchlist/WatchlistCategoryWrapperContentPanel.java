/*
 * Hosts one watchlist category under a heading bar and swaps the content panel when the category
 * changes. The constructor fixes which category to show, either one passed in or the saved
 * preference with a fallback to DefaultCategory, but the content is built only on activate. On
 * tablets a tap on the heading opens a drop-down CategoriesPanel. A choice made there is saved,
 * rebuilds the content, pops any panels pushed above this one and then closes the drop-down.
 * Lifecycle, sizing and push/pop callbacks are forwarded to the current category panel when there
 * is one.
 */
package com.galdemex.sherbet.ui.watchlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.PopupWindow;

import com.galdemex.sherbet.R;
import com.galdemex.sherbet.ui.ContentPanel;
import com.galdemex.sherbet.ui.shared.CategoriesPanel;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class WatchlistCategoryWrapperContentPanel extends ContentPanel
{
	protected RootHeadingBar						m_HeadingBar = null;
	protected WatchlistCategoryBaseContentPanel		m_CategoryPanel = null;
	protected WatchlistCategories					m_Categories = null;
	/**
	 * Starts at -1, so the first buildContent call with a real id always builds, while
	 * buildContent(-1) returns at once.
	 */
	protected int									m_Category = -1;
	/**
	 * Category to build on activate; it can be -1 when DefaultCategory finds nothing, which leaves
	 * only the heading bar with no title.
	 */
	protected int									m_InitialCategory = -1;
	/**
	 * Non-null only while the drop-down is showing; the dismiss listener clears it so
	 * toggleCategories sees the true state.
	 */
	protected PopupWindow							m_CategoriesPopup = null;
	
	public WatchlistCategoryWrapperContentPanel( Context context )
	{
		super( context );
		create();
		
		SharedPreferences	preferences = PreferenceManager.getDefaultSharedPreferences( context );
		int					category = preferences.getInt( "watchlist_category", -1 );
		
		// A saved id is used only if it is still available and enabled now, because the user's
		// data may have changed since it was stored.
		if ( ( category == (-1) ) || ( !WatchlistCategories.CategoryAvailable( category ) ) || ( !WatchlistCategories.CategoryEnabled( category ) ) )
			category = WatchlistCategories.DefaultCategory();
		
		m_InitialCategory = category;
	}
	
	public WatchlistCategoryWrapperContentPanel( Context context, int category )
	{
		super( context );
		create();
		
		m_InitialCategory = category;
	}
	protected void create()
	{
		m_Categories = new WatchlistCategories();
		m_HeadingBar = new RootHeadingBar( getContext() );
		
		// Only tablets get the drop-down chooser; on phones no click listeners are attached to the
		// heading here.
		if ( Screen.isTablet() )
		{
			m_HeadingBar.m_IconButton.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick( View view )
					{
						toggleCategories();
					}
				} );
			m_HeadingBar.m_TitleButton.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick( View view )
					{
						toggleCategories();
					}
				} );
		}
		
		if ( Screen.isTablet() )
			m_HeadingBar.setIcon( R.drawable.category_icon );
		
		addView( m_HeadingBar );
	}
	
	protected void updateContentCategory( int category )
	{
		buildContent( category );
		
		doLayout();
	}
	
	
	@Override
	public void activate()
	{
		super.activate();
		
		// Activating again resumes the category panel deactivate stopped.
		if ( m_CategoryPanel != null )
			m_CategoryPanel.activate();
		
		// buildContent returns early when the category is unchanged, so a reactivation keeps the
		// existing panel, which was resumed just above.
		buildContent( m_InitialCategory );
	}
	@Override
	public void deactivate()
	{
		super.deactivate();
		
		if ( m_CategoryPanel != null )
			m_CategoryPanel.deactivate();
		
		// Closes the drop-down so it does not stay on screen while this panel is inactive.
		hideCategories();
	}
	
	@Override
	public int getNestedContentOffsetY()
	{
		return Screen.ddpY( m_HeadingBar.m_ContentHeight );
	}
	@Override
	public int getNestedContentResizeX()
	{
		return ( m_CategoryPanel != null ) ? m_CategoryPanel.getNestedContentResizeX() : super.getNestedContentResizeX();
	}
	@Override
	public int getNestedContentResizeY()
	{
		return ( m_CategoryPanel != null ) ? m_CategoryPanel.getNestedContentResizeY() : super.getNestedContentResizeY();
	}
	@Override
	public void onOrientationChanged()
	{
		super.onOrientationChanged();
	}
	@Override
	public void onPanelWillPush( ContentPanel panel )
	{
		// Push and pop notifications go to the current category panel only; when there is none
		// they are dropped.
		if ( m_CategoryPanel != null )
			m_CategoryPanel.onPanelWillPush( panel );
	}
	@Override
	public void onPanelDidPush( ContentPanel panel )
	{
		if ( m_CategoryPanel != null )
			m_CategoryPanel.onPanelDidPush( panel );
	}
	@Override
	public void onPanelWillPop( ContentPanel panel )
	{
		if ( m_CategoryPanel != null )
			m_CategoryPanel.onPanelWillPop( panel );
	}
	@Override
	public void onPanelDidPop( ContentPanel panel )
	{
		if ( m_CategoryPanel != null )
			m_CategoryPanel.onPanelDidPop( panel );
	}
	@Override
	public void onPanelWillPush()
	{
		if ( m_CategoryPanel != null )
			m_CategoryPanel.onPanelWillPush();
	}
	@Override
	public void onPanelDidPush()
	{
		if ( m_CategoryPanel != null )
			m_CategoryPanel.onPanelDidPush();
	}
	@Override
	public void onPanelWillPop()
	{
		if ( m_CategoryPanel != null )
			m_CategoryPanel.onPanelWillPop();
	}
	@Override
	public void onPanelDidPop()
	{
		if ( m_CategoryPanel != null )
			m_CategoryPanel.onPanelDidPop();
	}
	
	@Override
	protected void doLayout( int w, int h )
	{
		int	y, headingH;
		
		y = 0;
		// The heading takes its scaled content height at the top and the category panel gets the
		// rest; for example, with h = 800 and a 100 px heading the panel spans y = 100 to 800.
		headingH = Screen.ddpY( m_HeadingBar.m_ContentHeight );
		m_HeadingBar.layout( 0, y, w, y + headingH );
		y = y + headingH;
		h = h - headingH;
		
		if ( m_CategoryPanel != null )
			m_CategoryPanel.layout( 0, y, w, y + h );
	}
	
	protected void buildContent( int category )
	{
		if ( m_Category == category )
			return;
		
		m_Category = category;
		
		String	title = WatchlistCategories.CategoryName( category );
		
		m_HeadingBar.setTitle( ( title != null ) ? title.toUpperCase() : "" );
		
		if ( m_CategoryPanel != null )
		{
			// The old panel is deactivated and loses its content stack before it is removed, so it
			// gets its deactivate callback and no longer holds the stack.
			m_CategoryPanel.deactivate();
			m_CategoryPanel.m_ContentStack = null;
			removeView( m_CategoryPanel );
			m_CategoryPanel = null;
		}
		
		WatchlistCategoryBaseContentPanel	content = null;
		
		// Only the four enabled main categories have content panels; any other id leaves the area
		// below the heading empty.
		switch ( category )
		{
		case WatchlistCategories.Recordings:
			content = new WatchlistRecordingsExistingContentPanel( getContext() );
			break;
		case WatchlistCategories.ScheduledRecordings:
			content = new WatchlistRecordingsScheduledContentPanel( getContext() );
			break;
		case WatchlistCategories.MyLibrary:
			content = new WatchlistOnDemandContentPanel( getContext() );
			break;
		case WatchlistCategories.SavedOnDemand:
			content = new WatchlistSavedOnDemandContentPanel( getContext() );
			break;
		}
		
		if ( content != null )
		{
			m_CategoryPanel = content;
			
			addView( m_CategoryPanel );
			// The content stack is handed over before activate, so it is already in place when the
			// new panel activates.
			m_CategoryPanel.m_ContentStack = m_ContentStack;
			m_CategoryPanel.activate();
		}
		
		doLayout();
	}
	
	protected void toggleCategories()
	{
		if ( m_CategoriesPopup != null )
		{
			hideCategories();
		}
		else
		{
			// The drop-down opens only when there is more than one row to choose from, and the
			// heading flashes as tap feedback.
			if ( 1 < m_Categories.getCategoriesList().size() )
			{
				Utils.flashBackground( m_HeadingBar, 0xFF505050 );
				showCategories();
			}
		}
	}
	protected void hideCategories()
	{
		if ( m_CategoriesPopup != null )
		{
			m_CategoriesPopup.dismiss();
			m_CategoriesPopup = null;
		}
	}
	protected void showCategories()
	{
		hideCategories();
		
		CategoriesPanel		panel = new CategoriesPanel( getContext(), m_Categories, new CategoriesPanel.Listener() {
				@Override
				public void onSelect( int category )
				{
					processCategory( category );
				}
			} );
		panel.setBackgroundColor( 0xFF282828 );
		panel.setSelectedCategory( m_Category );
		// Measured unspecified so the popup can be sized to the panel's natural width and height.
		panel.measure( 0, 0 );
		
		m_CategoriesPopup = new PopupWindow( getContext() );
		m_CategoriesPopup.setWidth( panel.getMeasuredWidth() );
		m_CategoriesPopup.setHeight( panel.getMeasuredHeight() );
		m_CategoriesPopup.setTouchable( true );
		m_CategoriesPopup.setFocusable( true );
		m_CategoriesPopup.setOutsideTouchable( false );
		m_CategoriesPopup.setBackgroundDrawable( new ColorDrawable( 0xFF282828 ) );
		m_CategoriesPopup.setContentView( panel );
		m_CategoriesPopup.setOnDismissListener( new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss()
				{
					m_CategoriesPopup = null;
				}
			} );
		
		m_CategoriesPopup.showAsDropDown( m_HeadingBar );
	}
	protected void processCategory( int category )
	{
		if ( !m_Categories.isCategoryEnabled( category ) )
			return;
		// Choosing the current category again does nothing and leaves the drop-down open.
		if ( m_Category == category )
			return;
		
		SharedPreferences.Editor	editor = PreferenceManager.getDefaultSharedPreferences( getContext() ).edit();
		
		editor.putInt( "watchlist_category", category );
		// commit writes synchronously, so the choice is stored before the content is rebuilt.
		editor.commit();
		// and kept so that activating this panel again shows it too
		m_InitialCategory = category;
		
		View	selector = null;
		
		if ( m_CategoriesPopup != null )
			selector = m_CategoriesPopup.getContentView();
		
		try
		{
			selector = ( ( selector != null ) && ( selector instanceof CategoriesPanel ) ) ? (CategoriesPanel)selector : null;
		}
		catch ( Exception e )
		{
			selector = null;
		}
		
		// Moves the highlight in the open drop-down to the new category.
		if ( selector != null )
			( (CategoriesPanel)selector ).setSelectedCategory( category );
		
		updateContentCategory( category );
		
		// Pops any panels pushed above this one, so the new category shows at once.
		if ( m_ContentStack != null )
			m_ContentStack.popTo( this );
		
		final Timer timer = new Timer();
		
		// The drop-down is closed from a one-shot timer about 1 ms later, posted back to the UI
		// thread, rather than inside this selection callback.
		timer.schedule( new TimerTask() {
			@Override
			public void run()
			{
				// The timer is used once; cancelling it ends its thread.
				timer.cancel();
				Utils.runOnUiThread( WatchlistCategoryWrapperContentPanel.this, new Runnable() {
					@Override
					public void run()
					{
						hideCategories();
					}
				} );
			}
		}, 1 );
	}
}
