package com.velverel.VTRENDSVicunha2.Dados;

import android.content.Context;

import java.io.File;

public class InteratividadeVideo extends Interatividade {
	private static final long serialVersionUID = 1L;

	private String belly = "";
	private boolean mostrarControlesVideo;
	private boolean autoPlayVideo;
	private boolean fullScreenVideo;
	private String arquivoVideo;

	public InteratividadeVideo() {
	}

	public String getBelly() {
		return belly;
	}

	public boolean isMostrarControlesVideo() {
		return mostrarControlesVideo;
	}

	public void setMostrarControlesVideo(boolean mostrarControlesVideo) {
		this.mostrarControlesVideo = mostrarControlesVideo;
	}

	public boolean isAutoPlayVideo() {
		return autoPlayVideo;
	}

	public void setAutoPlayVideo(boolean autoPlayVideo) {
		this.autoPlayVideo = autoPlayVideo;
	}

	public boolean isFullScreenVideo() {
		return fullScreenVideo;
	}

	public void setFullScreenVideo(boolean fullScreenVideo) {
		this.fullScreenVideo = fullScreenVideo;
	}

	/** File name of the video, on the CDN beside the edition JSON and in the edition folder. */
	public String getArquivoVideo() {
		return arquivoVideo;
	}

	public void setArquivoVideo(String arquivoVideo) {
		this.arquivoVideo = arquivoVideo;
	}

	/**
	 * The video file inside the folder of the edition that owns this page.
	 */
	public File file_video(Context context) {
		// A throwaway Edicao with only the id set gives the folder path; a page without an owner
		// maps to id 0.
		Edicao edicao = new Edicao();
		edicao.setId(getInteratividadePagina() != null ? getInteratividadePagina().getEdicaoId() : 0);
		// arquivoVideo must be set, since new File throws NullPointerException on a null child
		// name.
		return new File(edicao.pathDirectory(context), arquivoVideo);
	}
}
