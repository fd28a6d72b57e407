// Build helper: puts the classes.jar of every AAR in args[0] into the class folder args[1],
// since Maven leaves AAR classes off its class paths.
import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

public class UnpackAars {
    public static void main(String[] args) throws IOException {
        File[] aars = new File(args[0]).listFiles((d, n) -> n.endsWith(".aar"));
        if (aars == null) return;
        for (File aar : aars) {
            try (ZipFile zip = new ZipFile(aar)) {
                ZipEntry classes = zip.getEntry("classes.jar");
                if (classes == null) continue;
                try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(classes))) {
                    for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
                        if (e.isDirectory()) continue;
                        Path to = Paths.get(args[1], e.getName());
                        Files.createDirectories(to.getParent());
                        Files.copy(jar, to, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }
}
