/*
 * Robolectric tests of the start-up screen, which asks for the storage permission, downloads the
 * pid's apk over HTTP from a server run as a separate Java process, and then installs or launches.
 * setUp writes hostIp and a four-digit pid so the URL points at 127.0.0.1. Tests needing the
 * server put the apk in a temporary folder and call serve(), and tearDown kills the process. The
 * download runs on an AsyncTask thread, so tests poll its status while idling the main looper,
 * which delivers onPostExecute.
 */
package it.replica.getdroid;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static it.replica.getdroid.TestSupport.ctrl;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/* The start-up download from the update server stand-in, install or launch, keys and menu */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder updates = new TemporaryFolder();
    /**
     * Compared byte for byte with the downloaded file, and its length with the byte counter.
     */
    private final byte[] apk = {'P', 'K', 3, 4, 0, 1, 2, (byte) 0xff};
    private Application app;
    private FileManager fm;
    private Process server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        fm = TestSupport.mainFolder();
        fm.setProperties("host.properties", "hostIp", "127.0.0.1");
        fm.setProperties("maga.properties", "pid", "0001");
    }

    @After
    public void tearDown() throws InterruptedException {
        // The server holds the port from the string resource, and killing it and waiting frees
        // that port for the next test.
        if (server != null)
            server.destroyForcibly().waitFor();
    }

    /* the update server stand-in, started as the README says, serving the folder updates */
    private void serve() throws Exception {
        // Runs the server source file directly with the JDK's java launcher, relative to the
        // working directory, passing the temporary folder to serve from.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/UpdateServer.java",
                updates.getRoot().getPath()).redirectErrorStream(true).start();
        // Blocks until the server prints its first line, which it does only after it is listening,
        // so the requests that follow find it up.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    }

    private MainActivity start() {
        // Granting before setup lets the activity start the download at creation without waiting
        // for a permission result.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        return Robolectric.setupActivity(MainActivity.class);
    }

    private static void awaitDownload(MainActivity a) throws InterruptedException {
        // Polls at most 500 times 10 ms, about 5 s. Each idle runs queued main-thread work such as
        // onPostExecute, which runs only on the looper.
        for (int i = 0; i < 500 && a.dai.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadsAfterThePermissionThenAKeyInstalls() throws Exception {
        Files.write(new File(updates.getRoot(), "0001.apk").toPath(), apk);
        serve();
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Without the permission, no download task has been created yet.
        assertNull(a.dai);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Granting in the shadow and then calling the result callback mimics the user accepting
        // the system dialog.
        a.onRequestPermissionsResult(786, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        awaitDownload(a);

        assertEquals("GetDroid 2.4", a.getTitle().toString());
        assertEquals("File: 0001.apk", a.txtfile_name.getText().toString());
        assertEquals("Server: 127.0.0.1", a.txtserver.getText().toString());
        assertEquals("Porta: " + app.getString(R.string.port), a.txtporta.getText().toString());
        assertEquals("Byte Trasmessi: " + apk.length, a.txtbytetrasm.getText().toString());
        // The apk is saved in the main folder under sdCard, named after the pid.
        assertArrayEquals(apk, Files.readAllBytes(new File(FileManager.sdCard + "/GetDroid/0001.apk").toPath()));

        // A key-up of A starts the install intent, whose data is a FileProvider content URI rather
        // than a file path.
        a.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("content://it.replica.getdroid.fileprovider/main/0001.apk", install.getDataString());
    }

    @Test
    public void nothingNewForThePidATapLaunchesTheMainApp() throws Exception {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "it.replica.dmagamain";
        info.activityInfo.name = "it.replica.dmagamain.Main";
        // Registers a launcher activity for the main app's package so the launch intent resolves
        // in Robolectric's package manager.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("it.replica.dmagamain"), info);
        serve();
        MainActivity a = start();
        awaitDownload(a);
        // With no apk for the pid the server replies empty, so zero bytes are counted and a tap
        // launches instead of installing.
        assertEquals("Byte Trasmessi: 0", a.txtbytetrasm.getText().toString());

        ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals("it.replica.dmagamain", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void badPidDownloadsNothing() {
        // An empty pid stops start-up before any download task exists.
        fm.setProperties("maga.properties", "pid", "");
        MainActivity a = start();
        assertNull(a.dai);
        assertEquals("PID ERRATO", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownIsToldAndTriedAgain() throws Exception {
        // No server is running, so the connection fails and the task returns the exception.
        MainActivity a = start();
        awaitDownload(a);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download non riuscito"));
        // outputFile is set only after a completed copy, so it stays null after the failure.
        assertNull(a.outputFile);

        Files.write(new File(updates.getRoot(), "0001.apk").toPath(), apk);
        serve();
        // Advancing the main looper 5 s fires the retry posted with RETRY_DELAY in onPostExecute,
        // now that the server is up.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        awaitDownload(a);
        assertEquals("File: 0001.apk", a.txtfile_name.getText().toString());
    }

    @Test
    public void keysAndMenuOpenTheSettings() {
        // Clearing the pid keeps the download from starting, so only the settings paths are
        // exercised.
        fm.setProperties("maga.properties", "pid", "");
        MainActivity a = start();
        a.onKeyDown(KeyEvent.KEYCODE_P, ctrl(KeyEvent.KEYCODE_P));
        a.onKeyUp(KeyEvent.KEYCODE_I, ctrl(KeyEvent.KEYCODE_I));
        TestSupport.select(a, R.id.ippid);
        for (int i = 0; i < 3; i++)
            assertEquals(IpPidConfig.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        TestSupport.select(a, R.id.param);
        assertEquals("maga.properties", shadowOf(a).getNextStartedActivity().getStringExtra("proprieta"));
        TestSupport.select(a, R.id.paramHost);
        // The paramHost item goes through LoginPassword first, carrying the file name along.
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginPassword.class.getName(), login.getComponent().getClassName());
        assertEquals("host.properties", login.getStringExtra("proprieta"));
    }
}
