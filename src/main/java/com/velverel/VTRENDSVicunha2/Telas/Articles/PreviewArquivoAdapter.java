/*
 * Supplies grid cells for article previews, each showing the preview bitmap with its article's
 * publication date, title and summary. Positions index the list given to the constructor, while
 * item ids are the previews' own stored ids, which ArticlesActivity uses to look up the tapped
 * record. Theme fonts are applied to the three text fields only when a theme is given.
 */
package com.velverel.VTRENDSVicunha2.Telas.Articles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velverel.VTRENDSVicunha2.Dados.PreviewArquivo;
import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Temas.TemplateDefinition;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PreviewArquivoAdapter extends BaseAdapter {
	// Context
	private Context mContext;
	private TemplateDefinition theme;

	private List<PreviewArquivo> arquivos = new ArrayList<PreviewArquivo>();

	// Constructor
	public PreviewArquivoAdapter(Context c, List<PreviewArquivo> arquivos,
			TemplateDefinition theme) {
		mContext = c;
		// Keeps the caller's list reference in place of the empty default.
		this.arquivos = arquivos;
		this.theme = theme;
	}

	@Override
	public int getCount() {
		return this.arquivos.size();
	}

	@Override
	public Object getItem(int position) {
		return this.arquivos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the preview's stored id, not its position, so click handlers receive a record
		// id.
		return this.arquivos.get(position).getId();
	}

	public PreviewArquivo getArquivo(int position) {
		return (PreviewArquivo) getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View grid;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A recycled cell is reused as is; every field is overwritten below so nothing from its
		// previous item remains.
		if (convertView != null) {
			grid = convertView;
		} else {
			// Inflated without a parent, so the layout's root layout parameters are not applied
			// from a parent.
			grid = inflater.inflate(R.layout.item_grid_artigo, null);
		}

		PreviewArquivo arquivo = this.getArquivo(position);
		ImageView imageView = (ImageView) grid.findViewById(R.id.preview);
		// A recycled cell gets an empty text where a field is null. The image is always replaced.
		imageView.setImageBitmap(arquivo.getBitmap());

		// Month abbreviation in Brazilian Portuguese, day, year, then hour and minute followed by
		// a literal h; the result is uppercased, so the h shows as H.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy. HH:mm'h'",
				new Locale("pt", "BR"));
		TextView txtDate = (TextView) grid.findViewById(R.id.txtDate);
		TextView txtNome = (TextView) grid.findViewById(R.id.txtNome);
		TextView txtDescricao = (TextView) grid.findViewById(R.id.txtDescricao);

		if (arquivo.artigo.getPublicadoEm() != null) {
			txtDate.setText(sdf.format(arquivo.artigo.getPublicadoEm())
					.toUpperCase());
		} else {
			txtDate.setText("");
		}

		if (arquivo.artigo.nome != null) {
			txtNome.setText(arquivo.artigo.nome);
		} else {
			txtNome.setText("");
		}

		if (arquivo.artigo.descricao != null) {
			txtDescricao.setText(arquivo.artigo.descricao);
		} else {
			txtDescricao.setText("");
		}

		// Fonts are reapplied on every bind, since a recycled cell may come from any item.
		if (theme != null) {
			theme.ArticlesElements.dateFont.apply(txtDate);
			theme.ArticlesElements.titleFont.apply(txtNome);
			theme.ArticlesElements.summaryFont.apply(txtDescricao);
		}

		return grid;
	}
}
