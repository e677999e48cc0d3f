/*
 * Runs one JS call from the command line inside Robolectric and prints what the native module did.
 * The page Activity is built from an Intent assembled out of system properties, and requested
 * permissions are granted first. The module class is then looked up by its registered name and
 * joined to that page. Next the @UniJSMethod is found by name, JSON arguments are mapped onto its
 * parameters, and a printing callback fills each UniJSCallback slot. Finally it prints the started
 * Intents, the last permission request and the latest toast.
 */
package com.selnovia.yagu.YGCloudMobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Plays the uni-app host for one JS call, e.g.
 * mvn -B -ntp test -Dtest=PluginHostExample -Dplugin=FileShare -Dmethod=shareContent -Dargs='["hello","text"]'
 * The page can be started with a share: -Daction, -Dtype, -Ddata, -Dstream, -Dtext; -Dgrant lists
 * permissions the user has already allowed, comma-separated. Kept out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHostExample {

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // 1. the page
        Intent pageIntent = new Intent(System.getProperty("action", Intent.ACTION_MAIN));
        String data = System.getProperty("data");
        String type = System.getProperty("type");
        // When data is given, setDataAndType is used, because setData and setType each clear the
        // other; a type alone goes through setType.
        if (data != null) {
            pageIntent.setDataAndType(Uri.parse(data), type);
        } else if (type != null) {
            pageIntent.setType(type);
        }
        if (System.getProperty("stream") != null) {
            pageIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(System.getProperty("stream")));
        }
        if (System.getProperty("text") != null) {
            pageIntent.putExtra(Intent.EXTRA_TEXT, System.getProperty("text"));
        }
        if (System.getProperty("grant") != null) {
            // Granted before the page is built and the call made, so permission checks during the
            // call see them as already allowed; a,b grants two permissions.
            shadowOf(application).grantPermissions(System.getProperty("grant").split(","));
        }
        Activity page = Robolectric.buildActivity(Activity.class, pageIntent).setup().get();

        // 2. the module registered under the name
        String plugin = System.getProperty("plugin");
        // The registered class is created through its no-argument constructor. An unknown name
        // throws from registeredClass before anything runs.
        UniModule module = (UniModule) Class.forName(registeredClass(page, plugin)).getDeclaredConstructor().newInstance();
        module.mUniSDKInstance = module.mWXSDKInstance = new UniSDKInstance(page);

        // 3. the call, with its arguments converted as the JS bridge does
        String methodName = System.getProperty("method");
        Method method = null;
        // Scans all public methods, including inherited ones. If several annotated methods share
        // the name, whichever getMethods lists last is used.
        for (Method candidate : module.getClass().getMethods()) {
            if (candidate.getName().equals(methodName) && candidate.isAnnotationPresent(UniJSMethod.class)) {
                method = candidate;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException(plugin + " has no @UniJSMethod method named " + methodName);
        }
        // args defaults to an empty JSON array, so a method whose only parameter is a callback
        // needs no -Dargs.
        JSONArray args = JSON.parseArray(System.getProperty("args", "[]"));
        Class<?>[] parameterTypes = method.getParameterTypes();
        Object[] parameters = new Object[parameterTypes.length];
        int next = 0;
        // JSON values fill the non-callback parameters left to right. For (String, UniJSCallback)
        // with ["x"], parameters becomes {"x", callback}. Parameters without a value stay null,
        // and surplus values are ignored.
        for (int i = 0; i < parameterTypes.length; i++) {
            if (parameterTypes[i] == UniJSCallback.class) {
                parameters[i] = new PrintingCallback();
            } else if (next < args.size()) {
                Object value = args.get(next++);
                // A JSON array becomes an ArrayList with each element converted to String; other
                // values pass as fastjson parsed them.
                parameters[i] = value instanceof JSONArray ? new ArrayList<>(((JSONArray) value).toJavaList(String.class)) : value;
            }
        }
        // JSONArray prints as JSON, e.g. call FileShare.shareContent["hello","text"].
        System.out.println("call " + plugin + "." + methodName + args);
        // An exception inside the module surfaces as InvocationTargetException and ends the run
        // before any of the results below are printed.
        method.invoke(module, parameters);

        // 4. what the module asked of Android
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Each getNextStartedActivity removes one entry, so the loop prints every started Intent
        // in start order until the queue is empty.
        while ((started = shadowOf(application).getNextStartedActivity()) != null) {
            System.out.println("started " + describe(started, "    "));
        }
        // Only the last permission request is available here; earlier requests in the same call
        // are not printed.
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        if (request != null) {
            System.out.println("permission requested " + String.join(", ", request.requestedPermissions)
                    + " (request " + request.requestCode + ")");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Walks every group in nativePlugins, not only the first, and returns the class of the first
     * entry whose name matches. A null name matches nothing and ends in the exception.
     */
    private static String registeredClass(Activity page, String name) throws Exception {
        try (InputStream in = page.getAssets().open("dcloud_uniplugins.json")) {
            JSONObject registry = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Object group : registry.getJSONArray("nativePlugins")) {
                for (Object entry : ((JSONObject) group).getJSONArray("plugins")) {
                    if (name != null && name.equals(((JSONObject) entry).getString("name"))) {
                        return ((JSONObject) entry).getString("class");
                    }
                }
            }
        }
        throw new IllegalArgumentException("No module is registered as " + name + " in dcloud_uniplugins.json");
    }

    /**
     * Prints an Intent, then its data and each extra on indented lines. A nested Intent, such as a
     * chooser's EXTRA_INTENT, is described recursively four spaces deeper, and String arrays are
     * joined with commas.
     */
    private static String describe(Intent intent, String indent) {
        StringBuilder text = new StringBuilder(intent.toString());
        if (intent.getData() != null) {
            text.append("\n").append(indent).append("data = ").append(intent.getDataString());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                text.append("\n").append(indent).append(key).append(" = ")
                        .append(value instanceof Intent ? describe((Intent) value, indent + "    ")
                                : value instanceof String[] ? String.join(", ", (String[]) value) : value);
            }
        }
        return text.toString();
    }

    /** The JS side of the callback: prints each answer. */
    private static class PrintingCallback implements UniJSCallback {
        @Override
        public void invoke(Object data) {
            System.out.println("callback " + JSON.toJSONString(data));
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            // Printed with a separate label, so the output shows whether the module kept the
            // callback alive.
            System.out.println("callback (kept alive) " + JSON.toJSONString(data));
        }
    }
}
