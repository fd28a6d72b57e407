/*
 * Feeds camera preview frames to the face detector and passes each result to the activity's action
 * session. onPreviewFrame hands a frame to the detector only when the activity is neither busy nor
 * released. onSuccess turns the first face into normalized measures and finishes the activity once
 * the session ends. onComplete runs after success or failure: it clears busy and returns the
 * buffer to the camera.
 */
package unnamed;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.SystemClock;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.jalmetia.demo.LivenessActivity;

import java.util.List;

/**
 * 预览帧送人脸检测，结果喂给动作会话。一次只在检测器里放一帧(busy)，其间来的帧直接还给相机。
 */
public final class PreviewFrameHandler implements Camera.PreviewCallback,
        OnSuccessListener<List<Face>>, OnCompleteListener<List<Face>> {
    public final LivenessActivity activity;
    /** 正在检测的那一帧的缓冲区，检测完还给相机。 */
    public byte[] frame;

    public PreviewFrameHandler(LivenessActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        LivenessActivity a = activity;
        // A frame that arrives during a detection or after release goes straight back as a
        // callback buffer, so the camera keeps cycling its buffers.
        if (a.busy || a.released) {
            camera.addCallbackBuffer(data);
            return;
        }
        a.busy = true;
        // Kept so that onComplete can return this exact buffer once the detector is done with it.
        frame = data;
        a.faceDetector.process(InputImage.fromByteArray(data, a.previewWidth, a.previewHeight,
                        a.sensorOrientation, ImageFormat.NV21))
                .addOnSuccessListener(this)
                .addOnCompleteListener(this);
    }

    @Override
    public final void onSuccess(List<Face> faces) {
        LivenessActivity a = activity;
        FaceActionDetector s = a.session;
        // 转正后的画面宽高；圆框显示的是宽 x 宽、上下居中的正方形。
        boolean turned = a.sensorOrientation == 90 || a.sensorOrientation == 270;
        float w = turned ? a.previewHeight : a.previewWidth;
        float h = turned ? a.previewWidth : a.previewHeight;
        // These are the values reported when no face is found; -1 marks an unknown probability.
        float yaw = 0, pitch = 0, left = -1, right = -1, smile = -1, ratio = 0, cx = 0, cy = 0;
        if (!faces.isEmpty()) {
            Face f = faces.get(0);
            Rect box = f.getBoundingBox();
            yaw = f.getHeadEulerAngleY();
            pitch = f.getHeadEulerAngleX();
            left = orUnknown(f.getLeftEyeOpenProbability());
            right = orUnknown(f.getRightEyeOpenProbability());
            smile = orUnknown(f.getSmilingProbability());
            ratio = box.width() / w;
            cx = box.exactCenterX() / w;
            // Normalized to the centred square of side w. Example: w 480 and h 640, with a face
            // centred at y 320, gives (320 - 80) / 480 = 0.5.
            cy = (box.exactCenterY() - (h - w) / 2) / w;
        }
        s.onFrame(SystemClock.elapsedRealtime(), faces.size(), yaw, pitch, left, right, smile, ratio, cx, cy);
        a.refreshUi();
        // The session's message, and whether its state equals 2, become the activity's result.
        if (s.isFinished()) a.finishWithResult(s.message, s.state == 2);
    }

    @Override
    public final void onComplete(Task<List<Face>> task) {
        LivenessActivity a = activity;
        a.busy = false;
        Camera camera = a.camera;
        if (camera != null && !a.released) camera.addCallbackBuffer(frame);
    }

    private static float orUnknown(Float p) {
        return p == null ? -1 : p;
    }
}
