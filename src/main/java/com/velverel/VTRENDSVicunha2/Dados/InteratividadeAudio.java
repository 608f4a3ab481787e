/*
 * An Interatividade subtype carrying one string, home, that starts empty and has no setter.
 */
package com.velverel.VTRENDSVicunha2.Dados;

public class InteratividadeAudio extends Interatividade {
	private static final long serialVersionUID = 1L;

	private String home = "";

	public InteratividadeAudio() {
	}

	public String getHome() {
		return home;
	}
}
