package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ObbUtilTest {

    /** The game's OBB is unpacked into the given folder with its progress, then the script goes on. */
    @Test
    public void unZipObbReportsProgressThenNext() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        assertFalse(ObbUtil.isObbExists());
        obb("first half".getBytes(StandardCharsets.UTF_8), "other half".getBytes(StandardCharsets.UTF_8));
        assertTrue(ObbUtil.isObbExists());
        File dst = Files.createTempDirectory("obb").toFile();
        int before = Cocos2dxJavascriptJavaBridge.getScripts().size();

        ObbUtil.unZipObb(dst.getPath());
        // the unpacking runs off the UI thread: the call returns before the script hears anything
        assertEquals(before, Cocos2dxJavascriptJavaBridge.getScripts().size());
        List<String> scripts = scriptsSince(before);
        assertEquals("other half", new String(Files.readAllBytes(new File(dst, "res/b.txt").toPath()),
                StandardCharsets.UTF_8));
        assertEquals(Arrays.asList("sdkApi.obbUnZipTick(50);", "sdkApi.obbUnZipTick(100);", "sdkApi.next();"), scripts);
    }

    /** An OBB cut short (a broken download) can't be unpacked; the script still goes on. */
    @Test
    public void aCutShortObbStillLetsTheScriptGoOn() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        byte[] noise = new byte[4096];
        new Random(1).nextBytes(noise);
        File obb = obb(noise, noise);
        Files.write(obb.toPath(), Arrays.copyOf(Files.readAllBytes(obb.toPath()), 2000));
        int before = Cocos2dxJavascriptJavaBridge.getScripts().size();

        ObbUtil.unZipObb(Files.createTempDirectory("obb").toFile().getPath());
        assertEquals(Arrays.asList("sdkApi.next();"), scriptsSince(before));
    }

    private static File obb(byte[] a, byte[] b) throws Exception {
        File obb = new File(ObbUtil._getObbPath());
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("res/"));
            zip.putNextEntry(new ZipEntry("res/a.txt"));
            zip.write(a);
            zip.putNextEntry(new ZipEntry("res/b.txt"));
            zip.write(b);
        }
        return obb;
    }

    /** The scripts after the first {@code from}, once the script has been told to go on (or after five seconds). */
    private static List<String> scriptsSince(int from) throws InterruptedException {
        List<String> scripts = Cocos2dxJavascriptJavaBridge.getScripts();
        for (int i = 0; i < 200 && !scripts.subList(from, scripts.size()).contains("sdkApi.next();"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            scripts = Cocos2dxJavascriptJavaBridge.getScripts();
        }
        return scripts.subList(from, scripts.size());
    }
}
