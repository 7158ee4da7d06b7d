/*
 * Holds one Bitmap in memory for the app's lifetime; the last setImage wins, and the field is null
 * again after the process restarts.
 */
package com.bramerel.editor.live.pipcamera;

import android.app.Application;
import android.graphics.Bitmap;

/**
 * The application object. It hands the chosen photo from the entry screen to the selected-image
 * screen.
 */
public class liveGlobal extends Application {

    private Bitmap livemImage;

    public void setImage(Bitmap image) {
        livemImage = image;
    }

    public Bitmap getImage() {
        return livemImage;
    }
}
