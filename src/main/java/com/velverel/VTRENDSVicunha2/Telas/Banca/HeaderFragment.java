/*
 * Fills the catalogue header in one of two ways. setIssue shows an edition's title, description
 * and cover, and setCustom swaps in a web view that loads the title's custom header URL. Both
 * paint the theme's background colour first and need the fragment's view to exist already. The
 * cover is fetched on an AsyncTask's background thread and set in onPostExecute, and a null bitmap
 * leaves the image as it was.
 */
package com.velverel.VTRENDSVicunha2.Telas.Banca;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velverel.VTRENDSVicunha2.Dados.Edicao;
import com.velverel.VTRENDSVicunha2.Dados.PublicacaoManager;
import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Temas.TemplateDefinition;

/**
 * Top of the catalogue: the newest edition ("Edicao" header) or the title's own HTML header
 * ("Custom" header).
 */
public class HeaderFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_header, container, false);
	}

	/**
	 * Must run after onCreateView, since getView() is null before then. Each theme font is applied
	 * only where the theme defines it.
	 */
	public void setIssue(Edicao edicao, TemplateDefinition.Header tema) {
		View view = getView();
		aplicarFundo(view, tema);
		view.findViewById(R.id.header_edicao).setVisibility(View.VISIBLE);

		TextView titulo = (TextView) view.findViewById(R.id.titulo);
		TextView descricao = (TextView) view.findViewById(R.id.descricao);
		titulo.setText(edicao.getTitulo());
		descricao.setText(edicao.getDescricao());
		if (tema.issueTitleFont != null)
			tema.issueTitleFont.apply(titulo);
		if (tema.issueNameFont != null)
			tema.issueNameFont.apply(descricao);

		// Declared final so the anonymous task can reach it from onPostExecute.
		final ImageView capa = (ImageView) view.findViewById(R.id.capa);
		new AsyncTask<Edicao, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Edicao... edicoes) {
				return edicoes[0].pegarCapa();
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null)
					capa.setImageBitmap(bitmap);
			}
		}.execute(edicao);
	}

	/**
	 * With no custom URL only the background changes, and the edition header stays as it was.
	 */
	public void setCustom(TemplateDefinition.Header tema) {
		View view = getView();
		aplicarFundo(view, tema);
		String url = PublicacaoManager.getInstance(true).getCustomHeaderURL();
		if (url != null) {
			view.findViewById(R.id.header_edicao).setVisibility(View.GONE);
			WebView custom = (WebView) view.findViewById(R.id.header_custom);
			custom.setVisibility(View.VISIBLE);
			custom.loadUrl(url);
		}
	}

	/**
	 * A theme without a colour keeps the layout's own background.
	 */
	private void aplicarFundo(View view, TemplateDefinition.Header tema) {
		if (tema.color != null)
			view.setBackgroundColor(tema.color.getColor());
	}
}
