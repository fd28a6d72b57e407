/*
 * Holds a Context and a RequestConfig together; FaceDetectorService takes one of these as its
 * config.
 */
package unnamed;

import android.content.Context;

public final class DetectorConfig {
    public final Context context;
    public final RequestConfig request;

    public DetectorConfig(Context context, RequestConfig request) {
        this.context = context;
        this.request = request;
    }
}
