/*
 * An Interatividade subtype carrying one string, ear, that starts empty and has no setter.
 */
package com.velverel.VTRENDSVicunha2.Dados;

public class InteratividadeHTML extends Interatividade {
	private static final long serialVersionUID = 1L;

	private String ear = "";

	public InteratividadeHTML() {
	}

	public String getEar() {
		return ear;
	}
}
