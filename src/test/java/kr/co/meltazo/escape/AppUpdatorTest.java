/*
 * Runs AppUpdator.update against a file served by host.server. The test reads the printed log
 * lines and the "outside screen" intent that the host prints when the app hands off to another
 * app. It then compares the file written under external storage with the bytes that were served.
 */
package kr.co.meltazo.escape;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import host.Host;
import host.HostTest;

/** AppUpdator.update downloads the new APK and opens the package installer. */
public class AppUpdatorTest extends HostTest {

    @Test
    public void downloadsTheFileAndOpensTheInstaller() throws Exception {
        // A fixed seed gives the same 20000 random bytes on every run, so the saved file can be
        // compared byte for byte.
        byte[] apk = new byte[20000];
        new Random(19).nextBytes(apk);
        host.server.putFile("app.apk", apk);
        String printed = run("AppUpdator.update " + host.server.baseUrl() + "/files/app.apk escape.apk");
        File file = new File(Environment.getExternalStorageDirectory(), "Escape/escape.apk");
        assertTrue(printed, printed.contains("log escape: updateStart()"));
        assertFalse(printed, printed.contains("updateError"));
        // The host prints an intent leaving the app as "outside screen: " followed by its URI,
        // which Intent.parseUri turns back into an Intent.
        Matcher screen = Pattern.compile("outside screen: (\\S+)").matcher(printed);
        assertTrue(printed, screen.find());
        Intent installer = Intent.parseUri(screen.group(1), 0);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(Uri.fromFile(file), installer.getData());
        // From target 24 Android throws on a file: URI sent to another app.
        assertTrue(Host.application().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.N);
        // The APK lands at Escape/escape.apk under external storage, which is the second argument
        // of update joined to the Escape folder.
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void unmountedStorageIsAnErrorWithoutDownload() throws Exception {
        // With storage unmounted, update reports updateError before any request reaches the
        // server, so nothing is downloaded.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        String printed = run("AppUpdator.update " + host.server.baseUrl() + "/files/app.apk escape.apk");
        assertTrue(printed, printed.contains("log escape: updateError()"));
        assertFalse(printed, printed.contains("updateStart"));
        assertTrue(host.server.requests("/files/app.apk").isEmpty());
    }

    @Test
    public void missingFileIsAnErrorAndLeavesNoFile() throws Exception {
        // missing.apk was never put on the server, so the download fails, no installer is opened
        // and no partial file is left behind.
        String printed = run("AppUpdator.update " + host.server.baseUrl() + "/files/missing.apk escape.apk");
        assertTrue(printed, printed.contains("log escape: updateError()"));
        assertFalse(printed, printed.contains("outside screen"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Escape/escape.apk").exists());
    }
}
