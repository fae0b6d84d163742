/*
 * Tests settings panels under Robolectric, each test building its own rig for the account it
 * needs. The connection test wires a player control to the local player endpoint, and the about
 * test checks text on screen. The parental tests go through the create-password panel with
 * create(), which types a password, taps create and waits for the button's progress to end. list()
 * and lock() dig into the guide's views to read each channel row's lock indicator. The blocking
 * test saves an empty blocked list in finally.
 */
package com.galdemex.sherbet.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import com.galdemex.sherbet.data.Channel;
import com.galdemex.sherbet.data.ParentalControls;
import com.galdemex.sherbet.player.SherbetPlayerControl;
import com.galdemex.sherbet.ui.guide.ChannelCategories;
import com.galdemex.sherbet.ui.guide.ChannelsContentPanel;
import com.galdemex.sherbet.ui.on_demand.VodRig;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings' jobs: connection quality, system information and parental controls. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    VodRig rig;

    @Test
    public void theConnectionPanelSetsThePlayersMaximumBitrate() throws Exception {
        rig = new VodRig("viewer@example.com", "popcorn-42");
        SherbetPlayerControl player = new SherbetPlayerControl(RuntimeEnvironment.getApplication());
        player.initialize("http://localhost:18085/pe");
        // Runs for 10 ms of looper time what initialize posted, before the bitrate is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        player.setMaxBitrate(460);
        SettingsConnectionContentPanel panel = new SettingsConnectionContentPanel(rig.activity);
        // With the player's maximum at 460, the panel preselects option index 1.
        assertEquals(1, panel.m_SelectedContentIndex);
        rig.show(panel);
        rig.tap("Good Quality");
        assertEquals(690, player.getMaxBitrate());
        rig.tap("No Limit");
        // No Limit is stored as -1.
        assertEquals(-1, player.getMaxBitrate());
    }

    @Test
    public void aboutShowsTheVersionEnvironmentAndEmail() throws Exception {
        rig = new VodRig("viewer@example.com", "popcorn-42");
        rig.show(new SettingsAboutContentPanel(rig.activity));
        // The version, environment name and account email must each be on screen.
        for (String text : new String[] {"1.0", "Production", "viewer@example.com"})
            rig.assertShown(text);
    }

    /** Types a password into the create panel and taps CREATE PASSWORD. */
    void create(SettingsParentalControlsCreatePasswordPanel panel, String password) throws Exception {
        panel.m_PasswordEdit.setText(password);
        panel.m_CreateButton.performClick();
        // Waiting on the button's progress covers both outcomes, a refused password and a created
        // one.
        VodRig.await(() -> !panel.m_CreateButton.hasProgress());
    }

    @Test
    public void creatingAParentalPasswordOpensTheMainPanelAndAnEmptyOneIsNotTaken() throws Exception {
        // An account without a parental password yet, so the category opens the create panel.
        rig = new VodRig("nocard@example.com", "no-card-9");
        SettingsCategoriesContentPanel settings = new SettingsCategoriesContentPanel(rig.activity);
        rig.show(settings);
        settings.processCategory(SettingsCategories.ParentalControls);
        VodRig.await(() -> rig.stack.topPanel() instanceof SettingsParentalControlsCreatePasswordPanel);
        SettingsParentalControlsCreatePasswordPanel panel = (SettingsParentalControlsCreatePasswordPanel) rig.stack.topPanel();

        // A password of spaces only counts as empty: a message is shown and no controls are
        // created.
        create(panel, "  ");
        rig.assertShown("Please enter a password.");
        assertFalse(rig.data.getParentalControls().exist());

        create(panel, "2468");
        VodRig.await(() -> rig.stack.topPanel() instanceof SettingsParentalControlsMainPanel);
        assertTrue(rig.data.getParentalControls().exist());
        // The create panel is replaced, not stacked on, leaving two panels: the categories and the
        // main panel.
        assertEquals(2, rig.stack.getPanelCount());
        rig.assertShown("Sports One");
        assertEquals("PARENTAL CONTROLS", settings.m_HeadingBar.m_TitleButton.getTitle().toString());
    }

    @Test
    public void blockingAChannelThereShowsItLockedInTheGuide() throws Exception {
        rig = new VodRig("viewer@example.com", "popcorn-42");
        ParentalControls parental = rig.data.getParentalControls();
        // the tablet's settings: the wrapper shows the created password's main panel in place
        SettingsCategoryWrapperContentPanel wrapper = new SettingsCategoryWrapperContentPanel(rig.activity, SettingsCategories.ParentalControls);
        rig.show(wrapper);
        create((SettingsParentalControlsCreatePasswordPanel) wrapper.m_CategoryPanel, "1357");
        assertTrue(wrapper.m_CategoryPanel instanceof SettingsParentalControlsMainPanel);
        try {
            // The row is the parent of the view showing the channel name; ticking its checkbox
            // must block channel 5002.
            View row = (View) rig.waitFor("Sports One").getParent();
            ((SettingsListContentPanel.RowView) row).m_Checkbox.performClick();
            VodRig.await(() -> parental.isChannelBlocked(5002));
            assertTrue(((SettingsListContentPanel.RowView) row).m_Checkbox.getChecked());

            ChannelsContentPanel guide = new ChannelsContentPanel(rig.activity, ChannelCategories.All);
            rig.show(guide);
            Adapter rows = list(guide).getAdapter();
            for (int i = 0; i < rows.getCount(); i++) {
                if (!(rows.getItem(i) instanceof Channel)) continue;
                String title = ((Channel) rows.getItem(i)).title();
                View lock = lock(rows.getView(i, null, list(guide)));
                // Every channel row shows its lock exactly when its title is Sports One or Late
                // Lounge; the title is the message, naming the failing row.
                assertEquals(title, title.equals("Sports One") || title.equals("Late Lounge"), lock.getVisibility() == View.VISIBLE);
            }
        } finally {
            // Saving an empty blocked list undoes the tick, and the wait confirms the channel is
            // unblocked again.
            parental.save(null, new ArrayList<Integer>(), null);
            VodRig.await(() -> !parental.isChannelBlocked(5002));
        }
    }

    /**
     * Depth-first search of the view tree for the first ListView; null if there is none.
     */
    static ListView list(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** A guide row's parental lock indicator. */
    static View lock(View row) throws Exception {
        // Read by reflection because the field cannot be reached from here; getDeclaredField looks
        // only in the row's own class, not its superclasses.
        Field field = row.getClass().getDeclaredField("m_ParentalIndicatorView");
        field.setAccessible(true);
        return (View) field.get(row);
    }
}
