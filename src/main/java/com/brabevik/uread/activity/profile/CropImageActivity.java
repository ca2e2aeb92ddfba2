/*
 * Shows the image at a CropRequest's input URI in a CropView. When save is tapped on the toolbar,
 * it writes the cropped bitmap to the request's output URI and finishes with RESULT_OK.
 * CropRequest is the builder a caller fills in and sends with start, which checks both URIs and
 * puts each field into the launch intent. onCreate rebuilds the request from that intent with
 * fromIntent, so the extra keys in start and fromIntent must match. initData has to run before
 * setupCropView, because the crop view is set up from cropRequest.
 */
package com.brabevik.uread.activity.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.brabevik.uread.R;
import com.brabevik.uread.widget.ToolbarEx;
import com.oginotihiro.cropview.CropView;
import com.oginotihiro.cropview.CropUtil;

/**
 * Crops the image at the request's input URI and writes the result to its output URI. It is
 * launched through CropRequest.start and answers with RESULT_OK once the file is written.
 */
public class CropImageActivity extends AppCompatActivity {

    /**
     * Shown while the crop is being saved, then dismissed and cleared in onDestroy so the dialog
     * does not outlive the window.
     */
    private ProgressDialog progressDialog;

    private CropView cropView;

    /**
     * Rebuilt from the launch intent. Its output URI is where the crop is saved.
     */
    private CropRequest cropRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        // Must come before setupCropView, which reads the input URI, the aspect and the output
        // size from cropRequest.
        initData();
        setupToolbar();
        setupCropView();
    }

    private void initData() {
        cropRequest = CropRequest.fromIntent(getIntent());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在裁剪图片");
    }

    private void setupToolbar() {
        ToolbarEx toolbar = (ToolbarEx)findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setLeftIconColor(getResources().getColor(R.color.white));
            toolbar.setRightTextTitle(getString(R.string.save));
            toolbar.setRightTextTitleColor(getResources().getColor(R.color.white));
            toolbar.setRightTextOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    cropAndReturn();
                }
            });
            toolbar.showRightText();
        }
        setSupportActionBar(toolbar);
    }

    private void cropAndReturn() {
        // The dialog is shown on the main thread before the worker starts and is not dismissed
        // here. It stays up until finish leads to onDestroy.
        VdsAgent.showDialog(progressDialog);
        // Save the cropped bitmap off the main thread
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = cropView.getOutput();
                Uri uri = Uri.parse(cropRequest.getOutputUri());
                CropUtil.saveOutput(CropImageActivity.this, uri, bitmap, 50);
                // Returns the launch intent itself, so the caller gets back the same extras it
                // sent, outputUri included. Running fromIntent on the result finds the saved file.
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            }
        }.start();
    }

    private void setupCropView() {
        cropView = (CropView)findViewById(R.id.cropView);
        Uri uri = Uri.parse(cropRequest.getInputUri());
        // Passes the request's aspect ratio and maximum output size to the crop view. With the
        // defaults this is a square crop of at most 900 by 900.
        cropView.of(uri)
                .withAspect(cropRequest.getAspectX(), cropRequest.aspectY)
                .withOutputSize(cropRequest.maxWidth, cropRequest.maxHeight)
                .initialize(this);
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    public static CropRequest newCropRequest() {
        return new CropRequest();
    }


    /**
     * Builder for a crop launch. The defaults give a 1:1 crop of at most 900 by 900, and both URIs
     * must be set before start.
     */
    public static class CropRequest {

        private int aspectX;

        private int aspectY;

        private int maxWidth;

        private int maxHeight;

        /**
         * Stored as strings so they travel in the intent as plain extras. The activity parses them
         * back into Uri objects.
         */
        private String inputUri;

        private String outputUri;


        private CropRequest() {
            this.aspectX = 1;
            this.aspectY = 1;
            this.maxWidth = 900;
            this.maxHeight = 900;
        }

        public CropRequest setAspectX(int aspectX) {
            this.aspectX = aspectX;
            return this;
        }

        public CropRequest setAspectY(int aspectY) {
            this.aspectY = aspectY;
            return this;
        }

        public CropRequest setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public CropRequest setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public CropRequest setInputUri(String inputUri) {
            this.inputUri = inputUri;
            return this;
        }

        public CropRequest setOutputUri(String outputUri) {
            this.outputUri = outputUri;
            return this;
        }

        public int getAspectX() {
            return aspectX;
        }

        public String getInputUri() {
            return inputUri;
        }

        public String getOutputUri() {
            return outputUri;
        }

        /**
         * TextUtils.isEmpty is true for both null and "", so a request with either URI unset fails
         * here before any activity is started.
         */
        private void validate() {
            if (TextUtils.isEmpty(inputUri)) {
                throw new IllegalArgumentException("The input path could not be empty");
            }
            if (TextUtils.isEmpty(outputUri)) {
                throw new IllegalArgumentException("The output path could not be empty");
            }
        }

        /**
         * The caller receives the outcome in onActivityResult under requestCode, with RESULT_OK
         * once the crop has been saved.
         */
        public void start(Activity activity, int requestCode) {
            validate();
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
            intent.putExtra("maxWidth", maxWidth);
            intent.putExtra("maxHeight", maxHeight);
            intent.putExtra("inputUri", inputUri);
            intent.putExtra("outputUri", outputUri);
            activity.startActivityForResult(intent, requestCode);
        }

        /**
         * Missing int extras fall back to the same 1, 1, 900 and 900 the constructor uses, so an
         * intent without them gives the same request as newCropRequest. Missing URI extras stay
         * null.
         */
        public static CropRequest fromIntent(Intent intent) {
            return new CropRequest()
                    .setAspectX(intent.getIntExtra("aspectX", 1))
                    .setAspectY(intent.getIntExtra("aspectY", 1))
                    .setMaxWidth(intent.getIntExtra("maxWidth", 900))
                    .setMaxHeight(intent.getIntExtra("maxHeight", 900))
                    .setInputUri(intent.getStringExtra("inputUri"))
                    .setOutputUri(intent.getStringExtra("outputUri"));
        }
    }
}
