/*
 * Mutable record of a timed text entry; StartPos and EndPos turn its "h:m:s:ms" position strings
 * into milliseconds for playback.
 */
package com.calnorex.newtl;

public class StructureClassScript {
    public Long Id;
    public double Point = 0.0;
    public String StartPosition;
    public String EndPosition;
    public String Text;
    public String Url;
    public String Url2;
    public int Second;
    public String Tag;
    public String Name;
    public String ClearText;
    public String Paraphrased;
    /**
     * Shown until another value is assigned.
     */
    public String TimeText = "00:00";
    public boolean SavedBefore;

    public void SetPoint(double p)
    {
        Point = p;
    }

    /**
     * Needs at least four colon-separated integer parts and ignores any after the fourth. Fewer
     * parts throw ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
     * Example: "01:02:03:004" gives 3600000 + 120000 + 3000 + 4 = 3723004.
     */
    public int StartPos()
    {
        String h = StartPosition.split(":")[0];
        String m = StartPosition.split(":")[1];
        String s = StartPosition.split(":")[2];
        String ms = StartPosition.split(":")[3];

        int start = (Integer.parseInt(h) * 3600 * 1000) + (Integer.parseInt(m) * 60 * 1000) + (Integer.parseInt(s) * 1000) + Integer.parseInt(ms);
        return start;
    }

    /**
     * Same conversion as StartPos, applied to EndPosition.
     */
    public int EndPos()
    {
        String h = EndPosition.split(":")[0];
        String m = EndPosition.split(":")[1];
        String s = EndPosition.split(":")[2];
        String ms = EndPosition.split(":")[3];

        int end = (Integer.parseInt(h) * 3600 * 1000) + (Integer.parseInt(m) * 60 * 1000) + (Integer.parseInt(s) * 1000) + Integer.parseInt(ms);
        return end;
    }
}
