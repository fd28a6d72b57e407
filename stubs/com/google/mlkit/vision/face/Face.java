/*
 * Stand-in for ML Kit's Face, which no registry here serves: one face found by the stand-in
 * FaceDetectorImpl. The probabilities are null when unknown.
 */
package com.google.mlkit.vision.face;

import android.graphics.Rect;

public final class Face {
    private final Rect boundingBox;
    private final float eulerX;
    private final float eulerY;
    private final Float leftEyeOpen;
    private final Float rightEyeOpen;
    private final Float smiling;

    public Face(Rect boundingBox, float eulerX, float eulerY, Float leftEyeOpen, Float rightEyeOpen, Float smiling) {
        this.boundingBox = boundingBox;
        this.eulerX = eulerX;
        this.eulerY = eulerY;
        this.leftEyeOpen = leftEyeOpen;
        this.rightEyeOpen = rightEyeOpen;
        this.smiling = smiling;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public float getHeadEulerAngleX() {
        return eulerX;
    }

    public float getHeadEulerAngleY() {
        return eulerY;
    }

    public Float getLeftEyeOpenProbability() {
        return leftEyeOpen;
    }

    public Float getRightEyeOpenProbability() {
        return rightEyeOpen;
    }

    public Float getSmilingProbability() {
        return smiling;
    }
}
