/*
 * Installs a prebuilt SQLite database from the app assets and replaces it when DB_VERSION rises.
 * initialize() copies the asset if no file exists, then opens through SQLiteOpenHelper so that a
 * higher version fires onUpgrade. If that set isUpdated, it deletes and recopies the file, then
 * opens and closes it directly. rawQuery opens the helper's readable database and keeps it in
 * mDataBase until close().
 */
package com.galvano.android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.galvano.android.utils.JoypleLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class SQLiteHelper extends SQLiteOpenHelper {

    private static String TAG = "[SQLiteHelper]";

    /**
     * Static and overwritten by every constructor, so all instances share the path and name of the
     * most recently built helper.
     */
    private static String DB_PATH = "";
    private static String DB_NAME = "";

    private static int DB_VERSION = 4;

    private final Context mContext;

    private boolean isUpdated = false;
    private SQLiteDatabase mDataBase;

    public SQLiteHelper(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
        if (Build.VERSION.SDK_INT >= 17) {
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        } else {
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        }
        this.mContext = context;
        DB_NAME = dbName;
    }

    public void initialize() {
        copyDataBase();
        updateDataBase();
        openDataBase();
        close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        JoypleLogger.d(TAG + " onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only marks the database as stale; the actual replacement happens in updateDataBase after
        // the helper is closed.
        if (newVersion > oldVersion) {
            JoypleLogger.d(TAG + " dbChanged. oldVersion : " + oldVersion + ", newVersion : " + newVersion);
            isUpdated = true;
        }
    }

    public Cursor rawQuery(String rawQuery, String[] selectionArgs) {
        mDataBase = this.getReadableDatabase();

        return mDataBase.rawQuery(rawQuery, selectionArgs);
    }

    private void updateDataBase() {
        // Opening here is what lets onUpgrade run and set isUpdated; closing releases the file
        // before it is deleted.
        this.getReadableDatabase();
        this.close();

        if (isUpdated) {
            JoypleLogger.d(TAG + " createDatabase database update.");

            File dbFile = new File(DB_PATH + DB_NAME);
            if (dbFile.exists()) {
                dbFile.delete();
            }

            copyDataBase();

            isUpdated = false;
        }
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     */
    private void copyDataBase() {
        File dbFile = new File(DB_PATH + DB_NAME);

        if (!dbFile.exists()) {

            JoypleLogger.d(TAG + " createDatabase database create.");

            // Closing right after opening means no handle is left open on the file that the stream
            // then overwrites.
            this.getReadableDatabase();
            this.close();

            String outFileName = DB_PATH + DB_NAME;
            try {
                InputStream assetsDB = mContext.getAssets().open(DB_NAME);
                OutputStream dbOut = new FileOutputStream(outFileName);

                byte[] buffer = new byte[1024];
                int length;
                // Copies in chunks of up to 1024 bytes; for example, a 2500-byte asset can be read
                // as 1024, 1024 and 452 bytes before read returns -1.
                while ((length = assetsDB.read(buffer)) > 0) {
                    dbOut.write(buffer, 0, length);
                }

                dbOut.flush();
                dbOut.close();
                assetsDB.close();
            } catch (IOException e) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                String sStackTrace = sw.toString();
                JoypleLogger.d(TAG + " copyDataBase IOException:::" + sStackTrace);
            }
        }
    }

    private boolean openDataBase() {
        String myPath = DB_PATH + DB_NAME;
        JoypleLogger.d(TAG + " openDataBase DB path:::" + myPath);
        // Opens the file directly, outside the helper's version handling, and keeps it so close()
        // can release it.
        mDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        return mDataBase != null;
    }

    @Override
    public synchronized void close() {
        if (mDataBase != null) {
            mDataBase.close();
        }
        super.close();
    }
}
