/*
 * Opens the camera in onResume and releases it in onPause, while preview frames go from
 * onPreviewFrame to a single background thread running ZXing, and any text comes back on the main
 * thread. The decoding flag allows one frame in flight, and done makes the result and finish
 * happen once. The hints set in onCreate limit which symbologies the reader tries.
 */
package com.wx.one.zxing.view;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.wx.one.R;
import com.wx.one.base.BaseActivity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scans a QR code (or, with the extra BarCodeState 1, a bar code) from the camera's preview frames
 * and returns its text as the result extra "resultString". Frames are decoded one at a time in the
 * background; a frame without a code is skipped.
 */
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * A single thread means reader is never used by two decodes at once.
     */
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();
    private SurfaceHolder holder;
    private Camera camera;
    /**
     * decoding is true from handing off a frame until its answer is back on the main thread; done
     * becomes true with the first text found.
     */
    private volatile boolean decoding, done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        initTitle();
        title_name.setText(R.string.scan_title);
        // Only the value 1 picks bar codes; a missing extra or any other value means QR.
        boolean barCode = getIntent().getIntExtra("BarCodeState", 0) == 1;
        ((TextView) getView(R.id.scan_tv_hint)).setText(barCode ? R.string.scan_hint_barcode : R.string.scan_hint_qrcode);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, barCode
                ? EnumSet.of(BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF)
                : EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        holder = ((SurfaceView) getView(R.id.scan_preview)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() returns null on a device without a back-facing camera, and the
            // resulting exception lands in the catch.
            camera = Camera.open();
            // On first resume the surface may not exist yet; surfaceCreated sets the display again
            // when it does.
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // Frees a camera that opened but failed later in setup.
            releaseCamera();
            ((TextView) getView(R.id.scan_tv_hint)).setText(R.string.scan_no_camera);
        }
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        decoder.shutdownNow();
        super.onDestroy();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** A preview frame (NV21: its first width × height bytes are the luminance). */
    @Override
    public void onPreviewFrame(final byte[] data, Camera from) {
        // A frame arriving during a decode is dropped, not queued, so the decoder never falls
        // behind the preview.
        if (decoding || done || data == null || from == null) {
            return;
        }
        // The size is read now, because the camera may be released before the background task
        // runs.
        final Camera.Size size = from.getParameters().getPreviewSize();
        decoding = true;
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, size.width, size.height);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared even after a miss, letting the next frame through; done stops a
                        // second result after finish.
                        decoding = false;
                        if (text != null && !done) {
                            done = true;
                            setResult(RESULT_OK, new Intent().putExtra("resultString", text));
                            finish();
                        }
                    }
                });
            }
        });
    }

    private String decode(byte[] data, int width, int height) {
        // At 640×480 the luminance plane alone is 307200 bytes, so a shorter buffer is rejected.
        if (data.length < width * height) {
            return null;
        }
        try {
            // The whole frame is the crop area, unmirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            // decodeWithState uses the hints already given to setHints.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Clears the readers' state after every attempt, hit or miss, before the next frame.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder h) {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(h);
            } catch (Exception ignored) {
                // the preview shows nothing; frames still come
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder h) {
    }
}
