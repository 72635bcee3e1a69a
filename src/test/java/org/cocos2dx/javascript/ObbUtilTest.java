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
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ObbUtilTest {

    /** The game's OBB is unpacked into the given folder with its progress, then the script goes on. */
    @Test
    public void unZipObbReportsProgressThenNext() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        assertFalse(ObbUtil.isObbExists());
        File obb = new File(ObbUtil._getObbPath());
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("res/"));
            zip.putNextEntry(new ZipEntry("res/a.txt"));
            zip.write("first half".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("res/b.txt"));
            zip.write("other half".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(ObbUtil.isObbExists());
        File dst = Files.createTempDirectory("obb").toFile();

        ObbUtil.unZipObb(dst.getPath());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("other half", new String(Files.readAllBytes(new File(dst, "res/b.txt").toPath()),
                StandardCharsets.UTF_8));
        assertEquals(Arrays.asList("sdkApi.obbUnZipTick(50);", "sdkApi.obbUnZipTick(100);", "sdkApi.next();"),
                Cocos2dxJavascriptJavaBridge.getScripts());
    }
}
