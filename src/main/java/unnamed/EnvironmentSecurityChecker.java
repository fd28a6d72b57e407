/*
 * Inspects the device and the running process for conditions the app refuses to run under: root,
 * hooking frameworks, debuggers, VPNs and proxies, emulators, remote control or mirroring, and
 * automation. Each public check method builds its own JSONArray of Chinese user-facing messages,
 * and an empty array means nothing was found. Package lookups go through findInstalledApps and the
 * static tables, and accessibility lookups go through findAccessibilityServices; both return null
 * when nothing matches. Each probe catches its own exceptions, so a failing probe counts as "not
 * found" and the remaining checks still run.
 */
package unnamed;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.view.Display;
import android.view.accessibility.AccessibilityManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public abstract class EnvironmentSecurityChecker {

    // Accessibility services of the system and phone makers; these are not reported
    public static final String[] SYSTEM_ACCESSIBILITY_PREFIXES = {
        "com.google.android.marvin.talkback",
        "com.google.android.accessibility",
        "com.google.android.apps.accessibility",
        "com.google.audio.hearing",
        "com.android.",
        "com.samsung.accessibility",
        "com.samsung.android.accessibility",
        "com.samsung.android.app.talkback",
        "com.huawei.",
        "com.bjbyhd.screenreader_huawei",
        "com.miui.accessibility",
        "com.xiaomi.",
        "com.coloros.",
        "com.oplus.",
        "com.vivo.",
        "com.hihonor.",
    };

    // Package name and display name of remote control / screen mirroring apps
    public static final String[][] REMOTE_CONTROL_APPS = {
        new String[]{"com.teamviewer.teamviewer.market.mobile", "TeamViewer"},
        new String[]{"com.teamviewer.quicksupport.market", "TeamViewer QuickSupport"},
        new String[]{"com.teamviewer.host.market", "TeamViewer Host"},
        new String[]{"com.anydesk.anydeskandroid", "AnyDesk"},
        new String[]{"com.oray.sunlogin", "向日葵"},
        new String[]{"youqu.android.todesk", "ToDesk"},
        new String[]{"com.carriez.flutter_hbb", "RustDesk"},
        new String[]{"com.sand.airdroid", "AirDroid"},
        new String[]{"com.sand.airmirror", "AirMirror"},
        new String[]{"com.appmaker1.vysor", "Vysor"},
        new String[]{"net.appmaker2.droidvnc_ng", "droidVNC"},
        new String[]{"com.apowersoft.mirror", "傲软投屏"},
        new String[]{"com.hpplay.happycast", "乐播投屏"},
    };

    // Package name and display name of automation / scripting apps
    public static final String[][] AUTOMATION_APPS = {
        new String[]{"org.autojs.autojs", "Auto.js"},
        new String[]{"org.autojs.autojspro", "Auto.js Pro"},
        new String[]{"com.cyjh.mobileanjian", "按键精灵"},
        new String[]{"com.touchsprite.android", "触动精灵"},
        new String[]{"com.truedevelopersstudio.autoclicker.automatictap", "自动点击器"},
        new String[]{"com.speed.gc.autoclicker.automatictap", "自动点击器"},
        new String[]{"net.dinglisch.android.taskerm", "Tasker"},
        new String[]{"com.arlosoft.macrodroid", "MacroDroid"},
        new String[]{"com.llamalab.automate", "Automate"},
    };

    // Package name and display name of traffic capture, root and patching tools
    public static final String[][] CAPTURE_TOOLS = {
        new String[]{"com.guoshi.httpcanary", "HttpCanary"},
        new String[]{"com.guoshi.httpcanary.premium", "HttpCanary"},
        new String[]{"com.appmaker3.remote_capture", "PCAPdroid"},
        new String[]{"app.greyshirts.sslcapture", "Packet Capture"},
        new String[]{"com.minhui.networkcapture", "抓包精灵"},
        new String[]{"com.appmaker4.magisk", "Magisk"},
        new String[]{"de.robv.android.xposed.installer", "Xposed"},
        new String[]{"org.lsposed.manager", "LSPosed"},
        new String[]{"org.meowcat.edxposed.manager", "EdXposed"},
        new String[]{"me.appmaker5.kernelsu", "KernelSU"},
        new String[]{"eu.appmaker6.supersu", "SuperSU"},
        new String[]{"com.appmaker7.android.su", "Superuser"},
        new String[]{"com.appmaker8.lackypatch", "Lucky Patcher"},
        new String[]{"catch_.me_.if_.you_.can_", "GameGuardian"},
        new String[]{"com.cih.game_cih", "烧饼修改器"},
    };

    // Package name and display name of apps that come with emulators
    public static final String[][] EMULATOR_APPS = {
        new String[]{"com.bluestacks.settings", "BlueStacks"},
        new String[]{"com.bignox.app.store.hd", "夜神模拟器"},
        new String[]{"com.microvirt.memuime", "逍遥模拟器"},
        new String[]{"com.mumu.launcher", "MuMu 模拟器"},
        new String[]{"com.android.ld.appstore", "雷电模拟器"},
        new String[]{"com.vphone.launcher", "夜神模拟器"},
    };

    /**
     * Reports at most two findings, in this order: a non-system accessibility service, then an
     * installed app from AUTOMATION_APPS.
     */
    public static JSONArray checkAutomation(Context context) {
        JSONArray findings = new JSONArray();
        // With gesturesOnly false the capability filter is off, so any enabled non-system service
        // counts here. A gesture-capable service is therefore reported by both this method and
        // checkRemoteControl.
        String services = findAccessibilityServices(context, false);
        if (services != null) {
            findings.put("有可以读取屏幕内容的无障碍服务在运行：" + services + "。请在 设置 → 无障碍 里关掉");
        }
        String apps = findInstalledApps(context, AUTOMATION_APPS);
        if (apps != null) {
            findings.put("装有自动操作 / 脚本软件：" + apps + "。请卸载后再进入");
        }
        return findings;
    }

    // Joins the display names of the installed apps, or returns null if none is installed
    public static String findInstalledApps(Context context, String[][] apps) {
        // Probes each package with getPackageInfo. Any throwable, including NameNotFoundException
        // for a package that is not installed, skips that entry. Names are joined with the Chinese
        // enumeration comma "、" in table order.
        StringBuilder sb = new StringBuilder();
        for (String[] app : apps) {
            String packageName = app[0];
            try {
                context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (Throwable th) {
                continue;
            }
            // Removes duplicate names, so the two 自动点击器 entries or the two HttpCanary entries
            // appear once. Because indexOf matches substrings, a name already contained in the
            // text, such as "TeamViewer" after "TeamViewer Host", is also skipped.
            if (sb.indexOf(app[1]) < 0) {
                if (sb.length() > 0) {
                    sb.append("、");
                }
                sb.append(app[1]);
            }
        }
        // Returns null, never an empty string, so callers test the result with != null.
        return sb.length() > 0 ? sb.toString() : null;
    }

    /**
     * Findings are added in this order: root, injection framework, debugger, debuggable build,
     * VPN, proxy, then installed capture or patching tools.
     */
    public static JSONArray checkTampering(Context context) {
        JSONArray findings = new JSONArray();
        String[] suPaths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/sd/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su", "/system/app/Superuser.apk", "/data/adb/magisk",
                "/data/adb/ksu"};
        // Stops at the first path that exists, so root is reported once however many of these
        // files are present. An exception from exists() counts as absent.
        for (String path : suPaths) {
            boolean exists = false;
            try {
                exists = new File(path).exists();
            } catch (Throwable th) {
            }
            if (exists) {
                findings.put("这台手机已获取 root 权限");
                break;
            }
        }
        // Scans the current call stack for class names from Xposed-style frameworks, and the first
        // match ends the scan.
        StackTraceElement[] stackTrace = new Exception("x").getStackTrace();
        String hook = null;
        for (StackTraceElement element : stackTrace) {
            String className = element.getClassName();
            if (className.contains("de.robv.android.xposed") || className.contains("org.lsposed") || className.contains("EdHooker")) {
                hook = "Xposed";
                break;
            }
        }
        // The maps scan runs only when the stack scan found nothing, so at most one framework name
        // is reported.
        if (hook == null) {
            // Look for hooking libraries in the first 20000 memory mappings of this process
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader("/proc/self/maps"));
                int count = 0;
                String line;
                while ((line = reader.readLine()) != null && count++ < 20000) {
                    // Locale.US keeps lowercasing the same on every device locale, for example
                    // Turkish, where "I" would otherwise not become "i".
                    String lower = line.toLowerCase(Locale.US);
                    // The first matching line decides the result. Within a line Frida is tested
                    // first, then Xposed, then Substrate, so a line matching several of them
                    // reports Frida.
                    if (lower.contains("frida") || lower.contains("gum-js-loop")) {
                        hook = "Frida";
                        break;
                    }
                    if (lower.contains("xposedbridge") || lower.contains("lspd") || lower.contains("libriru") || lower.contains("edxp")) {
                        hook = "Xposed";
                        break;
                    }
                    if (lower.contains("substrate")) {
                        hook = "Substrate";
                        break;
                    }
                }
            } catch (Throwable th) {
            }
            // The reader is closed outside the try so it is released even when reading throws. It
            // is null only if opening /proc/self/maps failed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable th) {
                }
            }
        }
        if (hook != null) {
            findings.put("检测到注入框架：".concat(hook));
        }
        // Reports both a debugger already attached and one the process is waiting for.
        if (Debug.isDebuggerConnected() || Debug.waitingForDebugger()) {
            findings.put("有调试器连着本应用");
        }
        try {
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                findings.put("这是可调试的安装包，请安装正式版");
            }
        } catch (Throwable th) {
        }
        boolean vpn = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // Before API 23 there is no getActiveNetwork, so every network is checked. From
                // API 23 on, only the active network counts, so a VPN that is not the default
                // network is not reported. Any error leaves vpn false.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    for (Network network : connectivityManager.getAllNetworks()) {
                        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                        if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                            vpn = true;
                            break;
                        }
                    }
                } else {
                    Network activeNetwork = connectivityManager.getActiveNetwork();
                    NetworkCapabilities networkCapabilities = activeNetwork != null ? connectivityManager.getNetworkCapabilities(activeNetwork) : null;
                    if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        vpn = true;
                    }
                }
            }
        } catch (Throwable th) {
        }
        if (vpn) {
            findings.put("正在使用 VPN：抓包软件靠它截取数据。请先断开 VPN");
        }
        String proxyHost = System.getProperty("http.proxyHost");
        // An empty host counts as no proxy. A non-empty host is quoted inside the message.
        if (proxyHost != null && proxyHost.length() > 0) {
            findings.put("网络设置了代理（" + proxyHost + "），请改回直连");
        }
        String tools = findInstalledApps(context, CAPTURE_TOOLS);
        if (tools != null) {
            findings.put("装有抓包 / 修改工具：" + tools + "。请卸载后再进入");
        }
        return findings;
    }

    // Adds up signs of an emulator; a score of 2 or more counts as one
    public static JSONArray checkEmulator(Context context) {
        JSONArray findings = new JSONArray();
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String hardware = lower(Build.HARDWARE);
        String product = lower(Build.PRODUCT);
        String manufacturer = lower(Build.MANUFACTURER);
        String brand = lower(Build.BRAND);
        String device = lower(Build.DEVICE);
        String board = lower(Build.BOARD);
        // Each strong sign adds 2 to the emulator score and each weak sign (no accelerometer, x86
        // primary ABI) adds 1, so one strong sign or two weak ones reach the threshold. For
        // example, an x86 device with no accelerometer scores 1 + 1 = 2 and is reported.
        int score = 0;
        // "test-keys" alone adds nothing here; it counts only together with "sdk" in the
        // fingerprint.
        if (fingerprint.startsWith("generic") || fingerprint.contains("generic/sdk") || fingerprint.contains("/sdk_g") || fingerprint.contains("emulator") || fingerprint.contains("vbox") || (fingerprint.contains("test-keys") && fingerprint.contains("sdk"))) {
            score += 2;
        }
        if (model.contains("google_sdk") || model.contains("emulator") || model.contains("android sdk built for") || model.startsWith("sdk_g")) {
            score += 2;
        }
        if (hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox86") || hardware.contains("nox") || hardware.contains("ttvm") || hardware.contains("cutf")) {
            score += 2;
        }
        if (product.contains("sdk") || product.contains("emulator") || product.contains("simulator") || product.contains("vbox86p") || product.contains("nox") || product.contains("genymotion")) {
            score += 2;
        }
        // The NetEase case needs both the manufacturer match and "mumu" in the model.
        if (manufacturer.contains("genymotion") || (manufacturer.contains("netease") && model.contains("mumu")) || manufacturer.contains("bluestacks")) {
            score += 2;
        }
        // Both brand and device must start with "generic"; one alone adds nothing.
        if (brand.startsWith("generic") && device.startsWith("generic")) {
            score += 2;
        }
        if (board.contains("goldfish") || device.contains("emu64") || device.contains("emulator") || device.contains("vbox86")) {
            score += 2;
        }
        String[] emulatorFiles = {"/dev/qemu_pipe", "/dev/goldfish_pipe", "/dev/socket/qemud",
                "/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace", "/system/bin/qemu-props",
                "/dev/socket/genyd", "/dev/socket/baseband_genyd", "/system/bin/nox-prop",
                "/system/lib/libnoxspeedup.so", "/system/bin/ttVM-prop", "/system/lib/libdroid4x.so",
                "/system/bin/microvirtd", "/system/lib/libldutils.so", "/data/.bluestacks.prop",
                "/system/priv-app/MuMuStore"};
        // The first existing file adds 2 and ends the loop, so many matching files still add only
        // 2.
        for (String path : emulatorFiles) {
            boolean exists = false;
            try {
                exists = new File(path).exists();
            } catch (Throwable th) {
            }
            if (exists) {
                score += 2;
                break;
            }
        }
        String kernelQemu = getSystemProperty("ro.kernel.qemu");
        String bootQemu = getSystemProperty("ro.boot.qemu");
        // getSystemProperty returns "" on any failure, and "" never equals "1", so a failed lookup
        // adds nothing.
        if ("1".equals(kernelQemu) || "1".equals(bootQemu)) {
            score += 2;
        }
        try {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // A missing SensorManager counts the same as a missing accelerometer. An exception
            // adds nothing.
            if (sensorManager == null || sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
                score++;
            }
        } catch (Throwable th) {
        }
        String[] abis = Build.SUPPORTED_ABIS;
        // Only the primary ABI is tested. A null or empty list becomes "", which does not match
        // "x86".
        String abi = abis != null && abis.length > 0 ? lower(abis[0]) : "";
        if (abi.startsWith("x86")) {
            score++;
        }
        String emulatorName = null;
        // Only the first installed emulator app in table order is named.
        for (String[] app : EMULATOR_APPS) {
            boolean installed = false;
            try {
                context.getPackageManager().getPackageInfo(app[0], 0);
                installed = true;
            } catch (Throwable th) {
            }
            if (installed) {
                emulatorName = app[1];
                break;
            }
        }
        // An installed emulator app adds 2 by itself, so it always triggers the report. For
        // example, a score of 0 with the BlueStacks settings app installed gives 2 and the message
        // "这台设备是安卓模拟器（BlueStacks），请换真机进入".
        if ((emulatorName != null ? score + 2 : score) >= 2) {
            findings.put(new StringBuilder("这台设备是安卓模拟器")
                    .append(emulatorName != null ? "（" + emulatorName + "）" : "")
                    .append("，请换真机进入").toString());
        }
        return findings;
    }

    public static String lower(String value) {
        // Turns null into "" so that the later contains and startsWith tests simply fail instead
        // of throwing.
        return value == null ? "" : value.toLowerCase(Locale.US);
    }

    /**
     * Reads a system property through reflection on android.os.SystemProperties. Any failure, such
     * as the class being absent or the call being refused, returns "".
     */
    public static String getSystemProperty(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            return (String) cls.getMethod("get", String.class).invoke(null, key);
        } catch (Throwable unused) {
            return "";
        }
    }

    /**
     * Findings are added in this order: USB debugging, wireless debugging, extra active displays,
     * remote control apps, then gesture-capable accessibility services.
     */
    public static JSONArray checkRemoteControl(Context context) {
        JSONArray findings = new JSONArray();
        int adbEnabled = 0;
        try {
            // A missing setting defaults to 0, and only the exact value 1 counts as on.
            adbEnabled = Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        } catch (Throwable unused) {
        }
        if (adbEnabled == 1) {
            findings.put("已打开「USB 调试」：电脑可以通过它操控这台手机。请在 设置 → 开发者选项 里关掉");
        }
        int adbWifiEnabled = 0;
        try {
            adbWifiEnabled = Settings.Global.getInt(context.getContentResolver(), "adb_wifi_enabled", 0);
        } catch (Throwable unused) {
        }
        if (adbWifiEnabled == 1) {
            findings.put("已打开「无线调试」，请在开发者选项里关掉");
        }
        // Counts displays other than the built-in one that are not off
        int extraDisplays = 0;
        try {
            // If the display service is unavailable, the cast result is null and getDisplays
            // throws. The exception is caught and the count stays 0.
            Display[] displays = ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).getDisplays();
            int count = 0;
            for (Display display : displays) {
                if (display.getDisplayId() != Display.DEFAULT_DISPLAY && display.getState() != Display.STATE_OFF) {
                    count++;
                }
            }
            // The count is copied only after the loop finishes, so an exception part way through
            // leaves extraDisplays at 0 rather than a partial count.
            extraDisplays = count;
        } catch (Throwable unused) {
        }
        if (extraDisplays > 0) {
            findings.put("正在投屏，或接了外接 / 虚拟屏幕，请先断开");
        }
        String apps = findInstalledApps(context, REMOTE_CONTROL_APPS);
        if (apps != null) {
            findings.put("装有远程控制 / 投屏软件：" + apps + "。请卸载后再进入");
        }
        // Passing true restricts the list to services that can perform gestures.
        String services = findAccessibilityServices(context, true);
        if (services != null) {
            findings.put("有可以代替手指操作的无障碍服务在运行：" + services + "。请在 设置 → 无障碍 里关掉");
        }
        return findings;
    }

    // Joins the names of enabled accessibility services that are not from the system;
    // with gesturesOnly, only services that can perform gestures are listed
    public static String findAccessibilityServices(Context context, boolean gesturesOnly) {
        // Stays null unless at least one service passes the filters. An exception anywhere also
        // gives null, dropping any names already collected.
        String result = null;
        try {
            AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // When accessibility is off system-wide, no services are listed at all.
            if (accessibilityManager != null && accessibilityManager.isEnabled()) {
                List<AccessibilityServiceInfo> enabledAccessibilityServiceList = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
                StringBuilder sb = new StringBuilder();
                services:
                for (AccessibilityServiceInfo accessibilityServiceInfo : enabledAccessibilityServiceList) {
                    String name;
                    // A null id becomes "", which matches no prefix, so such a service is still
                    // listed (under its label if one loads).
                    if (accessibilityServiceInfo.getId() == null) {
                        name = "";
                    } else {
                        name = accessibilityServiceInfo.getId();
                    }
                    // Prefixes are matched against the service id. "com.android." therefore
                    // excludes every service under a com.android package. A match jumps to the
                    // next service through the labelled continue.
                    for (String prefix : SYSTEM_ACCESSIBILITY_PREFIXES) {
                        if (name.startsWith(prefix)) {
                            continue services;
                        }
                    }
                    if (gesturesOnly && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && (accessibilityServiceInfo.getCapabilities() & AccessibilityServiceInfo.CAPABILITY_CAN_PERFORM_GESTURES) == 0) {
                        continue;
                    }
                    try {
                        // A non-empty label replaces the id. If the label is empty or loading it
                        // throws, the raw id is shown instead.
                        CharSequence label = accessibilityServiceInfo.getResolveInfo().loadLabel(context.getPackageManager());
                        if (label != null && label.length() > 0) {
                            name = label.toString();
                        }
                    } catch (Throwable unused) {
                    }
                    // Unlike findInstalledApps there is no duplicate check here, so two services
                    // with the same label both appear.
                    if (sb.length() > 0) {
                        sb.append("、");
                    }
                    sb.append(name);
                }
                if (sb.length() > 0) {
                    result = sb.toString();
                }
            }
        } catch (Throwable th) {
        }
        return result;
    }
}
