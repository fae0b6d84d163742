package com.galdemex.sherbet.data.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.galdemex.sherbet.data.ContentRequest;
import com.galdemex.sherbet.data.SherbetData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cms.CmsServer;

/** The VOD catalogue as the app asks for it, filtered by the server, and the entitlement rules. */
@RunWith(RobolectricTestRunner.class)
public class VodCatalogTest {
    SherbetData data;

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    @Before
    public void setUp() throws Exception {
        CmsServer.start();
        data = SherbetData.getInstance();
        data.uninitialize();
        data.loadEnvironments();
        await(() -> data.getStatus() == 32);
        data.setEnvironment(data.getEnvironments().getEnvironment(data.getEnvironmentName()));
        data.loadConfiguration();
        await(() -> data.getStatus() == 42);
    }

    /** Titles of the folder's movies and its movie count, loaded as a folder panel loads it. */
    List<String> load(Folder folder, int filterData) throws Exception {
        FolderFilter filter = new FolderFilter(filterData);
        ContentRequest request = new ContentRequest(folder.isRootFolder() ? folder.catalogUrl(filter) : folder.folderUrl(filter));
        request.execute();
        await(() -> request.getStatus() == AsyncTask.Status.FINISHED);
        folder.load(request.getObjectResponse());
        List<String> titles = new ArrayList<>();
        for (FolderAsset asset : folder.getFeaturedAssets()) titles.add(asset.title());
        for (FolderAsset asset : folder.getAssets()) titles.add(asset.title());
        titles.add(String.valueOf(folder.recursive_asset_count()));
        return titles;
    }

    Folder folder(int id) throws Exception {
        return new Folder(new JSONObject().put("folder_id", id), new Folder());
    }

    @Test
    public void theServerListsAndCountsOnlyTheMoviesThatPassTheFilter() throws Exception {
        FolderFilter f = new FolderFilter(0);
        f.setRentalsOnly(true);
        f.setHdOnly(true);
        Folder action = folder(21);
        assertEquals(Arrays.asList("Harbor Lights", "Iron Canyon", "Last Signal", "Midnight Cut", "4"), load(action, 0));
        assertEquals(Arrays.asList("Harbor Lights", "Iron Canyon", "2"), load(action, f.getData()));

        // From 2000 on, the year 2000 itself included.
        f = new FolderFilter(0);
        f.setMoviesAfter2000(true);
        assertEquals(Arrays.asList("Mixed Doubles", "Office Hours", "2"), load(folder(22), f.getData()));

        // Unrated means no MPAA rating, whatever else the movie is rated.
        f = new FolderFilter(0);
        f.setRatedG(true);
        f.setRatedNone(true);
        assertEquals(Arrays.asList("Night Crossing", "1"), load(folder(10), f.getData()));
        assertEquals(Arrays.asList("Paper Kites", "Garden Friends", "2"), load(folder(23), f.getData()));

        // The lowest ticked score counts, from it up to 100.
        f = new FolderFilter(0);
        f.setRt90(true);
        f.setRt80(true);
        assertEquals(Arrays.asList("Mixed Doubles", "Office Hours", "2"), load(folder(22), f.getData()));

        // The catalogue counts what each category holds under the filter, sub-folders included.
        f = new FolderFilter(0);
        f.setRentalsOnly(true);
        Folder root = new Folder();
        load(root, f.getData());
        assertEquals(3, root.getFolderCount());
        assertEquals("New Releases", root.getFolder(0).title());
        assertFalse(root.getFolder(1).loaded());
        assertEquals(Arrays.asList(4, 7, 0), Arrays.asList(root.getFolder(0).recursive_asset_count(),
                root.getFolder(1).recursive_asset_count(), root.getFolder(2).recursive_asset_count()));
    }

    @Test
    public void onlyAnEntitlementReplyMakesAnEntitlementAndARentalPlaysUntilItEnds() throws Exception {
        for (JSONObject reply : new JSONObject[] {null, new JSONObject().put("status", "UNPAID")}) {
            try {
                new Entitlement(reply);
                assertTrue("no entitlement from " + reply, false);
            } catch (Exception expected) {
            }
        }
        JSONObject rental = new JSONObject().put("external_id", "m103-rent-sd").put("type", 2);
        assertTrue(new Entitlement(rental).playable());
        assertTrue(new Entitlement(rental.put("playable_until", "2999-01-01T00:00:00Z").put("expires", "2999-01-01T00:00:00Z")).playable());
        assertFalse(new Entitlement(rental.put("playable_until", "2001-01-01T00:00:00Z").put("expires", "2001-01-01T00:00:00Z")).playable());
    }
}
