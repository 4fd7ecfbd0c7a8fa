package com.misatra.ghostphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares a picture and a text through the system's share chooser.
 */
public class Share
{
    private static final String TAG = "Share";
    private Activity activity;

    public Share(Activity activity)
    {
        this.activity = activity;
    }

    public void shareButtons(Bitmap image, String text)
    {
        // The receiving app reads the picture from a file in this app's external storage.
        File file = new File(activity.getExternalFilesDir(null), "share.png");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        catch (IOException e)
        {
            Log.e(TAG, "can't save the picture to share", e);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
