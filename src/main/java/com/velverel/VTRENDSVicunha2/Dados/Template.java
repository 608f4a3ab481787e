/*
 * Syncs article templates from the API. Gson maps the "templateartigo" array of the response to
 * Template objects, and SugarAPIRecord.fetchList saves each one. After each save, afterSave links
 * every TemplateArquivo to its template and saves it, so getArquivos can later find the files by
 * the template's database id. Local paths are built under RootPath from the package name and
 * resource_uri.
 */
package com.velverel.VTRENDSVicunha2.Dados;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.velverel.VTRENDSVicunha2.Dados.Interfaces.IAPIRecord;
import com.velverel.VTRENDSVicunha2.Utils.MyApplication;
import com.velverel.VTRENDSVicunha2.Utils.RootPath;

import java.util.Arrays;
import java.util.List;

public class Template extends SugarAPIRecord {

    public static final String LIST_ENDPOINT = "/api/artigosv1/templateartigo";
    public static final String TAG = "Artigo";


    public String nome;
    public int versao;

    public TemplateArquivo[] arquivos;

    public static void fetchList(FutureCallback futureCallback) {
        SugarAPIRecord.fetchList(LIST_ENDPOINT, new IAPIRecord() {
            @Override
            public List<? extends SugarAPIRecord> fromJson(JsonObject jsonObject) {
                Gson gson = new Gson();
                Template[] templates = gson.fromJson(jsonObject.getAsJsonArray("templateartigo"), Template[].class);
                return Arrays.asList(templates);
            }

            @Override
            public void afterSave(SugarAPIRecord record) {
                // Runs after the template itself is saved, so it already has an id. Each file gets
                // its template set before saving, which both stores the link and lets getFile
                // resolve its directory.
                for(TemplateArquivo arquivo: ((Template) record).arquivos) {
                    arquivo.template = (Template) record;
                    arquivo.save();
                    Log.d(TAG, "arquivo: " + arquivo.getFile().getAbsolutePath());
                }
            }
        }, futureCallback);
    }

    public List<TemplateArquivo> getArquivos() {
        // Finds the files by the template column, which afterSave filled with this record's id.
        return TemplateArquivo.find(TemplateArquivo.class, "template = ?", String.valueOf(this.getId()));
    }

    public TemplateArquivo getIndex() {
        return super.getIndex(TemplateArquivo.class);
    }

    /**
     * resource_uri is appended with no separator. For example, root "/r", package "p" and
     * resource_uri "/api/x/1/" give "/r/p/api/x/1/".
     */
    public String getDirectoryPath() {
        return RootPath.path() + "/"
                + MyApplication.getAppContext().getPackageName()
                + resource_uri;

    }

}
