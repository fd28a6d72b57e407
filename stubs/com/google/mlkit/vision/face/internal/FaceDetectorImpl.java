/*
 * Stand-in for ML Kit's face detector, which no registry here serves. It finds faces in the frame
 * by these plain rules, not by a trained model:
 * 1. It reads the luma plane (the first width x height bytes, unsigned) turned upright by the
 *    rotation.
 * 2. A face is a maximal run of columns that each hold a bright pixel (>= 128); its box spans those
 *    columns and the rows from the first to the last bright pixel in them. A face narrower than
 *    minFaceSize x the upright width is dropped.
 * 3. Dark pixels (< 64) inside a box are features: in its upper half, the left half's are the left
 *    eye and the right half's the right eye; in its lower half they are the mouth; each feature is
 *    the bounding box of its dark pixels.
 * 4. Eye open probability = min(1, 2 x eye height / eye width), null when that eye has no dark
 *    pixel. Smiling probability = (mouth width / box width - 0.2) x 2.5, clamped to 0..1, null with
 *    no mouth.
 * 5. Euler Y (yaw) = (x of the found eyes' centre - box centre x) / box width x 90. Euler X (pitch)
 *    = (y of the found eyes' centre - box top - 0.25 x box height) / box height x 90. Both 0 when no
 *    eye is found.
 */
package com.google.mlkit.vision.face.internal;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;

import java.util.ArrayList;
import java.util.List;

public final class FaceDetectorImpl {
    private final float minFaceSize;

    public FaceDetectorImpl(float minFaceSize) {
        this.minFaceSize = minFaceSize;
    }

    public Task<List<Face>> process(InputImage image) {
        Upright frame = new Upright(image);
        List<Face> faces = new ArrayList<>();
        int left = -1, top = 0, bottom = 0;
        for (int x = 0; x <= frame.width; x++) {
            int first = x < frame.width ? firstBrightRow(frame, x) : -1;
            if (first >= 0) {
                if (left < 0) { left = x; top = frame.height; bottom = -1; }
                top = Math.min(top, first);
                for (int y = frame.height - 1; y >= first; y--) {
                    if (frame.luma(x, y) >= 128) { bottom = Math.max(bottom, y); break; }
                }
            } else if (left >= 0) {
                Rect box = new Rect(left, top, x, bottom + 1);
                if (box.width() >= minFaceSize * frame.width) faces.add(face(frame, box));
                left = -1;
            }
        }
        return Tasks.forResult(faces);
    }

    public void close() {
    }

    private static int firstBrightRow(Upright frame, int x) {
        for (int y = 0; y < frame.height; y++) if (frame.luma(x, y) >= 128) return y;
        return -1;
    }

    private static Face face(Upright frame, Rect box) {
        int midX = box.left + box.width() / 2, midY = box.top + box.height() / 2;
        Rect leftEye = dark(frame, box.left, box.top, midX, midY);
        Rect rightEye = dark(frame, midX, box.top, box.right, midY);
        Rect mouth = dark(frame, box.left, midY, box.right, box.bottom);
        float yaw = 0, pitch = 0;
        if (leftEye != null || rightEye != null) {
            float ex, ey;
            if (leftEye != null && rightEye != null) {
                ex = (leftEye.exactCenterX() + rightEye.exactCenterX()) / 2;
                ey = (leftEye.exactCenterY() + rightEye.exactCenterY()) / 2;
            } else {
                Rect eye = leftEye != null ? leftEye : rightEye;
                ex = eye.exactCenterX();
                ey = eye.exactCenterY();
            }
            yaw = (ex - box.exactCenterX()) / box.width() * 90;
            pitch = (ey - box.top - 0.25f * box.height()) / box.height() * 90;
        }
        Float smiling = mouth == null ? null
                : Math.max(0f, Math.min(1f, ((float) mouth.width() / box.width() - 0.2f) * 2.5f));
        return new Face(box, pitch, yaw, eyeOpen(leftEye), eyeOpen(rightEye), smiling);
    }

    private static Float eyeOpen(Rect eye) {
        return eye == null ? null : Math.min(1f, 2f * eye.height() / eye.width());
    }

    /** The bounding box of the dark pixels in [x0, x1) x [y0, y1), or null when there are none. */
    private static Rect dark(Upright frame, int x0, int y0, int x1, int y1) {
        Rect r = null;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if (frame.luma(x, y) >= 64) continue;
                if (r == null) r = new Rect(x, y, x + 1, y + 1);
                else r.union(x, y, x + 1, y + 1);
            }
        }
        return r;
    }

    /** The luma plane seen upright: rotated clockwise by the image's rotation. */
    private static final class Upright {
        final byte[] data;
        final int srcWidth, srcHeight, rotation, width, height;

        Upright(InputImage image) {
            data = image.data;
            srcWidth = image.width;
            srcHeight = image.height;
            rotation = image.rotationDegrees;
            boolean turned = rotation == 90 || rotation == 270;
            width = turned ? srcHeight : srcWidth;
            height = turned ? srcWidth : srcHeight;
        }

        int luma(int x, int y) {
            int sx = x, sy = y;
            if (rotation == 90) { sx = y; sy = srcHeight - 1 - x; }
            else if (rotation == 180) { sx = srcWidth - 1 - x; sy = srcHeight - 1 - y; }
            else if (rotation == 270) { sx = srcWidth - 1 - y; sy = x; }
            return data[sy * srcWidth + sx] & 0xff;
        }
    }
}
