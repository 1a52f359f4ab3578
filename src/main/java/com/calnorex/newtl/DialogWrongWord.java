package com.calnorex.newtl;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Shown by TranscribeActivity when a typed word is wrong: the generic dialog with the correct word
 * from the "corr" argument.
 */
public class DialogWrongWord extends DilogGeneric {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set before super builds the dialog; any given "text" is overwritten, and the arguments
        // must be present.
        getArguments().putString("text", getArguments().getString("corr"));
        return super.onCreateDialog(savedInstanceState);
    }
}
