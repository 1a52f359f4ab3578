package com.calnorex.newtl;

import android.view.View;
import android.widget.ImageButton;

import pl.droidsonroids.gif.GifImageView;

/**
 * Sends a saverecord request; when it ends, the save button comes back in place of the wait gif.
 */
public class AsyncClassSaveRecord extends JSONTask {
    private final ImageButton saveBut;
    private final GifImageView savewaitgif;

    public AsyncClassSaveRecord(ImageButton saveBut, GifImageView savewaitgif) {
        super(null);
        this.saveBut = saveBut;
        this.savewaitgif = savewaitgif;
    }

    /**
     * Runs on the UI thread whatever the outcome, null included, so the button always comes back;
     * this override replaces the delegate hand-off.
     */
    @Override
    protected void onPostExecute(String output) {
        saveBut.setVisibility(View.VISIBLE);
        savewaitgif.setVisibility(View.INVISIBLE);
    }
}
