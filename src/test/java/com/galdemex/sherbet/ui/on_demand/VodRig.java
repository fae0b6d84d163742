package com.galdemex.sherbet.ui.on_demand;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.ContentPanel;
import com.galdemex.sherbet.ui.ContentPanelStack;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubs.cms.CmsServer;

/** A signed-in user with the main data loaded, and a content stack to show panels in. */
public class VodRig {
    public final SherbetData data = SherbetData.getInstance();
    public final Activity activity;
    public ContentPanelStack stack;

    public VodRig(String email, String password) throws Exception {
        CmsServer.start();
        data.uninitialize();
        data.loadEnvironments();
        await(() -> data.getStatus() == 32);
        data.setEnvironment(data.getEnvironments().getEnvironment(data.getEnvironmentName()));
        data.loadConfiguration();
        await(() -> data.getStatus() == 42);
        data.login(email, password, false);
        await(() -> data.getStatus() == 63);
        data.loadUser();
        await(() -> data.getStatus() == 72);
        data.loadInitialData();
        await(() -> data.getStatus() == 81);
        data.loadMainData();
        await(() -> data.getStatus() == 91);

        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper (requests, animations, layout) until done, for at most 20 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Shows root in a new content stack. */
    public void show(ContentPanel root) throws InterruptedException {
        stack = new ContentPanelStack(activity);
        activity.setContentView(stack);
        stack.initContentPanel(root);
        stack.didInit();
        await(() -> root.getWidth() > 0);
    }

    /** The shown view in the top panel whose text is text, once it is there. */
    public View waitFor(String text) throws InterruptedException {
        View[] found = {null};
        await(() -> (found[0] = find(stack.topPanel(), text)) != null);
        return found[0];
    }

    /** Taps the view showing text (the row or button it is in). */
    public void tap(String text) throws InterruptedException {
        View view = waitFor(text);
        while (!view.isClickable())
            view = (View) view.getParent();
        view.performClick();
        settle();
    }

    /** Lets the slide animations, and the timer that ends each, run out. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
        }
    }

    public static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The titles of a list's rows. */
    public static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof OnDemandFolderContentPanel.ItemView)
                titles.add(((OnDemandFolderContentPanel.ItemView) row).m_TitleView.getText().toString());
        }
        return titles;
    }

    public void assertShown(String text) throws InterruptedException {
        assertNotNull(text, waitFor(text));
    }
}
