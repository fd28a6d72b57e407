/*
 * Checks, fetches and installs a signed web bundle, then points current.txt at it.
 * verifyAndInstall downloads the manifest and its signature through downloadBytes and verifies the
 * signature before reading any field. It then fills a tmp directory entry by entry with
 * copyAndHash, trying the previous version, the bundled assets and the network in that order.
 * Finally it renames tmp into the version directory and swaps the build pointer. One 64 KB buffer
 * is shared across all copies.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 热更新安装核心：拉 manifest.json(+.sig) → 公钥验签 → 逐文件流式落盘并 SHA-256 校验 → 原子切换版本目录。
 * 任何校验失败都抛异常、线上版本不受影响。
 *
 * 关键防护：
 *  - limit 用"实际读到的字节数"而不是 Content-Length
 *  - 总大小上限防磁盘填满
 *  - 文件数上限防海量小文件
 */
public abstract class HotUpdateInstaller {

    // 清单中的单个文件条目：路径 p、大小 s、SHA-256 哈希 h。
    public static final Pattern MANIFEST_PATTERN = Pattern.compile(
            "\\{\"p\":\"([A-Za-z0-9_./-]{1,200})\",\"s\":(\\d{1,9}),\"h\":\"([0-9a-f]{64})\"\\}");

    /**
     * Caps the signature download: downloadBytes throws once more than 512 bytes arrive.
     */
    private static final int MAX_SIG_BYTES = 512;

    /** 流式落盘：实际读到的字节数必须不超 expected、且总数精确相等。失败返回 ""；成功返回 SHA-256 的 hex。 */
    public static String copyAndHash(InputStream in, File to, byte[] buf, long expected) throws IOException, NoSuchAlgorithmException {
        MessageDigest d = MessageDigest.getInstance("SHA-256");
        // Opening the stream creates or truncates `to`, so a failed attempt leaves a partial file
        // that the next source attempt overwrites.
        FileOutputStream out = new FileOutputStream(to);
        long total = 0;
        try {
            int n;
            // Example: with expected = 10, reads of 6 then 6 bring total to 12, so it returns ""
            // before the second chunk is written.
            while ((n = in.read(buf)) > 0) {
                total += n;
                if (total > expected) return "";        // 边读边校：已超出单项声明大小，马上中止
                d.update(buf, 0, n);
                out.write(buf, 0, n);
            }
        } finally {
            // Both streams are closed even on the early return, so each call needs a freshly
            // opened input stream.
            out.close();
            try { in.close(); } catch (IOException ignore) {}
        }
        if (total != expected) return "";              // 实际字节数必须精确等于声明大小
        StringBuilder sb = new StringBuilder(64);
        for (byte b : d.digest()) {
            // Each byte becomes two lowercase hex digits from its high and low nibble (0xA3 gives
            // "a3"), giving 64 characters comparable to the manifest hash.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * Children are deleted first because a non-empty directory cannot be deleted; listFiles
     * returns null for plain files, and failed deletes are ignored.
     */
    public static void deleteRecursively(File f) {
        if (f == null || !f.exists()) return;
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) deleteRecursively(k);
        f.delete();
    }

    /**
     * Only a 200 response is read; redirects are not followed, so a 3xx status ends in
     * IOException. The size check runs after each write, so exactly maxBytes is accepted.
     */
    public static byte[] downloadBytes(int maxBytes, String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(8000); c.setReadTimeout(20000);
        c.setInstanceFollowRedirects(false);
        c.setUseCaches(false);
        try {
            int code = c.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("http " + code);
            InputStream in = c.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
                if (bos.size() > maxBytes) throw new IOException("too big");
            }
            return bos.toByteArray();
        } finally { c.disconnect(); }
    }

    /**
     * Takes the first match anywhere in the text. At most 9 digits keeps the value inside int
     * range. A missing key yields 0, so a missing minShell never blocks installation.
     */
    public static int parseJsonInt(String json, String key) {
        Matcher m = Pattern.compile(
                "\"" + key + "\"\\s*:\\s*(\\d{1,9})").matcher(json);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /**
     * 拉清单 → 验签 → 逐文件校验安装 → 原子切 current。
     * 返回 null 表示清单不比当前新（无更新），线上版本不受影响。
     */
    public static UpdateResult verifyAndInstall(String baseUrl, byte[] publicKey, File rootDir, int currentBuild, File prevDir, int minShell, UpdateHost host)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        byte[] man = downloadBytes(2097152, baseUrl + "/hot/manifest.json");   // 清单上限 2MB
        byte[] sig = downloadBytes(MAX_SIG_BYTES, baseUrl + "/hot/manifest.sig");

        // The signature covers the raw manifest bytes, so everything parsed afterwards is exactly
        // the signed text; SecurityException is unchecked.
        PublicKey pub = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(publicKey));
        Signature v = Signature.getInstance("SHA256withECDSA");
        v.initVerify(pub); v.update(man);
        if (!v.verify(sig)) throw new SecurityException("manifest signature");

        String json = new String(man, "UTF-8");
        int build = parseJsonInt(json, "build");
        Matcher vm = Pattern
                .compile("\"ver\"\\s*:\\s*\"([^\"\\\\]{0,40})\"").matcher(json);
        String version = vm.find() ? vm.group(1) : "";
        // The build check comes before the version-shape check, so a non-newer manifest returns
        // null even if its ver is malformed.
        if (build <= currentBuild) return null;             // 不比当前新：无更新，不是错误

        // ver 必须是合法版本号形状
        if (!version.matches("V?[0-9.]{1,12}")) throw new IOException("bad version");

        // 清单要求的最低壳版本高于本壳：不安装
        if (parseJsonInt(json, "minShell") > minShell) return new UpdateResult(build, version, null, true);

        // If this build's directory already has index.html, the download is skipped and only the
        // pointer is rewritten.
        File vDir = new File(rootDir, TextUtil.concat(build, "v"));
        File vIndex = new File(vDir, "index.html");
        if (!vIndex.isFile()) {
            // 没有 index.html 的版本目录视为未完成安装
            File tmp = new File(rootDir, "tmp");
            deleteRecursively(tmp);                       // 清掉之前中断的残留
            if (!tmp.mkdirs()) throw new IOException("mkdir");

            Matcher fm = MANIFEST_PATTERN.matcher(json);
            // Counts every `{"p":` opening. An entry that fails the strict pattern, for example
            // through extra spaces or an uppercase hash, makes count fall short of declared and
            // aborts.
            int declared = json.split("\\{\"p\":", -1).length - 1;
            byte[] buf = new byte[65536];
            long totalBytes = 0;
            int count = 0; boolean hasIndex = false;
            while (fm.find()) {
                String path = fm.group(1); String expectSum = fm.group(3); long expectSize = Long.parseLong(fm.group(2));
                // 文件数上限 800、单文件上限 30MB
                if (++count > 800 || expectSize > 31457280L) throw new IOException("too big");
                totalBytes += expectSize;
                // Five 30 MB files reach the 150 MB total exactly and pass; a sixth pushes it over
                // and throws.
                if (totalBytes > 157286400L) throw new IOException("too big");             // 总量上限 150MB：防磁盘填满
                // The pattern already limits the characters; this rejects absolute paths, parent
                // references and empty segments.
                if (path.startsWith("/") || path.contains("..") || path.contains("//")) throw new IOException("bad path");
                File dest = new File(tmp, path);
                File parentDir = dest.getParentFile();
                if (parentDir != null && !parentDir.isDirectory() && !parentDir.mkdirs())
                    throw new IOException("mkdir");
                boolean fileOk = false;

                // 1) 若有前版本目录，先试复用大小相同的文件（仍过哈希校验）
                File oldFile;
                // The length comparison skips hashing files that cannot match; a same-size file
                // must still produce the expected hash.
                if (prevDir != null && (oldFile = new File(prevDir, path)).isFile() && oldFile.length() == expectSize)
                    fileOk = expectSum.equals(copyAndHash(new FileInputStream(oldFile), dest, buf, expectSize));
                // 2) 再试壳自带的 assets/www
                if (!fileOk) try {
                    // IOException from opening or copying the asset is swallowed, so any failure
                    // falls through to the network.
                    fileOk = expectSum.equals(copyAndHash(host.owner.context.getAssets()
                            .open("www/" + path), dest, buf, expectSize));
                } catch (IOException ignore) { fileOk = false; }
                // 3) 都没命中 → 走网络按单路径流式取（仍逐文件过哈希）
                if (!fileOk) {
                    HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + "/play/" + path + "?hot=" + build).openConnection();
                    c.setConnectTimeout(8000); c.setReadTimeout(20000);
                    c.setInstanceFollowRedirects(false);   // 不跟随重定向
                    c.setUseCaches(false);
                    try {
                        if (c.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("http " + c.getResponseCode());
                        fileOk = expectSum.equals(copyAndHash(c.getInputStream(), dest, buf, expectSize));
                    } finally { c.disconnect(); }
                    // Only a network mismatch is fatal; failed local sources just fall through.
                    if (!fileOk)
                        throw new SecurityException("file hash " + path);
                }
                // Only a root-level index.html counts, since the path must equal it exactly.
                if (path.equals("index.html")) hasIndex = true;
            }
            // 清单必须非空、条目数与声明数一致（防截断）、且含 index.html
            if (count == 0 || count != declared || !hasIndex) throw new IOException("manifest");

            // A directory without index.html is a leftover partial install and is removed so the
            // rename target is free.
            if (vDir.exists()) deleteRecursively(vDir);
            if (!tmp.renameTo(vDir)) throw new IOException("rename");    // 原子：要么整版本就位，要么没有
        }

        // 原子切 current
        File cur = new File(rootDir, "current.txt");
        // The decimal build number, for example "42", goes to a temp file and is then renamed, so
        // readers see either the old pointer or the new one.
        File curTmp = new File(rootDir, "current.tmp");
        OutputStream fo = new FileOutputStream(curTmp);
        try { fo.write(String.valueOf(build).getBytes("UTF-8")); } finally { fo.close(); }
        if (!curTmp.renameTo(cur)) throw new IOException("rename");
        return new UpdateResult(build, version, new File(vDir, "index.html"), false);
    }
}
