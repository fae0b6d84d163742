/*
 * Shows the watchlist category menu as a root screen and turns a tapped row into navigation:
 * pushing a category panel, pushing settings, or asking the main frame to sign out or sign in.
 * While active it listens to SherbetData and refreshes the menu, because which rows are listed
 * depends on that data. createRootPanel skips the menu and opens the category directly when the
 * only listed row is a main category.
 */
package com.galdemex.sherbet.ui.watchlist;

import android.content.Context;

import com.galdemex.sherbet.MainActivity;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.ContentPanel;
import com.galdemex.sherbet.ui.MainFrame;
import com.galdemex.sherbet.ui.settings.SettingsCategoriesContentPanel;
import com.galdemex.sherbet.ui.shared.CategoriesPanel;

public class WatchlistCategoriesContentPanel extends ContentPanel
{
	protected WatchlistCategories		m_Categories = null;
	protected CategoriesPanel			m_CategoriesPanel = null;
	
	public static ContentPanel createRootPanel( Context context )
	{
		WatchlistCategories				categories = new WatchlistCategories();
		CategoriesPanel.CategoriesList	list = categories.getCategoriesList();
		
		// When the list holds exactly one row and it is a main category, that category opens
		// directly in a wrapper panel; a lone extended row still gets the menu.
		if ( ( list.size() == 1 ) && ( 0 <= list.get( 0 ) ) && ( list.get( 0 ) < WatchlistCategories.MainCount ) )
			return new WatchlistCategoryWrapperContentPanel( context, list.get( 0 ) );
		
		return new WatchlistCategoriesContentPanel( context, categories );
	}
	
	public WatchlistCategoriesContentPanel( Context context )
	{
		super( context );
		
		m_Categories = new WatchlistCategories();
		create();
	}
	
	public WatchlistCategoriesContentPanel( Context context, WatchlistCategories categories )
	{
		super( context );
		
		// m_Categories must be set before create(), which hands it to the CategoriesPanel.
		m_Categories = categories;
		create();
	}
	protected void create()
	{
		m_CategoriesPanel = new CategoriesPanel( getContext(), m_Categories, new CategoriesPanel.Listener() {
				@Override
				public void onSelect( int category )
				{
					processCategory( category );
				}
			} );
		m_CategoriesPanel.setBackgroundColor( m_BackgroundColor );
		addView( m_CategoriesPanel );
	}
	
	@Override
	public void activate()
	{
		super.activate();
		// The listener is registered only between activate and deactivate, so an inactive panel is
		// not refreshed.
		SherbetData.getInstance().addListener( sherbetDataListener );
	}
	@Override
	public void deactivate()
	{
		super.deactivate();
		SherbetData.getInstance().removeListener( sherbetDataListener );
	}
	
	
	private SherbetData.Listener sherbetDataListener = new SherbetData.Listener()
		{
			@Override
			public void onUserReLogin()
			{
				m_CategoriesPanel.refreshContent();
			}
			@Override
			public void onUpdateDataStatus()
			{
				m_CategoriesPanel.refreshContent();
			}
		};
	
	@Override
	protected void doLayout( int w, int h )
	{
		m_CategoriesPanel.layout( 0, 0, w, h );
	}
	
	protected void processCategory( int category )
	{
		// Disabled rows (Resumes, Watch History, Loves) are ignored; RecordingsSpace passes this
		// check but matches no branch below, so selecting it does nothing.
		if ( !m_Categories.isCategoryEnabled( category ) )
			return;
		
		if ( ( 0 <= category ) && ( category < WatchlistCategories.MainCount ) )
		{
			pushContentPanel( new WatchlistCategoryWrapperContentPanel( getContext(), category ) );
		}
		else if ( ( category == WatchlistCategories.LogoutUser ) || ( category == WatchlistCategories.LoginLurker ) )
		{
			MainFrame	frame = MainActivity.getInstanceMainFrame( getContext() );
			
			// Sign-out and sign-in are skipped when the main frame cannot be found.
			if ( frame != null )
			{
				if ( category == WatchlistCategories.LogoutUser )
					frame.showLogout();
				else
					frame.showLoginLurker();
			}
		}
		else if ( category == WatchlistCategories.Settings )
		{
			pushContentPanel( new SettingsCategoriesContentPanel( getContext() ) );
		}
	}
}
