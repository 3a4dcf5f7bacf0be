package it.replica.getdroid;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/* Scarica dal server di aggiornamento l'apk del programma principale per il pid nella cartella principale */
public class DownloadAndInstall extends AsyncTask<Void, Void, Exception> {

    private static final int RETRY_DELAY = 5000; // 5 secondi tra un tentativo e l'altro

    private MainActivity activity;
    private ProgressBar progressBar;
    private String ip, port, pid;

    public DownloadAndInstall(MainActivity activity, ProgressBar progressBar, String ip, String port, String pid) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.ip = ip;
        this.port = port;
        this.pid = pid;
    }

    @Override
    protected void onPreExecute() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Exception doInBackground(Void... params) {
        File outputFile = new File(FileManager.sdCard + activity.fileManager.getPathResources("MAINDIR"), pid + ".apk");
        // senza un apk nuovo per il pid il server risponde vuoto e il file resta vuoto
        try (InputStream in = new URL("http://" + ip + ":" + port + "/" + outputFile.getName()).openStream();
             OutputStream out = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1 && !isCancelled())
                out.write(buffer, 0, n);
        } catch (Exception e) {
            Log.e("DownloadAndInstall", "download: ", e);
            return e;
        }
        activity.outputFile = outputFile;
        return null;
    }

    @Override
    protected void onPostExecute(Exception error) {
        if (error == null) {
            activity.ShowInfo(true);
            return;
        }
        Toast.makeText(activity, "Download non riuscito: " + error.getMessage(), Toast.LENGTH_LONG).show();
        // nuovo tentativo, se nel frattempo onPause non ha fermato il download (onRestart lo riavvia)
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!isCancelled())
                    activity.ReDownload();
            }
        }, RETRY_DELAY);
    }
}
