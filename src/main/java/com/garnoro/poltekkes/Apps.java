/*
 * Application subclass that stores itself in a static field during onCreate, so getInstance
 * returns null before then, and builds a Preferences object.
 */
package com.garnoro.poltekkes;

import android.app.Application;

public class Apps extends Application {
    private Preferences preferences;
    private static Apps mInstance;
    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        preferences = new Preferences(this);
    }
    public static synchronized Apps getInstance() { return mInstance; }
}
