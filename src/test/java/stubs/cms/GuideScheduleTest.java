package stubs.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.time.Instant;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The stand-in's schedule: the rota laid end to end from the epoch, for any window. */
public class GuideScheduleTest {
    @Test
    public void airingsCoverAnyWindowInRotaOrderAndAreFoundAgainByGuid() throws Exception {
        JSONObject guide = GuideRoutes.guide();
        JSONObject news = GuideRoutes.channel(guide, 101); // 60 + 30 + 90 + 30 minute rota
        long epoch = Instant.parse(guide.getString("epoch")).toEpochMilli();
        assertEquals("morning-news", GuideRoutes.airings(guide, news, epoch, epoch + 1).get(0).programmeId);
        // before the epoch the rota runs on backwards
        assertEquals("weather", GuideRoutes.airings(guide, news, epoch - 1, epoch).get(0).programmeId);

        long from = Instant.parse("2026-03-01T05:10:00Z").toEpochMilli(), to = from + 3 * GuideRoutes.DAY;
        List<GuideRoutes.Airing> airings = GuideRoutes.airings(guide, news, from, to);
        GuideRoutes.Airing first = airings.get(0), last = airings.get(airings.size() - 1);
        assertTrue(first.start <= from && from < first.end);
        assertTrue(last.start < to && to <= last.end);
        for (int i = 1; i < airings.size(); i++)
            assertEquals(airings.get(i - 1).end, airings.get(i).start);
        for (GuideRoutes.Airing airing : airings)
            assertEquals(airing.start, GuideRoutes.airing(guide, airing.guid()).start);

        // a repetition of the rota reruns the episodes of the one before: same number, not new
        GuideRoutes.Airing report = null, next = null;
        for (GuideRoutes.Airing airing : airings)
            if (airing.programmeId.equals("world-report"))
                if (report == null) report = airing; else if (next == null) next = airing;
        assertEquals(210 * GuideRoutes.MINUTE, next.start - report.start);
        assertNotEquals(report.rerun, next.rerun);
        assertEquals(report.rerun ? report.number + 1 : report.number, next.number);

        try {
            GuideRoutes.airing(guide, "101-" + (first.start / GuideRoutes.MINUTE + 7));
            fail("no airing starts there");
        } catch (CmsServer.Refusal expected) {
        }
    }
}
