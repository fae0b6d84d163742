/*
 * Exercises the on-demand screens through VodRig, which signs in against the local CmsServer and
 * loads the main data before each test builds its panels. Tests tap rows and buttons by their
 * visible text and wait for text to appear. List titles are read only from the child views
 * currently laid out. The billing stub's paying switch is shared static state: one test turns it
 * on, and tearDown turns it off after every test.
 */
package com.galdemex.sherbet.ui.on_demand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.galdemex.sherbet.data.WatchList;
import com.galdemex.sherbet.data.folder.FolderAsset;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.billing.Billing;

/** Movies on demand on a phone (and a tablet's filter popup): browsing, filtering, a movie's detail, renting, the watch list. */
@RunWith(RobolectricTestRunner.class)
public class OnDemandJobsTest {

    /**
     * Builds an asset with only its external id; the detail tests still see titles and prices for
     * it, so the rest is filled in from the server.
     */
    static FolderAsset movie(String id) throws Exception {
        return new FolderAsset(new JSONObject().put("external_id", id));
    }

    @After
    public void tearDown() {
        // Resets the static paying flag that the rental test sets, so it does not leak into the
        // next test.
        Billing.setPaying(false);
    }

    @Test
    public void browseTheCatalogueIntoAFolderAndOpenAMovie() throws Exception {
        VodRig rig = new VodRig("viewer@example.com", "popcorn-42");
        rig.show(new OnDemandCategoriesContentPanel(rig.activity));
        // Each tap pushes a new panel; the folder names are read only after Family, the last of
        // them, is on screen.
        rig.tap("Movies");
        OnDemandContentPanel movies = (OnDemandContentPanel) rig.stack.topPanel();
        rig.waitFor("Family");
        assertEquals("MOVIES", movies.m_HeadingBar.m_TitleButton.getTitle().toString());
        assertEquals(Arrays.asList("Action", "Comedy", "Family"), VodRig.titles(movies.m_FolderPanel.m_ListView));

        rig.tap("Comedy");
        OnDemandFolderContentPanel comedy = (OnDemandFolderContentPanel) rig.stack.topPanel();
        rig.waitFor("Office Hours");
        assertEquals(Arrays.asList("The Quiet Summer", "Mixed Doubles", "Office Hours"), VodRig.titles(comedy.m_ListView));
        // The Movies panel's heading changes to the name of the opened folder.
        assertEquals("COMEDY", movies.m_HeadingBar.m_TitleButton.getTitle().toString());

        rig.tap("Mixed Doubles");
        assertTrue(rig.stack.topPanel() instanceof OnDemandDetailContentPanel);
        rig.assertShown("Mixed Doubles / 2000");
        rig.assertShown("Rent from $2.99");
        rig.assertShown("Save to Watchlist");
        // This movie offers a rental but no Own It purchase.
        assertNull(VodRig.find(rig.stack.topPanel(), "Own It"));
    }

    @Test
    public void filteringAFolderToHdRentalsShowsFewerMoviesAndTheirCount() throws Exception {
        VodRig rig = new VodRig("viewer@example.com", "popcorn-42");
        OnDemandContentPanel movies = new OnDemandContentPanel(rig.activity, 1);
        rig.show(movies);
        rig.tap("Action");
        OnDemandFolderContentPanel action = (OnDemandFolderContentPanel) rig.stack.topPanel();
        rig.waitFor("Midnight Cut");
        // The Action folder lists four titles before filtering.
        assertEquals(4, VodRig.titles(action.m_ListView).size());

        // The filter button opens the choices. The two taps select Rentals Only and HD Only, and
        // the second press closes the choices, after which the list reloads.
        movies.m_HeadingBar.m_TitleFilterButton.performClick();
        rig.tap("Rentals Only");
        rig.tap("HD Only");
        movies.m_HeadingBar.m_TitleFilterButton.performClick();
        // Waits for the reloaded list to drop from four rows to two.
        VodRig.await(() -> VodRig.titles(action.m_ListView).size() == 2);

        assertEquals(Arrays.asList("Harbor Lights", "Iron Canyon"), VodRig.titles(action.m_ListView));
        // The info label counts the matching movies, and the filters label joins the chosen
        // filters with a comma.
        assertEquals("2 FILTERED BY:", movies.m_filterHeadingBar.m_InfoLabel.getTitle().toString());
        assertEquals("Rentals Only, HD Only", movies.m_filterHeadingBar.m_FiltersLabel.getTitle().toString());
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-mdpi")
    public void onATabletTheFilterPopupReloadsTheMenusOwnFolders() throws Exception {
        VodRig rig = new VodRig("viewer@example.com", "popcorn-42");
        OnDemandContentPanel menu = new OnDemandContentPanel(rig.activity);
        rig.show(menu);
        rig.waitFor("10 MOVIES");

        menu.m_HeadingBar.m_TitleFilterButton.performClick();
        // The popup is not in the panel's tree, so the row is searched in the popup's content view
        // and its clickable ancestor is tapped.
        View rentals = VodRig.find(shadowOf(rig.activity.getApplication()).getLatestPopupWindow().getContentView(), "Rentals Only");
        while (!rentals.isClickable())
            rentals = (View) rentals.getParent();
        rentals.performClick();
        menu.m_HeadingBar.m_TitleFilterButton.performClick();
        // The menu's own movie count drops from 10 to 7 after the reload, while the info label
        // reports 11.
        rig.waitFor("7 MOVIES");
        assertEquals("11 FILTERED BY:", menu.m_filterHeadingBar.m_InfoLabel.getTitle().toString());
    }

    @Test
    public void aDeclinedRentalShowsTheFailureAndAPaidOneOffersTheMovieToWatch() throws Exception {
        VodRig rig = new VodRig("viewer@example.com", "popcorn-42");
        rig.show(new OnDemandDetailContentPanel(rig.activity, movie("m103")));
        // Choosing SD fails because Billing is not paying, which brings up the card error.
        rig.tap("Rent from $2.99");
        rig.tap("RENT SD $2.99");
        rig.assertShown("There was a problem charging your account due to an expired or invalid credit card.");

        // OK tries again, now paid
        Billing.setPaying(true);
        rig.tap("OK");
        rig.assertShown("Watch Now");
        // Watch Later dismisses the offer to play and leaves the detail panel with a Watch button
        // and no rental offer.
        rig.tap("Watch Later");
        rig.assertShown("Watch");
        assertTrue(rig.stack.topPanel() instanceof OnDemandDetailContentPanel);
        assertNull(VodRig.find(rig.stack.topPanel(), "Rent from $2.99"));
        // The entitlement recorded for m103 after renting has type 2.
        assertEquals(2, rig.data.getEntitlements().findAsset("m103").type());
    }

    @Test
    public void withoutAPaymentMethodTheOffersGiveWayToTheExplanation() throws Exception {
        // This account has no payment method, so the rent tap shows an explanation instead of the
        // SD price.
        VodRig rig = new VodRig("nocard@example.com", "no-card-9");
        rig.show(new OnDemandDetailContentPanel(rig.activity, movie("m110")));
        rig.tap("Rent from $3.99");
        rig.assertShown("To Rent this Movie we need your payment method");
        assertNull(VodRig.find(rig.stack.topPanel(), "RENT SD $3.99"));
    }

    @Test
    public void saveAMovieToTheWatchListAndRemoveIt() throws Exception {
        VodRig rig = new VodRig("viewer@example.com", "popcorn-42");
        rig.show(new OnDemandDetailContentPanel(rig.activity, movie("m110")));
        rig.tap("Save to Watchlist");
        rig.assertShown("Remove");
        // A fresh WatchList reloads from the server, which confirms the save reached it and did
        // not only change the button.
        WatchList server = new WatchList();
        server.reload();
        VodRig.await(() -> server.find("m110") != null);

        rig.tap("Remove");
        rig.assertShown("Save to Watchlist");
        WatchList after = new WatchList();
        after.reload();
        // Waiting for a non-empty reload ensures m110's absence is read from loaded data, not from
        // a list still loading; this relies on the watch list holding some other item.
        VodRig.await(() -> after.items().size() > 0);
        assertNull(after.find("m110"));
    }
}
