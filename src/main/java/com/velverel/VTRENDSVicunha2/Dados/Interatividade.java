/*
 * Describes one interactive area on a page: its type, owning page, anchor, an icon-hiding flag, a
 * go-to target, and a frame string that is parsed into a Rect. box is transient, so it is lost on
 * serialization and must be rebuilt with setBox() from frame. irPara() turns the go-to target into
 * a page number, or 0 when it is not an integer.
 */
package com.velverel.VTRENDSVicunha2.Dados;

import android.graphics.Rect;

import java.io.Serializable;

public class Interatividade implements Serializable {
	private static final long serialVersionUID = -936255554978920970L;
	
	private int InteratividadeID;
	private String tipo;
	private Pagina InteratividadePagina;
	/**
	 * Transient because Rect is not Serializable; it is null after deserialization until setBox()
	 * runs.
	 */
	private transient Rect box = null;
	private String ancora;
	private boolean esconderIcone;
	private String frame;
	private String irPara;
	
	/**
	 * Integer.parseInt also throws NumberFormatException for null, so a null string returns false
	 * here.
	 */
	private boolean isInt(String s) {
		  boolean isValidInteger = false;
		  try{
		     Integer.parseInt(s);
		     isValidInteger = true;
		  } catch (NumberFormatException ex){
		  }

		  return isValidInteger;
		}
	

	/**
	 * For example, "12" gives 12, while "abc" or null gives 0.
	 */
	public int irPara(){
		return isInt(irPara)? Integer.parseInt(irPara):0;
	}

    /**
     * Requires frame to have four plain integers; for example, "{10,20,100,50}" becomes
     * Rect(10,20,110,70). Spaces or fewer parts throw. The stripped string replaces frame, and
     * repeated calls still parse correctly because no braces are left.
     */
    public void setBox(){
        // "{"x","y","width","height"}"
        frame = frame.replace("{","").replace("}","");
        String[] arr = frame.split(",");
        this.box = new Rect(Integer.parseInt(arr[0]),Integer.parseInt(arr[1]),Integer.parseInt(arr[0])+Integer.parseInt(arr[2]),Integer.parseInt(arr[1])+Integer.parseInt(arr[3]));
    }

	/**
	 * For example, tipo "video" gives "ix_video_small.png".
	 */
	public String nomeIcone() {
		return "ix_" + this.tipo + "_small.png";
	}

	public int getInteratividadeID() {
		return InteratividadeID;
	}

	public void setInteratividadeID(int interatividadeID) {
		InteratividadeID = interatividadeID;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public Pagina getInteratividadePagina() {
		return InteratividadePagina;
	}

	public void setInteratividadePagina(Pagina interatividadePagina) {
		InteratividadePagina = interatividadePagina;
	}

	public Rect getBox() {
		return box;
	}

	public void setBox(Rect box) {
		this.box = box;
	}

	public String getAncora() {
		return ancora;
	}

	public void setAncora(String ancora) {
		this.ancora = ancora;
	}


	public void setFrame(String frame) {
		this.frame = frame;
	}


	public boolean isEsconderIcone() {
		return esconderIcone;
	}


	public void setEsconderIcone(boolean esconderIcone) {
		this.esconderIcone = esconderIcone;
	}

	public String getIrPara() {
		return irPara;
	}

	public void setIrPara(String irPara) {
		this.irPara = irPara;
	}

}
