/*
 * Keeps a launch count and the first launch time in the "appirater" preferences. Each appLaunched
 * call adds one launch and, once both the launch and the day thresholds are met, shows a
 * three-button dialog. Each button writes back either the flag that ends the prompts or a reset of
 * the count and the clock.
 */
package com.velverel.VTRENDSVicunha2.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.velverel.VTRENDSVicunha2.R;

/**
 * Counts the launches and, after enough launches and days, asks the user to rate the app.
 * "Later" starts the count again; "never" and rating stop the question for good.
 */
public class Appirater {

	public static final String PREFS = "appirater";
	public static final int DIAS_ATE_PERGUNTAR = 3;
	public static final int ABERTURAS_ATE_PERGUNTAR = 5;

	public static void appLaunched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Once this flag is set, later launches are no longer counted.
		if (prefs.getBoolean("nao_perguntar", false))
			return;

		SharedPreferences.Editor editor = prefs.edit();
		long aberturas = prefs.getLong("aberturas", 0) + 1;
		editor.putLong("aberturas", aberturas);

		long primeiraAbertura = prefs.getLong("primeira_abertura", 0);
		// 0 means nothing was stored yet, so the first counted launch starts the clock.
		if (primeiraAbertura == 0) {
			primeiraAbertura = System.currentTimeMillis();
			editor.putLong("primeira_abertura", primeiraAbertura);
		}
		editor.commit();

		// Example: the fifth launch within the first day does not ask, and the next launch after
		// 72 hours does. Until a button is pressed, the dialog then returns on every launch. The
		// 24L keeps the millisecond arithmetic in long.
		if (aberturas >= ABERTURAS_ATE_PERGUNTAR
				&& System.currentTimeMillis() >= primeiraAbertura + DIAS_ATE_PERGUNTAR * 24L * 60 * 60 * 1000)
			mostrarDialogo(context, prefs);
	}

	private static void mostrarDialogo(final Context context, final SharedPreferences prefs) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.avaliar_titulo)
				.setMessage(R.string.avaliar_mensagem)
				.setPositiveButton(R.string.avaliar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("nao_perguntar", true).commit();
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + context.getPackageName())));
					}
				})
				.setNeutralButton(R.string.avaliar_depois, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Restarts both thresholds, so the question returns after another 5
						// launches and 3 days.
						prefs.edit().putLong("aberturas", 0).putLong("primeira_abertura", System.currentTimeMillis()).commit();
					}
				})
				.setNegativeButton(R.string.avaliar_nunca, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("nao_perguntar", true).commit();
					}
				})
				.show();
	}
}
