/*
 * Holds one row of localized text. The constructor reads one column per language code from the
 * cursor's current row into a map. getLanaguageValue returns the text for a code, falling back to
 * English.
 */
package com.galvano.android.database.model;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class JoypleLanguage {

    public static final String NAME_COLUMN = "name";
    
    private Map<String, String> _languageValueMap;
    
    /**
     * Each constant's code is also the column name read from the cursor, so adding a constant
     * needs a matching column.
     */
    enum LanguageType {
        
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
        
        LanguageType(String languageCode) {
            this.languageCode = languageCode;
        }
        
        private String languageCode;
        
        public String getLanguageCode() {
            return this.languageCode;
        }
    }
    
    public JoypleLanguage(Cursor c) {
        _languageValueMap = new HashMap<String, String>();
        
        // A null cursor leaves the map empty, so every lookup, including the English fallback,
        // returns null.
        if (null == c) {
            return;
        }
        
        LanguageType[] languageTypes = LanguageType.values();
        for (int i=0; i<languageTypes.length; i++) {
        	String languageCode = languageTypes[i].getLanguageCode();
            
        	_languageValueMap.put(languageCode, c.getString(c.getColumnIndex(languageCode)));
        }
    }
    
    public String getLanaguageValue(String languageType) {
    	String value = _languageValueMap.get(languageType);
    	// Empty or missing text, including an unknown code, falls back to the en entry.
    	if (TextUtils.isEmpty(value)) {
    		value = _languageValueMap.get(LanguageType.EN.getLanguageCode());
    	}
    	
    	return value;
    }
}
