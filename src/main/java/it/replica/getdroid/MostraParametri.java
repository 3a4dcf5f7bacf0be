/*
 * Shows the entries of one properties file as a numbered list, with the file chosen by the
 * "proprieta" intent extra, and hands the chosen entry to ModificaParametro. showMenu builds the
 * list both at creation and on every restart, so it is reloaded from FileManager each time the
 * activity comes back. An entry is picked either by tapping it or by typing its two-digit number
 * into scelta, and in both cases this activity finishes after starting the edit screen. Ctrl+N,
 * Shift+N or the menu item open CreaNuovoParametro and keep this list open.
 */
package it.replica.getdroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

public class MostraParametri extends AppCompatActivity {

    /* Istanza di MostraParametri */
    MostraParametri main;
    /* ListView che ospita i parametri */
    ListView lst;

    FileManager fileManager;

    EditText scelta;

    private String proprieta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mostra_parametri);

        setTitle(getString(R.string.app_name) + " 2.4");

        main = this;

        fileManager = new FileManager(getResources());

        scelta = (EditText)findViewById(R.id.scelta);
        lst = (ListView)findViewById(R.id.menu);
        // Stays hidden until showMenu fills it, so an unrecognised property name leaves an empty
        // screen at creation.
        lst.setVisibility(View.GONE);

        // Keeps the soft keyboard closed at start even though showMenu gives scelta focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);

        scelta.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Returning false leaves the key to the EditText's normal handling, so typed
                    // digits still appear in scelta.
                    KeyListener(v, keyCode, event);
                    return false;
            }
        });
        scelta.setText("");
        showMenu();
    }

    private void showMenu() {
        scelta.setVisibility(View.VISIBLE);
        scelta.requestFocus();

        Object[] objs;
        // Only the three names below are recognised, and any other value returns before an adapter
        // is set.
        proprieta = getIntent().getStringExtra("proprieta");
        if(proprieta.equals("maga.properties"))
            objs = fileManager.getMagaProperties();
        else if(proprieta.equals("host.properties"))
            objs = fileManager.getHostProperties();
        else
        if(proprieta.equals("pool.properties"))
            objs= fileManager.getPoolProperties();
        else
            return;

        String [] values = new String[objs.length];
        for(int i=0;i<objs.length;i++)
            values[i] = Utility.lFormatZero(String.valueOf(i+1),2) + ". " + objs[i].toString();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.text_view_list, android.R.id.text1, values);
        lst.setAdapter(adapter);
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Intent i = new Intent(main, ModificaParametro.class);
                // ModificaParametro receives the full display text, number prefix included.
                i.putExtra("SCELTA", (String) lst.getAdapter().getItem(position));
                i.putExtra("proprieta", proprieta);
                main.startActivity(i);
                main.finish();
            }
        });
        lst.setVisibility(View.VISIBLE);
    }

    /* Apre il parametro il cui numero a due cifre e' stato digitato */
    protected void KeyListener(View view, int keyCode, KeyEvent event) {

        // Acts only once exactly two characters are present, so "07" selects the seventh entry at
        // adapter position 6.
        if(scelta.length() == 2) {
            int sc = Integer.parseInt(scelta.getText().toString());
            // Numbers outside 1..count are ignored and the typed text is left in place.
            if(sc >lst.getCount() || sc <= 0)
                return;

            Intent i = new Intent(this, ModificaParametro.class);
            i.putExtra("SCELTA", (String) lst.getAdapter().getItem(sc-1));
            i.putExtra("proprieta", proprieta);
            // Closed as after a tap: the edit screen opens a new list when it closes.
            startActivity(i);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The list is not finished here, so it stays open and is rebuilt in onRestart on return.
        if(((event.isCtrlPressed() || event.isShiftPressed()) ) && keyCode == KeyEvent.KEYCODE_N) {
            Intent i = new Intent(this, CreaNuovoParametro.class);
            i.putExtra("proprieta", proprieta);
            startActivity(i);
        }
        // Returning false after finish keeps the event from reaching super.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clearing the field keeps digits left from an earlier choice from combining with new
        // input.
        scelta.setText("");
        showMenu();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on each focus change because the system can clear these flags, which would
        // show the navigation bar again.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY  );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.param_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Does the same as Ctrl/Shift+N in onKeyDown.
        if(item.getItemId()==R.id.newparam){
            Intent i = new Intent(this, CreaNuovoParametro.class);
            i.putExtra("proprieta", proprieta);
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }
}
