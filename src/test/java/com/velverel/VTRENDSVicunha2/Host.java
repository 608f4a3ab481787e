package com.velverel.VTRENDSVicunha2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The phone's part under Robolectric: runs the main looper in real time, starts the services and
 * the activities that the app asks for, as the system would.
 */
public final class Host {

	private static ActivityController<? extends Activity> naFrente;
	private static final List<ActivityController<? extends Activity>> abertas = new ArrayList<>();
	private static Application telefone;
	/** Services that the app binds: binding one is not starting it. */
	private static final Set<String> ligados = new HashSet<>();

	private Host() {
	}

	/** Opens the screen in front of the one there was, which is paused and stopped. */
	public static <T extends Activity> T abrir(Class<T> classe, Intent intent) {
		if (telefone != RuntimeEnvironment.getApplication()) {
			// each test has a phone of its own: the screens of the last one are closed
			for (ActivityController<? extends Activity> aberta : abertas)
				try {
					aberta.destroy();
				} catch (RuntimeException e) {
					// already destroyed
				}
			abertas.clear();
			naFrente = null;
			telefone = RuntimeEnvironment.getApplication();
		}
		if (naFrente != null && !naFrente.get().isFinishing())
			naFrente.pause().stop();
		ActivityController<T> controller = Robolectric.buildActivity(classe, intent).setup().windowFocusChanged(true);
		abertas.add(controller);
		naFrente = controller;
		return controller.get();
	}

	/** Lets the app run for up to ms, until the condition holds; true if it did. */
	public static boolean rodar(long ms, BooleanSupplier ate) {
		long limite = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			servicos();
			if (ate.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > limite)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	public static void rodar(long ms) {
		rodar(ms, () -> false);
	}

	/** Starts each service that the app asked for. */
	@SuppressWarnings("unchecked")
	public static void servicos() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (ligados.contains(intent.getComponent().getClassName()))
				continue;
			try {
				Class<? extends Service> classe = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				Robolectric.buildService(classe, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Opens the next activity that the app started, or null when it started none. */
	@SuppressWarnings("unchecked")
	public static Activity seguinte() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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
			Activity a = seguinte();
			if (a != null && classe.isInstance(a))
				aberta[0] = a;
			return aberta[0] != null;
		});
		return classe.cast(aberta[0]);
	}

	/** The texts shown on screen, in layout order. */
	public static List<String> textos(View view) {
		List<String> textos = new ArrayList<>();
		coletar(view, textos);
		return textos;
	}

	private static void coletar(View view, List<String> textos) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			textos.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				coletar(((ViewGroup) view).getChildAt(i), textos);
	}

	/** Creates the service as the system would and hands its binder to whoever binds it; returns the service. */
	public static <T extends Service> T ligarServico(Class<T> classe) {
		T servico = Robolectric.buildService(classe).create().get();
		ligados.add(classe.getName());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, classe),
				servico.onBind(new Intent(app, classe)));
		return servico;
	}
}
