/*
 * Shows one edition's pages as images in a TouchImageView, and the buttons and fling turns all go
 * through irPara. irPara loads the page bitmap from the edition's folder, resets the zoom, updates
 * the counter, saves the position, reports the view and rebuilds that page's video players. caixa
 * maps video boxes to pixels and needs the area measured, which is why the first page opens from a
 * posted Runnable. The static interclick flag, set from outside, keeps onRestart from counting a
 * return from an interactivity as a new page view.
 */
package com.velverel.VTRENDSVicunha2.Telas.Visualizador;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Dados.Edicao;
import com.velverel.VTRENDSVicunha2.Dados.Interatividade;
import com.velverel.VTRENDSVicunha2.Dados.InteratividadeVideo;
import com.velverel.VTRENDSVicunha2.Dados.Pagina;
import com.velverel.VTRENDSVicunha2.Dados.PaginasManager;
import com.velverel.VTRENDSVicunha2.Dados.PublicacaoManager;
import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Temas.TemplateDefinition;
import com.velverel.VTRENDSVicunha2.Utils.EstatisticasGA;
import com.velverel.VTRENDSVicunha2.Utils.MiscUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Edition reader: a downloaded edition (extra "edicao"), one page at a time, opened at the last
 * page read. A page's video interactivities play over their boxes.
 */
public class ViewerActivity extends Activity {

    // True while another app (e.g. the full-screen video player) was opened from an interactivity
    private static boolean interclick = false;

    private Edicao edicao;
    private List<Pagina> paginas;
    private int atual;
    private RelativeLayout areaPagina;
    private TouchImageView imagem;
    private TextView thumbs;
    /**
     * Holds the players of the current page only, cleared and rebuilt on every page change.
     */
    private final List<VideoPlayer> videos = new ArrayList<VideoPlayer>();

    public static void setInterclick(boolean valor) {
        interclick = valor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leitor);
        edicao = (Edicao) getIntent().getSerializableExtra("edicao");
        paginas = PaginasManager.getInstance(edicao, true).getPaginas();

        areaPagina = (RelativeLayout) findViewById(R.id.area_pagina);
        imagem = (TouchImageView) findViewById(R.id.pagina);
        thumbs = (TextView) findViewById(R.id.thumbs);
        ((TextView) findViewById(R.id.title)).setText(edicao.getTitulo());

        TemplateDefinition.ReaderElements tema = TemplateDefinition.instance().ReaderElements;
        tema.Navigation.apply((RelativeLayout) findViewById(R.id.navegacao));
        tema.Navbar.apply(findViewById(R.id.navbar), areaPagina);

        findViewById(R.id.botao_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // irPara ignores out-of-range indices, so these buttons do nothing at the first or
                // last page.
                irPara(atual - 1);
            }
        });
        findViewById(R.id.botao_end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                irPara(atual + 1);
            }
        });
        imagem.setOnVirarPaginaListener(new TouchImageView.OnVirarPaginaListener() {
            @Override
            public void virar(int sentido) {
                irPara(atual + sentido);
            }
        });

        // after the first layout, when the video boxes can be measured; the last page read counts
        // from 1, and 0 (none) opens the first page
        final int ultima = edicao.getUltimaPaginaLida(this, paisagem());
        areaPagina.post(new Runnable() {
            @Override
            public void run() {
                // Example: with 10 pages, ultima 0 opens index 0, ultima 4 opens index 3, and
                // ultima 12 is capped at index 9. An empty page list gives -1, which irPara
                // ignores.
                irPara(Math.min(Math.max(ultima - 1, 0), paginas.size() - 1));
            }
        });
    }

    private boolean paisagem() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void irPara(int indice) {
        if (indice < 0 || indice >= paginas.size())
            return;
        atual = indice;
        Pagina pagina = paginas.get(indice);
        // decodeFile returns null for a missing or unreadable file, which leaves the view blank.
        imagem.setImageBitmap(BitmapFactory.decodeFile(new File(edicao.pathDirectory(this), pagina.getImagem()).getAbsolutePath()));
        // Every page starts unzoomed and centred, because setZoomAtual(1) also brings the
        // translation back to 0.
        imagem.setZoomAtual(1f);
        thumbs.setText((indice + 1) + " / " + paginas.size());
        // Stored 1-based, the form onCreate reads back through getUltimaPaginaLida.
        edicao.setUltimaPaginaLida(this, indice + 1, indice + 1);
        relatarPagina();
        mostrarVideos(pagina);
    }

    private void relatarPagina() {
        EstatisticasGA.paginaLidaGA(Constants.getTitleID(), edicao.getId(), paginas.get(atual).getId(),
                PublicacaoManager.getInstance(true).getNome(), MiscUtils.getUniqueInstallationID(this));
    }

    /**
     * The old players are stopped and detached first, so no video from the previous page keeps
     * playing or stays on screen.
     */
    private void mostrarVideos(Pagina pagina) {
        for (VideoPlayer video : videos) {
            video.stop();
            areaPagina.removeView(video);
        }
        videos.clear();
        for (Interatividade ix : pagina.getInteratividades()) {
            if (!(ix instanceof InteratividadeVideo))
                continue;
            final VideoPlayer video = new VideoPlayer(this);
            video.setIx((InteratividadeVideo) ix);
            video.setVideoFile(((InteratividadeVideo) ix).file_video(this));
            video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    video.showHideControls();
                }
            });
            areaPagina.addView(video, caixa(pagina, ix.getBox()));
            videos.add(video);
            // Only autoplay videos get init here; the others are added without it.
            if (((InteratividadeVideo) ix).isAutoPlayVideo())
                video.init();
        }
    }

    /**
     * The box is in the page's units, and the page is shown whole and centred (fitCenter).
     */
    private RelativeLayout.LayoutParams caixa(Pagina pagina, Rect box) {
        // Example: an area of 1000x800 and a page of 2000x1000 give escala min(0.5, 0.8) = 0.5, so
        // the page is drawn 1000x500 with 150 px above and below. A box at left 200, top 100, size
        // 400x200 becomes 200x100 at left margin 100 and top margin 200.
        float escala = Math.min((float) areaPagina.getWidth() / pagina.getLargura(), (float) areaPagina.getHeight() / pagina.getAltura());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(box.width() * escala), Math.round(box.height() * escala));
        params.leftMargin = Math.round((areaPagina.getWidth() - pagina.getLargura() * escala) / 2 + box.left * escala);
        params.topMargin = Math.round((areaPagina.getHeight() - pagina.getAltura() * escala) / 2 + box.top * escala);
        return params;
    }

    public void onClickBack(View v) {
        finish();
    }

    @Override
    protected void onPause() {
        // Playback stops when the reader leaves the foreground. The players stay attached.
        for (VideoPlayer video : videos)
            video.stop();
        super.onPause();
    }

    /**
     * Back in the reader the page counts as read again, unless the reader only opened an
     * interactivity's screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // An empty page list has no current page to report.
        if (!interclick && !paginas.isEmpty())
            relatarPagina();
        // Reset every time, so only the one return right after an interactivity is skipped.
        interclick = false;
    }
}
