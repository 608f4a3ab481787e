/*
 * Page subclass for an inserted advertisement page, built either from a JSON object or as an
 * "Admag" SDK placeholder at a given position. Both constructors mark the page as an encarte, as
 * single, with orientation lock 2, and give it an id from encarteID. encartesFalhosAnteriores
 * starts at 0 and is read by Edicao.arquivarEdicao() to clear extra page keys.
 */
package com.velverel.VTRENDSVicunha2.Dados;

import org.json.JSONException;
import org.json.JSONObject;

public class Encarte extends Pagina {

	private static final long serialVersionUID = 6724856496932154662L;
    private int encartesFalhosAnteriores;
    private boolean isAdmagSDK;


    /**
     * Any missing or mistyped key among nome, chave, pagina, agencia, campanha, tela, ip_address
     * and message_id throws JSONException. uuidEncarte is not set here and stays null.
     */
    public Encarte(JSONObject json) throws JSONException {
        super();
        this.encartesFalhosAnteriores = 0;
        this.isAdmagSDK = false;
        this.nomeEncarte = json.getString("nome");
        this.chaveEncarte = json.getString("chave");
        this.paginaEncarte = json.getInt("pagina");
        this.agenciaEncarte = json.getInt("agencia");
        this.campanhaEncarte = json.getInt("campanha");
        this.encarteID = json.getInt("tela");
        this.ipAddressEncarte = json.getString("ip_address");
        this.messageIDEncarte = json.getString("message_id");

        // The page id is the "tela" value, so two encartes with the same tela share a page id.
        this.setId(encarteID);
        this.setEncarte(true);
        this.setSingle(true);
        this.setTravaOrientacao(2);
    }

    /**
     * Declares JSONException but reads no JSON. Each placeholder gets id 0 and the "Admag"
     * strings, and only the position comes from indice. A null indice fails on unboxing.
     */
    public Encarte(Integer indice) throws JSONException {
        super();
        this.encartesFalhosAnteriores = 0;
        this.isAdmagSDK = true;
        this.nomeEncarte = "Admag";
        this.uuidEncarte = "Admag";
        this.chaveEncarte = "Admag";
        this.paginaEncarte = indice;
        this.agenciaEncarte = 0;
        this.campanhaEncarte = 0;
        this.encarteID = 0;
        this.ipAddressEncarte = "";
        this.messageIDEncarte = "Admag";

        this.setId(encarteID);
        this.setEncarte(true);
        this.setSingle(true);
        this.setTravaOrientacao(2);
    }

    private String nomeEncarte;
    private String uuidEncarte;
    private String chaveEncarte;
    private int paginaEncarte;
    private int agenciaEncarte;
    private int campanhaEncarte;
    private int pecaEncarte;
    private int encarteID;
    private String ipAddressEncarte;
    private String urlEncarte;
    private String messageIDEncarte;


    public int getEncarteID() {
        return this.encarteID;
    }
    public String getUrlEncarte() {
        return urlEncarte;
    }

    public boolean getIsAdmagSDK() {
        return isAdmagSDK;
    }

    public String getNomeEncarte() {
        return nomeEncarte;
    }

    public String getUuidEncarte() {
        return uuidEncarte;
    }

    public int getPaginaEncarte() {
        return paginaEncarte;
    }

    public int getCampanhaEncarte() {
        return campanhaEncarte;
    }

    public String getChaveEncarte() {
        return chaveEncarte;
    }

    public String getIpAddressEncarte() {
        return ipAddressEncarte;
    }

    public String getMessageIDEncarte() {
        return messageIDEncarte;
    }

    /**
     * Number of earlier failed encartes; Edicao.arquivarEdicao() removes that many page keys after
     * the last page id.
     */
    public int getEncartesFalhosAnteriores() {
        return encartesFalhosAnteriores;
    }

    public void setEncartesFalhosAnteriores(int encartesFalhosAnteriores) {
        this.encartesFalhosAnteriores = encartesFalhosAnteriores;
    }
}
