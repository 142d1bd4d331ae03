/*
 * Runs a camera preview on a SurfaceView and decodes its frames with a MultiFormatReader limited
 * to the hinted formats. The camera opens once the surface exists and the activity is resumed, and
 * it closes on pause or when the surface is lost; openCamera and closeCamera both tolerate
 * repeated calls. Each frame is requested with a one-shot callback, and the next one only after a
 * failed decode, so at most one frame is handled at a time. A decoded text ends the scan through
 * handleResult.
 */
package com.garviria.zxing.scan;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.framework.BaseActivity;
import com.garviria.utils.UserStatusManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Scans a waybill code with the camera. Preview frames are decoded one at a time until one holds
 * a bar code or QR code; its text is left in UserStatusManager.scannedCode with scanResultPending "1" (the
 * shipping page reads it in onResume) and the scanner closes.
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Camera camera;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_mipca_capture);
		surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
		findViewById(R.id.jg_ll_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		// TRY_HARDER makes each decode favor accuracy over speed, and CHARACTER_SET tells the
		// reader how to read the bytes of a QR code.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.CODE_128,
				BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
				BarcodeFormat.ITF, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
				BarcodeFormat.UPC_A, BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);
		// The camera is opened from surfaceCreated, once the preview surface exists.
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	public void onResume() {
		mFragementPageName = "扫描快递单号页面";
		super.onResume();
		// The camera opens here only if the surface still exists, as after a pause that did not
		// destroy it; otherwise surfaceCreated opens it.
		if (surfaceHolder != null) {
			openCamera();
		}
	}

	@Override
	public void onPause() {
		mFragementPageName = "扫描快递单号页面";
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
		closeCamera();
	}

	private void openCamera() {
		// If the camera is already open, repeat calls from onResume and surfaceCreated do nothing.
		if (camera != null) {
			return;
		}
		try {
			// Camera.open() opens the first back-facing camera and returns null when there is
			// none; the next call then throws into the same catch as a camera that is refused or
			// busy.
			camera = Camera.open();
			// This turns the preview a quarter for an upright screen, but the frames passed to
			// onPreviewFrame are not turned; decodeFrame handles that.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			// Releases any camera opened before the failure, then leaves the screen.
			closeCamera();
			Toast.makeText(this, "无法打开相机，请检查相机权限", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		String text = decodeFrame(data, size.width, size.height);
		if (text != null) {
			handleResult(text);
		} else if (camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * The text of the code in a preview frame (NV21: its first width*height bytes are the
	 * brightness), or null. The frame is also read turned a quarter, since the camera sees a code
	 * held across the upright screen lying on its side.
	 */
	public String decodeFrame(byte[] data, int width, int height) {
		String text = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
		if (text == null) {
			byte[] turned = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// This is a quarter turn clockwise into a height-by-width image. With width 4
					// and height 3, pixel x 0, y 0 goes to index 0*3 + 3 - 0 - 1 = 2, the
					// top-right corner.
					turned[x * height + height - y - 1] = data[y * width + x];
				}
			}
			// Width and height are swapped for the turned image.
			text = decode(new PlanarYUVLuminanceSource(turned, height, width, 0, 0, height, width, false));
		}
		return text;
	}

	/** The text of the code in bitmap, or null. */
	public String decodeBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		// A stride equal to the width reads the whole bitmap as packed ARGB ints.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		return decode(new RGBLuminanceSource(width, height, pixels));
	}

	private String decode(LuminanceSource source) {
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// Clears the reader's state after every attempt, whether a code was found or not.
			reader.reset();
		}
	}

	/** Hands the scanned number to the shipping page and closes. */
	public void handleResult(String text) {
		UserStatusManager.scannedCode = text;
		UserStatusManager.scanResultPending = "1";
		finish();
	}
}
