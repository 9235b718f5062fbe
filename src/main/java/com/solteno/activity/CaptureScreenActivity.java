package com.solteno.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.welrovan.pocolauncher.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes one screenshot of what is under it: asks for screen-capture consent, mirrors the screen
 * into an ImageReader, saves the first frame as a PNG in Pictures/Screenshots, has the media
 * scanner add it to the gallery and finishes. It shows nothing itself.
 */
@TargetApi(21)
public class CaptureScreenActivity extends Activity
        implements ImageReader.OnImageAvailableListener {

    /**
     * Request code of the consent screen; onActivityResult ignores any other code.
     */
    public static final int REQUEST_CAPTURE = 1;

    public MediaProjectionManager projectionManager;
    public MediaProjection projection;
    public ImageReader imageReader;
    public VirtualDisplay virtualDisplay;
    public DisplayMetrics metrics = new DisplayMetrics();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saving to Pictures needs the storage permission: without it the request screen opens, as
        // for a recording, and nothing is captured.
        if (getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, RequestPermissionActivity.class)
                    .setAction("EXTRA_RECORD_PERMISSION"));
            finish();
            return;
        }
        projectionManager =
                (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled consent, another request or a result without data ends the activity without
        // a capture.
        if (requestCode != REQUEST_CAPTURE || resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        projection = projectionManager.getMediaProjection(resultCode, data);
        // getMediaProjection can return null; the activity then finishes without capturing.
        if (projection == null) {
            finish();
            return;
        }
        // The consent dialog is still fading out; the frame is taken once it has gone.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                        .getRealMetrics(metrics);
                // Real metrics include the system bars, so the frame covers the whole physical
                // screen. Two buffers let acquireLatestImage drop an older frame.
                imageReader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels,
                        PixelFormat.RGBA_8888, 2);
                // A null handler delivers frames on this thread's looper, the main thread here.
                imageReader.setOnImageAvailableListener(CaptureScreenActivity.this, null);
                virtualDisplay = projection.createVirtualDisplay("Screenshot", metrics.widthPixels,
                        metrics.heightPixels, metrics.densityDpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(),
                        null, null);
            }
        }, 300);
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        // No new frame yet gives null; the next callback tries again.
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        // Only the first frame is saved; later frames must not trigger another save.
        reader.setOnImageAvailableListener(null, null);
        try {
            // Rows may be padded past the width, so the bitmap is as wide as a row, then cropped.
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            // A row can be padded past the image width. For example, a 4352-byte row stride at 4
            // bytes per pixel gives 1088 pixels for a 1080-pixel-wide image.
            int rowWidth = plane.getRowStride() / plane.getPixelStride();
            Bitmap bitmap = Bitmap.createBitmap(rowWidth, image.getHeight(),
                    Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, image.getWidth(), image.getHeight());
            save(bitmap);
        } catch (Throwable ex) {
            Toast.makeText(getApplicationContext(), R.string.record_error, Toast.LENGTH_SHORT).show();
        } finally {
            // Teardown always runs, so the projection and virtual display never outlive the single
            // capture.
            image.close();
            virtualDisplay.release();
            projection.stop();
            reader.close();
            finish();
        }
    }

    /*
     * write the bitmap as a PNG beside the recordings (Pictures/Screenshots) and scan it
     */
    public void save(Bitmap bitmap) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Screenshots");
        // mkdirs also returns false for an existing directory, so existence is checked first.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // Locale.US keeps the digits ASCII whatever the user's locale. Names resolve to the
        // second, so a second shot within the same second overwrites the first.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
        File file = new File(dir, "Screenshot-" + format.format(new Date()) + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless; the quality argument has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        // With no callback, the gallery entry appears whenever the scan completes.
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()},
                new String[]{"image/png"}, null);
    }
}
