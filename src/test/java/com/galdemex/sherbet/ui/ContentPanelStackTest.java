/*
 * Tests ContentPanelStack with a Panel subclass that writes each activation, deactivation and
 * stack notification into one shared log. Each test then checks both the stack's state and the
 * exact order of the log. settle is called after every push or pop so the slide animation finishes
 * before anything is asserted.
 */
package com.galdemex.sherbet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The content stack: pushing, going back, popping to a panel, and each panel's activation. */
@RunWith(RobolectricTestRunner.class)
public class ContentPanelStackTest {

	/** A panel with a heading bar across its top that logs its activation and the panels above it. */
	static class Panel extends ContentPanel {
		/**
		 * Tag used in log entries, by this panel and by the panels below it.
		 */
		final String m_Name;
		/**
		 * Shared by every panel of a test, so entries interleave in call order.
		 */
		final List<String> m_Log;
		final HeadingBar m_Heading;

		Panel(Context context, String name, List<String> log) {
			super(context);
			m_Name = name;
			m_Log = log;
			m_Heading = new HeadingBar(context);
			m_Heading.create();
			addView(m_Heading);
		}

		@Override
		public void activate() {
			super.activate();
			m_Log.add(m_Name + " on");
		}

		@Override
		public void deactivate() {
			super.deactivate();
			m_Log.add(m_Name + " off");
		}

		@Override
		public void onPanelDidPush(ContentPanel panel) {
			// Every panel in these stacks is a Panel, so the cast gives the pushed panel's name.
			m_Log.add(m_Name + ": +" + ((Panel) panel).m_Name);
		}

		@Override
		public void onPanelWillPop(ContentPanel panel) {
			m_Log.add(m_Name + ": -" + ((Panel) panel).m_Name);
		}

		@Override
		public void onPanelDidPop(ContentPanel panel) {
			m_Log.add(m_Name + ": ~" + ((Panel) panel).m_Name);
		}

		@Override
		protected void doLayout(int w, int h) {
			// A height spec of 0 is UNSPECIFIED, so the bar picks its own height at the full
			// width.
			m_Heading.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), 0);
			// Places the bar across the top of the panel.
			m_Heading.layout(0, 0, w, m_Heading.getMeasuredHeight());
		}
	}

	Activity activity;
	ContentPanelStack stack;
	List<String> log = new ArrayList<>();

	@Before
	public void setUp() {
		// setup runs create, start and resume, so the stack is attached and laid out once set as
		// content.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		stack = new ContentPanelStack(activity);
		activity.setContentView(stack);
		settle();
	}

	/**
	 * Lets the slide animations run to their end. The stack finishes a slide from a timer thread,
	 * which posts back to the main looper, so real time passes between the idles.
	 */
	void settle() {
		// Ten rounds of 100 ms of looper time, about one second in all, with a real 10 ms pause in
		// each so the timer thread can post its callback.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	Panel root() {
		Panel root = new Panel(activity, "root", log);
		stack.initContentPanel(root);
		// didInit follows initContentPanel, and the root's activation is logged during these
		// calls.
		stack.didInit();
		settle();
		return root;
	}

	@Test
	public void aPushedPanelShowsWithItsHeadingAndBackButtonWhichPopsIt() {
		Panel root = root();
		Panel detail = new Panel(activity, "detail", log);
		root.pushContentPanel(detail);
		settle();

		assertSame(detail, stack.topPanel());
		assertTrue(detail.isShown());
		// The pushed panel fills the stack's width.
		assertEquals(stack.getWidth(), detail.getWidth());
		assertTrue(detail.m_Heading.getHeight() > 0);
		assertTrue(detail.m_Heading.m_BackButton.isShown());
		assertTrue(detail.m_Heading.m_BackButton.getWidth() > 0);

		// Clicking back must pop only this panel.
		detail.m_Heading.m_BackButton.performClick();
		settle();

		assertSame(root, stack.topPanel());
		assertEquals(1, stack.getPanelCount());
		// A popped panel is removed from the view tree and loses its link to the stack.
		assertNull(detail.getParent());
		assertNull(detail.m_ContentStack);
	}

	@Test
	public void popContentPanelToReturnsToThePanelAndEachPanelIsActivatedAndDeactivatedInTurn() {
		Panel root = root();
		Panel list = new Panel(activity, "list", log);
		root.pushContentPanel(list);
		settle();
		Panel detail = new Panel(activity, "detail", log);
		list.pushContentPanel(detail);
		settle();
		assertTrue(root.activated() && list.activated() && detail.activated());

		// Pops every panel above root in one call.
		root.popContentPanelTo();
		settle();

		assertSame(root, stack.topPanel());
		assertEquals(1, stack.getPanelCount());
		assertEquals(1, stack.getChildCount());
		assertTrue(root.activated());
		assertFalse(list.activated() || detail.activated());
		// On a push, the new panel is activated before its parent hears +. On a pop, each panel is
		// deactivated before the panel below hears -, working downward, and the ~ notices come
		// last in the same order.
		assertEquals(Arrays.asList("root on", "list on", "root: +list", "detail on", "list: +detail",
				"detail off", "list: -detail", "list off", "root: -list", "list: ~detail", "root: ~list"), log);
	}

	/** As on phones, where settings opens with a category panel already above its root. */
	@Test
	public void theRootOfAStackBuiltAtOnceHearsOfThePanelAboveIt() {
		ContentPanelStack.PanelList panels = new ContentPanelStack.PanelList();
		panels.add(new Panel(activity, "settings", log));
		panels.add(new Panel(activity, "category", log));
		stack.initContentPanel(panels);
		// Nothing is settled, because the log is complete as soon as didInit returns.
		stack.didInit();

		// The root hears + for the panel built above it, just as it would after an ordinary push.
		assertEquals(Arrays.asList("settings on", "category on", "settings: +category"), log);
	}

	/** A panel replaced above a middle panel, then the whole stack popped and released (the content closing). */
	@Test
	public void eachPanelHearsOnceOfThePanelTakenOffItsTop() {
		Panel root = root();
		Panel list = new Panel(activity, "list", log);
		root.pushContentPanel(list);
		settle();
		Panel detail = new Panel(activity, "detail", log);
		list.pushContentPanel(detail);
		settle();
		detail.pushContentPanel(new Panel(activity, "more", log));
		settle();
		// Clears the entries from building the stack so that only the replacement is compared.
		log.clear();

		// Pops everything above list, then pushes other onto list.
		list.pushContentPanelAfter(new Panel(activity, "other", log));
		settle();
		// more goes first, then detail, then other is activated and list hears + once.
		assertEquals(Arrays.asList("list: -detail", "more off", "detail: -more", "detail: ~more", "detail off",
				"list: ~detail", "other on", "list: +other"), log);

		log.clear();
		root.popContentPanel();
		// Release deactivates the panels still in the stack, list and then root. other was already
		// turned off by the pop.
		stack.didRelease();
		assertEquals(Arrays.asList("list: -other", "root: -list", "list: ~other", "other off", "root: ~list", "list off",
				"root off"), log);
	}
}
