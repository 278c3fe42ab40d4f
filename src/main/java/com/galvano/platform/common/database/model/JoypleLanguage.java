/*
 * Holds one Language row as a map from language code to text, filled from the cursor column named
 * after each code. It returns the text for a requested code and falls back to English.
 */
package com.galvano.platform.common.database.model;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public class JoypleLanguage {
    public static final String NAME_COLUMN = "name";

    private Map<String, String> mLanguageValueMap;

    /**
     * Each code doubles as a column name in the Language table, so a new constant needs a matching
     * column.
     */
    enum eLanguageType {
        EN("en"),
        KO("ko"),
        JA("ja"),
        ZH("zh"),
        ZT("zt"),
        DE("de"),
        FR("fr"),
        ID("id"),
        TH("th"),
        ES("es"),
        IT("it"),
        PT("pt"),
        RU("ru"),
        TR("tr"),
        VN("vn");

        private String mLanguageCode;

        eLanguageType(String pLanguageCode) {
            this.mLanguageCode = pLanguageCode;
        }

        public String getLanguageCode() {
            return this.mLanguageCode;
        }
    }

    public JoypleLanguage(Cursor pCursor) {
        mLanguageValueMap = new HashMap<>();
        // With a null cursor the map stays empty and every lookup returns null.
        if (pCursor == null) {
            return;
        }

        for (eLanguageType _languageType : eLanguageType.values()) {
            String _language = _languageType.getLanguageCode();
            mLanguageValueMap.put(_language, pCursor.getString(pCursor.getColumnIndex(_language)));
        }
    }

    public String getLanaguageValue(String pLanguageCode) {

        // "vi" is accepted as an alias for the stored "vn" column. The code passed in must not be
        // null.
        if (pLanguageCode.equals("vi")) {
            pLanguageCode = eLanguageType.VN.getLanguageCode();
        }

        String _result = mLanguageValueMap.get(pLanguageCode);

        // An unknown code, say "xx", gets the "en" text, which may itself be null.
        if (_result == null) {
            _result = mLanguageValueMap.get(eLanguageType.EN.getLanguageCode());
        }

        return _result;
    }
}
