package com.velverel.VTRENDSVicunha2.Dados;

import android.content.Context;

/**
 * java bean com informações especificas de cada produto admag
 *
 */
public class Admag {

    /**
     * Preference file name kept as a constant; nothing in this class reads it.
     */
    private static final String SETTINGS = "admag";

    private String finger = "T0VNMlJFWTFNell5UXpWRE5FUUsK";



    /**
     * The value is fixed in the field and has no setter, so every instance returns the same
     * string.
     */
    public String getFinger() {
        return finger;
    }

    private static void save(Context context, Edicao edicao) {
        // sem implementação
    }

    public static void getEncartes(Context context, Edicao edicao, PaginasManager paginasManager){
        // sem implementação
    }

}
