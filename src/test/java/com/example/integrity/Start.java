package com.example.integrity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app: Robolectric, its host, launches MainActivity from the manifest's launcher entry on a
 * device that reports the installed package with a signing certificate and an APK, as a device would.
 * By default they are the genuine app's (src/test/resources/genuine); -Dcert=FILE (DER) and -Dapk=FILE
 * install another. Each button is pressed in turn; what the screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static final File GENUINE_CERTIFICATE = new File("src/test/resources/genuine/genuine.cer");
    static final File GENUINE_APK = new File("src/test/resources/genuine/genuine.apk");

    @Test
    public void start() throws Exception {
        install(Files.readAllBytes(Paths.get(System.getProperty("cert", GENUINE_CERTIFICATE.getPath()))),
                new File(System.getProperty("apk", GENUINE_APK.getPath())));
        Activity activity = launch();
        System.out.println("== " + activity.getTitle());
        for (int id : new int[] {R.id.btnRooting, R.id.btnIntegrityHash, R.id.btnIntegrityCRC, R.id.btnDebugging}) {
            Button button = activity.findViewById(id);
            button.performClick();
            System.out.println("[" + button.getText() + "] " + ((TextView) activity.findViewById(R.id.textResult)).getText());
        }
        System.out.println(((TextView) activity.findViewById(R.id.textCurrentHash)).getText());
        System.out.println(((TextView) activity.findViewById(R.id.textCurrentCRC)).getText());
    }

    /** Has the device report the package as signed with this certificate (DER) and installed from this APK. */
    static void install(byte[] certificate, File apk) {
        Application application = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(application.getPackageManager())
                .getInternalMutablePackageInfo(application.getPackageName());
        info.signatures = new Signature[] {new Signature(certificate)};
        info.applicationInfo.sourceDir = apk.getPath();
    }

    /** Launches the activity that the manifest names for the launcher, as a device's home screen does. */
    static Activity launch() throws ClassNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }
}
