package com.talmevio.library.sdk;

import static com.talmevio.example.ExampleRun.connectNetwork;
import static com.talmevio.example.ExampleRun.idleUntil;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import configserver.ConfigServer;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The config server answers the online config compressed. */
@RunWith(RobolectricTestRunner.class)
public class CompressedConfigTest {
    @Test
    public void compressedConfigIsReadAndCached() throws Exception {
        ConfigServer server = new ConfigServer(0, true);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        Application app = RuntimeEnvironment.getApplication();
        connectNetwork();
        SdkHelper.init(app);
        idleUntil(() -> SdkHelper.mOLConfig != null);

        // The value reads as plain text, so the compressed answer was unpacked.
        assertEquals("Welcome to the demo store", SdkHelper.getConfigValueString(app, "notice"));
        String served;
        try (InputStream in = getClass().getResourceAsStream("/olconfig.json")) {
            served = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        File cache = new File(app.getCacheDir(), "olconfig");
        // The cache file can appear after mOLConfig is set, so it is waited for separately.
        idleUntil(cache::exists);
        // The cache holds the served text as-is, equal to the olconfig.json resource.
        assertEquals(served, new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));
        server.stop();
    }
}
