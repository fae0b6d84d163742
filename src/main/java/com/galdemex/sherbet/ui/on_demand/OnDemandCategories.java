/*
 * Maps the on-demand menu onto integer category ids: non-negative ids index the root VOD folder's
 * subfolders, and small negative constants stand for fixed actions. Each query reads the folder
 * count fresh from the SherbetData singleton, so an id is only checked against the folder tree at
 * the time of the call. getCategoriesList builds the ordered ids, and the other methods turn an id
 * back into a title or Folder.
 */
package com.galdemex.sherbet.ui.on_demand;

import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.data.folder.Folder;
import com.galdemex.sherbet.ui.shared.CategoriesPanel;
import com.galdemex.sherbet.utils.Screen;

public class OnDemandCategories extends CategoriesPanel.Categories {

    /**
     * Negative ids for fixed entries; getCategoriesList never adds Uninitialized, and it gets no
     * name.
     */
    public static final int Uninitialized = -5;
    public static final int LoginLurker   = -4;
    public static final int LogoutUser    = -3;
    public static final int Settings      = -2;
    /**
     * Equals 4, so the extended range is -5 through -2 and excludes -1, the not-found value of
     * getCategoryFromFolder.
     */
    public static final int ExtendedCount = 5 - 1;

    /**
     * Added to a folder index to form its id; at 0, id and index are the same.
     */
    public static final int FoldersBase   = 0;

    //----------------------------------------------------------------------------------------------------------------
    // Categories

    @Override
    public CategoriesPanel.CategoriesList getCategoriesList() {
        CategoriesPanel.CategoriesList categories_list = new CategoriesPanel.CategoriesList();

        SherbetData system_data = SherbetData.getInstance();
        Folder root_folder = system_data.getVODFolderRoot();
        int folders_count = root_folder.getFolderCount();
        for(int folder_index = 0; folder_index < folders_count; folder_index += 1)
            categories_list.add(FoldersBase + folder_index);
        // Folders come first, then on phones only Settings and one account entry. Example: three
        // folders on a phone for a lurker user gives [0, 1, 2, -2, -4].
        if(Screen.isPhone()) {
            categories_list.add(Settings);
            if(system_data.isLurkerUser())
                categories_list.add(LoginLurker);
            else
                categories_list.add(LogoutUser);
        }

        return(categories_list);
    }

    @Override
    public String getCategoryName(int category) {
        String category_name = null;

        // Out-of-range folder ids, Uninitialized and any unknown negative id all yield null.
        if(category >= 0) { // VOD Folders
            int folder_index = category - FoldersBase;
            SherbetData system_data = SherbetData.getInstance();
            int folders_count = system_data.getVODFolderRoot().getFolderCount();
            Folder category_folder = null;
            if((folder_index >= 0) && (folder_index < folders_count))
                category_folder = system_data.getVODFolderRoot().getFolder(folder_index);
            if(category_folder != null)
                category_name = category_folder.title();
        }
        else {
            switch (category) {
                case Settings:
                    category_name = "Settings";
                    break;
                case LoginLurker:
                    category_name = "Sign In";
                    break;
                case LogoutUser:
                    category_name = "Sign Out";
                    break;
                default:
                    break;
            }
        }

        return(category_name);
    }

    @Override
    public boolean isCategoryMain(int category) {
        return((category >= FoldersBase) && (category - FoldersBase < SherbetData.getInstance().getVODFolderRoot().getFolderCount()));
    }

    @Override
    public boolean isCategoryExtended(int category) {
        // Extended categories occupy the range [Uninitialized, Uninitialized + ExtendedCount)
        return((Uninitialized <= category) && (category < Uninitialized + ExtendedCount));
    }

    //----------------------------------------------------------------------------------------------------------------
    // Folder Categories

    public boolean isCategoryFolder(int category) {
        int folder_index = category - FoldersBase;
        return((folder_index >= 0) && (folder_index < SherbetData.getInstance().getVODFolderRoot().getFolderCount()));
    }

    /**
     * Passes the index to getFolder with no range check of its own, so for a non-folder id the
     * result is whatever getFolder returns.
     */
    public Folder getCategoryFolder(int category) {
        return(SherbetData.getInstance().getVODFolderRoot().getFolder(category - FoldersBase));
    }

    public int getCategoryFromFolder(Folder folder) {
        // Stays -1 when the folder is not a child of the root, a value both isCategoryMain and
        // isCategoryExtended reject.
        int category = -1;

        int folder_index = SherbetData.getInstance().getVODFolderRoot().getIndexOf(folder);
        if(folder_index >= 0)
            category = folder_index + FoldersBase;

        return(category);
    }

}
