/*
 * Maps integer category ids for the channel guide to availability and names. Ids 0 and 1 are fixed
 * entries, ids from 2 upward index the channel genre list, and ids -2 to -4 are extended entries.
 * getCategoriesList tests the main ids and then the extended ones, keeping only those
 * CategoryAvailable accepts. The list therefore changes with the genre count, rewind state, phone
 * screen and lurker status held by SherbetData.
 */
package com.galdemex.sherbet.ui.guide;

import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.shared.CategoriesPanel;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

import java.util.ArrayList;

public class ChannelCategories extends CategoriesPanel.Categories
{
	/**
	 * Fixed main ids. Any id at or above GenreBase is GenreBase plus an index into the genre list,
	 * so with three genres the ids 2, 3 and 4 are genres.
	 */
	public static final int All = 0;
	public static final int Rewind = 1;
	public static final int GenreBase = 2;

	/**
	 * Extended ids run downward from -2. DefaultCategory uses -1 as its value for no category.
	 */
	public static final int Settings = -2;
	public static final int LogoutUser = -3;
	public static final int LoginLurker = -4;
	
	/**
	 * Number of extended ids, built as -1-i for i from 1 to 3.
	 */
	public static final int ExtendedCount = 3;
	

	@Override
    public CategoriesPanel.CategoriesList getCategoriesList()
    {
    	CategoriesPanel.CategoriesList categoriesList = new CategoriesPanel.CategoriesList();
    	
    	//Regular categories
    	for(int i=0; i<GenreBase + SherbetData.getInstance().getChannels().genres().size(); i++)
    	{
    		// Main ids from 0 up to GenreBase plus the genre count minus one are tested in order,
    		// so main entries always come before extended ones in the list.
    		if (CategoryAvailable(i))
    		{
    			categoriesList.add(i);
    		}
    	}
    	
    	//Extended categories
    	for(int i=1; i<=ExtendedCount; i++)
    	{
    		// i of 1, 2 and 3 gives -2, -3 and -4, which are Settings, LogoutUser and LoginLurker.
    		int category = -1-i;
    		if (CategoryAvailable(category))
    		{
    			categoriesList.add(category);
    		}
    	}
    	
    	return categoriesList;
    }
	
    @Override
    public String getCategoryName(int category)
    {
    	String categoryName = null;
    	
    	// The do/while(false) runs its body exactly once and only gives it a block scope.
    	do
    	{
    		if (GenreBase <= category)
    		{
    			int indexGenre = category - GenreBase;
    			ArrayList<String> genres = SherbetData.getInstance().getChannels().genres();
    			// The index is checked so that an id past the end of the genre list gives null
    			// instead of an exception.
    			if (indexGenre >= 0 && indexGenre < genres.size())
    			{ categoryName = genres.get(indexGenre); }
    		}
    		else
    		{
	    		// Ids matching no case, such as -1 or -5, leave the name null.
	    		switch(category)
	    		{
	    		case All:
	    			categoryName = "All"; break;
	    		case Rewind:
	    			categoryName = "Rewind"; break;
	    		case Settings:
	    			categoryName = "Settings"; break;
	    		case LogoutUser:
	    			categoryName = "Sign Out"; break;
	    		case LoginLurker:
	    			categoryName = "Sign In"; break;
	    		}
    		}
    	}
    	while(false);
    	
    	return categoryName;
    }
    
    @Override
    public String getDisplayCategoryName(int category)
    {
    	String categoryName = super.getDisplayCategoryName(category);
    	
    	// An empty name is shown as "Other", and any other name is capitalized by Utils.
    	if (categoryName.length() > 0)
    	{ categoryName = Utils.capitalizeString(categoryName); }
    	else
    	{ categoryName = "Other"; }
    	
    	return categoryName;
    }
    
    @Override
    public boolean isCategoryMain(int category)
    {
    	// This is the same range getCategoriesList tests first, regardless of whether the category
    	// is available.
    	return (category >= 0 && category < GenreBase + SherbetData.getInstance().getChannels().genres().size());
    }
    
    @Override
    public boolean isCategoryExtended(int category)
    {
    	// Any id below -1 counts as extended, including ids below -4 that have no name.
    	return (category < -1);
    }
    
    public boolean isGenreCategory(int category)
    {
    	int indexGenre = category - GenreBase;
    	return (indexGenre >= 0 && indexGenre < SherbetData.getInstance().getChannels().genres().size());
    }
    
    public static boolean CategoryAvailable(int category)
    {
    	// Starts as true, so All and any id that no case matches are reported available.
    	boolean available = true;
    	
    	SherbetData sherbetData = SherbetData.getInstance();
    	
    	do
    	{
    		if (GenreBase <= category)
    		{
    			int indexGenre = category - GenreBase;
    			// A genre id is available only while its index falls inside the current genre
    			// list.
    			if (indexGenre < 0 || indexGenre >= sherbetData.getChannels().genres().size())
    			{ available = false; }
    		}
    		else
    		{
	    		switch(category)
	    		{
	    		case All:
	    			break;
	    		case Rewind:
	    			// Rewind is listed only once SherbetData reports rewinds as set.
	    			available = sherbetData.hasSetRewinds();
	    			break;
				case Settings:
					available = Screen.isPhone(); //Only exposed on phones
					break;
	    		case LogoutUser:
	    			available = Screen.isPhone() && !sherbetData.isLurkerUser(); //Only exposed on phones
	    			break;
	    		case LoginLurker:
	    			available = Screen.isPhone() && sherbetData.isLurkerUser(); //Only exposed on phones
	    			break;
	    		}
    		}
    	}
    	while(false);
    	
    	return available;
    }
    
    public static int DefaultCategory()
    {
    	int defaultCategory;
    	
    	// CategoryAvailable accepts All unconditionally, so this scan stops at 0 on its first
    	// pass.
    	for (defaultCategory=0; defaultCategory<GenreBase + SherbetData.getInstance().getChannels().genres().size(); defaultCategory++)
    	{ if (CategoryAvailable(defaultCategory)) { break; } }
    	
    	if (defaultCategory >= GenreBase + SherbetData.getInstance().getChannels().genres().size())
    	{ defaultCategory = -1; }
    	
    	return defaultCategory;
    }
}
