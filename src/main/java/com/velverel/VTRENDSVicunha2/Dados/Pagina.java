/*
 * Holds a page's size, image file name and interactive areas. Whether the page is ready is kept in
 * the Paginas preferences, keyed by edition id and page id.
 */
package com.velverel.VTRENDSVicunha2.Dados;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Page of an edition. The no-arg constructor runs inside Constants' static initializer, so it
 * touches nothing else.
 */
public class Pagina implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int edicaoId;
	private boolean encarte;
	private boolean single;
	private int travaOrientacao;
	private int largura;
	private int altura;
	private String imagem;
	/**
	 * Starts empty rather than null, and PaginasManager adds interactive areas straight into this
	 * list through getInteratividades.
	 */
	private List<Interatividade> interatividades = new ArrayList<Interatividade>();
	private String beer = "";

	public Pagina() {
	}

	public String getBeer() {
		return beer;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getEdicaoId() {
		return edicaoId;
	}

	public void setEdicaoId(int edicaoId) {
		this.edicaoId = edicaoId;
	}

	public boolean isEncarte() {
		return encarte;
	}

	public void setEncarte(boolean encarte) {
		this.encarte = encarte;
	}

	public void setSingle(boolean single) {
		this.single = single;
	}

	public void setTravaOrientacao(int travaOrientacao) {
		this.travaOrientacao = travaOrientacao;
	}

	public int getLargura() {
		return largura;
	}

	public void setLargura(int largura) {
		this.largura = largura;
	}

	public int getAltura() {
		return altura;
	}

	public void setAltura(int altura) {
		this.altura = altura;
	}

	/** File name of the page image, on the CDN beside the edition JSON and in the edition folder. */
	public String getImagem() {
		return imagem;
	}

	public void setImagem(String imagem) {
		this.imagem = imagem;
	}

	public List<Interatividade> getInteratividades() {
		return interatividades;
	}

	/**
	 * The key shared by the setter and getter: edition 12, page 3 gives edicao_12_pagina3.
	 * Changing the format would make flags already saved unreadable.
	 */
	private String chavePronta() {
		return "edicao_" + Integer.toString(edicaoId) + "_pagina" + Integer.toString(id);
	}

	/**
	 * commit writes synchronously, so a read right after sees the new value.
	 */
	public void setPaginaPronta(Context context, boolean pronta) {
		SharedPreferences.Editor editor = context.getSharedPreferences("Paginas", Context.MODE_PRIVATE).edit();
		editor.putBoolean(chavePronta(), pronta);
		editor.commit();
	}

	/**
	 * Defaults to false, so a page never marked counts as not ready.
	 */
	public boolean isPaginaPronta(Context context) {
		return context.getSharedPreferences("Paginas", Context.MODE_PRIVATE).getBoolean(chavePronta(), false);
	}
}
