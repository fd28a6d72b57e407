/*
 * Builds an ML Kit face detector from a FaceDetectorConfig, passing it only the minimum face size.
 */
package unnamed;

import com.google.mlkit.vision.face.internal.FaceDetectorImpl;

public abstract class FaceDetectorFactory {
    public static FaceDetectorImpl create(FaceDetectorConfig config) {
        return new FaceDetectorImpl(config.minFaceSize);
    }
}
