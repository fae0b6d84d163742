/*
 * Builds an ErrorBar on the Robolectric application context and drives it through one show, tap
 * and close cycle, checking the visibility of the bar and of its detail view after each step.
 */
package com.galdemex.sherbet.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The error bar shows an error, opens its detail on a tap, and the close button clears both. */
@RunWith(RobolectricTestRunner.class)
public class ErrorBarTest {

	@Test
	public void anErrorIsShownAndTheCloseButtonClearsIt() {
		// A new bar starts GONE, so the VISIBLE check below shows that showError alone reveals it.
		ErrorBar bar = new ErrorBar(RuntimeEnvironment.getApplication());
		assertEquals(View.GONE, bar.getVisibility());

		bar.showError("The guide could not be loaded.");
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("The guide could not be loaded.", bar.m_Text.getText().toString());

		bar.m_Text.performClick();
		assertEquals(View.VISIBLE, bar.detail().getVisibility());

		bar.m_Close.performClick();
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.GONE, bar.detail().getVisibility());
	}
}
