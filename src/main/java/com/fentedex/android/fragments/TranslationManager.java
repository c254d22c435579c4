/*
 * Swaps a small fixed set of English messages for French text when the device language is French;
 * any other input, or any other language, comes back unchanged.
 */
package com.fentedex.android.fragments;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TranslationManager {

    private static Map<String, String> translations = new HashMap<String, String>();

    static {
        translations.put("null", " ");
        translations.put("can't be blank", "Veuillez remplir les champs obligatoires");
        translations.put("No path", "Aucune information disponible");
        translations.put("has already been taken", "Cette email id déjà été pris");
    }

    public static String getTranslation(String input) {
        // if language is french
        if (Locale.getDefault().getLanguage().equals("fr")) {
            // Only exact keys match, e.g. "No path" becomes "Aucune information disponible", while
            // "no path" is returned as is.
            String result = translations.get(input);
            if (result != null) {
                input = result;
            }
        }

        return input;
    }
}
