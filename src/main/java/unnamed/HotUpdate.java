/*
 * Holds the running page version as shared static state, and provides a helper that reads a whole
 * stream as UTF-8 text.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** 正在运行的页面版本：rev 是版本号，hotDir 是热更新目录(用内置页面时为 null)。 */
public abstract class HotUpdate {
    public static volatile int rev;
    public static volatile File hotDir;

    /** 整个流按 UTF-8 读成文本，读完关闭。 */
    public static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
            return bos.toString("UTF-8");
        } finally {
            // Because the close is in finally, the stream is closed even when a read or the
            // decoding fails.
            in.close();
        }
    }
}
