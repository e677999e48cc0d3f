/*
 * Reads dcloud_uniplugins.json from the app's assets and checks its first nativePlugins group.
 * That group must register exactly the four expected names with their classes, every entry must
 * have type module, and every class must load and extend UniModule.
 */
package com.selnovia.yagu.YGCloudMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PluginRegistrationTest {

    @Test
    public void eachModuleIsRegisteredAndLoadsAsUniModule() throws Exception {
        Map<String, String> registered = new HashMap<>();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("dcloud_uniplugins.json")) {
            JSONObject registry = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // Only the first group is read, unlike PluginHostExample's lookup, which walks all
            // groups.
            for (Object entry : registry.getJSONArray("nativePlugins").getJSONObject(0).getJSONArray("plugins")) {
                assertEquals("module", ((JSONObject) entry).getString("type"));
                registered.put(((JSONObject) entry).getString("name"), ((JSONObject) entry).getString("class"));
            }
        }
        Map<String, String> expected = new HashMap<>();
        expected.put("DentalView", "cn.lantador.dental.DentalViewModule");
        expected.put("Received", "com.ralsario.received.ReceivedModule");
        expected.put("FileShare", "com.ralsario.received.FileShareModule");
        expected.put("SHARE_V2", "com.ralsario.received.share.SHARE_V2Module");
        // Map equality rejects extra or missing names and requires every class string to match
        // exactly.
        assertEquals(expected, registered);
        for (String className : registered.values()) {
            // Class.forName throws for a missing class and fails the test. The class name doubles
            // as the message when a class is not a UniModule.
            assertTrue(className, UniModule.class.isAssignableFrom(Class.forName(className)));
        }
    }
}
