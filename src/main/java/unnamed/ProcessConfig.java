/*
 * Holds a Context and a ProcessRequest together; FaceLivenessService takes one of these as its
 * config.
 */
package unnamed;

import android.content.Context;

public final class ProcessConfig {
    public final Context context;
    public final ProcessRequest request;

    public ProcessConfig(Context context, ProcessRequest request) {
        this.context = context;
        this.request = request;
    }
}
