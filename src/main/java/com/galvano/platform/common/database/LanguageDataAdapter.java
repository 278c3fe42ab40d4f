/*
 * Loads every row of the Language table from the bundled SQLite database into a static map keyed
 * by each row's name column, then answers localized-string lookups from that map. initialize must
 * run before any lookup. Until it has run, and also when the table is empty, both lookups return
 * an empty string, as they do for an unknown key.
 */
package com.galvano.platform.common.database;

import android.database.Cursor;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.database.model.JoypleLanguage;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.HashMap;
import java.util.Map;

public class LanguageDataAdapter {

    private static final String TAG = JoypleUtil.GetClassTagName(LanguageDataAdapter.class);

    private static final String DB_NAME = "joyple_sdk.db";
    /**
     * Static, so every instance reads the same map. It stays null until initialize runs.
     */
    private static Map<String, JoypleLanguage> mLanguageMap;

    private SQLiteHelper mDbHelper;

    private static final class LanguageDataAdapterHolder {
        public static final LanguageDataAdapter instance = new LanguageDataAdapter();
    }

    public LanguageDataAdapter() {
        mDbHelper = new SQLiteHelper(JoypleGameInfoManager.GetInstance().getMainContext(), DB_NAME);
    }

    public static LanguageDataAdapter GetInstance() {
        return LanguageDataAdapterHolder.instance;
    }

    public void initialize() {

        // Copies or refreshes the database file first, so the query below reads the current asset.
        mDbHelper.initialize();

        Cursor _cursor = mDbHelper.rawQuery("SELECT * FROM Language", null);

        mLanguageMap = new HashMap<>();

        while(_cursor.moveToNext()) {
            JoypleLanguage _data = new JoypleLanguage(_cursor);
            // A repeated name replaces the earlier row, so the last row read wins.
            mLanguageMap.put(_cursor.getString(_cursor.getColumnIndex(JoypleLanguage.NAME_COLUMN)), _data);
        }

        _cursor.close();

        mDbHelper.close();
    }

    public String getLocalizeString(String pKey) {
        String _result = "";

        if (mLanguageMap != null && mLanguageMap.size() > 0) {
            JoypleLanguage _language = mLanguageMap.get(pKey);
            if (_language == null) {
                return "";
            }

            // Uses the game's current language. The row falls back to English when it has no value
            // for that language.
            String _lang = JoypleGameInfoManager.GetInstance().getJoypleLanguage();
            _result = _language.getLanaguageValue(_lang);

        }

        return _result;
    }

    public String getLocalizeStringWithLanguageCode(String pKey, String pLanguageCode) {
        String _result = "";

        if (mLanguageMap != null && mLanguageMap.size() > 0) {
            JoypleLanguage _language = mLanguageMap.get(pKey);
            if (_language == null) {
                return "";
            }

            _result = _language.getLanaguageValue(pLanguageCode);

        }

        return _result;
    }

}
