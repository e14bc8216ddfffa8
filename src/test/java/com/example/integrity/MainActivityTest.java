/*
 * Robolectric tests launch MainActivity the way the launcher does, press its four check buttons
 * and compare the texts it shows. Start.launch builds the activity. Start.install makes the
 * package manager report a given signing certificate and APK path. Several tests call install
 * after launching, so the hash and CRC checks must read the package info again on each press. The
 * press helper clicks a button and returns textResult, which each check overwrites with its
 * verdict.
 */
package com.example.integrity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Gives each test a new directory for the altered APK, which is deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks synchronously: the check runs inside performClick, so textResult already holds its
     * verdict when read.
     */
    private static String press(Activity activity, int button) {
        activity.findViewById(button).performClick();
        return text(activity, R.id.textResult);
    }

    /** Whether this process holds the file open (Linux lists its descriptors under /proc/self/fd). */
    private static boolean isOpen(File file) throws IOException {
        // Each entry under /proc/self/fd is a link to an open file, so canonicalising both sides
        // compares real paths.
        for (File descriptor : new File("/proc/self/fd").listFiles()) {
            if (descriptor.getCanonicalFile().equals(file.getCanonicalFile())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Installs before launching, so the activity never sees Robolectric's default package info,
     * which has no certificate.
     */
    private static Activity launchGenuine() throws Exception {
        Start.install(Files.readAllBytes(Start.GENUINE_CERTIFICATE.toPath()), Start.GENUINE_APK);
        return Start.launch();
    }

    @Test
    public void opensFromTheManifestWithItsButtonsAndTexts() throws Exception {
        Activity activity = Start.launch();
        assertEquals("Rooting", ((Button) activity.findViewById(R.id.btnRooting)).getText().toString());
        assertEquals("Integrity (Hash)", ((Button) activity.findViewById(R.id.btnIntegrityHash)).getText().toString());
        assertEquals("Integrity (CRC)", ((Button) activity.findViewById(R.id.btnIntegrityCRC)).getText().toString());
        assertEquals("Debugging", ((Button) activity.findViewById(R.id.btnDebugging)).getText().toString());
        for (int id : new int[] {R.id.textResult, R.id.textCurrentHash, R.id.textCurrentCRC}) {
            assertTrue(activity.findViewById(id) instanceof TextView);
        }
    }

    @Test
    public void rootingCheckFindsTestKeysAndNoSu() throws Exception {
        Activity activity = Start.launch();
        assertEquals("Device is not rooted.", press(activity, R.id.btnRooting));
        // Only the tags change here, so the switch to a rooted verdict comes from the test-keys
        // tag.
        ShadowBuild.setTags("release-keys,test-keys");
        assertEquals("Device is rooted.", press(activity, R.id.btnRooting));
    }

    @Test
    public void debuggerCheckReadsTheDebuggableFlag() throws Exception {
        Activity activity = Start.launch();
        assertEquals("Debugger not detected.", press(activity, R.id.btnDebugging));
        // Changes the flags on the application's own ApplicationInfo, so the second press sees the
        // debuggable flag without a relaunch.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals("Debugger detected.", press(activity, R.id.btnDebugging));
    }

    @Test
    public void hashCheckPassesOnlyTheGenuineCertificate() throws Exception {
        Activity activity = launchGenuine();
        assertEquals("App integrity(Hash) check succeeded.", press(activity, R.id.btnIntegrityHash));
        assertEquals("[Current hash]\nolY/8snewC8M1p2u0kgmqLOYWuR1+Qme0mq9fSOxW58=", text(activity, R.id.textCurrentHash));

        byte[] certificate = Files.readAllBytes(Start.GENUINE_CERTIFICATE.toPath());
        // Flipping the lowest bit of the last byte gives a certificate that differs in one bit, so
        // its hash no longer matches.
        certificate[certificate.length - 1] ^= 1; // another certificate
        Start.install(certificate, Start.GENUINE_APK);
        assertEquals("App integrity(Hash) check failed.", press(activity, R.id.btnIntegrityHash));
    }

    @Test
    public void crcCheckPassesOnlyTheGenuineClassesDex() throws Exception {
        Activity activity = launchGenuine();
        assertEquals("App integrity(CRC) check succeeded.", press(activity, R.id.btnIntegrityCRC));
        assertEquals("[Current classes.dex CRC]\n2346151302", text(activity, R.id.textCurrentCRC));
        // The CRC check must close the APK after reading classes.dex, or the descriptor would
        // still be listed.
        assertFalse(isOpen(Start.GENUINE_APK));

        // The altered APK holds only a one-byte classes.dex, so its CRC differs from the genuine
        // one.
        File altered = folder.newFile("altered.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(altered))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[] {1});
        }
        Start.install(Files.readAllBytes(Start.GENUINE_CERTIFICATE.toPath()), altered);
        assertEquals("App integrity(CRC) check failed.", press(activity, R.id.btnIntegrityCRC));
    }

    @Test
    public void withoutCertificateHashLeavesTheTextsAndWithoutClassesDexCrcFails() throws Exception {
        // As the host installs it: no signing certificate, and an APK without classes.dex.
        Activity activity = Start.launch();
        // Sets a known verdict first, so the next assertion can show that the hash press left
        // textResult untouched.
        press(activity, R.id.btnRooting);
        assertEquals("Device is not rooted.", press(activity, R.id.btnIntegrityHash));
        assertEquals("App integrity(CRC) check failed.", press(activity, R.id.btnIntegrityCRC));
        assertEquals("", text(activity, R.id.textCurrentHash));
        assertEquals("", text(activity, R.id.textCurrentCRC));
    }
}
