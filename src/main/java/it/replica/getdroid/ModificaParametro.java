/*
 * Edits one property. The SCELTA extra without its first four characters names the key, the
 * proprieta extra names the properties file, and the current value fills the text field. Enter or
 * the save button stores the text, Escape or Back leaves without storing, and Ctrl or Shift with X
 * stores an empty value. Each path goes through SaveAndClose, which reopens MostraParametri for
 * the same file and finishes this screen.
 */
package it.replica.getdroid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ModificaParametro extends Activity {
    TextView footer;
    EditText value;
    TextView txtProp;
    FileManager fileManager;
    String prop;
    Button bottoneSalvataggio;
    String proprieta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifica_parametro);

        fileManager = new FileManager(getResources());
        footer = (TextView) findViewById(R.id.footer);
        txtProp = (TextView) findViewById(R.id.txtprop);
        value = (EditText) findViewById(R.id.value);
        bottoneSalvataggio = (Button) findViewById(R.id.save);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        // Prendo la proprietà dall'Intent
        Intent intent = getIntent();
        // Ottengo la proprietà
        prop = intent.getStringExtra("SCELTA");

        // SCELTA must be present and at least four characters long; for "0001pid" the key is
        // "pid".
        prop = prop.substring(4);
        txtProp.setText(prop);
        proprieta = intent.getStringExtra("proprieta");
        value.setText(fileManager.getProperties(proprieta, prop));

        /*pulsanti*/
        value.requestFocus();
        // Key events go to onKeyListener, so the field and any other caller share one handler.
        value.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                return onKeyListener(view, i, keyEvent);
            }
        });
        bottoneSalvataggio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SaveAndClose(true);
            }
        });
        footer.setTextColor(Color.BLUE);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Only key-down events count, so one press saves once and not again on key-up. Enter and
     * Escape return false after SaveAndClose and leave the event to default handling; Ctrl or
     * Shift with X consumes it.
     */
    public boolean onKeyListener(View view, int i, KeyEvent keyEvent) {
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
            return false;
        if (KeyEvent.KEYCODE_ENTER == i) //se premo invio salva parametro
            SaveAndClose(true);
        if (KeyEvent.KEYCODE_ESCAPE == i || KeyEvent.KEYCODE_BACK == i) // se premo ESC 111 ritorno al menù
            SaveAndClose(false);

        if((keyEvent.isCtrlPressed() || keyEvent.isShiftPressed()) && i == KeyEvent.KEYCODE_X){
            // The field is cleared before saving, so an empty string is what setProperties
            // receives.
            value.setText("");
            SaveAndClose(true);
            return true;
        }
        return false;
    }

    /**
     * The property is written before MostraParametri is started, so the value is already in the
     * file when that screen opens.
     */
    public void SaveAndClose(boolean salva) {
        // Intent per tornare al menù
        Intent intent = new Intent(this, MostraParametri.class);
        // Controllo se devo salvare
        if (salva)
            // Salvo la proprietà nel file
            fileManager.setProperties(proprieta, prop, value.getText().toString());
        // Ritorno al menù passando il nome del file di proprietà
        intent.putExtra("proprieta", proprieta);
        // Apro la nuova attività
        startActivity(intent);
        // Chiudo l'attività
        finish();
    }
}
