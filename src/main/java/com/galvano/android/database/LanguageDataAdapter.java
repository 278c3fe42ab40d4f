/*
 * Looks up localized strings by key from a Language table in a bundled SQLite database.
 * initialize() prepares the database file through SQLiteHelper, then loads every row into a static
 * map keyed by the name column. getLocalizeString reads that map and picks the value for the
 * current language, loading the map first when it is empty.
 */
package com.galvano.android.database;

import android.database.Cursor;

import com.galvano.android.database.model.JoypleLanguage;
import com.galvano.platform.Galvano;

import java.util.HashMap;
import java.util.Map;

public class LanguageDataAdapter {

    private static final String TAG = "[LanguageDataAdapter]";
    private static final String DB_NAME = "joyple_sdk.db";

    /**
     * Static, so every instance shares it; it stays null until initialize() runs.
     */
    private static Map<String, JoypleLanguage> languageMap;

    private SQLiteHelper mDbHelper;

    public LanguageDataAdapter() {
        mDbHelper = new SQLiteHelper(Galvano.getStaticContext(), DB_NAME);
    }

    private final static class LanguageDataAdapterHolder {
        public static final LanguageDataAdapter instance = new LanguageDataAdapter();
    }
    
    public static LanguageDataAdapter getInstance() {
        return LanguageDataAdapterHolder.instance;
    }

    public void initialize() {
        mDbHelper.initialize();
        languageMap = getLanguageMap();
    }

    private Map<String, JoypleLanguage> getLanguageMap() {
        
        Cursor c;
        Map<String, JoypleLanguage> map;
        c = mDbHelper.rawQuery("SELECT * FROM Language", null);
        map = new HashMap<String, JoypleLanguage>();
        // A repeated name overwrites the earlier row in the HashMap, so the last row read for that
        // name wins.
        while (c.moveToNext()) {
            JoypleLanguage language = new JoypleLanguage(c);
            String localizeStringKey = c.getString(c.getColumnIndex(JoypleLanguage.NAME_COLUMN));
            map.put(localizeStringKey, language);
        }
        mDbHelper.close();
        return map;
    }
    
    public String getLocalizeString(String key) {
        String locaized = "";
        
        if (languageMap != null && languageMap.size() > 0) {
            JoypleLanguage language = languageMap.get(key);
            if (null == language) {
                return "";
            }
            
            locaized = language.getLanaguageValue(Galvano.getInstance().getJoypleLanguage());
        } else {
            // A missing or empty map triggers a load; if the table is still empty afterwards, the
            // result stays the empty string.
            initialize();
            if (languageMap != null && languageMap.size() > 0) {
                locaized = getLocalizeString(key);
            }
        }
        return locaized;
    }
    
}
