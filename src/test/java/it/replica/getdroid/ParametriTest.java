/*
 * Robolectric tests of the parameter screens on pool.properties: the password gate, the numbered
 * key list, editing one value and adding a new key. setUp writes two keys so the list has known
 * content. open() starts any screen with "proprieta" set to pool.properties, and each screen
 * passes it on to the next. Navigation is checked through the intents each screen starts, and
 * writes through FileManager reads of the file.
 */
package it.replica.getdroid;

import static it.replica.getdroid.TestSupport.ctrl;
import static it.replica.getdroid.TestSupport.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/* Password gate, parameter list, edit and new key, MagaEditText */
@RunWith(RobolectricTestRunner.class)
public class ParametriTest {

    private FileManager fm;

    @Before
    public void setUp() {
        fm = TestSupport.mainFolder();
        // Two keys give a two-row list, in the order of the Properties key set rather than a fixed
        // one.
        fm.setProperties("pool.properties", "host", "db");
        fm.setProperties("pool.properties", "max", "5");
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        // setup() runs create, start and resume, so the screen is ready for input.
        return Robolectric.buildActivity(screen, intent.putExtra("proprieta", "pool.properties")).setup();
    }

    private static Intent list() {
        return new Intent(RuntimeEnvironment.getApplication(), MostraParametri.class);
    }

    @Test
    public void passwordGateOpensTheListOfItsFile() {
        LoginPassword login = open(LoginPassword.class, new Intent()).get();
        assertEquals("GetDroid 2.4", login.getTitle().toString());
        // Enter on the field submits, and a wrong password shows a toast and starts nothing.
        login.txtPsw.getEditText().setText("1234");
        login.txtPsw.getEditText().dispatchKeyEvent(key(KeyEvent.KEYCODE_ENTER));
        assertEquals("password sbagliata!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        login.txtPsw.getEditText().setText("346411");
        login.txtPsw.getEditText().dispatchKeyEvent(key(KeyEvent.KEYCODE_ENTER));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MostraParametri.class.getName(), next.getComponent().getClassName());
        assertEquals("pool.properties", next.getStringExtra("proprieta"));
        // The gate finishes itself, so going back from the list skips it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void listOpensTheKeyTypedOrTapped() {
        MostraParametri m = open(MostraParametri.class, list()).get();
        ListAdapter rows = m.lst.getAdapter();
        assertEquals(2, rows.getCount());
        String second = (String) rows.getItem(1);
        // Rows are a two-digit number, a dot and the key, for example "02. max", and either key
        // may come second.
        assertTrue(second.equals("02. host") || second.equals("02. max"));

        // Typing 0 then 3 picks a row past the end, which opens nothing. The choice field is then
        // cleared so the earlier digits do not remain for the next try.
        type(m, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_3);
        assertNull(shadowOf(m).getNextStartedActivity());
        m.scelta.setText("");
        type(m, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_2);
        Intent edit = shadowOf(m).getNextStartedActivity();
        assertEquals(ModificaParametro.class.getName(), edit.getComponent().getClassName());
        // The editor receives the whole row text, number prefix included, as SCELTA.
        assertEquals(second, edit.getStringExtra("SCELTA"));
        assertEquals("pool.properties", edit.getStringExtra("proprieta"));

        // A tap on row 0 opens the editor for that row and closes the list.
        m.lst.performItemClick(null, 0, 0);
        assertEquals(rows.getItem(0), shadowOf(m).getNextStartedActivity().getStringExtra("SCELTA"));
        assertTrue(m.isFinishing());
    }

    /**
     * Sends a full down and up for each key, since a screen may act on either.
     */
    private static void type(Activity a, int... keys) {
        for (int k : keys) {
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, k));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, k));
        }
    }

    @Test
    public void editWritesOnEnterAndSaveLeavesOnEscClearsOnCtrlX() {
        // SCELTA keeps its "02. " prefix, and the editor must still find key max from it and show
        // its value, 5.
        Intent intent = new Intent().putExtra("SCELTA", "02. max");
        ModificaParametro e = open(ModificaParametro.class, intent).get();
        assertEquals("5", e.value.getText().toString());
        e.value.setText("8");
        // Enter saves and returns to a new list screen, starting exactly one activity.
        type(e, KeyEvent.KEYCODE_ENTER);
        assertEquals("8", fm.getProperties("pool.properties", "max"));
        assertEquals(MostraParametri.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(e).getNextStartedActivity());
        assertTrue(e.isFinishing());

        e = open(ModificaParametro.class, intent).get();
        e.value.setText("9");
        // Escape on the field leaves without writing, so max keeps 8 from the Enter step.
        e.value.dispatchKeyEvent(key(KeyEvent.KEYCODE_ESCAPE));
        assertEquals("8", fm.getProperties("pool.properties", "max"));

        e = open(ModificaParametro.class, intent).get();
        e.value.setText("10");
        e.bottoneSalvataggio.performClick();
        assertEquals("10", fm.getProperties("pool.properties", "max"));

        e = open(ModificaParametro.class, intent).get();
        // Ctrl+X saves an empty value, so max now reads back as "".
        e.value.dispatchKeyEvent(ctrl(KeyEvent.KEYCODE_X));
        assertEquals("", fm.getProperties("pool.properties", "max"));
    }

    @Test
    public void newKeyIsWrittenAndListed() {
        ActivityController<MostraParametri> list = open(MostraParametri.class, list());
        MostraParametri m = list.get();
        m.onKeyDown(KeyEvent.KEYCODE_N, ctrl(KeyEvent.KEYCODE_N));
        TestSupport.select(m, R.id.newparam);
        Intent next = null;
        // Ctrl+N and the newparam item each queue one CreaNuovoParametro start carrying the file
        // name.
        for (int i = 0; i < 2; i++) {
            next = shadowOf(m).getNextStartedActivity();
            assertEquals(CreaNuovoParametro.class.getName(), next.getComponent().getClassName());
            assertEquals("pool.properties", next.getStringExtra("proprieta"));
        }

        // The last queued intent starts the new-key screen, so its "proprieta" comes from the
        // list.
        CreaNuovoParametro c = Robolectric.buildActivity(CreaNuovoParametro.class, next).setup().get();
        assertTrue(c.nome.isFocused());
        c.nome.setText("timeout");
        // Enter moves focus from the key field to the value field and keeps the typed key, and
        // Escape moves focus back.
        type(c, KeyEvent.KEYCODE_ENTER);
        assertTrue(c.value.isFocused());
        assertEquals("timeout", c.nome.getText().toString());
        c.value.setText("30");
        type(c, KeyEvent.KEYCODE_ESCAPE);
        assertTrue(c.nome.isFocused());
        c.bottoneSalvataggio.performClick();
        assertEquals("30", fm.getProperties("pool.properties", "timeout"));
        assertTrue(c.isFinishing());

        // Taking the list through stop and restart makes it reload the file, so the new key
        // appears as a third row, in any position.
        list.pause().stop().restart().start().resume();
        ListAdapter rows = m.lst.getAdapter();
        assertEquals(3, rows.getCount());
        assertTrue((rows.getItem(0) + " " + rows.getItem(1) + " " + rows.getItem(2)).contains(". timeout"));
    }
}
