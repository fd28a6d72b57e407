/*
 * Robolectric tests for the guard features the page reaches as XPGuard. They cover the environment
 * check that returns all findings as one JSON array, and the touch guard that reports injected or
 * obscured touches. They also cover the liveness check started through LivenessActivity, and the
 * EnvironmentSecurityChecker helpers for emulator signs, automation apps and accessibility
 * services. cleanDevice first makes the build look like a real phone with an accelerometer and no
 * proxy, so only the change a test makes can produce a finding.
 */
package com.jalmetia.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityManager;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import unnamed.EnvironmentSecurityChecker;
import unnamed.GuardController;

@RunWith(RobolectricTestRunner.class)
public class GuardTest {
    MainActivity activity;

    /** A phone with nothing to report: real-device build values, an accelerometer, no proxy. */
    @Before
    public void cleanDevice() {
        // These Build values replace Robolectric's defaults, which would otherwise look like
        // emulator signs.
        ShadowBuild.setFingerprint("google/oriole/oriole:14/AP1A/1:user/release-keys");
        ShadowBuild.setModel("Pixel 6");
        ShadowBuild.setHardware("oriole");
        ShadowBuild.setProduct("oriole");
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setBrand("google");
        ShadowBuild.setDevice("oriole");
        ShadowBuild.setBoard("oriole");
        // An ARM-only ABI list; emulatorNeedsTwoWeakSigns swaps it for x86_64 to add one weak
        // sign.
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        System.clearProperty("http.proxyHost");
        // The accelerometer is added after start because its SensorManager comes from the
        // activity.
        activity = MainActivityTest.start();
        accelerometer(true);
    }

    void accelerometer(boolean present) {
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Removing goes through getDefaultSensor, so it drops whichever accelerometer is
        // registered as default.
        if (present) shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        else shadowOf(sm).removeSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
    }

    /**
     * Registers a package with only its name set, which is enough for the checker's name lookups.
     */
    void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void checkReportsEveryFindingInOneArray() throws Exception {
        GuardController guard = activity.guardBridge;
        // The same GuardController instance is registered with the WebView under the name XPGuard.
        assertSame(guard, shadowOf(activity.webView).getJavascriptInterface("XPGuard"));
        // On the clean device check returns an empty JSON array.
        assertEquals("[]", guard.check());
        install("org.autojs.autojs");
        // The ranchu hardware value alone brings the emulator finding here, unlike the weak signs
        // in emulatorNeedsTwoWeakSigns.
        ShadowBuild.setHardware("ranchu");
        JSONArray found = new JSONArray(guard.check());
        assertEquals(2, found.length());
        // The emulator finding comes first and the automation-app finding second, although the
        // package was set up first.
        assertEquals("这台设备是安卓模拟器，请换真机进入", found.getString(0));
        assertEquals("装有自动操作 / 脚本软件：Auto.js。请卸载后再进入", found.getString(1));
    }

    String touch(int flags) {
        // Evaluating an empty script resets the last script, so an empty return means the touch
        // reported nothing.
        activity.webView.evaluateJavascript("", null);
        // Each touch is stamped one second after the previous one on the shadow clock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        // The last argument sets the event flags; FLAG_WINDOW_IS_OBSCURED is what marks a touch as
        // passing through a covering window.
        MotionEvent ev = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, new MotionEvent.PointerProperties[] {p},
                new MotionEvent.PointerCoords[] {new MotionEvent.PointerCoords()}, 0, 0, 1, 1, 0, 0, 0, flags);
        activity.dispatchTouchEvent(ev);
        return MainActivityTest.lastScript(activity);
    }

    @Test
    public void touchGuardReportsInjectedAndObscuredTouchesWhileOn() {
        activity.guardBridge.guard(true);
        // A synthesized event with no flags is reported as 'inject'.
        assertEquals("window.xpGuardEvent && window.xpGuardEvent('inject')", touch(0));
        assertEquals("window.xpGuardEvent && window.xpGuardEvent('overlay')", touch(MotionEvent.FLAG_WINDOW_IS_OBSCURED));
        activity.guardBridge.guard(false);
        // With the guard off, nothing is evaluated, so the empty script from touch stays last.
        assertEquals("", touch(MotionEvent.FLAG_WINDOW_IS_OBSCURED));
    }

    @Test
    public void liveStartsTheCheckAndItsResultReachesThePage() {
        activity.guardBridge.live();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LivenessActivity.class.getName(), started.getComponent().getClassName());
        // The result's ok and why extras become the two arguments of window.xpLive, with why as a
        // quoted JSON string.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("ok", false).putExtra("why", "检测被打断了"));
        assertEquals("window.xpLive && window.xpLive(false,\"检测被打断了\")", MainActivityTest.lastScript(activity));
    }

    @Test
    public void emulatorNeedsTwoWeakSigns() {
        // x86_64 alone is one weak sign and gives no finding; removing the accelerometer adds a
        // second sign and gives exactly one.
        ShadowBuild.setSupportedAbis(new String[] {"x86_64"});
        assertEquals(0, EnvironmentSecurityChecker.checkEmulator(activity).length());
        accelerometer(false);
        assertEquals(1, EnvironmentSecurityChecker.checkEmulator(activity).length());
    }

    @Test
    public void sameAppNameIsReportedOnce() {
        // Two different packages that map to the same display name produce that name only once.
        install("com.truedevelopersstudio.autoclicker.automatictap");
        install("com.speed.gc.autoclicker.automatictap");
        assertEquals("自动点击器", EnvironmentSecurityChecker.findInstalledApps(activity, EnvironmentSecurityChecker.AUTOMATION_APPS));
    }

    /**
     * setComponentName is called by reflection; id is a flattened component name such as
     * package/.Class.
     */
    static AccessibilityServiceInfo service(String id) {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        ReflectionHelpers.callInstanceMethod(info, "setComponentName",
                ReflectionHelpers.ClassParameter.from(ComponentName.class, ComponentName.unflattenFromString(id)));
        return info;
    }

    @Test
    public void systemAccessibilityServicesAreNotReported() {
        AccessibilityManager am = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(am).setEnabled(true);
        shadowOf(am).setEnabledAccessibilityServiceList(Arrays.asList(
                service("com.google.android.marvin.talkback/.TalkBackService"), service("com.clicker/.TapService")));
        // Of the two enabled services, only the non-system one comes back, as its flattened id.
        assertEquals("com.clicker/.TapService", EnvironmentSecurityChecker.findAccessibilityServices(activity, false));
    }
}
