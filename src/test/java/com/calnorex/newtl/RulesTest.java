/*
 * Checks three small rules directly: TLHelper.round, the four-part times StructureClassScript
 * parses, and how AsyncClassChangeScript picks the subtitle holding a position. The task is run
 * with execute().get(), which returns at once because AppTestBase makes AsyncTasks run inline.
 */
package com.calnorex.newtl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;

import org.junit.Test;

/** The rules the jobs rest on: rounding of points, script and subtitle times. */
public class RulesTest extends AppTestBase {

    @Test
    public void roundKeepsThePlacesAndRefusesNegativeOnes() {
        assertEquals(2.35, TLHelper.round(2.3456, 2), 0);
        // Rounds at the second place only: 2.3449 gives 2.34, without the 9 carrying up through
        // the 4.
        assertEquals(2.34, TLHelper.round(2.3449, 2), 0);
        // A half rounds up, so 2.5 to no places gives 3.0.
        assertEquals(3.0, TLHelper.round(2.5, 0), 0);
        assertThrows(IllegalArgumentException.class, () -> TLHelper.round(2.5, -1));
    }

    @Test
    public void scriptTimesAreReadAsHoursMinutesSecondsMillis() {
        StructureClassScript script = new StructureClassScript();
        script.StartPosition = "0:01:05:250";
        script.EndPosition = "1:00:00:0";
        // 0 h, 1 min, 5 s and 250 ms give 60000 + 5000 + 250 = 65250.
        assertEquals(65250, script.StartPos());
        assertEquals(3600000, script.EndPos());
        script.StartPosition = "01:05";
        // Only two parts, where four are read, so parsing runs past the end of the array.
        assertThrows(ArrayIndexOutOfBoundsException.class, script::StartPos);
    }

    static StructureClassSubtitle subtitle(String start, String end, String text) {
        StructureClassSubtitle subtitle = new StructureClassSubtitle();
        subtitle.StartPosition = start;
        subtitle.EndPosition = end;
        subtitle.Text = text;
        return subtitle;
    }

    @Test
    public void subtitleIsTheOneHoldingThePosition() throws Exception {
        ArrayList<StructureClassSubtitle> subtitles = new ArrayList<>();
        subtitles.add(subtitle("0:0:0:0", "0:0:3:500", "first"));
        subtitles.add(subtitle("0:0:4:0", "0:1:7:500", "second"));
        // 3500 equals the first subtitle's end, so the end is inclusive.
        assertEquals("first", new AsyncClassChangeScript(3500).execute(subtitles).get());
        // 65000 lies between 4000 and 67500, inside the second subtitle.
        assertEquals("second", new AsyncClassChangeScript(65000).execute(subtitles).get());
        // 3800 falls in the gap between 3500 and 4000, and no subtitle gives an empty string.
        assertEquals("", new AsyncClassChangeScript(3800).execute(subtitles).get());
        assertEquals("", new AsyncClassChangeScript(70000).execute(subtitles).get());
    }
}
