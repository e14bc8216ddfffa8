/*
 * Runs four checks, each started by its own button, and writes each verdict into one shared result
 * view. The root check looks at build tags, known su and busybox locations, and whether "su" can
 * be started. The two integrity checks compare text stored in a raw resource with a value computed
 * at run time. One value is a SHA-256 digest of the first signing certificate, and the other is
 * the CRC of classes.dex inside the installed APK. The debug check combines an attached debugger
 * with the manifest's debuggable flag.
 */
package com.example.integrity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.zip.ZipFile;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Button rootingButton = findViewById(R.id.btnRooting);
        Button hashButton = findViewById(R.id.btnIntegrityHash);
        Button crcButton = findViewById(R.id.btnIntegrityCRC);
        Button debugButton = findViewById(R.id.btnDebugging);

        // All four listeners write to this view, so it shows only the verdict of the last button
        // pressed.
        final TextView result = findViewById(R.id.textResult);
        final TextView currentHash = findViewById(R.id.textCurrentHash);
        final TextView currentCRC = findViewById(R.id.textCurrentCRC);

        rootingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(isRooted()) {
                    result.setText("Device is rooted.");
                } else {
                    result.setText("Device is not rooted.");
                }
            }
        });

        hashButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    InputStream is = getResources().openRawResource(R.raw.hash);
                    byte[] buffer = new byte[is.available()];
                    is.read(buffer);
                    is.close();
                    String originalHash = new String(buffer);

                    String hash = getAppHash(getApplicationContext());
                    // The computed hash is shown before the comparison, so it appears even when
                    // the check fails.
                    currentHash.setText("[Current hash]\n" + hash);

                    // The resource text must match the Base64 digest exactly, apart from letter
                    // case, so any extra character such as a trailing newline makes the check
                    // fail.
                    if (originalHash.equalsIgnoreCase(hash)){
                        result.setText("App integrity(Hash) check succeeded.");

                    } else {
                        result.setText("App integrity(Hash) check failed.");
                    }
                } catch (Exception e) {}
            }
        });

        crcButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    InputStream is = getResources().openRawResource(R.raw.crc);
                    byte[] buffer = new byte[is.available()];
                    is.read(buffer);
                    is.close();
                    String originalCRC = new String(buffer);

                    // Only the classes.dex entry is covered, so other entries in the APK can
                    // change without affecting this value.
                    long crc = getAppCRC(getApplicationContext());
                    currentCRC.setText("[Current classes.dex CRC]\n" + crc);

                    // The raw CRC resource must be decimal digits only. Anything else makes
                    // parseLong throw, and the check then fails.
                    if (Long.parseLong(originalCRC) == crc) {
                        result.setText("App integrity(CRC) check succeeded.");
                    } else {
                        result.setText("App integrity(CRC) check failed.");

                    }
                } catch (Exception e) {
                    result.setText("App integrity(CRC) check failed.");
                }
            }
        });

        debugButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isDebuggable(getApplicationContext())) {
                    result.setText("Debugger detected.");
                } else {
                    result.setText("Debugger not detected.");
                }
            }
        });
    }

    /**
     * Checks run from cheapest to most costly, and the first positive result returns true at once.
     */
    public static boolean isRooted()
    {
        try
        {

            String buildTags = Build.TAGS;

            if (buildTags != null && buildTags.contains("test-keys"))
            {
                return true;
            }

            if (new File("/system/app/Superuser.apk").exists())
            {
                return true;
            }

            // Each directory ends with a slash so that appending a name forms a full path, for
            // example "/system/xbin/" + "su".
            String[] paths = { "/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
                    "/system/bin/failsafe/", "/system/bin/.ext/", "/system/usr/we-need-root/",
                    "/data/local/xbin/", "/data/local/bin/", "/data/local/" };

            for (String path : paths) {
                if (new File(path + "su").exists() || new File(path + "busybox").exists()) {
                    return true;
                }
            }

            Process process = null;

            try
            {

                // If exec does not throw, a program called su was found and started, and that
                // alone counts as rooted.
                process = Runtime.getRuntime().exec("su");

            }

            catch (Exception e)
            {
                return false;
            }
            finally
            {

                // The finally block also runs after the return on failure, and process is null in
                // that case.
                if (process != null) try {
                    process.destroy();
                } catch (Exception ignored) {}

            }

            return true;
        }

        catch (Exception e) {
            // Any other exception, such as one from a File check, is reported as not rooted.
            return false;
        }

    }

    /**
     * Only signatures[0] is hashed. The 32-byte digest becomes 44 Base64 characters, ending in one
     * "=".
     */
    public static String getAppHash(Context context) throws Exception {
        String packageName = context.getPackageName();

        // GET_SIGNATURES is needed, otherwise packageInfo.signatures is not filled in.
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        byte[] signature = packageInfo.signatures[0].toByteArray();
        byte[] messageDigest = MessageDigest.getInstance("SHA-256").digest(signature);

        return Base64.encodeToString(messageDigest, Base64.NO_WRAP);
    }

    public static long getAppCRC(Context context) throws Exception{
        // sourceDir is the path of the installed base APK, which is opened as a zip archive.
        ApplicationInfo apk = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        ZipFile zipFile = new ZipFile(apk.sourceDir);
        try {
            // getCrc returns the CRC-32 stored in the archive entry and does not recompute it from
            // the data.
            return zipFile.getEntry("classes.dex").getCrc();
        } finally {
            zipFile.close();
        }
    }

    /**
     * Returns true if a debugger is attached now or the app is built as debuggable. If an
     * exception occurs, whatever was detected before it is kept.
     */
    private static boolean isDebuggable(Context context) {
        boolean detected = false;

        try{
            detected = Debug.isDebuggerConnected();
            // The flag check runs after the debugger check and can only change the result from
            // false to true.
            if ((0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)))
            {
                detected = true;
            }
        }catch(Exception e){}

        return detected;
    }
}
