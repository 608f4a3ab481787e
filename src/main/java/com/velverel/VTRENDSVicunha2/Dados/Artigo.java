/*
 * Holds an article synced from the server together with its attached files, previews and template.
 * fetchList reads the "artigos" array from the list endpoint. After each article is saved,
 * fetchList links every attached file and preview back to it and saves them, which is what the
 * artigo = ? queries later find. getIndexAsString reads the index HTML and points template asset
 * references at their local downloaded copies.
 */
package com.velverel.VTRENDSVicunha2.Dados;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.velverel.VTRENDSVicunha2.Dados.Interfaces.IAPIRecord;
import com.velverel.VTRENDSVicunha2.Utils.DateParser;
import com.velverel.VTRENDSVicunha2.Utils.FileUtils;
import com.velverel.VTRENDSVicunha2.Utils.MyApplication;
import com.velverel.VTRENDSVicunha2.Utils.RootPath;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

/**
 * Sugar db model: <b>Artigo</b>
 * api endpoint: <b>/api/artigosv1/artigo</b>
 *
 */

public class Artigo extends SugarAPIRecord {

    public static final String TAG = "Artigo";

    // Atributos API Rest
    public String criado_em;
    public String editado_em;
    public int status;
    public String conteudo;
    public String descricao;
    public String observacoes;
    public String nome;
    public String publicado_em;
    public String template;

    public ArtigoArquivo[] arquivos;
    public PreviewArquivo[] preview;
    public Arquivo[] zip;

    public static final String LIST_ENDPOINT = "/api/artigosv1/artigo";

    public static void fetchList(FutureCallback futureCallback) {
        SugarAPIRecord.fetchList(LIST_ENDPOINT, new IAPIRecord() {
            @Override
            public List<? extends SugarAPIRecord> fromJson(JsonObject response) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<Artigo>>() {
                }.getType();
                // Gson fills the public fields, including the nested file arrays, straight from
                // the JSON array.
                return gson.fromJson(response.getAsJsonArray("artigos"), type);
            }

            @Override
            public void afterSave(SugarAPIRecord artigo) {
                // The article must already be saved so it has an id; each child gets its owner set
                // before its own save. A null arquivos or preview array would throw here.
                for (ArtigoArquivo arquivo : ((Artigo) artigo).arquivos) {
                    arquivo.artigo = (Artigo) artigo;
                    arquivo.save();
                }
                for (PreviewArquivo arquivo : ((Artigo) artigo).preview) {
                    arquivo.artigo = (Artigo) artigo;
                    arquivo.save();
                }
            }
        }, futureCallback);
    }

    /**
     * All three date getters return null when the string is missing or DateParser rejects it,
     * instead of throwing.
     */
    public Date getCriadoEm() {
        Date criadoEm;
        try {
            criadoEm = DateParser.parse(this.criado_em);
        } catch (Exception ex) {
            criadoEm = null;
        }

        return criadoEm;
    }

    public Date getEditadoEm() {
        Date editadoEm;
        try {
            editadoEm = DateParser.parse(this.editado_em);
        } catch (Exception ex) {
            editadoEm = null;
        }

        return editadoEm;
    }

    public Date getPublicadoEm() {
        Date publicadoEm;
        try {
            publicadoEm = DateParser.parse(this.publicado_em);
        } catch (Exception ex) {
            publicadoEm = null;
        }

        return publicadoEm;
    }

    /**
     * Reads the child rows stored by afterSave, using this article's database id.
     */
    public List<ArtigoArquivo> getArquivos() {
        return ArtigoArquivo.find(
                ArtigoArquivo.class,
                "artigo = ?",
                String.valueOf(this.getId())
        );
    }

    /**
     * recupera a index do artigo na composição.
     */
    public ArtigoArquivo getIndex() {
        return super.getIndex(ArtigoArquivo.class);
    }

    public String getIndexAsString() {
        File index = getIndex().getFile();
        String html = FileUtils.readFromFile(index);
        Template template = getTemplate();
        // Example: template "base" with asset "style.css"; every "base/style.css" in the HTML
        // becomes that file's absolute local path, downloading the file if needed.
        for (TemplateArquivo arquivo : template.getArquivos()) {

            String file = String.format("%s/%s", template.nome, arquivo.nome_original);
            html = html.replace(file, arquivo.getFile().getAbsolutePath());
        }
        return html;
    }

    /**
     * recupera o caminho absoluto que o artigo localizado no dispositivo android
     */
    public String getDirectoryPath() {
        // Appending resource_uri gives each article its own subfolder, which ArtigoArquivo uses as
        // its download location.
        return RootPath.path() + "/" + MyApplication.getAppContext().getPackageName() + this.resource_uri;
    }


    public Template getTemplate() {
        // The template field holds the template's resource URI, not its id.
        return Template.findByResourceURI(Template.class, this.template);
    }

    public PreviewArquivo getPreview() {
        PreviewArquivo preview = null;
        try {
            List<PreviewArquivo> list = PreviewArquivo.find(
                    PreviewArquivo.class,
                    "artigo = ?",
                    String.valueOf(this.getId())
            );
            // Only the first preview is used; an empty result is caught and yields null.
            preview = list.get(0);
        } catch (IndexOutOfBoundsException ex) {
            // artigo sem preview
        } catch (Exception e) {
            // falha na consulta, retorna null
        }
        return preview;
    }


}
