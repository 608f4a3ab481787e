package com.velverel.VTRENDSVicunha2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velverel.VTRENDSVicunha2.Services.ApiService;
import com.velverel.VTRENDSVicunha2.Telas.Articles.ArticlesActivity;
import com.velverel.VTRENDSVicunha2.Telas.Banca.BancaActivity;
import com.velverel.VTRENDSVicunha2.Telas.Banca.CatalogGridView;
import com.velverel.VTRENDSVicunha2.Telas.Banca.NavDrawerItem;
import com.velverel.VTRENDSVicunha2.Telas.Splash.SplashActivity;
import com.velverel.VTRENDSVicunha2.Utils.LoginManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The phone's part under Robolectric: runs the main looper in real time, starts the services and
 * the activities that the app asks for, as the system would.
 */
public final class Host {

	/**
	 * These are static and outlive a test, while Robolectric gives every test a new Application.
	 * telefone records the Application they belong to.
	 */
	private static ActivityController<? extends Activity> naFrente;
	private static final List<ActivityController<? extends Activity>> abertas = new ArrayList<>();
	private static Application telefone;
	/** Services that the app binds, by class: binding one is not starting it. */
	private static final Map<String, Service> ligados = new HashMap<>();
	/** Bound services that are created once the app binds them. */
	private static final List<ServiceController<? extends Service>> aCriar = new ArrayList<>();

	private Host() {
	}

	/**
	 * Opens the screen in front of the one there was, which is paused and stopped (and closed when the
	 * manifest gives it noHistory). A singleTask screen that is open comes back with the intent, and
	 * the screens above it close.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T abrir(Class<T> classe, Intent intent) {
		// A new Application means a new test. Screens from the previous test are dropped before
		// anything opens.
		if (telefone != RuntimeEnvironment.getApplication()) {
			// each test has a phone of its own: the screens of the last one are closed
			for (ActivityController<? extends Activity> aberta : abertas)
				try {
					// Destroying a screen that is already destroyed throws, and that is ignored.
					aberta.destroy();
				} catch (RuntimeException e) {
					// already destroyed
				}
			abertas.clear();
			naFrente = null;
			telefone = RuntimeEnvironment.getApplication();
		}
		// Searched from the top, so the most recent live instance is the one brought back.
		if (info(classe).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK)
			for (int i = abertas.size() - 1; i >= 0; i--)
				if (classe.isInstance(abertas.get(i).get()) && !abertas.get(i).get().isDestroyed()) {
					while (abertas.size() > i + 1)
						fechar(abertas.remove(abertas.size() - 1));
					naFrente = abertas.get(i);
					// The reused screen gets the new intent before it restarts, as the system
					// delivers it.
					naFrente.newIntent(intent).restart().resume().windowFocusChanged(true);
					return (T) naFrente.get();
				}
		// A finishing screen is not paused again; it is simply left under the new one.
		if (naFrente != null && !naFrente.get().isFinishing()) {
			naFrente.pause().stop();
			if ((info(naFrente.get().getClass()).flags & ActivityInfo.FLAG_NO_HISTORY) != 0)
				fechar(naFrente);
		}
		// setup() takes the screen through create, start and resume, and makes it visible.
		ActivityController<T> controller = Robolectric.buildActivity(classe, intent).setup().windowFocusChanged(true);
		abertas.add(controller);
		naFrente = controller;
		// After setup, because the new screen may have bound a service in its create or start.
		criarLigados();
		return controller.get();
	}

	/** Back, as the phone's key: when the screen in front finishes, the one under it comes back; null when none is left. */
	public static Activity voltar() {
		// Needs a screen in front; calling this with none left throws a NullPointerException.
		naFrente.get().onBackPressed();
		if (!naFrente.get().isFinishing())
			return naFrente.get();
		ActivityController<? extends Activity> fechada = naFrente;
		naFrente = null;
		// The topmost screen that is neither the closed one nor finishing comes back.
		for (int i = abertas.size() - 1; i >= 0 && naFrente == null; i--)
			if (abertas.get(i) != fechada && !abertas.get(i).get().isFinishing())
				naFrente = abertas.get(i);
		// Closed only after the screen below has been picked.
		fechar(fechada);
		if (naFrente == null)
			return null;
		naFrente.restart().resume().windowFocusChanged(true);
		return naFrente.get();
	}

	private static void fechar(ActivityController<? extends Activity> tela) {
		tela.get().finish();
		tela.close();
	}

	private static ActivityInfo info(Class<? extends Activity> classe) {
		try {
			Application app = RuntimeEnvironment.getApplication();
			return app.getPackageManager().getActivityInfo(new ComponentName(app, classe), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets the app run for up to ms, until the condition holds; true if it did. */
	public static boolean rodar(long ms, BooleanSupplier ate) {
		// The limit is wall-clock time, because downloads and servers run on real threads.
		long limite = System.currentTimeMillis() + ms;
		while (true) {
			// Runs up to 20 ms of main-looper time and moves the looper clock forward.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			servicos();
			// Checked at least once, so even ms = 0 tests the condition one time.
			if (ate.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > limite)
				return false;
			try {
				// Gives background threads real time before the looper runs again.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	public static void rodar(long ms) {
		// The condition never holds, so this always takes the full ms.
		rodar(ms, () -> false);
	}

	/** Starts each service that the app asked for, and creates those that it bound. */
	@SuppressWarnings("unchecked")
	public static void servicos() {
		criarLigados();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Binding is not starting: a service the test has bound is not created a second time
			// here.
			if (ligados.containsKey(intent.getComponent().getClassName()))
				continue;
			try {
				Class<? extends Service> classe = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				// Each start builds a new instance: flags 0, startId 1.
				Robolectric.buildService(classe, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Opens the next activity that the app started, or null when it started none. */
	@SuppressWarnings("unchecked")
	public static Activity seguinte() {
		// The started intent is consumed even when null is returned for it.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Implicit intents, which have no component, are dropped.
		if (intent == null || intent.getComponent() == null)
			return null;
		try {
			return abrir((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits for the app to open the given screen, and opens it. */
	public static <T extends Activity> T esperar(Class<T> classe, long ms) {
		Activity[] aberta = new Activity[1];
		rodar(ms, () -> {
			// Screens of other classes started in the meantime are opened too, then passed over.
			Activity a = seguinte();
			if (a != null && classe.isInstance(a))
				aberta[0] = a;
			return aberta[0] != null;
		});
		// null when the screen did not open within ms.
		return classe.cast(aberta[0]);
	}

	/** Opens the splash with this intent, as the launcher does, and the catalogue that it opens. */
	public static BancaActivity bancaPeloSplash(Intent intent) {
		abrir(SplashActivity.class, intent);
		BancaActivity banca = esperar(BancaActivity.class, 15000);
		if (banca == null)
			throw new AssertionError("o splash nao abriu a banca");
		return banca;
	}

	/**
	 * Waits for the app to start the articles screen; creates the service that the screen binds, and
	 * opens it.
	 */
	public static ArticlesActivity abrirArtigos() {
		Intent[] aberta = new Intent[1];
		rodar(15000, () -> {
			Intent i;
			// Other started activities are consumed here without being opened.
			while (aberta[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(ArticlesActivity.class.getName()))
					aberta[0] = i;
			return aberta[0] != null;
		});
		if (aberta[0] == null)
			throw new AssertionError("o app nao abriu os artigos");
		// Before abrir, so the binding made in ArticlesActivity's lifecycle finds this binder.
		ligarServico(ApiService.class);
		return abrir(ArticlesActivity.class, aberta[0]);
	}

	/** Taps the side-menu row with this text; false when the menu has no such row. */
	public static boolean tocarNoMenu(Activity tela, int texto) {
		ListView lista = (ListView) tela.findViewById(R.id.left_drawer);
		for (int i = 0; i < lista.getAdapter().getCount(); i++)
			if (((NavDrawerItem) lista.getAdapter().getItem(i)).getTitle().equals(tela.getString(texto))) {
				// Titles are compared with the string resource, so the match follows the current
				// locale.
				lista.performItemClick(null, i, i);
				return true;
			}
		return false;
	}

	/** The catalogue's cell of the edition, as the catalogue draws it now. */
	public static View celula(BancaActivity banca, long edicao) {
		CatalogGridView grid = (CatalogGridView) banca.findViewById(R.id.grid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (grid.getAdapter().getItemId(i) == edicao)
				return grid.getAdapter().getView(i, null, grid);
		throw new AssertionError("sem a edicao " + edicao);
	}

	/** Width of the cover that the cell shows: the served covers are 120 wide, the default one 48. */
	public static int larguraDaCapa(View celula) {
		// Throws ClassCastException when the cover is not a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) celula.findViewById(R.id.capa)).getDrawable()).getBitmap().getWidth();
	}

	/** Ends the session that an earlier test left, as Sair does. */
	public static void encerrarSessao() {
		LoginManager.init(RuntimeEnvironment.getApplication());
		String chave = LoginManager.getInstance().getUserSessionKey();
		// Nothing to do when no session key is stored.
		if (chave != null && !chave.isEmpty()) {
			LoginManager.getInstance().logout();
			// Logout completes asynchronously; this waits up to 5 s for the key to become empty.
			rodar(5000, () -> LoginManager.getInstance().getUserSessionKey().isEmpty());
		}
	}

	/** The texts shown on screen, in layout order. */
	public static List<String> textos(View view) {
		List<String> textos = new ArrayList<>();
		coletar(view, textos);
		return textos;
	}

	private static void coletar(View view, List<String> textos) {
		// Invisible and gone views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			textos.add(((TextView) view).getText().toString());
		// Depth-first, which gives the texts in layout order.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				coletar(((ViewGroup) view).getChildAt(i), textos);
	}

	/**
	 * Hands the service's binder to whoever binds it; the service is created, as the system would,
	 * once the app has bound it. One that the app still holds bound is not created again.
	 */
	public static void ligarServico(Class<? extends Service> classe) {
		Application app = RuntimeEnvironment.getApplication();
		Service vivo = ligados.get(classe.getName());
		// The live instance is reused only when it belongs to this test's Application and some
		// connection still holds it.
		if (vivo != null && vivo.getApplication() == app && !shadowOf(app).getBoundServiceConnections().isEmpty())
			return;
		ServiceController<? extends Service> servico = Robolectric.buildService(classe);
		ligados.put(classe.getName(), servico.get());
		aCriar.add(servico);
		// onBind is called before the service is created; creation waits in aCriar until the app
		// has bound it.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, classe),
				servico.get().onBind(new Intent(app, classe)));
	}

	private static void criarLigados() {
		Application app = RuntimeEnvironment.getApplication();
		// Nothing is created until the app has bound at least one service.
		if (shadowOf(app).getBoundServiceConnections().isEmpty())
			return;
		for (ServiceController<? extends Service> servico : aCriar)
			if (servico.get().getApplication() == app)
				servico.create();
		aCriar.clear();
	}
}
