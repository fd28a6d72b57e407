/*
 * End-to-end tests of hot update through the XPHot bridge. A local HttpServer answers from the
 * served map, returning 404 for unknown paths, and logs each requested path in fetched. publish
 * builds and signs a manifest plus its files. update calls the bridge and waits for what reaches
 * window.xpHot. The tests cover installing and applying a newer build, and refusing an equal build
 * or one needing a newer shell. They also cover failing on bad signature, hash, size or path while
 * the running build stays, and skipping downloads of files already present.
 */
package com.jalmetia.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.HotBridge;
import unnamed.HotUpdate;

@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {
    /** Test data only: the private half of the app's hot_public_key, to sign test manifests. */
    static final String SIGNING_KEY = "MIGHAgEAMBMGByqGSM49AgEGCCqGSM49AwEHBG0wawIBAQQgonR/C92oPwEVj2n3naWURzQ52JPnN11rjBscoN5yzlmhRANCAAS77arpmARJboW2FWUB4ONCVJFsCZtHQtIf9bADpQLega9cZ/f07subHyRALWqFzQsSJIYSQ0BmKbI0vMNYxaBX";
    /**
     * Manifest entries with this content are satisfied without a download, as
     * filesAlreadyAtHandAreNotFetchedAgain checks.
     */
    static final String BUNDLED_HOT_JSON = "{\"build\":1}\n";

    HttpServer server;
    /**
     * Keyed by request path; publish fills it, and tests overwrite entries afterwards to tamper
     * with what is served.
     */
    final Map<String, byte[]> served = new HashMap<>();
    final List<String> fetched = new ArrayList<>();
    MainActivity activity;
    HotBridge bridge;
    String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the actual port once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            fetched.add(path);
            byte[] body = served.get(path);
            // A length of -1 sends no body, which suits the 404 case.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = MainActivityTest.start();
        // The bridge is taken from the WebView's XPHot registration, so the test drives the same
        // object the page uses.
        bridge = (HotBridge) shadowOf(activity.webView).getJavascriptInterface("XPHot");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Despite its name, this hashes b with SHA-256 first and returns that digest as lowercase hex,
     * two digits per byte, matching the manifest's h field.
     */
    static String hex(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-256").digest(b)) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** Serves a signed manifest of build with the given path/content pairs; size adds to each declared size. */
    void publish(int build, int minShell, int sizeOffset, String... files) throws Exception {
        // For build 2 and minShell 1, the manifest starts
        // {"build":2,"ver":"V1.2","minShell":1,"files":[.
        StringBuilder m = new StringBuilder("{\"build\":" + build + ",\"ver\":\"V1." + build + "\",\"minShell\":" + minShell + ",\"files\":[");
        // files alternates path and content, so index.html, "v2" is one entry.
        for (int i = 0; i < files.length; i += 2) {
            byte[] body = files[i + 1].getBytes(StandardCharsets.UTF_8);
            // Files are served under /play/ while the manifest and signature live under /hot/.
            served.put("/play/" + files[i], body);
            // s is the real byte length plus sizeOffset, so an offset of 1 declares one byte too
            // many; h always hashes the real body.
            m.append(i > 0 ? "," : "").append("{\"p\":\"").append(files[i]).append("\",\"s\":")
                    .append(body.length + sizeOffset).append(",\"h\":\"").append(hex(body)).append("\"}");
        }
        byte[] manifest = m.append("]}").toString().getBytes(StandardCharsets.UTF_8);
        // The signature covers the exact manifest bytes, so changing any byte after signing must
        // fail verification.
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initSign(KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(SIGNING_KEY))));
        s.update(manifest);
        served.put("/hot/manifest.json", manifest);
        served.put("/hot/manifest.sig", s.sign());
    }

    /** Runs XPHot.update as the page does and gives what it reported to window.xpHot. */
    String update() throws Exception {
        // Clearing the last script first keeps an earlier report from being taken as this one.
        activity.webView.evaluateJavascript("", null);
        bridge.update(base);
        // The wait is at most about 500 rounds of 20 ms, about ten seconds. It idles the main
        // looper each round so a script posted from the worker thread gets evaluated.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(activity.webView).getLastEvaluatedJavascript();
            // The prefix "window.xpHot && window.xpHot(" is 29 characters long; the closing
            // parenthesis is cut off as well, leaving only the JSON.
            if (js.startsWith("window.xpHot && window.xpHot(")) return js.substring(29, js.length() - 1);
            Thread.sleep(20);
        }
        throw new AssertionError("no report");
    }

    /**
     * current.txt holds the build number that is installed.
     */
    String current() throws Exception {
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), "hot/current.txt").toPath()));
    }

    @Test
    public void installsAppliesAndStartsOnTheNewBuild() throws Exception {
        // Before any update the bridge reports rev 1, the bundled build.
        assertEquals(1, bridge.rev());
        publish(2, 1, 0, "index.html", "<p>v2</p>", "js/game.js", "go()");
        assertEquals("{\"build\":2,\"ver\":\"V1.2\",\"ready\":true}", update());
        // apply loads the new build's index.html from files/hot/v2.
        bridge.apply();
        File index = new File(activity.getFilesDir(), "hot/v2/index.html");
        String url = "file://" + index.getAbsolutePath();
        assertEquals(url, shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(2, bridge.rev());
        assertEquals("go()", new String(Files.readAllBytes(new File(index.getParentFile(), "js/game.js").toPath())));
        // A freshly started activity also loads v2, so the installed build survives a restart.
        assertEquals(url, shadowOf(MainActivityTest.start().webView).getLastLoadedUrl());
    }

    @Test
    public void notNewerOrShellTooOldInstallsNothing() throws Exception {
        // Build 1 is not newer than rev 1, so nothing is installed.
        publish(1, 1, 0, "index.html", "same");
        assertEquals("{\"update\":false}", update());
        // minShell 2 is refused as shellTooOld before any file is fetched, and current.txt is
        // never written.
        publish(2, 2, 0, "index.html", "v2");
        assertEquals("{\"build\":2,\"ver\":\"V1.2\",\"shellTooOld\":true}", update());
        assertFalse(new File(activity.getFilesDir(), "hot/current.txt").exists());
        assertFalse(fetched.contains("/play/index.html"));
    }

    @Test
    public void badSignatureHashSizeOrPathFailsAndKeepsTheRunningVersion() throws Exception {
        publish(2, 1, 0, "index.html", "v2");
        // The update alone, without apply, writes current.txt as "2"; the later failures must
        // leave it there.
        update();
        publish(3, 1, 0, "index.html", "v3");
        // Replacing one byte after signing must give the signature error.
        served.get("/hot/manifest.json")[1] = ' ';
        assertEquals("{\"error\":\"manifest signature\"}", update());
        publish(3, 1, 0, "index.html", "v3");
        // The served content no longer matches the declared hash.
        served.put("/play/index.html", "v4".getBytes());
        assertEquals("{\"error\":\"file hash index.html\"}", update());
        // A declared size one byte off is reported with the same "file hash" message.
        publish(3, 1, 1, "index.html", "v3");
        assertEquals("{\"error\":\"file hash index.html\"}", update());
        // A path climbing out with .. is refused before anything lands in v3.
        publish(3, 1, 0, "index.html", "v3", "../up.js", "x");
        assertEquals("{\"error\":\"bad path\"}", update());
        assertEquals("2", current());
        assertFalse(new File(activity.getFilesDir(), "hot/v3").exists());
    }

    @Test
    public void filesAlreadyAtHandAreNotFetchedAgain() throws Exception {
        // hot.json carries the bundled content, so only index.html should be downloaded.
        publish(2, 1, 0, "index.html", "v2", "hot.json", BUNDLED_HOT_JSON);
        update();
        assertFalse(fetched.contains("/play/hot.json"));
        bridge.apply();
        fetched.clear();
        // Build 3 keeps index.html's content from build 2, so only new.js is downloaded.
        publish(3, 1, 0, "index.html", "v2", "new.js", "n()");
        assertEquals("{\"build\":3,\"ver\":\"V1.3\",\"ready\":true}", update());
        assertFalse(fetched.contains("/play/index.html"));
        assertTrue(fetched.contains("/play/new.js"));
        assertEquals("3", current());
    }
}
