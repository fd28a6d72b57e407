/*
 * Stand-in for ML Kit's InputImage, which no registry here serves: it only carries a camera frame
 * to the stand-in FaceDetectorImpl.
 */
package com.google.mlkit.vision.common;

public final class InputImage {
    public final byte[] data;
    public final int width;
    public final int height;
    public final int rotationDegrees;
    public final int format;

    private InputImage(byte[] data, int width, int height, int rotationDegrees, int format) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
        this.format = format;
    }

    public static InputImage fromByteArray(byte[] data, int width, int height, int rotationDegrees, int format) {
        return new InputImage(data, width, height, rotationDegrees, format);
    }
}
