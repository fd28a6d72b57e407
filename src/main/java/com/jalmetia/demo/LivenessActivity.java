/*
 * Runs a camera-based liveness check and returns its outcome to the caller as "ok" and "why"
 * extras. onCreate builds the whole layout in code. The camera opens only once the permission is
 * granted and the preview surface exists, so whichever of onCreate, onRequestPermissionsResult or
 * onSurfaceTextureAvailable sees both conditions last is the one that opens it. openCamera sends
 * preview frames to PreviewFrameHandler and starts a FaceActionDetector session, whose message and
 * state refreshUi displays. Every exit goes through finishWithResult, which releases the camera
 * and face detector and sets the result at most once.
 */
package com.jalmetia.demo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.mlkit.vision.face.internal.FaceDetectorImpl;

import java.security.SecureRandom;
import java.util.List;

import unnamed.CancelClickListener;
import unnamed.CircleOutlineProvider;
import unnamed.FaceActionDetector;
import unnamed.FaceDetectorConfig;
import unnamed.FaceDetectorFactory;
import unnamed.PermissionHelper;
import unnamed.PreviewFrameHandler;

/**
 * 活体检测页。优先用前置摄像头预览，结果以 ok / why 经 setResult 回传。
 */
public class LivenessActivity extends Activity implements TextureView.SurfaceTextureListener {

    /**
     * Request code matched in onRequestPermissionsResult; results arriving with any other code are
     * ignored.
     */
    public static final int REQ_PERM = 4201;

    public FrameLayout previewFrame;
    public TextView stepText;
    public TextView statusText;
    public TextView subText;

    public TextureView previewView;
    public Camera camera;
    /**
     * Size of the chosen preview in pixels; together with previewWidth it fixes the NV21 callback
     * buffer size.
     */
    public int previewWidth;
    public int previewHeight;
    /**
     * Sensor mounting angle normalized into 0..359, kept for turning preview frames upright.
     */
    public int sensorOrientation;

    public FaceDetectorImpl faceDetector;
    public FaceActionDetector session;

    /**
     * Set by releaseCamera and never cleared, so once the camera has been released, openCamera
     * returns without reopening it in this activity instance.
     */
    public volatile boolean released;
    public volatile boolean busy;
    /**
     * Guards finishWithResult so only the first result is set, even if cancel, back, pause and a
     * camera error all fire.
     */
    public boolean finished;
    /**
     * Also gates onPause. While the permission dialog is showing this is still false, so the pause
     * that the dialog causes does not fail the check.
     */
    public boolean permissionGranted;

    @Override
    public final void onCreate(Bundle saved) {
        super.onCreate(saved);
        // 检测过程里别被屏保打断。
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setStatusBarColor(Color.parseColor("#06070c"));
        getWindow().setNavigationBarColor(Color.parseColor("#06070c"));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.parseColor("#06070c"));
        root.setPadding(dp(24), dp(56), dp(24), dp(32));

        TextView title = new TextView(this);
        title.setText("活体检测");
        title.setTextColor(Color.WHITE);
        title.setTextSize(22);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        TextView tip = new TextView(this);
        tip.setText("确认是本人在操作。画面只在这台手机上分析，不保存、不上传。");
        tip.setTextColor(Color.parseColor("#8e94c2"));
        tip.setTextSize(13);
        tip.setGravity(Gravity.CENTER);
        tip.setPadding(0, dp(8), 0, dp(28));
        root.addView(tip);

        // Side of the square card: screen width less 96dp of margin, capped at 300dp. At 1080px
        // wide and density 3 this is min(1080 - 288, 900) = 792px.
        int card = Math.min(getResources().getDisplayMetrics().widthPixels - dp(96), dp(300));

        // 圆环框：深色填充加一圈描边，描边颜色随检测阶段变化(见 refreshUi)。
        previewFrame = new FrameLayout(this);
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setColor(Color.parseColor("#0c1022"));
        ring.setStroke(dp(3), Color.parseColor("#4c8dff"));
        previewFrame.setBackground(ring);
        // The 3dp padding equals the stroke width, so the camera layer sits inside the ring rather
        // than over it.
        previewFrame.setPadding(dp(3), dp(3), dp(3), dp(3));

        // 相机这一层按轮廓裁成圆形。
        FrameLayout cameraLayer = new FrameLayout(this);
        cameraLayer.setOutlineProvider(new CircleOutlineProvider());
        cameraLayer.setClipToOutline(true);

        previewView = new TextureView(this);
        previewView.setSurfaceTextureListener(this);
        // 预览按 3:4 铺开并居中，超出正方形那一层的上下部分被裁掉。
        int inner = card - dp(6);
        // inner is the card minus both 3dp paddings. With a card of 792px at density 3, inner is
        // 774 and the preview is 774 by 1032, so the round clip cuts 129px off the top and off the
        // bottom.
        FrameLayout.LayoutParams innerLp = new FrameLayout.LayoutParams(inner, inner * 4 / 3, Gravity.CENTER);
        cameraLayer.addView(previewView, innerLp);
        previewFrame.addView(cameraLayer, new FrameLayout.LayoutParams(inner, inner));

        LinearLayout.LayoutParams frameLp = new LinearLayout.LayoutParams(card, card);
        root.addView(previewFrame, frameLp);

        stepText = new TextView(this);
        stepText.setTextColor(Color.parseColor("#8e94c2"));
        stepText.setTextSize(13);
        stepText.setPadding(0, dp(22), 0, 0);
        stepText.setGravity(Gravity.CENTER);
        root.addView(stepText);

        statusText = new TextView(this);
        statusText.setTextColor(Color.WHITE);
        statusText.setTextSize(20);
        statusText.setTypeface(Typeface.DEFAULT_BOLD);
        statusText.setGravity(Gravity.CENTER);
        statusText.setPadding(0, dp(10), 0, 0);
        statusText.setText("正在打开摄像头…");
        root.addView(statusText);

        subText = new TextView(this);
        subText.setTextColor(Color.parseColor("#8e94c2"));
        subText.setTextSize(13);
        subText.setGravity(Gravity.CENTER);
        subText.setPadding(0, dp(8), 0, 0);
        root.addView(subText);

        View spring = new View(this);
        // This zero-height view has weight 1, so it takes all leftover height and pushes the
        // cancel button to the bottom of the screen.
        root.addView(spring, new LinearLayout.LayoutParams(1, 0, 1));

        TextView cancel = new TextView(this);
        cancel.setText("取消");
        cancel.setTextColor(Color.parseColor("#c3c7d4"));
        cancel.setTextSize(16);
        cancel.setGravity(Gravity.CENTER);
        GradientDrawable cBg = new GradientDrawable();
        cBg.setCornerRadius(dp(26));
        cBg.setColor(Color.parseColor("#12162a"));
        cBg.setStroke(dp(1), Color.parseColor("#2a3050"));
        cancel.setBackground(cBg);
        cancel.setOnClickListener(new CancelClickListener(this));
        root.addView(cancel, new LinearLayout.LayoutParams(dp(220), dp(52)));

        setContentView(root);

        // Below Android M the camera permission is granted at install, so that branch counts it as
        // granted at once. If the TextureView has no surface yet, onSurfaceTextureAvailable opens
        // the camera later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionHelper.checkCamera(this)
                != PackageManager.PERMISSION_GRANTED) {
            PermissionHelper.request(this, new String[] { Manifest.permission.CAMERA });
        } else {
            permissionGranted = true;
            if (previewView.isAvailable()) {
                openCamera(previewView.getSurfaceTexture());
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int code, String[] perms, int[] results) {
        if (code != REQ_PERM) return;
        // An empty results array counts as a denial.
        if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
            permissionGranted = true;
            if (previewView.isAvailable()) {
                openCamera(previewView.getSurfaceTexture());
            }
        } else {
            // 不给摄像头权限，结果就是「没通过」。
            finishWithResult("没有摄像头权限。请在系统设置里允许本应用使用相机", false);
        }
    }

    @Override
    public final void onBackPressed() {
        finishWithResult("已取消", false);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // 人刚检测到一半切走了，等于没做。当作失败，让他重来——而且切走期间绝不能还开着摄像头。
        if (!finished && permissionGranted) {
            finishWithResult("检测被打断了", false);
        }
    }

    // ─────────────────────────────────────────────────────────── SurfaceTextureListener

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The surface may appear before the permission is granted; in that case
        // onRequestPermissionsResult opens the camera instead.
        if (permissionGranted) openCamera(surface);
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself, and that happens
        // only after the camera has been detached from it.
        releaseCamera();
        return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {}

    // ─────────────────────────────────────────────────────────── 摄像头

    @SuppressWarnings("deprecation")
    public final void openCamera(SurfaceTexture surface) {
        // Returns early when the camera is already open or already released, so the repeated calls
        // from the permission and surface callbacks open the camera only once.
        if (released || camera != null) return;
        try {
            int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            int id = -1;
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Picks the first front-facing camera. info ends up holding the data of the camera
            // actually opened, which later decides mirroring.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) { id = i; break; }
            }
            if (id < 0) {
                // 这台机没有前置？退到第一个。
                if (Camera.getNumberOfCameras() == 0) {
                    finishWithResult("这台设备没有摄像头", false);
                    return;
                }
                id = 0;
                Camera.getCameraInfo(id, info);
            }

            camera = Camera.open(id);
            Camera.Parameters params = camera.getParameters();

            // 选最接近 4:3、640x480 的预览尺寸。
            List<Camera.Size> sizes = params.getSupportedPreviewSizes();
            Camera.Size chosen = null;
            for (Camera.Size s : sizes) {
                // Keeps the lowest-cost size, and a tie keeps the earlier one. An empty size list
                // leaves chosen null; the exception from reading it lands in the catch below and
                // ends the check as a failure.
                if (chosen == null || previewSizeCost(s) < previewSizeCost(chosen)) {
                    chosen = s;
                }
            }
            params.setPreviewSize(chosen.width, chosen.height);
            previewWidth = chosen.width;
            previewHeight = chosen.height;
            // NV21 is chosen so that the frame bytes match the 12-bits-per-pixel buffer size
            // computed below.
            params.setPreviewFormat(ImageFormat.NV21);

            // 连续对焦，否则人一动就糊了。
            List<String> modes = params.getSupportedFocusModes();
            if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(params);

            // 把预览纠成正的：前置镜像，角度取 (360 - orientation) % 360；后置直接用 orientation。
            int displayOrientation;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // A front camera mounted at 270 gives (360 - 270) % 360 = 90; a back camera
                // mounted at 90 also gives 90.
                displayOrientation = (360 - info.orientation % 360) % 360;
            } else {
                displayOrientation = info.orientation % 360;
            }
            camera.setDisplayOrientation(displayOrientation);

            // 传感器原始方向，处理预览帧时按这个角度转图。
            sensorOrientation = ((info.orientation % 360) + 360) % 360;

            camera.setPreviewTexture(surface);
            // NV21 uses 1.5 bytes per pixel, so 640x480 gives 460800 bytes. Only this one buffer
            // is queued here, and with a buffered callback a frame is delivered only while a
            // queued buffer is free.
            int bufferSize = previewWidth * previewHeight * 3 / 2;
            camera.addCallbackBuffer(new byte[bufferSize]);
            camera.setPreviewCallbackWithBuffer(new PreviewFrameHandler(this));

            faceDetector = FaceDetectorFactory.create(new FaceDetectorConfig(0.2f));
            // The session gets a fresh random seed and the current elapsed time as its start; both
            // it and the face detector are created before startPreview.
            session = new FaceActionDetector(new SecureRandom().nextLong(), SystemClock.elapsedRealtime());
            camera.startPreview();
            refreshUi();
        } catch (Throwable ex) {
            releaseCamera();
            finishWithResult("摄像头打不开：" + ex.getClass().getSimpleName(), false);
        }
    }

    /**
     * Lower is better: the error from 4:3 counts double, plus the distance from 640x480. 640x480
     * scores 0, 800x600 scores 160 + 120 = 280, and 1280x720 scores 2 × 960 + 640 + 240 = 2800.
     */
    public static int previewSizeCost(Camera.Size s) {
        // 越接近 4:3、越接近 640x480，代价越小；比例偏差权重加倍。
        int ratio = Math.abs(s.width * 3 - s.height * 4);
        return ratio * 2 + Math.abs(s.width - 640) + Math.abs(s.height - 480);
    }

    public final void releaseCamera() {
        // Set first, so that a surface callback arriving during or after teardown cannot reopen
        // the camera.
        released = true;
        try {
            if (camera != null) {
                // The frame callback is detached before stopping, so no further frames reach the
                // handler. Each block is wrapped separately, so a failing camera still gets its
                // field cleared and the detector closed.
                camera.setPreviewCallbackWithBuffer(null);
                camera.stopPreview();
                camera.release();
            }
        } catch (Throwable ignored) {
        }
        camera = null;
        try {
            if (faceDetector != null) faceDetector.close();
        } catch (Throwable ignored) {
        }
        faceDetector = null;
    }

    /**
     * Shows the session message, a step counter and a ring color for the session state, and
     * returns quietly before openCamera has created a session. With three actions and state other
     * than 0, actionIndex 1 shows 动作 2 / 3, and any index of 3 or more is clamped to 3 / 3.
     */
    public final void refreshUi() {
        FaceActionDetector s = session;
        if (s == null) return;
        statusText.setText(s.message);
        // state 0 是对准人脸这一步，之后按动作序号显示进度。
        stepText.setText(s.state == 0
                ? "第 1 步：对准人脸"
                : "动作 " + Math.min(Math.min(s.actionIndex, s.actionOrder.length) + 1, s.actionOrder.length)
                        + " / " + s.actionOrder.length);

        // 按检测阶段换圈的颜色。
        GradientDrawable ring = (GradientDrawable) previewFrame.getBackground();
        // States 2 and 1 each get their own stroke color; any other state keeps the color the ring
        // was created with.
        int color = s.state == 2 ? Color.parseColor("#2fd0a0")
                : s.state == 1 ? Color.parseColor("#f4c443")
                : Color.parseColor("#4c8dff");
        ring.setStroke(dp(3), color);
    }

    public final void finishWithResult(String why, boolean ok) {
        // Only the first call counts; later calls, such as onPause firing after finish(), do
        // nothing.
        if (finished) return;
        finished = true;
        releaseCamera();
        // The result code is always RESULT_OK, and the outcome lives in the ok extra; a null
        // reason becomes an empty string. The camera is released before the activity goes away.
        setResult(RESULT_OK, new Intent().putExtra("ok", ok).putExtra("why", why == null ? "" : why));
        finish();
    }

    /**
     * Converts density-independent pixels to whole pixels; at density 2.0, dp(24) gives 48.
     */
    public final int dp(float v) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics()));
    }
}
