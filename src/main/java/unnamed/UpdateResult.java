/*
 * Immutable holder for the installer's answer: manifest build and version, the installed entry
 * page, and whether the shell was too old to install.
 */
package unnamed;

import java.io.File;

/** verifyAndInstall 的结果：index 为装好的入口页；shellTooOld 时未安装，index 为 null。 */
public final class UpdateResult {
    public final int build;
    public final String version;
    public final File index;
    public final boolean shellTooOld;

    public UpdateResult(int build, String version, File index, boolean shellTooOld) {
        this.build = build;
        this.version = version;
        this.index = index;
        this.shellTooOld = shellTooOld;
    }
}
