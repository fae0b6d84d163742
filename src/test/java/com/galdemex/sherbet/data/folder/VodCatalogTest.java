/*
 * Checks that Entitlement refuses replies it cannot use and that a rental's playability follows
 * its dates.
 */
package com.galdemex.sherbet.data.folder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The entitlement rules that renting rests on. */
@RunWith(RobolectricTestRunner.class)
public class VodCatalogTest {
    @Test
    public void onlyAnEntitlementReplyMakesAnEntitlementAndARentalPlaysUntilItEnds() throws Exception {
        // Both a null reply and a reply carrying only a status must make the constructor throw.
        for (JSONObject reply : new JSONObject[] {null, new JSONObject().put("status", "UNPAID")}) {
            try {
                new Entitlement(reply);
                // AssertionError is not an Exception, so this failure is not swallowed by the
                // catch below.
                assertTrue("no entitlement from " + reply, false);
            } catch (Exception expected) {
            }
        }
        JSONObject rental = new JSONObject().put("external_id", "m103-rent-sd").put("type", 2);
        assertTrue(new Entitlement(rental).playable());
        // put changes the same JSONObject, so the next line overwrites these future dates with
        // past ones.
        assertTrue(new Entitlement(rental.put("playable_until", "2999-01-01T00:00:00Z").put("expires", "2999-01-01T00:00:00Z")).playable());
        // Once playable_until and expires have passed, the rental no longer plays.
        assertFalse(new Entitlement(rental.put("playable_until", "2001-01-01T00:00:00Z").put("expires", "2001-01-01T00:00:00Z")).playable());
    }
}
