package com.calnorex.newtl;

/**
 * Sends ProfileActivity's SaveProfile request in the background.
 */
public class AsyncClassSaveProfile extends JSONTask {
    /**
     * No delegate, so the reply is dropped unless get() is called.
     */
    public AsyncClassSaveProfile() {
        super(null);
    }
}
