/*
 * Start screen. Once write access to external storage is held, it creates the MAINDIR folder,
 * reads host IP and PID from the properties files and the port from a string resource, and starts
 * a DownloadAndInstall task tied to the progress bar if checkCampi accepts them. ShowInfo(false)
 * hides the transfer details; ShowInfo(true) shows file name, server, port and size and sets
 * canPress. A later plain key release or AfterDownloadTouch then calls RunMaga once, which starts
 * the app or the package installer and schedules a process exit one second later.
 */
package it.replica.getdroid;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class MainActivity extends AppCompatActivity {

    Toolbar toolbar; //serve per il menu
    TextView txtfile_name, txtserver, txtporta, txtbytetrasm, footer;
    ProgressBar pr;
    FileManager fileManager; //serve per il file system
    String ip, port, pid; //dati letti dai properties delle impostazioni (host.properties e maga.properties)
    DownloadAndInstall dai;
    public File outputFile; //è il file .apk
    public Object version;
    // variabili a supporto del controllo sul runnable
    private boolean canPress = false;
    private final int interval = 1000; // 1 second
    /**
     * Request code that onRequestPermissionsResult checks to tell the storage request apart from
     * other results.
     */
    private static final int REQUEST_WRITE_PERMISSION = 786;
    private Handler handler = new Handler();
    /**
     * Posted by RunMaga after the one-second interval: it removes the task from recents and ends
     * the process, so nothing of this app is left running after the handover.
     */
    private Runnable runnable = new Runnable(){
        public void run() {
        System.runFinalizersOnExit(true);
        finishAndRemoveTask();
        System.exit(0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(getString(R.string.app_name) + " 2.4");

        pr = (ProgressBar) findViewById(R.id.prog);
        pr.setVisibility(View.INVISIBLE);

        toolbar = (Toolbar) findViewById(R.id.toolbar);   // ne ho bisogno solo se faccio un menù

        txtfile_name = (TextView) findViewById(R.id.file_name);
        txtserver = (TextView) findViewById(R.id.server);
        txtporta = (TextView) findViewById(R.id.porta);
        txtbytetrasm =(TextView) findViewById(R.id.bytetrasm);

        footer = (TextView) findViewById(R.id.footer);

        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
        version = "2.4";

        fileManager = new FileManager(getResources());

        // Without the storage permission, setup waits for onRequestPermissionsResult; with it,
        // AfterPermission runs at once, so the folder and the download start only while access is
        // held.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_WRITE_PERMISSION);
        else
            AfterPermission();
    }

    /**
     * Runtime permission requests exist only from API 23, hence the version check.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
        }
    }

    private boolean canReadWriteExternal() {
        return  (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
    }

    public boolean checkCampi() {
        if (!ip.equals("")) {
            String strbuf[] = ip.split("\\.");
            if(strbuf.length == 4)
                for(int i=0;i<4;i++)
                {
                    if(strbuf[i].length() > 3) {
                        return false;
                    }
                }
            else
                return false;
        } else {
            return false;
        }

        if (!port.equals("") && port.length() <= 5) {
        } else {
            Toast.makeText(this, "IP ERRATO", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!pid.equals("") && pid.length() > 3) {
        } else {
            Toast.makeText(this, "PID ERRATO", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Returning to this screen, for example from IpPidConfig, re-reads the saved values and starts
     * a new download, because onPause cancelled the previous one.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        ip = fileManager.getProperties("host.properties", "hostIp");
        port = getString(R.string.port);
        pid = fileManager.getProperties("maga.properties", "pid");
        if(checkCampi()) {
            dai = new DownloadAndInstall(this, pr, ip, port, pid);
            dai.execute();
        }
        ShowInfo(false);
    }

    /**
     * Any running download is cancelled whenever the screen leaves the foreground, including while
     * a settings screen is open on top.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if(dai != null)
            dai.cancel(true);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);
        if ((event.isCtrlPressed() || event.isShiftPressed()) && keyCode == KeyEvent.KEYCODE_ESCAPE) {
            finishAndRemoveTask();
            System.exit(0);
        }

        if (canPress && (!event.isCtrlPressed() && !event.isShiftPressed())) {
            RunMaga();
            canPress = false;
        }
        else if ((event.isCtrlPressed() || event.isShiftPressed()) && keyCode == KeyEvent.KEYCODE_I) {
            Intent intent = new Intent(this, IpPidConfig.class);
            startActivity(intent);
        }
        return false;
    }

    /**
     * Ctrl or Shift with P opens IpPidConfig without finishing this activity, so on return it goes
     * through onRestart; the same modifiers with Escape end the whole process.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.isCtrlPressed() || event.isShiftPressed()) && keyCode == KeyEvent.KEYCODE_P) {
            Intent intent = new Intent(this, IpPidConfig.class);
            startActivity(intent);
            return false;
        }
        if ((event.isCtrlPressed() || event.isShiftPressed()) && keyCode == KeyEvent.KEYCODE_ESCAPE) {
            finishAndRemoveTask();
            System.exit(0);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An empty grantResults array, as delivered when the request is interrupted, counts as a
     * denial. For the storage request a denial only shows a toast, and the screen stays up with no
     * download; for any other request code a denial finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == REQUEST_WRITE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AfterPermission();
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_LONG).show();
            }
        } else {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                AfterPermission();
            else
                finish();
        }
    }

    /**
     * Same immersive re-application as the settings screen, plus layout-fullscreen so the content
     * is laid out behind the status bar.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * With true, each value is appended to the label's current text and coloured blue from a fixed
     * offset to the end. The offsets 5, 7 and 6 equal the lengths of "File:", "Server:" and
     * "Porta:", so "File:" plus " app.apk" becomes "File: app.apk" with " app.apk" in blue. The
     * labels must first be reset by ShowInfo(false), or the values are appended a second time;
     * outputFile must be set.
     */
    public void ShowInfo(boolean iShow) {
        if(iShow) {
            pr.setVisibility(View.INVISIBLE);
            txtfile_name.setVisibility(View.VISIBLE);
            txtserver.setVisibility(View.VISIBLE);
            txtporta.setVisibility(View.VISIBLE);
            txtbytetrasm.setVisibility(View.VISIBLE);
            SpannableString str = new SpannableString(txtfile_name.getText() + " " + outputFile.getName());
            str.setSpan(new ForegroundColorSpan(Color.BLUE), 5, str.length(), 0);
            txtfile_name.setText(str);

            str = new SpannableString(txtserver.getText() + " " + ip);
            str.setSpan(new ForegroundColorSpan(Color.BLUE), 7, str.length(), 0);
            txtserver.setText(str);

            str = new SpannableString(txtporta.getText() + " " + port);
            str.setSpan(new ForegroundColorSpan(Color.BLUE), 6, str.length(), 0);
            txtporta.setText(str);

            str = new SpannableString(txtbytetrasm.getText() + " " + String.valueOf(outputFile.length()));
            str.setSpan(new ForegroundColorSpan(Color.BLUE), 14, str.length(), 0);
            txtbytetrasm.setText(str);

            footer.setTextColor(Color.BLUE);
            footer.setVisibility(View.VISIBLE);
            canPress = true;
        } else {
            txtfile_name.setVisibility(View.INVISIBLE);
            txtserver.setVisibility(View.INVISIBLE);
            txtporta.setVisibility(View.INVISIBLE);
            txtbytetrasm.setVisibility(View.INVISIBLE);

            footer.setVisibility(View.INVISIBLE);
            txtfile_name.setText("File:");
            txtserver.setText("Server:");
            txtporta.setText("Porta:");
            txtbytetrasm.setText("Byte Trasmessi:");
        }
    }

    /**
     * dai must already exist, because cancel is called on it before the settings are re-read and a
     * new task is started.
     */
    public void ReDownload() {
        dai.cancel(true);
        ip = fileManager.getProperties("host.properties", "hostIp");
        port = getString(R.string.port);
        pid = fileManager.getProperties("maga.properties", "pid");
        if(checkCampi()){
            dai = new DownloadAndInstall(this, pr, ip, port, pid);
            dai.execute();
        }
        ShowInfo(false);
    }

    /**
     * If a launch intent exists and outputFile has length 0 (File.length also gives 0 for a
     * missing file), the installed app starts directly. Otherwise the APK at sdCard + MAINDIR +
     * file name goes to the installer. From Android N a FileProvider content URI with read
     * permission is used, because file URIs can't be shared with other apps there; older versions
     * take a plain file URI. The exit runnable is posted even after a caught failure.
     */
    public void RunMaga() {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("it.replica.dmagamain");
        if (launchIntent != null && outputFile.length() == 0) {
            startActivity(launchIntent);
        } else {
            try {
                String s = FileManager.sdCard + fileManager.getPathResources("MAINDIR") + outputFile.getName();
                File toInstall = new File(s);

                Intent intent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri apkUri = FileProvider.getUriForFile(this, "it.replica.getdroid.fileprovider", toInstall);
                    intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    intent.setData(apkUri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    Uri apkUri = Uri.fromFile(toInstall);
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                startActivity(intent);
            } catch (Exception e){
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        // codice per l'auto chiusura
        handler.postDelayed(runnable, interval);
    }

    /**
     * Creates MAINDIR, the folder RunMaga installs from, then loads the settings and starts the
     * first download if they pass checkCampi.
     */
    public void AfterPermission() {
        fileManager.MakeDir(fileManager.getPathResources("MAINDIR"));
        ip = fileManager.getProperties("host.properties", "hostIp");
        port = getString(R.string.port);
        pid = fileManager.getProperties("maga.properties", "pid");
        if(checkCampi()){
            dai = new DownloadAndInstall(this, pr, ip, port, pid);
            dai.execute();
        }
        ShowInfo(false); //nasconde
    }

    /**
     * Touch counterpart of the plain key release in onKeyUp; clearing canPress stops a second tap
     * from launching again.
     */
    public void AfterDownloadTouch(View vista) {
        if (canPress) {
            RunMaga();
            canPress = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Unlike the menu in IpPidConfig, these entries do not finish this activity, so coming
        // back goes through onRestart and restarts the download.
        switch (id) {
            case R.id.ippid:
                Intent intent = new Intent(this, IpPidConfig.class);
                startActivity(intent);
                break;
            case R.id.param:
                Intent intenti = new Intent(this, LoginPassword.class);
                intenti.putExtra("BACK", "MAIN");
                intenti.putExtra("proprieta", "maga.properties");
                startActivity(intenti);
                break;
            case R.id.paramHost:
                Intent intentih = new Intent(this, LoginPassword.class);
                intentih.putExtra("proprieta", "host.properties");
                startActivity(intentih);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
