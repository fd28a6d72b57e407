/*
 * Robolectric tests of MainActivity's startup and its links to the page. start and lastScript are
 * shared helpers used by the other test classes too. The tests cover choosing between the bundled
 * page and a hot build named in current.txt, and deleting the other hot directories. They also
 * cover scripts and safe-area insets reaching the page, file chooser results, back handling
 * decided by the page, and the prompt for an old WebView.
 */
package com.jalmetia.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import unnamed.HotUpdate;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String lastScript(MainActivity a) {
        // Idling first lets scripts posted to the main looper run before the last one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void loadsBundledPageAndDropsStaleHotFiles() throws Exception {
        File hot = new File(RuntimeEnvironment.getApplication().getFilesDir(), "hot");
        new File(hot, "v1").mkdirs();
        Files.write(new File(hot, "v1/index.html").toPath(), "old".getBytes());
        // current.txt names build 1, which is not newer than the bundled build.
        Files.write(new File(hot, "current.txt").toPath(), "1".getBytes());
        MainActivity a = start();
        assertEquals("file:///android_asset/www/index.html", shadowOf(a.webView).getLastLoadedUrl());
        assertEquals(1, HotUpdate.rev);
        assertNull(HotUpdate.hotDir);
        // The bundled page loads, and the whole hot directory is deleted.
        assertFalse(hot.exists());
    }

    @Test
    public void loadsNewerHotVersionAndDeletesOthers() throws Exception {
        File hot = new File(RuntimeEnvironment.getApplication().getFilesDir(), "hot");
        new File(hot, "v3").mkdirs();
        new File(hot, "v7").mkdirs();
        Files.write(new File(hot, "v7/index.html").toPath(), "new".getBytes());
        // The trailing newline must be tolerated when current.txt is read.
        Files.write(new File(hot, "current.txt").toPath(), "7\n".getBytes());
        MainActivity a = start();
        File index = new File(hot, "v7/index.html");
        assertEquals("file://" + index.getAbsolutePath(), shadowOf(a.webView).getLastLoadedUrl());
        assertEquals(7, HotUpdate.rev);
        assertEquals(index.getParentFile(), HotUpdate.hotDir);
        // Only v7 is kept; the other version directory is deleted.
        assertFalse(new File(hot, "v3").exists());
    }

    @Test
    public void scriptsAndSafeAreaReachThePage() {
        MainActivity a = start();
        a.evaluateScript("window.go()");
        assertEquals("window.go()", lastScript(a));
        // Finishing a page evaluates the __safeTop script directly, with no idle needed.
        shadowOf(a.webView).getWebViewClient().onPageFinished(a.webView, "x");
        assertTrue(shadowOf(a.webView).getLastEvaluatedJavascript().startsWith("window.__safeTop && window.__safeTop("));
        // Evaluating another script first proves the next __safeTop comes from the focus change.
        a.evaluateScript("other()");
        lastScript(a);
        a.onWindowFocusChanged(true);
        // The safe-area script after a focus change is delayed, and it is evaluated within 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(lastScript(a).startsWith("window.__safeTop"));
    }

    @Test
    public void fileChooserHandsPickOrCancelToThePage() {
        MainActivity a = start();
        // A one-slot array lets the lambda record what the chooser delivered.
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> callback = v -> got[0] = v;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        WebChromeClient chrome = shadowOf(a.webView).getWebChromeClient();
        // true tells the WebView the activity has taken the callback.
        assertTrue(chrome.onShowFileChooser(a.webView, callback, params));
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://pics/1");
        // A picked data URI is delivered as a one-element array.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, got[0]);

        chrome.onShowFileChooser(a.webView, callback, params);
        // Cancelling with no data delivers null and clears filePathCallback.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
        assertNull(a.filePathCallback);
    }

    @Test
    public void backFinishesUnlessThePageHandlesIt() {
        MainActivity a = start();
        // Back asks the page through evaluateJavascript; the JSON string "1" means the page
        // handled it, and "0" finishes the activity.
        a.onBackPressed();
        ShadowWebView web = shadowOf(a.webView);
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"1\"");
        assertFalse(a.isFinishing());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"0\"");
        assertTrue(a.isFinishing());
    }

    @Test
    public void oldWebViewOffersTheStorePage() {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        // A version name with major version 57 brings up the dialog, and its message names that
        // version.
        webViewPackage.versionName = "57.0.2987.132";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        MainActivity a = start();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("57"));
        // The positive button sends an ACTION_VIEW intent to the store listing. Either the market:
        // or the https form passes the endsWith check.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=com.google.android.webview"));
    }
}
