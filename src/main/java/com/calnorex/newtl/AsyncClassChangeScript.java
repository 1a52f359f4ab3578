package com.calnorex.newtl;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Finds the text of the subtitle that holds the player's position, or "" when none does.
 */
public class AsyncClassChangeScript extends AsyncTask<ArrayList<StructureClassSubtitle>, Void, String> {
    private final int position;

    public AsyncClassChangeScript(int position) {
        this.position = position;
    }

    /**
     * Both ends count and the first match wins: if one line ends and the next starts at 2000,
     * position 2000 gets the earlier one.
     */
    @Override
    protected String doInBackground(ArrayList<StructureClassSubtitle>... lists) {
        for (StructureClassSubtitle subtitle : lists[0]) {
            if (FreeListeningActivity.GetInt(subtitle.StartPosition) <= position
                    && position <= FreeListeningActivity.GetInt(subtitle.EndPosition))
                return subtitle.Text;
        }
        return "";
    }
}
