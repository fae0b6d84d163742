package com.galdemex.sherbet.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

/** The date, interval, parameter and scaling rules that schedules, rewinds, the player bar and filters rest on. */
public class UtilsTest {
    private static final long JUNE_1_2014_2000_UTC = 1401652800000L;

    @Test
    public void parseISODateReadsZuluAndOffsetFormsAndRejectsTheRest() {
        assertNull(Utils.parseISODate(""));
        assertNull(Utils.parseISODate(null));
        assertNull(Utils.parseISODate("yesterday"));
        assertNull(Utils.parseISODate("2014-13-01T20:00:00Z"));
        assertEquals(JUNE_1_2014_2000_UTC, Utils.parseISODate("2014-06-01T20:00:00Z").getTime());
        assertEquals(JUNE_1_2014_2000_UTC + 250, Utils.parseISODate("2014-06-01T22:00:00.25+02:00").getTime());
        assertEquals(JUNE_1_2014_2000_UTC, Utils.parseISODate("2014-06-01T15:00:00.000-0500").getTime());
    }

    @Test
    public void formatScheduleDateIsUtcBasicFormWhateverTheLocalZone() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            String text = Utils.formatScheduleDate(new Date(JUNE_1_2014_2000_UTC + 59000));
            assertEquals("20140601T2000Z", text);

            SimpleDateFormat server = new SimpleDateFormat("yyyyMMdd'T'HHmm'Z'");
            server.setTimeZone(TimeZone.getTimeZone("UTC"));
            assertEquals(JUNE_1_2014_2000_UTC, server.parse(text).getTime());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void formatTimeIntervalShowsHoursOnlyWhenAsked() {
        assertEquals("1:02:05", Utils.formatTimeInterval(3725, true));
        assertEquals("0:02:05", Utils.formatTimeInterval(125, true));
        assertEquals("02:05", Utils.formatTimeInterval(125, false));
        assertEquals("00:00", Utils.formatTimeInterval(0, false));
    }

    @Test
    public void appendToParamsPutsSeparatorsOnlyBetweenEntries() {
        StringBuilder rated = new StringBuilder();
        Utils.appendToParams(rated, "G", ", ");
        Utils.appendToParams(rated, "PG", ", ");
        StringBuilder all = new StringBuilder();
        Utils.appendToParams(all, "HD Only", ", ");
        Utils.appendToParams(all, "Rated: " + rated, "; ");
        assertEquals("HD Only; Rated: G, PG", all.toString());
    }

    @Test
    public void scaleToFitKeepsTheAspectInsideTheBox() {
        Size wide = Utils.scaleToFit(200, 100, 50, 50);
        assertEquals(50, wide.width());
        assertEquals(25, wide.height());
        Size tall = Utils.scaleToFit(10, 20, 100, 100);
        assertEquals(50, tall.width());
        assertEquals(100, tall.height());
        Size empty = Utils.scaleToFit(0, 0, 100, 100);
        assertEquals(0, empty.width());
        assertEquals(0, empty.height());
    }
}
