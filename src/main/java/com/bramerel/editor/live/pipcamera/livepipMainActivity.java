/*
 * Lets the user take a photo or pick an image, resizes it to around 400 pixels, passes it to the
 * application object through setImage, then opens liveSelectedImageActivity and closes itself. The
 * camera path reads the photo back from temp.jpg in the external storage root, so the path written
 * by the click handler and the one read in onActivityResult must stay equal. The back key offers a
 * rating dialog until the "ccisFirstRun" preference is cleared.
 */
package com.bramerel.editor.live.pipcamera;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;

public class livepipMainActivity extends AppCompatActivity {

    /**
     * Request codes that let onActivityResult tell the camera result from the gallery result.
     */
    protected static final int REQUEST_CAMERA = 111;
    protected static final int SELECT_FILE = 222;

    liveGlobal livemGlobal;

    /**
     * Read once in onCreate with default true; while true, back shows the rating dialog instead of
     * closing.
     */
    Boolean isFirstRun;
    File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liveactivity_main);

        livemGlobal = (liveGlobal) getApplication();

        SharedPreferences preferences = getSharedPreferences(
                "PREFERENCE", Context.MODE_PRIVATE);
        isFirstRun = preferences.getBoolean("ccisFirstRun", true);

        AdView adView = findViewById(R.id.ads);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("474A86D084F480AD4C8D6AEB94A43ADB").build();
        adView.loadAd(adRequest);

        findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        });


        findViewById(R.id.galery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK are ignored and this screen stays open.
        if (resultCode == Activity.RESULT_OK) {

            final Intent resultIntent = new Intent(livepipMainActivity.this, liveSelectedImageActivity.class);

            if (requestCode == REQUEST_CAMERA) {

                imageFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");

                int rotate = 0;
                try {
                    try {
                        ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                        // The default label shares the normal branch, so any other orientation
                        // value leaves the image unrotated.
                        switch (orientation) {
                            default:
                            case ExifInterface.ORIENTATION_NORMAL:
                                rotate = 0;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotate = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotate = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotate = 270;
                                break;
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    livem_bitmap1 = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    // Fixed width 400 with the aspect kept: a 4000x3000 photo gives scale 0.1 and
                    // 400x300, and a 90-degree EXIF rotation afterwards makes it 300 wide and 400
                    // tall.
                    double scale = 400.0 / livem_bitmap1.getWidth();

                    int newWidth = 400; // hard-coded
                    int newHeight = (int) (livem_bitmap1.getHeight() * scale);

                    livem_bitmap1 = Bitmap.createScaledBitmap(livem_bitmap1, newWidth, newHeight, true);

                    int width = livem_bitmap1.getWidth();
                    int height = livem_bitmap1.getHeight();

                    Matrix livematrix = new Matrix();
                    livematrix.postRotate(rotate);
                   // Navigation follows only a successful rotate and store; any exception above is
                   // printed and the user stays here.
                   livemGlobal.setImage(Bitmap.createBitmap(livem_bitmap1, 0, 0, width, height, livematrix, true));
                    startActivity(resultIntent);
                    finish();



                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (requestCode == SELECT_FILE) {

                Uri selectedImageUri = data.getData();

                try {

                    // liveFileUtils.getFile turns the content Uri into a File, and Glide decodes
                    // it asynchronously at a requested 400 by 400; navigation happens only in
                    // onResourceReady.
                    imageFile = liveFileUtils.getFile(livepipMainActivity.this, selectedImageUri);

                    Glide.with(livepipMainActivity.this).load(imageFile).asBitmap().into(new SimpleTarget<Bitmap>(400, 400) {

                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation unused) {

                            livemGlobal.setImage(bitmap);
                            startActivity(resultIntent);
                            finish();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }


    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Set only on the camera path, holding the scaled bitmap before rotation; onDestroy releases
     * it.
     */
    Bitmap livem_bitmap1;

    @Override
    protected void onDestroy() {
        // On paths where the field was never set, the recycle call throws and the catch absorbs
        // it, so teardown still reaches super.onDestroy.
        try {
            livem_bitmap1.recycle();
            livem_bitmap1 = null;

        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();
        super.onDestroy();

    }


    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                // pass a different key on so the default back handling does not run
                keycode = KeyEvent.KEYCODE_1;

                if (isFirstRun)
                    showRateDialog();
                else
                    finish();

                break;
        }

        return super.onKeyDown(keycode, e);
    }

    /**
     * OK commits the cleared flag synchronously, opens the market details URI for this package and
     * closes; "Remind me later" only closes, keeping the flag so the dialog returns next time.
     * Dismissing the cancelable dialog leaves the activity open.
     */
    public void showRateDialog() {
        new AlertDialog.Builder(this)
                .setMessage("If you enjoy using " + getResources().getString(R.string.app_name) + ", please take a moment to rate it. Thanks for your support!")
                .setTitle("Rate App")
                .setCancelable(true)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                SharedPreferences myPrefs = getSharedPreferences(
                                        "PREFERENCE", Context.MODE_PRIVATE);

                                myPrefs.edit().putBoolean("ccisFirstRun", false).commit();

                                Intent marketIntent = new Intent("android.intent.action.VIEW");
                                marketIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                startActivity(marketIntent);

                                finish();
                            }
                        })
                .setNegativeButton("Remind me later",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        }).show();
    }

}
