package it.replica.getdroid;

import android.app.Activity;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/* What the tests of every screen share: the settings files, Ctrl+key and the options menu */
class TestSupport {

    static FileManager mainFolder() {
        FileManager fm = new FileManager(RuntimeEnvironment.getApplication().getResources());
        fm.MakeDir(fm.getPathResources("MAINDIR"));
        return fm;
    }

    static KeyEvent key(int keyCode) {
        return new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
    }

    static KeyEvent ctrl(int keyCode) {
        return new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, KeyEvent.META_CTRL_ON);
    }

    /* inflates the screen's own options menu and selects the item */
    static boolean select(Activity activity, int id) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return activity.onOptionsItemSelected(menu.findItem(id));
    }
}
