/*
 * Shows a full-screen zoomable image passed as a Base64 string in the "param_img_base64" extra.
 * onCreate checks the extra, makes a tap on the background close the screen, and starts
 * DecodeImageTask. The task decodes the string into a Bitmap off the main thread and hands it to
 * the GestureImageView back on the main thread.
 */
package com.kk.formula.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.kk.formula.R;
import com.kk.formula.util.DebugGuard;
import com.kk.formula.view.OpemSource.GestureImageView.GestureImageView;

public class ScaleImageViewActivity extends BaseActivity implements View.OnClickListener {

    final private static String TAG = "ScaleImageViewActivity";

    private GestureImageView imageView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ac_scale_image);

        final Intent intent = getIntent();
        final String imgBase64 = intent.getStringExtra("param_img_base64");
        // For a null or empty extra, DebugGuard.failIfDebuggable() runs first and then the
        // activity finishes. The return keeps the views and the decode task from being set up.
        if (TextUtils.isEmpty(imgBase64)) {
            DebugGuard.failIfDebuggable();
            ScaleImageViewActivity.this.finish();
            return;
        }

        // 背景
        findViewById(R.id.scale_bg_id).setOnClickListener(this);

        imageView = (GestureImageView) findViewById(R.id.scale_image_large);


        new DecodeImageTask().execute(imgBase64);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so only
     * showBitmap, called from onPostExecute, touches the view.
     */
    private class DecodeImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return decodeBase64(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBitmap(bitmap);
        }


        /**
         * 解析图片
         */
        protected Bitmap decodeBase64(String... param) {
            // Returns null in two cases: the string is not valid Base64 (Base64.decode throws and
            // the exception is caught), or the bytes are not an image BitmapFactory can read. Both
            // end in the toast in showBitmap.
            String imgBase64 = param[0];
            Bitmap bitmap = null;

            try {
                byte[] buffer = Base64.decode(imgBase64.getBytes(), Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        protected void showBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // In any of these three cases a short "cannot display" toast appears and the view
            // stays empty. The activity stays open until the background is tapped.
            if (ScaleImageViewActivity.this.imageView == null || bitmap == null || bitmap.isRecycled()) {

                Toast.makeText(ScaleImageViewActivity.this, "无法显示图片", Toast.LENGTH_SHORT).show();
                return;
            }

            imageView.setImageBitmap(bitmap);
        }
    }
}
