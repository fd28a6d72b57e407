/*
 * Test class that doubles as a program entry point. main runs its one test through JUnitCore and
 * exits 0 on success or 1 on failure. The test builds MainActivity under Robolectric, then prints
 * the loaded URL and the classes registered as XPHot and XPGuard.
 */
package com.jalmetia.demo;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Starts the app as its host does: MainActivity created and taken to resumed under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView webView = shadowOf(activity.webView);
        System.out.println("loaded: " + webView.getLastLoadedUrl());
        for (String name : new String[] {"XPHot", "XPGuard"}) {
            Object bridge = webView.getJavascriptInterface(name);
            // A name with no registered interface prints nothing.
            if (bridge != null) System.out.println("bridge: window." + name + " = " + bridge.getClass().getName());
        }
    }
}
