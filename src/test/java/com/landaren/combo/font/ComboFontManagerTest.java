/*
 * Tests how ComboFontManager picks and stores the font for the SDK language. The host's server
 * serves a font list and font files, and the SDK downloads the file for the current language
 * during start. The tests check the file path and bytes, the preference record, and whether a
 * Typeface can be made. A language with no font of its own falls back to zh-cn, and a file whose
 * bytes don't match the list is discarded. Each test prepares the host itself, so it can change
 * the server's font files before start.
 */
package com.landaren.combo.font;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.landaRen.support.utils.PreferenceTools;
import com.landaren.example.ExampleHost;
import com.landaren.standin.AttributionRoutes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ComboFontManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ExampleHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    /** Starts the SDK in a language and waits until the font list came and the font of fontLang is ready. */
    private void startAndWaitForFont(String lang, String fontLang) throws Exception {
        host.start(1, "game_cn", lang);
        host.server.await(AttributionRoutes.FONT_LIST, 1, 5000);
        ExampleHost.settle();
        // Runs up to four more settle passes, ending early once the font of fontLang is reported
        // ready; a font that never gets ready leaves the checks below to fail.
        for (int i = 0; i < 4 && ComboFontManager.getFontEntirePathOnlyReady(app, fontLang) == null; i++) {
            ExampleHost.settle();
        }
    }

    private String stored() {
        // The record of downloaded fonts, read from the preference file and key that
        // ComboFontManager uses.
        return PreferenceTools.getString(app, ComboFontManager.FONT_DOWNLOAD_SP_NAME, ComboFontManager.FONT_DOWNLOAD_KEY);
    }

    @Test
    public void theFontOfTheLanguageIsDownloadedCheckedAndUsed() throws Exception {
        host = ExampleHost.prepare();
        // The zh-cn font bytes are also served as en.ttf, so the en download can be compared byte
        // for byte.
        byte[] font = AttributionRoutes.of(host.server).fontFiles.get("zh-cn.ttf");
        AttributionRoutes.of(host.server).putFont("en.ttf", font);
        startAndWaitForFont("en", "en");
        String path = ComboFontManager.getFontEntirePath(app);
        assertTrue(path.endsWith("/sdk/font/en.ttf"));
        assertArrayEquals(font, Files.readAllBytes(new File(path).toPath()));
        // The preference record names the downloaded file in its JSON.
        assertTrue(stored().contains("\"name\":\"en.ttf\""));
        assertNotNull(ComboFontManager.createTypeface(app));
    }

    @Test
    public void withoutTheLanguagesFontTheChineseOneIsUsed() throws Exception {
        host = ExampleHost.prepare();
        // The server has no ja font, so the wait is for the zh-cn font.
        startAndWaitForFont("ja", "zh-cn");
        assertTrue(ComboFontManager.getFontEntirePath(app).endsWith("/sdk/font/zh-cn.ttf"));
        assertNotNull(ComboFontManager.createTypeface(app));
    }

    @Test
    public void aFontWithAWrongMd5IsNotKept() throws Exception {
        host = ExampleHost.prepare();
        // Serving bytes that differ from the listed font makes the MD5 check fail.
        AttributionRoutes.of(host.server).fontFiles.put("zh-cn.ttf", "not the listed font".getBytes());
        host.start(1, "game_cn", "zh-cn");
        host.server.await(AttributionRoutes.FONT_LIST, 1, 5000);
        // Two settle passes let the download and its check finish.
        ExampleHost.settle();
        ExampleHost.settle();
        assertNull(ComboFontManager.getFontEntirePathOnlyReady(app, "zh-cn"));
        String path = ComboFontManager.getFontEntirePath(app);
        // The path still names where the zh-cn font would go, but neither that file nor its
        // .download file is left.
        assertFalse(new File(path).exists() || new File(path + ".download").exists());
        assertFalse(stored().contains("zh-cn.ttf"));
        assertNull(ComboFontManager.createTypeface(app));
    }
}
