/*
 * Installs a prebuilt database shipped in the app's assets into the app's databases folder and
 * keeps it in step with DB_VERSION. initialize copies the asset when no file exists, then opens
 * the database through SQLiteOpenHelper so onUpgrade can flag a version rise. On that flag it
 * deletes the file and copies the asset again. rawQuery opens a readable database through the
 * helper and keeps it in mDataBase until close. DB_PATH and DB_NAME are static, so the most
 * recently constructed helper sets them for every instance.
 */
package com.galvano.platform.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class SQLiteHelper extends SQLiteOpenHelper {

    private static final String TAG = JoypleUtil.GetClassTagName(SQLiteHelper.class);
    /**
     * Raising this makes onUpgrade fire on the next open, which replaces the device copy with the
     * asset.
     */
    private static final int DB_VERSION = 19;
    private static String DB_PATH = "";
    private static String DB_NAME = "";
    private final Context mContext;
    private boolean mbIsUpdated = false;
    private SQLiteDatabase mDataBase;

    public SQLiteHelper(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
        DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        this.mContext = context;
        DB_NAME = dbName;
    }

    public void initialize() {

        // The order matters: the file must exist before updateDataBase opens it, and only that
        // open can report a version change.
        copyDataBase();
        updateDataBase();
        openDataBase();

        this.close();
    }

    @Override
    public void onCreate(SQLiteDatabase _db) {
        JoypleLogger.d(TAG + " onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            JoypleLogger.d(TAG + "dbChanged. oldVersion : " + oldVersion + ", newVersion : " + newVersion);
            mbIsUpdated = true;
        }
    }

    public Cursor rawQuery(String pQuery, String[] pSelectionArgs) {
        // The returned cursor reads through this handle, so close the cursor before calling close
        // here.
        this.mDataBase = this.getReadableDatabase();
        return mDataBase.rawQuery(pQuery, pSelectionArgs);
    }

    private void updateDataBase() {
        // Opening compares the stored version with DB_VERSION and runs onUpgrade when the stored
        // one is lower, which sets mbIsUpdated.
        this.getReadableDatabase();
        this.close();

        if (mbIsUpdated) {
            JoypleLogger.d(TAG + "createDatabase database update.");
            File file = new File(DB_PATH + DB_NAME);
            if (file.exists()) {
                file.delete();
            }

            copyDataBase();

            mbIsUpdated = false;
        }
    }

    private void copyDataBase() {
        File _file = new File(DB_PATH + DB_NAME);
        boolean _DBExist = _file.exists();

        if (!_DBExist) {
            JoypleLogger.d(TAG + "createDatabase database create.");
            // Opening once creates the databases folder and an empty file, so the FileOutputStream
            // below has a folder to write into. The copy then overwrites that file.
            this.getReadableDatabase();
            this.close();

            String _stringPath = DB_PATH + DB_NAME;

            try {
                InputStream _inputStream = mContext.getAssets().open(DB_NAME);
                OutputStream _outputStream = new FileOutputStream(_stringPath);

                byte[] _buffer = new byte[1024];
                int _length;

                while ((_length = _inputStream.read(_buffer)) > 0) {
                    _outputStream.write(_buffer, 0, _length);
                }

                _outputStream.flush();
                _outputStream.close();
                _inputStream.close();

            } catch (IOException e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();

                JoypleLogger.d(TAG + "copyDataBase IOException:::" + exceptionAsString);
            }
        }
    }

    private boolean openDataBase() {
        String _stringPath = DB_PATH + DB_NAME;
        JoypleLogger.d(TAG + "openDataBase DB path:::" + _stringPath);
        // Opened directly by path with NO_LOCALIZED_COLLATORS, so SQLite does not set up locale
        // collation for this handle.
        mDataBase = SQLiteDatabase.openDatabase(_stringPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        return mDataBase != null ? true : false;
    }

    @Override
    public synchronized void close() {
        if (mDataBase != null) {
            mDataBase.close();
        }

        super.close();
    }

}
