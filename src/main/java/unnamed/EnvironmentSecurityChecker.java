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
        JSONArray jSONArray = new JSONArray();
        // With gesturesOnly false the capability filter is off, so any enabled non-system service
        // counts here. A gesture-capable service is therefore reported by both this method and
        // checkRemoteControl.
        String str = findAccessibilityServices(context, false);
        if (str != null) {
            jSONArray.put("有可以读取屏幕内容的无障碍服务在运行：" + str + "。请在 设置 → 无障碍 里关掉");
        }
        String str2 = findInstalledApps(context, AUTOMATION_APPS);
        if (str2 != null) {
            jSONArray.put("装有自动操作 / 脚本软件：" + str2 + "。请卸载后再进入");
        }
        return jSONArray;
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
        JSONArray jSONArray = new JSONArray();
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
                jSONArray.put("这台手机已获取 root 权限");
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
            jSONArray.put("检测到注入框架：".concat(hook));
        }
        // Reports both a debugger already attached and one the process is waiting for.
        if (Debug.isDebuggerConnected() || Debug.waitingForDebugger()) {
            jSONArray.put("有调试器连着本应用");
        }
        try {
            // ApplicationInfo.FLAG_DEBUGGABLE
            if ((context.getApplicationInfo().flags & 2) != 0) {
                jSONArray.put("这是可调试的安装包，请安装正式版");
            }
        } catch (Throwable th) {
        }
        // Transport 4 is NetworkCapabilities.TRANSPORT_VPN
        boolean vpn = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            if (connectivityManager != null) {
                // Before API 23 there is no getActiveNetwork, so every network is checked. From
                // API 23 on, only the active network counts, so a VPN that is not the default
                // network is not reported. Any error leaves vpn false.
                if (Build.VERSION.SDK_INT < 23) {
                    for (Network network : connectivityManager.getAllNetworks()) {
                        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                        if (networkCapabilities != null && networkCapabilities.hasTransport(4)) {
                            vpn = true;
                            break;
                        }
                    }
                } else {
                    Network activeNetwork = connectivityManager.getActiveNetwork();
                    NetworkCapabilities networkCapabilities2 = activeNetwork != null ? connectivityManager.getNetworkCapabilities(activeNetwork) : null;
                    if (networkCapabilities2 != null && networkCapabilities2.hasTransport(4)) {
                        vpn = true;
                    }
                }
            }
        } catch (Throwable th) {
        }
        if (vpn) {
            jSONArray.put("正在使用 VPN：抓包软件靠它截取数据。请先断开 VPN");
        }
        String property = System.getProperty("http.proxyHost");
        // An empty host counts as no proxy. A non-empty host is quoted inside the message.
        if (property != null && property.length() > 0) {
            jSONArray.put("网络设置了代理（" + property + "），请改回直连");
        }
        String tools = findInstalledApps(context, CAPTURE_TOOLS);
        if (tools != null) {
            jSONArray.put("装有抓包 / 修改工具：" + tools + "。请卸载后再进入");
        }
        return jSONArray;
    }

    // Adds up signs of an emulator; a score of 2 or more counts as one
    public static JSONArray checkEmulator(Context context) {
        JSONArray jSONArray = new JSONArray();
        String lowerCase = lower(Build.FINGERPRINT);
        String lowerCase2 = lower(Build.MODEL);
        String lowerCase3 = lower(Build.HARDWARE);
        String lowerCase4 = lower(Build.PRODUCT);
        String lowerCase5 = lower(Build.MANUFACTURER);
        String lowerCase6 = lower(Build.BRAND);
        String lowerCase7 = lower(Build.DEVICE);
        String lowerCase8 = lower(Build.BOARD);
        // i2 is the emulator score. Each strong sign adds 2 and each weak sign (no accelerometer,
        // x86 primary ABI) adds 1, so one strong sign or two weak ones reach the threshold. For
        // example, an x86 device with no accelerometer scores 1 + 1 = 2 and is reported.
        int i2 = 0;
        // "test-keys" alone adds nothing here; it counts only together with "sdk" in the
        // fingerprint.
        if (lowerCase.startsWith("generic") || lowerCase.contains("generic/sdk") || lowerCase.contains("/sdk_g") || lowerCase.contains("emulator") || lowerCase.contains("vbox") || (lowerCase.contains("test-keys") && lowerCase.contains("sdk"))) {
            i2 = 0 + 2;
        }
        if (lowerCase2.contains("google_sdk") || lowerCase2.contains("emulator") || lowerCase2.contains("android sdk built for") || lowerCase2.startsWith("sdk_g")) {
            i2 += 2;
        }
        if (lowerCase3.contains("goldfish") || lowerCase3.contains("ranchu") || lowerCase3.contains("vbox86") || lowerCase3.contains("nox") || lowerCase3.contains("ttvm") || lowerCase3.contains("cutf")) {
            i2 += 2;
        }
        if (lowerCase4.contains("sdk") || lowerCase4.contains("emulator") || lowerCase4.contains("simulator") || lowerCase4.contains("vbox86p") || lowerCase4.contains("nox") || lowerCase4.contains("genymotion")) {
            i2 += 2;
        }
        // The NetEase case needs both the manufacturer match and "mumu" in the model.
        if (lowerCase5.contains("genymotion") || (lowerCase5.contains("netease") && lowerCase2.contains("mumu")) || lowerCase5.contains("bluestacks")) {
            i2 += 2;
        }
        // Both brand and device must start with "generic"; one alone adds nothing.
        if (lowerCase6.startsWith("generic") && lowerCase7.startsWith("generic")) {
            i2 += 2;
        }
        if (lowerCase8.contains("goldfish") || lowerCase7.contains("emu64") || lowerCase7.contains("emulator") || lowerCase7.contains("vbox86")) {
            i2 += 2;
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
                i2 += 2;
                break;
            }
        }
        String kernelQemu = getSystemProperty("ro.kernel.qemu");
        String bootQemu = getSystemProperty("ro.boot.qemu");
        // getSystemProperty returns "" on any failure, and "" never equals "1", so a failed lookup
        // adds nothing.
        if ("1".equals(kernelQemu) || "1".equals(bootQemu)) {
            i2 += 2;
        }
        try {
            // Sensor type 1 is the accelerometer
            SensorManager sensorManager = (SensorManager) context.getSystemService("sensor");
            // A missing SensorManager counts the same as a missing accelerometer. An exception
            // adds nothing.
            if (sensorManager == null || sensorManager.getDefaultSensor(1) == null) {
                i2++;
            }
        } catch (Throwable th) {
        }
        String[] abis = Build.SUPPORTED_ABIS;
        // Only the primary ABI is tested. A null or empty list becomes "", which does not match
        // "x86".
        String abi = abis != null && abis.length > 0 ? lower(abis[0]) : "";
        if (abi.startsWith("x86")) {
            i2++;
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
        if ((emulatorName != null ? i2 + 2 : i2) >= 2) {
            jSONArray.put(new StringBuilder("这台设备是安卓模拟器")
                    .append(emulatorName != null ? "（" + emulatorName + "）" : "")
                    .append("，请换真机进入").toString());
        }
        return jSONArray;
    }

    public static String lower(String str) {
        // Turns null into "" so that the later contains and startsWith tests simply fail instead
        // of throwing.
        return str == null ? "" : str.toLowerCase(Locale.US);
    }

    /**
     * Reads a system property through reflection on android.os.SystemProperties. Any failure, such
     * as the class being absent or the call being refused, returns "".
     */
    public static String getSystemProperty(String str) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            return (String) cls.getMethod("get", new Class[]{String.class}).invoke(null, new Object[]{str});
        } catch (Throwable unused) {
            return "";
        }
    }

    /**
     * Findings are added in this order: USB debugging, wireless debugging, extra active displays,
     * remote control apps, then gesture-capable accessibility services.
     */
    public static JSONArray checkRemoteControl(Context context) {
        JSONArray jSONArray = new JSONArray();
        int adbEnabled = 0;
        try {
            // A missing setting defaults to 0, and only the exact value 1 counts as on.
            adbEnabled = Settings.Global.getInt(context.getContentResolver(), "adb_enabled", 0);
        } catch (Throwable unused) {
        }
        if (adbEnabled == 1) {
            jSONArray.put("已打开「USB 调试」：电脑可以通过它操控这台手机。请在 设置 → 开发者选项 里关掉");
        }
        int adbWifiEnabled = 0;
        try {
            adbWifiEnabled = Settings.Global.getInt(context.getContentResolver(), "adb_wifi_enabled", 0);
        } catch (Throwable unused2) {
        }
        if (adbWifiEnabled == 1) {
            jSONArray.put("已打开「无线调试」，请在开发者选项里关掉");
        }
        // Counts displays other than the built-in one (id 0) that are not off (state 1)
        int i2 = 0;
        try {
            // If the display service is unavailable, the cast result is null and getDisplays
            // throws. The exception is caught and the count stays 0.
            Display[] displays = ((DisplayManager) context.getSystemService("display")).getDisplays();
            int count = 0;
            for (Display display : displays) {
                if (display.getDisplayId() != 0 && display.getState() != 1) {
                    count++;
                }
            }
            // The count is copied only after the loop finishes, so an exception part way through
            // leaves i2 at 0 rather than a partial count.
            i2 = count;
        } catch (Throwable unused3) {
        }
        if (i2 > 0) {
            jSONArray.put("正在投屏，或接了外接 / 虚拟屏幕，请先断开");
        }
        String str = findInstalledApps(context, REMOTE_CONTROL_APPS);
        if (str != null) {
            jSONArray.put("装有远程控制 / 投屏软件：" + str + "。请卸载后再进入");
        }
        // Passing true restricts the list to services that can perform gestures.
        String str3 = findAccessibilityServices(context, true);
        if (str3 != null) {
            jSONArray.put("有可以代替手指操作的无障碍服务在运行：" + str3 + "。请在 设置 → 无障碍 里关掉");
        }
        return jSONArray;
    }

    // Joins the names of enabled accessibility services that are not from the system;
    // with gesturesOnly, only services that can perform gestures are listed
    public static String findAccessibilityServices(Context context, boolean gesturesOnly) {
        // Stays null unless at least one service passes the filters. An exception anywhere also
        // gives null, dropping any names already collected.
        String result = null;
        try {
            AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService("accessibility");
            // When accessibility is off system-wide, no services are listed at all.
            if (accessibilityManager != null && accessibilityManager.isEnabled()) {
                List<AccessibilityServiceInfo> enabledAccessibilityServiceList = accessibilityManager.getEnabledAccessibilityServiceList(-1);
                StringBuilder sb = new StringBuilder();
                services:
                for (AccessibilityServiceInfo accessibilityServiceInfo : enabledAccessibilityServiceList) {
                    String string;
                    // A null id becomes "", which matches no prefix, so such a service is still
                    // listed (under its label if one loads).
                    if (accessibilityServiceInfo.getId() == null) {
                        string = "";
                    } else {
                        string = accessibilityServiceInfo.getId();
                    }
                    // Prefixes are matched against the service id. "com.android." therefore
                    // excludes every service under a com.android package. A match jumps to the
                    // next service through the labelled continue.
                    for (String prefix : SYSTEM_ACCESSIBILITY_PREFIXES) {
                        if (string.startsWith(prefix)) {
                            continue services;
                        }
                    }
                    // 0x20: the service can perform gestures
                    if (gesturesOnly && Build.VERSION.SDK_INT >= 24 && (accessibilityServiceInfo.getCapabilities() & 0x20) == 0) {
                        continue;
                    }
                    try {
                        // A non-empty label replaces the id. If the label is empty or loading it
                        // throws, the raw id is shown instead.
                        CharSequence loadLabel = accessibilityServiceInfo.getResolveInfo().loadLabel(context.getPackageManager());
                        if (loadLabel != null && loadLabel.length() > 0) {
                            string = loadLabel.toString();
                        }
                    } catch (Throwable unused) {
                    }
                    // Unlike findInstalledApps there is no duplicate check here, so two services
                    // with the same label both appear.
                    if (sb.length() > 0) {
                        sb.append("、");
                    }
                    sb.append(string);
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
