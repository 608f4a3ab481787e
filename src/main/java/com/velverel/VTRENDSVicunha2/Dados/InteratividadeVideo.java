package com.velverel.VTRENDSVicunha2.Dados;

import android.content.Context;

import java.io.File;

public class InteratividadeVideo extends Interatividade {
	private static final long serialVersionUID = 1L;

	private String belly = "";
	private boolean mostrarControlesVideo;
	private boolean autoPlayVideo;
	private boolean fullScreenVideo;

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

	/**
	 * The video file inside the folder of the edition that owns this page, named by the
	 * interactivity id.
	 */
	public File file_video(Context context) {
		Edicao edicao = new Edicao();
		edicao.setId(getInteratividadePagina() != null ? getInteratividadePagina().getEdicaoId() : 0);
		return new File(edicao.pathDirectory(context), "video_" + getInteratividadeID() + ".mp4");
	}
}
