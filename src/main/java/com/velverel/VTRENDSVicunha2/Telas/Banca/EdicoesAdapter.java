/*
 * Reads the editions from PublicacaoManager on every call, so the grid follows the current
 * catalogue, and binds each cell in getView from the edition's state. Taps go to clicar and long
 * presses to segurar, which change the Edicao and redraw. The newest adapter is kept in a static
 * field so that background work such as DownloadService and GetCapas can redraw through atualizar.
 * The billing helper and purchase listener are set from outside through static setters and are
 * used by clicar's purchase path.
 */
package com.velverel.VTRENDSVicunha2.Telas.Banca;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.velverel.VTRENDSVicunha2.Billing.IabHelper;
import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Dados.Edicao;
import com.velverel.VTRENDSVicunha2.Dados.PublicacaoManager;
import com.velverel.VTRENDSVicunha2.Download.GetCapas;
import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Telas.Visualizador.ViewerActivity;
import com.velverel.VTRENDSVicunha2.Temas.TemplateDefinition;
import com.velverel.VTRENDSVicunha2.Utils.LogTab;
import com.velverel.VTRENDSVicunha2.Utils.LoginManager;
import com.velverel.VTRENDSVicunha2.Utils.RootPath;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Cells of the catalogue: each edition's cover, title, description and state (free, price,
 * restricted, downloading, downloaded), with the action that the state allows.
 */
public class EdicoesAdapter extends BaseAdapter {

	private static IabHelper mBillingHelper;
	private static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
	/**
	 * Last constructed adapter; atualizar redraws only this one.
	 */
	private static EdicoesAdapter ultimo;

	private BancaActivity activity;
	private DrawerLayout mainLayout;
	private GridView gridview;
	/**
	 * Decoded covers by edition id, kept for this adapter's life so that scrolling does not decode
	 * the files again.
	 */
	private HashMap<Integer, Bitmap> capas = new HashMap<>();

	public EdicoesAdapter(BancaActivity activity) {
		this.activity = activity;
		ultimo = this;
		// the covers of editions that a refresh brought are fetched too
		activity.startService(new Intent(activity, GetCapas.class));
	}

	public static void setmBillingHelper(IabHelper helper) {
		mBillingHelper = helper;
	}

	public static void setmPurchaseFinishedListener(IabHelper.OnIabPurchaseFinishedListener listener) {
		mPurchaseFinishedListener = listener;
	}

	/**
	 * Redraws the cells of the catalogue on screen, e.g. once GetCapas has fetched the covers.
	 */
	public static void atualizar() {
		// notifyDataSetChanged must run on the UI thread, while callers such as DownloadService
		// call this from a worker thread.
		BancaActivity.runOnUI(new Runnable() {
			public void run() {
				if (ultimo != null)
					ultimo.notifyDataSetChanged();
			}
		});
	}

	public void setMainLayout(DrawerLayout mainLayout) {
		this.mainLayout = mainLayout;
	}

	public void setGridview(GridView gridview) {
		this.gridview = gridview;
		TemplateDefinition.Issue tema = TemplateDefinition.instance().CatalogElements.Grid.Issue;
		if (tema != null) {
			float escala = activity.getResources().getDisplayMetrics().density;
			// Theme sizes are in dp and are scaled by density; e.g. a width of 120 at density 2
			// gives 240 px.
			gridview.setColumnWidth((int) (tema.width * escala));
			gridview.setHorizontalSpacing((int) (tema.cellSpace * escala));
			gridview.setVerticalSpacing((int) (tema.cellSpace * escala));
		}
	}

	private ArrayList<Edicao> edicoes() {
		return PublicacaoManager.getInstance(true).edicoes();
	}

	@Override
	public int getCount() {
		return edicoes().size();
	}

	@Override
	public Object getItem(int position) {
		return edicoes().get(position);
	}

	@Override
	public long getItemId(int position) {
		return edicoes().get(position).getId();
	}

	/**
	 * Free, bought, or open to the logged-in subscriber.
	 */
	public boolean liberada(Edicao e) {
		// A null price means free; any one of these conditions unlocks the edition.
		return e.getValor() == null || e.jaComprado(activity)
				|| PublicacaoManager.getInstance(true).getJaAssinadoSubscription()
				|| LoginManager.getInstance().logado() || LoginManager.getInstance().isEdicaoAvulsaFree(e);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_edicao, parent, false);
			// The theme is applied only when a cell is inflated; a recycled view keeps what was
			// applied to it.
			aplicarTema(convertView);
		}
		final Edicao e = edicoes().get(position);

		Bitmap capa = capa(e);
		if (capa != null)
			((ImageView) convertView.findViewById(R.id.capa)).setImageBitmap(capa);
		else
			((ImageView) convertView.findViewById(R.id.capa)).setImageResource(R.drawable.default_portrait);
		((TextView) convertView.findViewById(R.id.titulo)).setText(e.getTitulo());
		((TextView) convertView.findViewById(R.id.descricao)).setText(e.getDescricao());

		TextView info = (TextView) convertView.findViewById(R.id.info);
		ProgressBar progresso = (ProgressBar) convertView.findViewById(R.id.progresso_download);
		Button acao = (Button) convertView.findViewById(R.id.acao);

		String estado;
		// The label is free when there is no price, else the store's localized price, else "R$ "
		// and the raw value.
		if (e.getValor() == null)
			estado = activity.getString(R.string.gratis);
		else if (e.getValorlocale(activity) != null)
			estado = e.getValorlocale(activity);
		else
			estado = "R$ " + e.getValor();
		// A restricted edition gets the restricted label in front of the price text.
		if (e.getRestrita())
			estado = activity.getString(R.string.restrita) + " - " + estado;
		info.setText(estado);

		progresso.setVisibility(e.isBaixando() ? View.VISIBLE : View.GONE);
		// The action follows the state in this order: downloading gives pause, downloaded gives
		// read, unlocked gives download, and anything else gives buy.
		if (e.isBaixando()) {
			progresso.setProgress(e.getProgressoDownload());
			acao.setText(R.string.pausar);
		} else if (e.jaBaixado(activity))
			acao.setText(R.string.ler);
		else if (liberada(e))
			acao.setText(R.string.baixar);
		else
			acao.setText(R.string.comprar);

		// Listeners are set on every bind because a recycled cell may now show another edition.
		acao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicar(e);
			}
		});
		acao.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return segurar(e);
			}
		});
		return convertView;
	}

	private void clicar(Edicao e) {
		if (e.isBaixando()) {
			// Pausing marks the edition and hides its progress bar at once.
			e.pausarDownload(true);
			e.setBaixando(false);
		} else if (e.jaBaixado(activity)) {
			activity.startActivity(new Intent(activity, ViewerActivity.class).putExtra("edicao", e));
		} else if (liberada(e)) {
			// Marked downloading before the info task runs, so that the cell shows progress and
			// the task queues the edition only if it was not paused meanwhile.
			e.setBaixando(true);
			e.setEdicaoPronta(activity, false);
			new GetEdicaoInfoBancaTask().execute(new GetInfoEdicaoBancaParams(e, activity, this));
		} else if (Constants.getStore().equals("google")) {
			try {
				mBillingHelper.launchPurchaseFlow(activity, e.productID(), "inapp",
						BancaActivity.RC_REQUEST, mPurchaseFinishedListener, "");
			} catch (Exception ex) {
				LogTab.e(Constants.getLoggerName(), "Erro ao comprar edicao", ex);
			}
		} else if (Constants.getStore().equals("amazon")) {
			// Keeps the product id under the Amazon request id in the activity's map.
			activity.getRequestIds().put(PurchasingManager.initiatePurchaseRequest(e.productID()), e.productID());
		} else {
			LogTab.w(Constants.getLoggerName(), "Sem loja configurada");
		}
		// Redraws every cell so that the new state shows at once.
		notifyDataSetChanged();
	}

	/**
	 * Holding the action cancels a download, or archives a downloaded edition.
	 */
	private boolean segurar(Edicao e) {
		// Returns false when there is nothing to cancel or archive, leaving the long press
		// unconsumed.
		if (e.isBaixando()) {
			e.cancelarDownload(true);
			e.setBaixando(false);
		} else if (e.jaBaixado(activity))
			e.arquivarEdicao(activity);
		else
			return false;
		notifyDataSetChanged();
		return true;
	}

	private Bitmap capa(Edicao e) {
		Bitmap capa = capas.get(e.getId());
		// On a miss, the cover is read from RootPath's capas folder, where it is named by edition
		// id; a missing or undecodable file is not cached, so a later bind tries again.
		if (capa == null) {
			File arquivo = new File(RootPath.path() + "/capas/" + e.getId());
			if (arquivo.exists()) {
				capa = BitmapFactory.decodeFile(arquivo.getAbsolutePath());
				if (capa != null)
					capas.put(e.getId(), capa);
			}
		}
		return capa;
	}

	private void aplicarTema(View celula) {
		TemplateDefinition.Issue tema = TemplateDefinition.instance().CatalogElements.Grid.Issue;
		if (tema == null)
			return;
		float escala = activity.getResources().getDisplayMetrics().density;
		// Cover height is scaled from dp like the grid sizes; each font, button and progress bar
		// style is applied only when the theme defines it.
		celula.findViewById(R.id.capa).getLayoutParams().height = (int) (tema.height * escala);
		if (tema.font != null)
			tema.font.apply((TextView) celula.findViewById(R.id.titulo));
		if (tema.infoFont != null) {
			tema.infoFont.apply((TextView) celula.findViewById(R.id.descricao));
			tema.infoFont.apply((TextView) celula.findViewById(R.id.info));
		}
		if (tema.button != null)
			tema.button.apply((Button) celula.findViewById(R.id.acao));
		if (tema.progressBar != null)
			tema.progressBar.apply((ProgressBar) celula.findViewById(R.id.progresso_download));
	}
}
