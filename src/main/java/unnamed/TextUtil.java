package unnamed;

public abstract class TextUtil {
    /** prefix 后接 n，例如 concat(12, "v") 得 "v12"(版本目录名)。 */
    public static String concat(int n, String prefix) {
        return prefix + n;
    }
}
