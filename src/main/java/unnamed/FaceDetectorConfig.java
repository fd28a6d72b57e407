/*
 * Carries the minimum face size that FaceDetectorFactory passes to the detector it builds.
 */
package unnamed;

/** minFaceSize：人脸宽度占画面宽度的最小比例，更小的脸不报。 */
public final class FaceDetectorConfig {
    public final float minFaceSize;

    public FaceDetectorConfig(float minFaceSize) {
        this.minFaceSize = minFaceSize;
    }
}
