package com.galdemex.sherbet.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import com.galdemex.sherbet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The controls whose own logic decides something: check box state, grid columns, wrapping row. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aCheckboxKeepsItsStateUntilItsOwnerChangesIt() {
		FrameLayout parent = new FrameLayout(context);
		final CheckboxButtonControl checkbox = new CheckboxButtonControl(parent, 1);
		assertSame(parent, checkbox.getParent());
		assertFalse(checkbox.getChecked());

		// A tap alone does not toggle it.
		checkbox.performClick();
		assertFalse(checkbox.getChecked());

		checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkbox.setChecked(!checkbox.getChecked());
			}
		});
		checkbox.performClick();
		assertTrue(checkbox.getChecked());
		assertEquals(R.drawable.checkmark_icon_white, shadowOf(checkbox.m_ImageView.getDrawable()).getCreatedFromResId());
		checkbox.performClick();
		assertFalse(checkbox.getChecked());
		assertEquals(R.drawable.checkmarkoff_icon_white, shadowOf(checkbox.m_ImageView.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aGridFillsItsColumnsRowByRow() {
		GridLayout grid = new GridLayout(context);
		grid.setColCount(2);
		grid.setGutter(10, 10);
		int[] widths = { 30, 50, 20, 40, 10 };
		for (int width : widths) {
			grid.addView(new SpacingView(context, width, 20));
		}

		// Matched columns are as wide as the widest child: 50.
		grid.measure(0, 0);
		grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
		assertEquals(110, grid.getMeasuredWidth());
		assertEquals(80, grid.getMeasuredHeight());
		assertEquals(60, grid.getChildAt(1).getLeft());
		assertEquals(0, grid.getChildAt(2).getLeft());
		assertEquals(30, grid.getChildAt(2).getTop());
		assertEquals(50, grid.getChildAt(4).getWidth());

		grid.setColCount(3);
		grid.measure(0, 0);
		grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
		assertEquals(170, grid.getMeasuredWidth());
		assertEquals(120, grid.getChildAt(2).getLeft());
		assertEquals(0, grid.getChildAt(2).getTop());
		assertEquals(0, grid.getChildAt(3).getLeft());
		assertEquals(30, grid.getChildAt(3).getTop());
	}

	@Test
	public void aRowWrapsTheChildThatNoLongerFits() {
		MultilineLinearLayout row = new MultilineLinearLayout(context);
		row.setGutter(10, 5);
		row.addView(new SpacingView(context, 40, 20));
		row.addView(new SpacingView(context, 40, 30));
		row.addView(new SpacingView(context, 40, 20));

		row.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), 0);
		row.layout(0, 0, 100, row.getMeasuredHeight());

		// Two fit on the first line (40 + 10 + 40), the third starts the second line.
		assertEquals(55, row.getMeasuredHeight());
		assertEquals(50, row.getChildAt(1).getLeft());
		assertEquals(5, row.getChildAt(0).getTop());
		assertEquals(0, row.getChildAt(2).getLeft());
		assertEquals(35, row.getChildAt(2).getTop());
	}
}
