// The crop screen of the uCrop replacement (see UCrop): it crops the source image to the asked
// aspect ratio around its centre, writes it to the destination Uri and returns that Uri.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra(UCrop.EXTRA_TOOLBAR_TITLE));
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            Bitmap source;
            InputStream in = getContentResolver().openInputStream(
                    (Uri) intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
            try {
                source = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (source == null) {
                throw new IOException("the source is not an image");
            }
            int width = source.getWidth();
            int height = source.getHeight();
            float x = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, width);
            float y = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, height);
            int cropWidth = Math.min(width, Math.round(height * x / y));
            int cropHeight = Math.min(height, Math.round(cropWidth * y / x));
            Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2,
                    (height - cropHeight) / 2, cropWidth, cropHeight);
            OutputStream out = getContentResolver().openOutputStream(output);
            try {
                // The output is always PNG here, while uCrop defaults to JPEG at quality 90.
                cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (IOException e) {
            // The result stays RESULT_CANCELED with no error attached, unlike uCrop, which returns
            // UCrop.RESULT_ERROR with the error.
            Log.e("UCropActivity", "crop failed", e);
        }
        finish();
    }
}
