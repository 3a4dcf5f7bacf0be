/*
 * Robolectric tests of the IP/PID settings screen and its log viewer, each working on the real
 * files under the main folder through a FileManager made in setUp. They drive the screen as a user
 * would, by Ctrl shortcuts, menu items and the password dialog. Then they check toasts, started
 * intents and what was written to host.properties and maga.properties.
 */
package it.replica.getdroid;

import static it.replica.getdroid.TestSupport.ctrl;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/* IP/PID setup and the log viewer */
@RunWith(RobolectricTestRunner.class)
public class IpPidConfigTest {

    private FileManager fm;

    @Before
    public void setUp() {
        // Making the folder also sets FileManager.sdCard, which the log test uses to build its
        // file paths.
        fm = TestSupport.mainFolder();
    }

    @Test
    public void savesIpAndPaddedPidAndShowsThemAgain() {
        IpPidConfig a = Robolectric.setupActivity(IpPidConfig.class);
        assertEquals("GetDroid 2.4", a.getTitle().toString());
        a.txtIp.getEditText().setText("127.0.0.1");
        a.txtPid.getEditText().setText("7");
        // ctrl builds a key-down event with the Ctrl meta state, so this is Ctrl+S, which saves.
        a.onKeyDown(KeyEvent.KEYCODE_S, ctrl(KeyEvent.KEYCODE_S));
        assertEquals("salvato correttamente", ShadowToast.getTextOfLatestToast());
        assertEquals("127.0.0.1", fm.getProperties("host.properties", "hostIp"));
        // A PID typed as "7" is stored left-padded to four digits, and the save also writes
        // nativeDLL into maga.properties.
        assertEquals("0007", fm.getProperties("maga.properties", "pid"));
        assertEquals("\\", fm.getProperties("maga.properties", "nativeDLL"));

        // A fresh activity shows the values come back from the files when the screen starts.
        IpPidConfig again = Robolectric.setupActivity(IpPidConfig.class);
        assertEquals("127.0.0.1", again.txtIp.getEditText().getText().toString());
        assertEquals("0007", again.txtPid.getEditText().getText().toString());
    }

    @Test
    public void emptyPidWritesNothing() {
        IpPidConfig a = Robolectric.setupActivity(IpPidConfig.class);
        a.txtIp.getEditText().setText("127.0.0.1");
        // Saving with an empty PID must be refused before anything is written, so hostIp stays at
        // the "" that a missing key gives.
        TestSupport.select(a, R.id.pulsanteSalva);
        assertEquals("PID NON CORRETTO!", ShadowToast.getTextOfLatestToast());
        assertEquals("", fm.getProperties("host.properties", "hostIp"));
    }

    @Test
    public void keysAndMenuOpenThePasswordForEachFile() {
        IpPidConfig a = Robolectric.setupActivity(IpPidConfig.class);
        a.onKeyDown(KeyEvent.KEYCODE_P, ctrl(KeyEvent.KEYCODE_P));
        // Ctrl+P and Ctrl+H each start a screen carrying the file name in "proprieta". A new
        // activity is set up for each check, so getNextStartedActivity sees only that intent.
        assertEquals("maga.properties", shadowOf(a).getNextStartedActivity().getStringExtra("proprieta"));
        a = Robolectric.setupActivity(IpPidConfig.class);
        a.onKeyDown(KeyEvent.KEYCODE_H, ctrl(KeyEvent.KEYCODE_H));
        assertEquals("host.properties", shadowOf(a).getNextStartedActivity().getStringExtra("proprieta"));

        // The arrays pair by index: menu item i must open files[i].
        int[] items = {R.id.param, R.id.paramHost, R.id.paramPool};
        String[] files = {"maga.properties", "host.properties", "pool.properties"};
        for (int i = 0; i < items.length; i++) {
            a = Robolectric.setupActivity(IpPidConfig.class);
            TestSupport.select(a, items[i]);
            assertEquals(files[i], shadowOf(a).getNextStartedActivity().getStringExtra("proprieta"));
        }
    }

    @Test
    public void logViewerShowsBothLogsBehindThePassword() throws Exception {
        // LOGCAT and LOGDIR are resolved under sdCard, and each file gets a distinct line so the
        // two dialogs can be told apart.
        Files.write(new File(FileManager.sdCard, fm.getPathResources("LOGCAT")).toPath(), "riga logcat".getBytes());
        Files.write(new File(FileManager.sdCard, fm.getPathResources("LOGDIR")).toPath(), "riga logdir".getBytes());
        IpPidConfig a = Robolectric.setupActivity(IpPidConfig.class);
        TestSupport.select(a, R.id.logMaga);
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        // The password field is the first child of the AlertDialog's custom-view container.
        ViewGroup custom = (ViewGroup) password.findViewById(android.support.v7.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText("346411");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialogs queued after the positive click be shown.
        shadowOf(Looper.getMainLooper()).idle();

        int shown = ShadowDialog.getShownDialogs().size();
        // The last two shown dialogs must be the logcat one and then the logdir one, so their
        // order is checked too.
        assertEquals("riga logcat", message(ShadowDialog.getShownDialogs().get(shown - 2)));
        assertEquals("riga logdir", message(ShadowDialog.getShownDialogs().get(shown - 1)));
    }

    private static String message(Object dialog) {
        return ((TextView) ((AlertDialog) dialog).findViewById(android.R.id.message)).getText().toString();
    }
}
