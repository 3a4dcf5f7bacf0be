/*
 * Screen for adding one key and value to a .properties file: the file name arrives in the
 * "proprieta" extra, the two fields hold the new key and its value, and the save button writes
 * them through FileManager and closes, leaving the list that opened it on top.
 */
package it.replica.getdroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

public class CreaNuovoParametro extends Activity {
    MagaEditText nome, value;
    FileManager fileManager;
    Button bottoneSalvataggio;
    String proprieta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crea_nuovo_parametro);

        fileManager = new FileManager(getResources());
        nome = (MagaEditText) findViewById(R.id.nome);
        value = (MagaEditText) findViewById(R.id.value);
        bottoneSalvataggio = (Button) findViewById(R.id.save);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Ottengo il file di proprietà dall'Intent
        Intent intent = getIntent();
        // The caller must set this extra, since it names the file that SaveAndClose writes into.
        proprieta = intent.getStringExtra("proprieta");

        nome.requestFocus();
        bottoneSalvataggio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SaveAndClose();
            }
        });
    }

    /**
     * setProperties reloads the file before writing, so other keys survive, and an existing key
     * with the same name is overwritten.
     */
    public void SaveAndClose() {
        // Salvo il nuovo parametro nel file e torno all'elenco, rimasto aperto sotto
        fileManager.setProperties(proprieta, nome.getText().toString(), value.getText().toString());
        finish();
    }
}
