/*
 * Reads the bitmap from liveGlobal once, in onCreate, and shows it in the layout's image view.
 */
package com.bramerel.editor.live.pipcamera;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

/**
 * Shows the photo that the entry screen stored in the application object.
 */
public class liveSelectedImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liveactivity_selected_image);

        ImageView liveselectedImage = findViewById(R.id.liveselectedImage);
        // If nothing was stored, the view is given null and shows no image.
        liveselectedImage.setImageBitmap(((liveGlobal) getApplication()).getImage());
    }
}
