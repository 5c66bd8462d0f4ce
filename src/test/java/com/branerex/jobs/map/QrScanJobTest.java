package com.branerex.jobs.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import com.branerex.app.AppTestBase;
import com.branerex.app.R;
import com.branerex.fragment.TmbHomeFragment;
import com.branerex.fragment.TmbQrScanFragment;
import com.branerex.fragment.request.TmbEventDetailFragment;
import com.branerex.fragment.request.TmbPageDetailFragment;
import com.branerex.manager.TmbScreenManager;
import com.branerex.model.TmbUrl;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.core.CameraWrapper;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;

/** Job 27: the QR scanner hands what it reads to the link router, which opens that screen. */
public class QrScanJobTest extends AppTestBase {

  @Before
  public void device() {
    // One camera, at the back, mounted sideways as on phones.
    Camera.CameraInfo info = new Camera.CameraInfo();
    info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    info.orientation = 90;
    // Registered before each test, ahead of the scanner looking for a camera.
    ShadowCamera.addCameraInfo(0, info);
  }

  /**
   * Opens the scanner through the router (no view of the app links to it) and lets the camera
   * start (200 ms after the screen shows, on the scanner's own thread).
   */
  private void openScanner() throws Exception {
    TmbScreenManager.handleScreen(TmbUrl.Screen.QR_SCAN, null);
    api.idle();
    letCameraStart();
  }

  private void letCameraStart() throws Exception {
    // 250 ms clears the scanner's 200 ms start delay with room to spare.
    Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    api.idle();
  }

  private BarcodeScannerView scanner() {
    return current().getView().findViewById(R.id.qrscan_scannerView);
  }

  private static Camera camera(BarcodeScannerView scanner) throws Exception {
    // The library's private field; the wrapper is null before the camera opens.
    Field f = BarcodeScannerView.class.getDeclaredField("mCameraWrapper");
    f.setAccessible(true);
    CameraWrapper wrapper = (CameraWrapper) f.get(scanner);
    return wrapper == null ? null : wrapper.mCamera;
  }

  /**
   * The camera sees a QR code of text: its preview surface is ready and the next frame (NV21, a
   * code made here with zxing in the middle of a white field) goes to the scanner.
   */
  private void scan(String text) throws Exception {
    BarcodeScannerView scanner = scanner();
    Camera camera = camera(scanner);
    find(scanner, CameraPreview.class).showCameraPreview();
    Camera.Size size = camera.getParameters().getPreviewSize();
    // encode may return a matrix larger than 120 when the code needs it, so its own width and
    // height are used below.
    BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
    // NV21 is a full luma plane followed by interleaved chroma of half that size: width*height*3/2
    // bytes, e.g. 640x480 gives 307200 + 153600 = 460800.
    byte[] frame = new byte[size.width * size.height * 3 / 2];
    // Luma 0xFF is white.
    Arrays.fill(frame, (byte) 0xFF);
    // Chroma 0x80 is neutral, so the frame has no colour.
    Arrays.fill(frame, size.width * size.height, frame.length, (byte) 0x80);
    // Centred; the preview must be at least as large as the matrix, or the offsets go negative and
    // writes fall outside the frame.
    int left = (size.width - code.getWidth()) / 2;
    int top = (size.height - code.getHeight()) / 2;
    for (int y = 0; y < code.getHeight(); y++) {
      for (int x = 0; x < code.getWidth(); x++) {
        // Dark modules get luma 0; only the luma plane is written.
        if (code.get(x, y)) frame[(top + y) * size.width + left + x] = 0;
      }
    }
    // Delivered as a preview frame; idle lets the decoded link open its screen.
    Shadows.shadowOf(camera).invokePreviewCallback(frame);
    api.idle();
  }

  @Test
  public void scannedLinksOpenTheirScreens() throws Exception {
    Device.grant(Manifest.permission.CAMERA);
    startApp();
    openScanner();
    assertTrue(current() instanceof TmbQrScanFragment);

    // A link on the app's server opens the event screen.
    scan("https://m.prd-server.example/event/1002");
    assertTrue(current() instanceof TmbEventDetailFragment);
    assertTrue(texts().contains("Weekend Craft Market"));

    activity.onBackPressed();
    api.idle();
    // Back on the scanner the camera starts again after the delay, so the test waits before the
    // next scan.
    letCameraStart();
    assertTrue(current() instanceof TmbQrScanFragment);
    scan("tmb://page/urbtix");
    assertTrue(current() instanceof TmbPageDetailFragment);
    assertTrue(texts().toString(), texts().contains("City Box Office"));
  }

  @Test
  public void cameraRefusedLeavesTheScanner() throws Exception {
    startApp();
    openScanner();
    // No camera permission was granted, so the app asks for it.
    assertEquals(Manifest.permission.CAMERA,
        Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

    // The permission dialog covers the app; refused, the app comes back to the scanner.
    controller.pause().resume();
    letCameraStart();
    assertTrue(current() instanceof TmbHomeFragment);
  }

  @Test
  public void flashButtonTurnsTheTorchOnAndOffWhileTheCameraRuns() throws Exception {
    Device.grant(Manifest.permission.CAMERA);
    startApp();
    openScanner();
    View flash = current().getView().findViewById(R.id.qrScanner_flash);
    assertEquals(View.VISIBLE, flash.getVisibility());

    flash.performClick();
    // The camera is read again each time: torch after the first tap, off after the second.
    assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(scanner()).getParameters().getFlashMode());
    flash.performClick();
    assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(scanner()).getParameters().getFlashMode());
  }
}
