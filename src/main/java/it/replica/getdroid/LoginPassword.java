/*
 * Password gate in front of MostraParametri. It receives a properties file name in the "proprieta"
 * extra; when Enter is pressed and the text equals the password string resource, it forwards the
 * same name to MostraParametri and finishes. A wrong password shows a toast and keeps the screen
 * open, and Escape closes it.
 */
package it.replica.getdroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

public class LoginPassword extends AppCompatActivity {
    TextInputLayout txtPsw;
    String proprieta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_password);
        setTitle(getString(R.string.app_name) + " 2.4");
        txtPsw = (TextInputLayout) findViewById(R.id.psw);

        Intent intent = getIntent();
        proprieta = intent.getStringExtra("proprieta");

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);

        txtPsw.getEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only key-down events are acted on, so one press of Enter or Escape is handled
                // once and not again on key-up.
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                    return false;
                if (i == KeyEvent.KEYCODE_ENTER) {
                    // The comparison is exact with no trimming, so surrounding spaces make the
                    // password fail.
                    if (txtPsw.getEditText().getText().toString().equals(getString(R.string.password))) {
                        Intent i2 = new Intent(view.getContext(), MostraParametri.class);
                        i2.putExtra("proprieta", proprieta);
                        startActivity(i2);
                        finish();
                    }else{
                        Toast t = Toast.makeText(view.getContext(),"password sbagliata!", 1000);
                        t.show();
                    }
                }

                if (i == KeyEvent.KEYCODE_ESCAPE) {
                    finish();
                }

                return false; //ritorna false così il focus va sulla successiva
            }
        });
    }
}
