/*
 * Robolectric tests of LivenessActivity with a front camera. With permission granted, synthetic
 * NV21 frames drawn to match each prompted action carry the session to a pass. A denied permission
 * finishes with a failure result. face draws a frame, and fill paints the rectangles that make up
 * its parts in the luma plane.
 */
package com.jalmetia.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import unnamed.FaceActionDetector;

@RunWith(RobolectricTestRunner.class)
public class LivenessTest {
    /** An NV21 frame of a bright face on grey, with dark eyes and mouth drawn as the action asks. */
    static byte[] face(int w, int h, boolean closed, boolean oneEye, boolean down, boolean wide) {
        // NV21 holds a full w*h luma plane followed by half as many chroma bytes; 100x100 gives
        // 15000 bytes. Only the luma part is painted.
        byte[] f = new byte[w * h * 3 / 2];
        Arrays.fill(f, 0, w * h, (byte) 100);
        // The face is a square 45% of the width, centred; for 640x480, bw=288, left=176, top=96.
        int bw = w * 45 / 100, left = (w - bw) / 2, top = (h - bw) / 2;
        fill(f, w, left, top, bw, bw, 200);
        // Eyes are 12% of the box wide and half that tall, or one row when closed; down lowers
        // them by 17% of the box. For bw=288: ew=34, eh=17, ey=168, or 216 when down.
        int ew = bw * 12 / 100, eh = closed ? 1 : ew / 2, ey = top + bw / 4 + (down ? bw * 17 / 100 : 0);
        fill(f, w, w / 2 - bw * 3 / 10 - ew / 2, ey - eh / 2, ew, eh, 20);
        // oneEye leaves out the second eye, the one right of centre.
        if (!oneEye) fill(f, w, w / 2 + bw * 3 / 10 - ew / 2, ey - eh / 2, ew, eh, 20);
        // The mouth spans 30% of the box, 60% when wide, and is at least 2 rows tall.
        int mw = bw * (wide ? 60 : 30) / 100;
        fill(f, w, w / 2 - mw / 2, top + bw * 3 / 4, mw, Math.max(2, bw / 25), 20);
        return f;
    }

    static void fill(byte[] f, int w, int x, int y, int rw, int rh, int luma) {
        // There is no bounds check, so callers must keep each rectangle inside the frame.
        for (int r = y; r < y + rh; r++) Arrays.fill(f, r * w + x, r * w + x + rw, (byte) luma);
    }

    static LivenessActivity open(boolean granted) {
        // Granting before the activity is built means it can open the camera without asking.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(LivenessActivity.class).setup().get();
    }

    @Test
    public void frontCameraFramesWithEveryPromptedActionPass() {
        LivenessActivity a = open(true);
        // The preview only starts once a surface is available.
        a.onSurfaceTextureAvailable(new SurfaceTexture(0), 300, 300);
        assertTrue(shadowOf(a.camera).isPreviewing());
        // At most 300 frames 100 ms apart are fed, stopping early once the activity finishes.
        for (int i = 0; i < 300 && !a.isFinishing(); i++) {
            FaceActionDetector s = a.session;
            // action is -1, a plain face, until the session is in state 1 and an action has
            // started.
            int action = s.state == 1 && s.actionStartMs >= 0 ? s.actionOrder[s.actionIndex] : -1;
            boolean peak = s.actionPhase == 1;
            // Action 0 is drawn as closed eyes and action 3 as a wide mouth in phase 1. Action 1
            // is drawn as one eye and action 2 as lowered eyes in the other phase.
            shadowOf(a.camera).invokePreviewCallback(face(a.previewWidth, a.previewHeight,
                    action == 0 && peak, action == 1 && !peak, action == 2 && !peak, action == 3 && peak));
            // Advancing the main looper by 100 ms runs posted work and moves the clock between
            // frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(a.isFinishing());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("检测通过", result.getStringExtra("why"));
        assertTrue(result.getBooleanExtra("ok", false));
        // The camera must be released by the time the activity finishes.
        assertTrue(a.released);
    }

    @Test
    public void deniedCameraFails() {
        LivenessActivity a = open(false);
        // A denial for REQ_PERM finishes the activity with ok false and the no-permission message.
        a.onRequestPermissionsResult(LivenessActivity.REQ_PERM, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(a.isFinishing());
        assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("ok", true));
        assertEquals("没有摄像头权限。请在系统设置里允许本应用使用相机", shadowOf(a).getResultIntent().getStringExtra("why"));
    }
}
