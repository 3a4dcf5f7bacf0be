/*
 * Reads and writes the .properties files kept in the app's main folder on external storage, with
 * folder paths looked up by name among the string resources. Each read loads the whole file again,
 * and each write reloads, changes one key and stores the whole file back, so nothing is cached
 * between calls. Building an instance sets the shared static sdCard root, which the path methods
 * here and other classes read.
 */
package it.replica.getdroid;

import android.content.res.Resources;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/* Gestisce le cartelle e i file .properties della cartella principale sulla memoria esterna */
public class FileManager {

    /* radice della memoria esterna */
    public static String sdCard;

    private Resources res;

    public FileManager(Resources res) {
        this.res = res;
        // Being static, sdCard is set by whichever instance is built last, and code reading it
        // needs one FileManager constructed first.
        sdCard = Environment.getExternalStorageDirectory().getPath();
    }

    /* percorso sotto sdCard (MAINDIR, LOGCAT, LOGDIR) tenuto nelle risorse */
    public String getPathResources(String name) {
        // getIdentifier returns 0 for an unknown name, and getString then throws
        // Resources.NotFoundException.
        return res.getString(res.getIdentifier(name, "string", "it.replica.getdroid"));
    }

    public void MakeDir(String path) {
        new File(sdCard + path).mkdirs();
    }

    private File file(String nomeFile) {
        // No separator is added here, so the path is exactly sdCard, the MAINDIR value and the
        // name joined.
        return new File(sdCard + getPathResources("MAINDIR") + nomeFile);
    }

    private Properties load(String nomeFile) {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file(nomeFile))) {
            p.load(in);
        } catch (IOException e) {
            // A missing or unreadable file gives an empty Properties, so reads return "" and the
            // first setProperties creates the file.
            Log.w("FileManager", "load: " + e.getMessage());
        }
        return p;
    }

    public String getProperties(String nomeFile, String key) {
        return load(nomeFile).getProperty(key, "");
    }

    public void setProperties(String nomeFile, String key, String value) {
        Properties p = load(nomeFile);
        p.setProperty(key, value);
        try (OutputStream out = new FileOutputStream(file(nomeFile))) {
            // store rewrites the whole file with a date comment line and the keys in no fixed
            // order.
            p.store(out, null);
        } catch (IOException e) {
            Log.e("FileManager", "setProperties: ", e);
        }
    }

    public Object[] getMagaProperties() {
        // Key order follows the Properties hash table, not the order in the file.
        return load("maga.properties").keySet().toArray();
    }

    public Object[] getHostProperties() {
        return load("host.properties").keySet().toArray();
    }

    public Object[] getPoolProperties() {
        return load("pool.properties").keySet().toArray();
    }
}
