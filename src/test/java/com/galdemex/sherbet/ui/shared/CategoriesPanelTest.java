/*
 * Checks that CategoriesPanel lists main categories before extended ones, with a gap row between,
 * and reports taps on enabled rows to its listener. TestCategories supplies four ids with their
 * names and which are extended or enabled. The test measures and lays out the panel so its list
 * view creates rows, then reads each row's tag and clicks every tagged row.
 */
package com.galdemex.sherbet.ui.shared;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A category list reports the category tapped to its listener. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesPanelTest {

	/** Three main categories, the second disabled, and one extended category listed first. */
	static class TestCategories extends CategoriesPanel.Categories {
		@Override
		public CategoriesPanel.CategoriesList getCategoriesList() {
			CategoriesPanel.CategoriesList list = new CategoriesPanel.CategoriesList();
			// -2 is extended because it is negative and 1 is disabled; the panel still shows -2
			// last, after the main ones.
			for (int category : new int[] { -2, 0, 1, 2 }) {
				list.add(category);
			}
			return list;
		}

		@Override
		public String getCategoryName(int category) {
			return "Category " + category;
		}

		@Override
		public boolean isCategoryExtended(int category) {
			return category < 0;
		}

		@Override
		public boolean isCategoryEnabled(int category) {
			return category != 1;
		}
	}

	@Test
	public void aTappedEnabledCategoryIsReportedToTheListener() {
		final List<Integer> selected = new ArrayList<>();
		CategoriesPanel panel = new CategoriesPanel(RuntimeEnvironment.getApplication(), new TestCategories(),
				new CategoriesPanel.Listener() {
					@Override
					public void onSelect(int category) {
						selected.add(category);
					}
				});
		// Measure and layout make the list view create its child rows; before that getChildCount
		// is 0.
		panel.measure(0, 0);
		panel.layout(0, 0, panel.getMeasuredWidth(), panel.getMeasuredHeight());

		// Main categories first, then a gap, then the extended one.
		List<Object> rows = new ArrayList<>();
		for (int i = 0; i < panel.m_ListView.getChildCount(); i++) {
			rows.add(panel.m_ListView.getChildAt(i).getTag());
		}
		// The null is the gap row, which carries no tag.
		assertEquals(Arrays.asList(0, 1, 2, null, -2), rows);

		for (int i = 0; i < panel.m_ListView.getChildCount(); i++) {
			View row = panel.m_ListView.getChildAt(i);
			if (row.getTag() != null) {
				row.performClick();
			}
		}
		// Row 1 is clicked too but is disabled, so only 0, 2 and -2 reach the listener, in row
		// order.
		assertEquals(Arrays.asList(0, 2, -2), selected);
	}
}
