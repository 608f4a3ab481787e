/*
 * An Interatividade subtype carrying one string, thumb, that starts empty and has no setter.
 */
package com.velverel.VTRENDSVicunha2.Dados;

public class InteratividadeBoxTexto extends Interatividade {
	private static final long serialVersionUID = 1L;

	private String thumb = "";

	public InteratividadeBoxTexto() {
	}

	public String getThumb() {
		return thumb;
	}
}
