/*
 * Defines the watchlist's category ids and the static rules for their names, visibility and
 * selectability, and adapts them to the shared categories panel. Main ids run from 0 to 6 and
 * extended ids from -2 to -5. Visibility is worked out again on every call from the SherbetData
 * singleton and the phone check, so the listed rows follow the user's current data.
 * getCategoriesList builds the rows in order, and the item-type and view-factory methods give the
 * RecordingsSpace row its own view while every other row uses the base view.
 */
package com.galdemex.sherbet.ui.watchlist;

import android.content.Context;
import android.view.View;

import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.shared.CategoriesPanel;
import com.galdemex.sherbet.utils.Screen;

public class WatchlistCategories extends CategoriesPanel.Categories
{
	public static final int Resumes = 0;
	public static final int Recordings = 1;
	public static final int ScheduledRecordings = 2;
	public static final int MyLibrary = 3;
	public static final int SavedOnDemand = 4;
	public static final int WatchHistory = 5;
	public static final int Loves = 6;
	/**
	 * Main ids are exactly 0 up to MainCount - 1, so MainCount also serves as the loop bound in
	 * DefaultCategory and getCategoriesList.
	 */
	public static final int MainCount = 7;
	
	public static final int RecordingsSpace = -2;
	public static final int Settings = -3;	// pass into onSelect( .. )
	public static final int LogoutUser = -4;	// pass into onSelect( .. )
	public static final int LoginLurker = -5;	// pass into onSelect( .. )
	/**
	 * Extended ids are -1 - p for p from 1 to ExtendedCount, giving -2, -3, -4 and -5, which
	 * leaves -1 free as the "no category" value that DefaultCategory returns.
	 */
	public static final int ExtendedCount = 4;
	
	public static String CategoryName( int category )
	{
		switch ( category )
		{
		case Resumes:  return "Resumes";
		case Recordings:  return "Recordings";
		case ScheduledRecordings:  return "Scheduled Recordings";
		case MyLibrary:  return "My Library";
		case SavedOnDemand:  return "Saved On Demand";
		case WatchHistory:  return "Watch History";
		case Loves:  return "Loves \u2665";
		case Settings:  return "Settings";
		case LogoutUser:  return "Sign Out";
		case LoginLurker:  return "Sign In";
		case RecordingsSpace:  return "";
		}
		
		// Unknown ids, including -1, get null, so callers that show a title must handle null.
		return null;
	}
	
	public static boolean CategoryMain( int category )
	{
		return ( 0 <= category && category < MainCount );
	}
	
	public static boolean CategoryExtended( int category )
	{
		// Covers -5 to -2 inclusive, so RecordingsSpace counts as extended along with the three
		// menu actions.
		return ( LoginLurker <= category && category < (-1) );
	}
	
	public static boolean CategoryAvailable( int category )
	{
		// Availability is read live from the shared data, so the same id can be available on one
		// call and not on the next.
		SherbetData data = SherbetData.getInstance();
		
		switch ( category )
		{
		case Resumes:  return (!data.isLurkerUser() && !data.channelsEmpty());
		case Recordings:  return (!data.isLurkerUser() && !data.channelsEmpty() && data.hasRecordings());
		case ScheduledRecordings:  return (!data.isLurkerUser() && !data.channelsEmpty() && data.hasRecordings());
		case MyLibrary:  return (data.hasOndemand());
		case SavedOnDemand:  return (data.hasOndemand());
		case WatchHistory:  return (!data.isLurkerUser() && !data.channelsEmpty());
		case Loves:  return (!data.isLurkerUser() && !data.channelsEmpty());
		
		case Settings:  return Screen.isPhone();
		case LogoutUser:  return (!data.isLurkerUser() && Screen.isPhone());
		case LoginLurker:  return (data.isLurkerUser() && Screen.isPhone());
		case RecordingsSpace:  return (!data.isLurkerUser() && !data.channelsEmpty() && data.hasRecordings() && Screen.isPhone());
		}
		
		return false;
	}
	
	public static boolean CategoryEnabled( int category )
	{
		// Every extended id is enabled, so a tap on any of them reaches the selection handler.
		if ( CategoryExtended( category ) )
			return true;
		
		switch ( category )
		{
		// Among main ids only Recordings, ScheduledRecordings, MyLibrary and SavedOnDemand are
		// enabled; the other three can be listed but not opened.
		case Resumes:  return false;
		case Recordings:  return true;
		case ScheduledRecordings:  return true;
		case MyLibrary:  return true;
		case SavedOnDemand:  return true;
		case WatchHistory:  return false;
		case Loves:  return false;
		
		default:
			return false;
		}
	}
	
	public static int DefaultCategory()
	{
		// Returns the lowest main id that is both available and enabled. For example, a lurker
		// user with on-demand content fails ids 0 to 2 and gets MyLibrary (3); -1 comes back when
		// no id qualifies.
		for ( int p = 0; p < MainCount; p++ )
		{
			if ( ( CategoryAvailable( p ) ) && ( CategoryEnabled( p ) ) )
				return p;
		}
		
		return (-1);
	}
	
	
	public CategoriesPanel.CategoriesList getCategoriesList()
	{
		CategoriesPanel.CategoriesList	list = new CategoriesPanel.CategoriesList();
		int								p;
		
		for ( p = 0; p < MainCount; p++ )
		{
			if ( CategoryAvailable( p ) )
				list.add( p );
		}
		
		// Extended rows follow all main rows in the order -2, -3, -4, -5, so RecordingsSpace sits
		// directly under the main categories.
		for ( p = 1; p <= ExtendedCount; p++ )
		{
			if ( CategoryAvailable( -1 - p ) )
				list.add( -1 - p );
		}
		
		return list;
	}
	
	public String getCategoryName( int category )
	{
		return CategoryName( category );
	}
	
	public boolean isCategoryEnabled( int category )
	{
		return CategoryEnabled( category );
	}
	
	public boolean isCategoryMain( int category )
	{
		return CategoryMain( category );
	}
	
	public boolean isCategoryExtended( int category )
	{
		return CategoryExtended( category );
	}
	
	public int getCategoriesItemTypeCount()
	{
		// A second view type exists only while the RecordingsSpace row can appear, and
		// getCategoryItemType maps that row alone to type 1.
		return CategoryAvailable( RecordingsSpace ) ? 2 : 1;
	}
	
	public int getCategoryItemType( int category )
	{
		return ( category == RecordingsSpace ) ? 1 : 0;
	}
	
	public CategoriesPanel.CategoryListItemView createCategoryItemView( Context context, int category )
	{
		if ( category == RecordingsSpace )
			return new CategorySpaceListItemView( context );
		
		return super.createCategoryItemView( context, category );
	}
	
	public static class CategorySpaceListItemView extends CategoriesPanel.CategoryListItemView
	{
		public RecordingsSpaceView	m_SpaceView = null;
		
		
		public CategorySpaceListItemView( Context context )
		{
			super( context );
			
			m_SpaceView = new RecordingsSpaceView( getContext() );
			m_SpaceView.create();
			addView( m_SpaceView );
		}
		
		@Override
		protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
		{
			int	width, height;
			
			// Measuring the child with 0, 0 (unspecified) gives it its natural height for
			// doLayout, while the row itself is fixed at 42 scaled units tall and takes the full
			// offered width.
			m_SpaceView.measure( 0, 0 );
			height = Screen.ddpY( 42 );
			width = View.MeasureSpec.getSize( widthMeasureSpec );
			setMeasuredDimension( width, height );
		}
		@Override
		protected void doLayout( int width, int height )
		{
			int	x, y, w, h;
			
			// Insets the space view by 20 scaled units on each side and centres it vertically; for
			// example, a 42 px row with a 30 px child gives y = (42 - 30) / 2 = 6.
			x = Screen.ddpX(20);
			w = width - 2 * Screen.ddpX(20);
			h = m_SpaceView.getMeasuredHeight();
			y = ( height - h ) / 2;
			
			m_SpaceView.layout( x, y, x + w, y + h );
		}
		
		@Override
		public void update()
		{
			m_SpaceView.update();
		}
	}
}
