/*
 * Defines the settings categories as integer ids 0 to 3, with MainCount as the exclusive bound. It
 * decides which ids are currently available, and getCategoriesList returns the available ids in
 * ascending order. DefaultCategory picks the first available id, and CategoryName maps each id to
 * its display label.
 */
package com.galdemex.sherbet.ui.settings;

import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.shared.CategoriesPanel;

public class SettingsCategories extends CategoriesPanel.Categories
{
	public static final int ParentalControls    = 0;
	public static final int Connection          = 1;
	public static final int About               = 2;
	public static final int Support             = 3;

	/**
	 * Every loop here stops at this bound, so any new id must be below it.
	 */
	public static final int MainCount           = 4;

	
	// -------------------------------------------
	// Methods
	// -------------------------------------------

	@Override
	public CategoriesPanel.CategoriesList getCategoriesList()
	{
		CategoriesPanel.CategoriesList list = new CategoriesPanel.CategoriesList();

		for(int i = 0; i < MainCount; i++)
		{
			// skip unavailable categories
			if (!CategoryAvailable(i)) continue;
			
			// The list follows id order, so Parental Controls comes first when it is available.
			list.add(i);
		}

		return list;
	}


	@Override
	public String getCategoryName(int category)
	{
		return CategoryName(category);		
	}


	// -------------------------------------------
	// Methods
	// -------------------------------------------
	
	public static boolean CategoryAvailable(int category)
	{
		boolean categoryAvailable = true;
		SherbetData sherbetData = SherbetData.getInstance();
		
		switch(category)
		{
			// parental controls only available
			// when not a lurker and channels are not empty
			case ParentalControls:
				// Read from the shared SherbetData each call, so the answer follows the current
				// user and channel state.
				categoryAvailable = !sherbetData.isLurkerUser() && !sherbetData.channelsEmpty();
				break;
				
			// connection available to everyone
			case Connection: 
				break;

			// about always available
			case About:
				break;

			// support is disabled
			case Support:
				categoryAvailable = false;
				break;
				
			default:
				// Ids outside the known range are reported as unavailable.
				categoryAvailable = false;
				break;				
		}

		return categoryAvailable;
	}


	/**
	 * Connection is always available, so this returns 0 when Parental Controls is available and 1
	 * otherwise.
	 */
	public static int DefaultCategory()
	{
		// loop through categories
		for(int category = 0; category < SettingsCategories.MainCount; category++)
		{
			// return first available category
			if (SettingsCategories.CategoryAvailable(category))
				return category;
		}

		// otherwise return invalid category
		return -1;		
	}

	
	public static String CategoryName(int category)
	{
		// Unknown ids give null; the About id is labeled "System Information".
		String categoryName = null;

		switch(category)
		{
			case ParentalControls: categoryName = "Parental Controls"; break;
			case Connection:       categoryName = "Connection"; break;
			case About:            categoryName = "System Information"; break;
			case Support:          categoryName = "Support"; break;
		}
		
		return categoryName;		
	}

}
