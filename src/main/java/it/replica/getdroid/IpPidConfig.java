/*
 * Lets the user view and edit the host IP and the PID. They are read from the hostIp key of
 * host.properties and the pid key of maga.properties when the screen is created, and SaveAndClose
 * writes them back. SaveAndClose runs from Ctrl or Shift plus S or from the pulsanteSalva menu
 * item, and it writes only when Utility.formattaPid returns a non-empty value. Other shortcuts and
 * menu items open LoginPassword with a "proprieta" extra naming the properties file to edit, then
 * finish this activity. A password-guarded dialog shows the files resolved from the LOGCAT and
 * LOGDIR resource paths.
 */
package it.replica.getdroid;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

public class IpPidConfig extends AppCompatActivity {

    /**
     * txtIp and txtPid hold the fields that SaveAndClose reads; ip and pid hold only the values
     * loaded in onCreate to prefill them.
     */
    TextInputLayout txtIp, txtPid;
    String ip, pid;
    FileManager fileManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ip_config);
        setTitle(getString(R.string.app_name) + " 2.4");
        fileManager = new FileManager(getResources());
        txtIp = (TextInputLayout) findViewById(R.id.txtip);
        txtPid = (TextInputLayout) findViewById(R.id.txtpid);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
        // Enter in the IP field moves focus to the PID field and consumes the key, so no newline
        // reaches the IP text; other keys get default handling.
        txtIp.getEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    txtPid.requestFocus();
                    return true;
                }
                return false;
            }
        });

        ip = fileManager.getProperties("host.properties", "hostIp");
        pid = fileManager.getProperties("maga.properties", "pid");
        // Empty values are not copied into the fields, so the layout's own content stays; the
        // equals calls need getProperties to return a non-null string for a missing key.
        if (!ip.equals(""))
            txtIp.getEditText().setText(ip);
        if (!pid.equals(""))
            txtPid.getEditText().setText(pid);
    }

    /**
     * Escape or Back closes the screen when the key is released; every key-up is reported as
     * handled whatever its code.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }

    /**
     * Ctrl or Shift with P or H opens the password screen for maga.properties or host.properties
     * and finishes this activity. With S the values are saved, and the event still goes on to the
     * superclass because there is no early return.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.isCtrlPressed() || event.isShiftPressed()) && keyCode == KeyEvent.KEYCODE_P) {
            Intent intent = new Intent(this, LoginPassword.class);
            intent.putExtra("proprieta", "maga.properties");
            startActivity(intent);
            finish();
            return false;
        }
        if ((event.isCtrlPressed() || event.isShiftPressed()) && keyCode == KeyEvent.KEYCODE_S) {
            //SALVA
            SaveAndClose();
        }
        if((event.isCtrlPressed() || event.isShiftPressed()) && keyCode == KeyEvent.KEYCODE_H)
        {
            Intent intent = new Intent(this, LoginPassword.class);
            intent.putExtra("proprieta", "host.properties");
            startActivity(intent);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Re-applies immersive sticky mode whenever focus changes, because the system clears the
     * hide-navigation flag set in onCreate once the user interacts; sticky mode lets a swipe show
     * the bars only for a moment.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * The PID text goes through Utility.formattaPid, and a null or empty result shows the error
     * toast and writes nothing. Otherwise the result replaces the field text, so the pid stored
     * below is read back from the field and is that result, not the raw input; the IP is stored as
     * typed with no check.
     */
    public void SaveAndClose () {
        String pid = Utility.formattaPid(txtPid.getEditText().getText().toString());
        if(pid != null && !pid.equals("")) {
            txtPid.getEditText().setText(pid);
            fileManager.setProperties("host.properties", "hostIp", txtIp.getEditText().getText().toString());
            fileManager.setProperties("maga.properties", "pid", txtPid.getEditText().getText().toString());

            // When maga.properties has no nativeDLL value, a single backslash is stored as its
            // default, so the key exists after the first save.
            if (fileManager.getProperties("maga.properties","nativeDLL").equals("") || fileManager.getProperties("maga.properties","nativeDLL") == null)
                fileManager.setProperties("maga.properties","nativeDLL", "\\");

            Toast toast = Toast.makeText(this, "salvato correttamente", 1000);
            toast.show();
        }else{
            Toast toast = Toast.makeText(this, "PID NON CORRETTO!", 1000);
            toast.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ippid_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // param, paramHost and paramPool each open LoginPassword with a different properties file
        // and finish this screen; pulsanteSalva saves in place and logMaga opens the log password
        // prompt.
        switch (id) {
            case R.id.param:
                Intent intent = new Intent(this, LoginPassword.class);
                intent.putExtra("proprieta", "maga.properties");
                startActivity(intent);
                finish();
                break;
            case R.id.pulsanteSalva:
                SaveAndClose();
                break;
            case R.id.logMaga:
                popupLog();
                break;
            case R.id.paramHost:
                Intent intentHost = new Intent(this, LoginPassword.class);
                intentHost.putExtra("proprieta", "host.properties");
                startActivity(intentHost);
                finish();
                break;
            case R.id.paramPool:
                Intent i = new Intent(this, LoginPassword.class);
                i.putExtra("proprieta", "pool.properties");
                startActivity(i);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Asks for a numeric password. Only when the trimmed input equals the password string resource
     * are the two log dialogs built, LOGCAT first and LOGDIR second, each as its own alert; a
     * wrong entry just closes the prompt.
     */
    private void popupLog() {
        try {
            final EditText txtPassword = new EditText(this);
            txtPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            new AlertDialog.Builder(this)
                    .setTitle("Password")
                    .setView(txtPassword)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if(txtPassword.getText().toString().trim().equals(getString(R.string.password))) {
                                popupTextFile("LOGCAT");
                                popupTextFile("LOGDIR");
                            }
                        }

                    }).show();
        } catch (Exception e) {
            Log.e("IpPidConfig", "popupLog: ", e);
        }
    }

    /**
     * Resolves filename through getPathResources relative to FileManager.sdCard, maps the whole
     * file read-only and decodes it with the platform default charset. A read failure is logged
     * and leaves txt empty, so an empty dialog is still shown; the outer catch handles failures in
     * building the dialog or closing the stream.
     */
    private void popupTextFile(String filename) {
        try {
            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
            String txt = "";
            FileInputStream f = null;
            try {
                File fileLog = new File(FileManager.sdCard, fileManager.getPathResources(filename));
                f = new FileInputStream(fileLog);
                FileChannel fc = f.getChannel();
                // Mapping from 0 to fc.size() covers the entire file; an empty file gives an empty
                // buffer and an empty message.
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                txt += Charset.defaultCharset().decode(bb).toString();
            } catch (Exception e) {
                Log.e("IpPidConfig", "popupTextFile: ", e);
            } finally {
                // Closing in finally releases the stream even after a read error; if close itself
                // throws, the outer catch logs it and the dialog is not shown.
                if(f != null)
                    f.close();
            }

            dlgAlert.setMessage(txt);
            dlgAlert.setPositiveButton("OK", null);
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
        } catch (Exception e) {
            Log.e("IpPidConfig", "popupTextFile: ", e);
        }
    }
}
