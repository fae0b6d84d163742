/*
 * Builds one row per entry of Titles and ties each row, by its index, to one FolderFilter flag
 * through the isSet and set switches, so Titles and both switches must keep the same order. It
 * edits the FolderFilter it was given directly. It also keeps the data value from construction, so
 * that dataChanged can report whether any flag was left different.
 */
package com.galdemex.sherbet.ui.on_demand;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.galdemex.sherbet.data.folder.FolderFilter;
import com.galdemex.sherbet.ui.controls.CheckboxButtonControl;
import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

/**
 * One checkbox per folder filter, named and grouped as FolderFilter.toString names them. A tap
 * anywhere on a row toggles its filter in m_folderFilter.
 */
public class OnDemandFiltersPanel extends LinearLayout {

    /**
     * Index 3 starts the ratings and index 9 the percentage group; inserting a title shifts every
     * later case in isSet and set.
     */
    protected static final String[] Titles = { "Rentals Only", "HD Only", "Movies released after 2000",
            "G", "NC-17", "PG", "PG-13", "R", "Unrated", "90%", "80%", "70%" };

    public FolderFilter m_folderFilter = null;
    /**
     * Snapshot of getData taken at construction, before any toggle.
     */
    protected int m_InitialData = 0;

    public int m_FontSize = Screen.isTablet() ? 18 : 16;

    public OnDemandFiltersPanel(Context context, FolderFilter folderFilter) {
        super(context);
        m_folderFilter = folderFilter;
        m_InitialData = folderFilter.getData();

        setOrientation(VERTICAL);
        setPadding(Screen.ddpX(20), Screen.ddpY(10), Screen.ddpX(20), Screen.ddpY(10));

        for (int n = 0; n < Titles.length; n++) {
            // The group headers go before indices 3 and 9 and must move if Titles is reordered.
            if (n == 3 || n == 9) {
                Utils.createLabel(this, (n == 3) ? "RATED" : "FRESH", m_FontSize, 0xFF6E6E6E, 5).setPadding(0, Screen.ddpY(10), 0, 0);
            }

            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, Screen.ddpY(5), 0, Screen.ddpY(5));
            addView(row);

            // The checkbox constructor adds it to the row.
            final CheckboxButtonControl checkbox = new CheckboxButtonControl(row, 1);
            checkbox.setBackgroundColor(0xFF8F8F8F);
            checkbox.setChecked(isSet(n));
            new TextButtonControl(row, "  " + Titles[n], m_FontSize, 0xFFCDCDCD, 3);

            // Copied to a final local so the listener can use it.
            final int filter = n;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    set(filter, !isSet(filter));
                    checkbox.setChecked(isSet(filter));
                }
            });
        }
    }

    /**
     * True when the filters differ from the ones the panel was opened with.
     */
    public boolean dataChanged() {
        // Compares the whole data value, so turning a flag on and off again gives false.
        return m_folderFilter.getData() != m_InitialData;
    }

    protected boolean isSet(int n) {
        FolderFilter f = m_folderFilter;
        switch (n) {
        case 0: return f.isRentalsOnly();
        case 1: return f.isHdOnly();
        case 2: return f.isMoviesAfter2000();
        case 3: return f.isRatedG();
        case 4: return f.isRatedNC17();
        case 5: return f.isRatedPG();
        case 6: return f.isRatedPG13();
        case 7: return f.isRatedR();
        case 8: return f.isRatedNone();
        case 9: return f.isRt90();
        case 10: return f.isRt80();
        // Index 11 and any index past it fall to the last flag.
        default: return f.isRt70();
        }
    }

    protected void set(int n, boolean value) {
        FolderFilter f = m_folderFilter;
        switch (n) {
        case 0: f.setRentalsOnly(value); break;
        case 1: f.setHdOnly(value); break;
        case 2: f.setMoviesAfter2000(value); break;
        case 3: f.setRatedG(value); break;
        case 4: f.setRatedNC17(value); break;
        case 5: f.setRatedPG(value); break;
        case 6: f.setRatedPG13(value); break;
        case 7: f.setRatedR(value); break;
        case 8: f.setRatedNone(value); break;
        case 9: f.setRt90(value); break;
        case 10: f.setRt80(value); break;
        // As in isSet, index 11 and beyond set the last flag.
        default: f.setRt70(value); break;
        }
    }
}
