// Stand-in for the QRCodeReaderView library (not served by Maven Central): a camera preview that
// hands each frame to zxing core and reports a decoded QR code text to its listener.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class QRCodeReaderView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);

        void cameraNotFound();

        void QRCodeNotFoundOnCamImage();
    }

    private OnQRCodeReadListener listener;
    private Camera camera;
    private final QRCodeReader reader = new QRCodeReader();

    public QRCodeReaderView(Context context) {
        this(context, null);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            if (camera == null) {
                throw new RuntimeException("no back-facing camera");
            }
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
        } catch (Exception e) {
            releaseCamera();
            if (listener != null) {
                listener.cameraNotFound();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            camera.startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Decodes the luminance plane of one preview frame (the camera's default NV21 format).
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (listener == null || data == null || camera == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            ResultPoint[] found = result.getResultPoints();
            // The points are preview-frame pixels, not rotated or scaled; the library maps them
            // into the view's coordinates before it calls onQRCodeRead.
            PointF[] points = new PointF[found != null ? found.length : 0];
            for (int i = 0; i < points.length; i++) {
                points[i] = new PointF(found[i].getX(), found[i].getY());
            }
            listener.onQRCodeRead(result.getText(), points);
        } catch (ReaderException e) {
            listener.QRCodeNotFoundOnCamImage();
        } finally {
            reader.reset();
        }
    }
}
