/*
 * Shows a grid of Edicao covers from PublicacaoManager under a themed header fragment that slides
 * with the grid. It also shows a navigation drawer whose entries are built once in onCreate and
 * tracked by position fields. Depending on Constants.getStore(), it sets up IabHelper billing
 * ("google") or PurchasingManager ("amazon"), and for google or dev builds it registers with GCM,
 * keeping the registration ID with the app versionCode in shared preferences. Drawer clicks,
 * purchase callbacks and login or logout end in JsonRefresh or JsonDownloader. These rebuild
 * PublicacaoManager off the UI thread and then swap a fresh EdicoesAdapter into the grid on the UI
 * thread. Static fields such as visible, temGooglePlayService, gcm and regid are shared with other
 * classes through static accessors.
 */
package com.velverel.VTRENDSVicunha2.Telas.Banca;

import amazon.InAppObserver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazonaws.AmazonClientException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.velverel.VTRENDSVicunha2.Billing.IabHelper;
import com.velverel.VTRENDSVicunha2.Billing.IabResult;
import com.velverel.VTRENDSVicunha2.Billing.Inventory;
import com.velverel.VTRENDSVicunha2.Billing.Purchase;
import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Dados.Edicao;
import com.velverel.VTRENDSVicunha2.Dados.PaginasManager;
import com.velverel.VTRENDSVicunha2.Dados.PublicacaoManager;
import com.velverel.VTRENDSVicunha2.Dados.Usuario;
import com.velverel.VTRENDSVicunha2.Download.DownloadService;
import com.velverel.VTRENDSVicunha2.Pooling.PoolingUtils;
import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Telas.Articles.ArticlesActivity;
import com.velverel.VTRENDSVicunha2.Telas.Signup.SignupActivity;
import com.velverel.VTRENDSVicunha2.Telas.Splash.Splash;
import com.velverel.VTRENDSVicunha2.Telas.Splash.SplashActivity;
import com.velverel.VTRENDSVicunha2.Temas.TemplateDefinition;
import com.velverel.VTRENDSVicunha2.Utils.Appirater;
import com.velverel.VTRENDSVicunha2.Utils.Estatisticas;
import com.velverel.VTRENDSVicunha2.Utils.EstatisticasGA;
import com.velverel.VTRENDSVicunha2.Utils.LogTab;
import com.velverel.VTRENDSVicunha2.Utils.LoginManager;
import com.velverel.VTRENDSVicunha2.Utils.MiscUtils;
import com.velverel.VTRENDSVicunha2.Utils.MyApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BancaActivity extends FragmentActivity {

	public static String HAS_SUBSCRIPTION;

	/**
	 * Shared GCM client, set by initGCM and created on demand inside registerInBackground if it is
	 * still null.
	 */
	static GoogleCloudMessaging gcm;// TODO ISSO NÃO SERIA MAIS FÁCIL UMA
									// SINGLETON???
	private static Button refreshScreen;
	/**
	 * Last known registration ID, read from preferences or returned by gcm.register; an empty
	 * string means there is no usable registration.
	 */
	static String regid;

	/**
	 * Both keys live in the preferences from getGcmPreferences; the version key lets
	 * getRegistrationId discard an ID that was stored under a different versionCode.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";

	/**
	 * Ids passed to showDialog; onCreateDialog builds each dialog once per id, and onPrepareDialog
	 * refreshes the DIALOG_ERRO_LOGIN title before each showing.
	 */
	public static final int DIALOG_INSTALAR_NOTIFICACOES = 0;
	public static final int DIALOG_LOGIN = 1;
	public static final int DIALOG_LOGANDO = 2;
	public static final int DIALOG_ERRO_LOGIN = 3;
	public static final int DIALOG_SUCESSO_LOGIN = 4;
	public static final int DIALOG_DESLOGANDO = 5;
	public static final int DIALOG_LOADING = 6;
	/**
	 * Passed to launchPurchaseFlow; the matching result comes back through onActivityResult, which
	 * hands it to mBillingHelper.
	 */
	public static final int RC_REQUEST = 10001; // Request code for IAB usage

	/**
	 * Request code for the Play Services error dialog shown by checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Same "Edicoes" preferences file that setJaPergunteiNotificacoes writes and
	 * jaPergunteiNotificacoes reads.
	 */
	private static SharedPreferences notificacaoSettings;
	public static final String DB_INITIALIZED = "db_initialized";

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	// nav drawer items
	private NavDrawerItem articles_drawer_item;

	private NavDrawerItem issues_drawer_item;

	private NavDrawerItem refresh;

	private NavDrawerItem login;

	private NavDrawerItem subscription;

	private NavDrawerItem suporte;

	// positions of the items in the nav drawer (-1 when absent)
	private int refreshID = -1;

	/**
	 * Positions are assigned in insertion order in onCreate, and removeID moves every later
	 * position down by one when an entry is removed.
	 */
	private int loginID = -1;
	private int subscriptionID = -1;

	private int suportID = -1;

	private int articleItemID = -1;

	private int issuesItemID = -1;

	/**
	 * Backing list of the drawer adapter; after changing it, adapter.notifyDataSetChanged must be
	 * called or the list view falls out of step.
	 */
	private ArrayList<NavDrawerItem> navDrawerItems;

	/**
	 * Set by initGCM; when false, setJaPergunteiNotificacoes installs the PoolingUtils alarm
	 * instead of relying on GCM.
	 */
	private static boolean temGooglePlayService;

	private NavDrawerListAdapter adapter;
	/**
	 * True between onResume and onPause, exposed through isVisible.
	 */
	private static boolean visible;
	private static boolean restored = false;

	/**
	 * Exposed through static accessors; LogoutTask resets it to false.
	 */
	private static boolean hasRestritoandLoged = false;

	// grid com capas selecionadas
	private CatalogGridView grid;

	private HeaderFragment header;

	/**
	 * Set to true in onResume when it starts the automatic download of
	 * SplashActivity.getTodownload().
	 */
	private static boolean isDownloadAuto = false;

	private String currentUser;

	/**
	 * Replaced by JsonRefresh and JsonDownloader, so code that keeps an older reference may update
	 * an adapter the grid no longer uses.
	 */
	private EdicoesAdapter edicoesAdapter;
	
	/**
	 * Bound to the main looper, so runOnUI can post work to the UI thread from any thread without
	 * an activity instance.
	 */
	public static Handler UIHandler = new Handler(Looper.getMainLooper());
	
	private IabHelper mBillingHelper;

	/**
	 * Created empty in onCreate and handed out by getRequestIds; nothing in this class reads it.
	 */
	private Map<String, String> requestIds;

	private LoginManager loginManager;

	/**
	 * Kept so onPause can dismiss the "new app" dialog shown by onResume.
	 */
	AlertDialog novoapp_dialog;

	/**
	 * While either the "Pre-cadastro" or the "Cadastro" resource is configured, the back key is
	 * swallowed and the user cannot leave this screen that way.
	 */
	public void onBackPressed() {

		// Nao pode dar BACK

		if (Constants.contemRecurso("Pre-cadastro")
				|| Constants.contemRecurso("Cadastro"))
			return;
		else
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById below, or every lookup returns null.
		setContentView(R.layout.banca);
		// LoginManager must be initialised here before getInstance is called further down.
		LoginManager.init(this);

		Splash.init();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		navDrawerItems = new ArrayList<NavDrawerItem>();

		try {
			Appirater.appLaunched(this);
		} catch (Exception e) {
			LogTab.e(Constants.getLoggerName(), "Erro App iRater", e);
		}

		requestIds = new HashMap<String, String>();
		grid = (CatalogGridView) findViewById(R.id.grid);

		// The header is looked up with the platform fragment manager, not the support one.
		header = (HeaderFragment) getFragmentManager().findFragmentById(
				R.id.header);

		loginManager = LoginManager.getInstance();

		articles_drawer_item = new NavDrawerItem(MyApplication.getAppContext()
				.getResources().getString(R.string.articles),
				R.drawable.t_iconarticles);
		issues_drawer_item = new NavDrawerItem(MyApplication
				.getAppContext().getResources().getString(R.string.issues),
				R.drawable.t_iconissue);
		refresh = new NavDrawerItem(MyApplication.getAppContext()
				.getResources().getString(R.string.refresh),
				R.drawable.t_iconrefresh);
		// A logged-in user gets a logout entry, and a logged-out user gets the subscriber entry
		// only when the publication has external subscribers; otherwise login stays null and no
		// login entry is added.
		if (loginManager.logado()) {
			login = new NavDrawerItem(MyApplication.getAppContext()
					.getResources().getString(R.string.logout2),
					R.drawable.t_iconuser);
		} else if (PublicacaoManager.getInstance(true)
				.isContemAssinantesExternos()) {
			login = new NavDrawerItem(MyApplication.getAppContext()
					.getResources().getString(R.string.assinante),
					R.drawable.t_iconlogout);
		}
		subscription = new NavDrawerItem(MyApplication.getAppContext()
				.getResources().getString(R.string.subscription),
				R.drawable.t_iconrestore);
		suporte = new NavDrawerItem(MyApplication.getAppContext().getString(
				R.string.suporte), R.drawable.t_iconsupport);

		// The adapter receives the drawer layout here; JsonRefresh and JsonDownloader repeat this
		// step for each replacement adapter.
		edicoesAdapter = new EdicoesAdapter(this);
		edicoesAdapter.setMainLayout(mDrawerLayout);
		
		grid.setAdapter(edicoesAdapter);

		grid.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override

            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }



            @Override

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	               // Runs only while the first row is the top one, keeping the header level with
	               // it: the grid's top padding equals the header height, so with padding 240 and
	               // the first child at top 160, the header moves to Y -80.
	               if (grid.getFirstVisiblePosition()==0) {
					View firstChild = grid.getChildAt(0);
					if (firstChild != null) {
	                	int topY = firstChild.getTop();
	                    // não pode se alterar o x deste fragmento!!!! 
	                 	header.getView().setY(topY - grid.getPaddingTop());
					}
               }

            }

     });

		// Exactly one store branch runs; any other store value sets up no billing, and
		// mBillingHelper stays null.
		if (Constants.getStore().equals("google")) {
			String base64EncodedPublicKey = Constants.getLicenseKey();
			mBillingHelper = new IabHelper(this, base64EncodedPublicKey);

			// The inventory is queried only after setup reports success; a failed setup is only
			// logged.
			mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						LogTab.e(Constants.getLoggerName(),
								"Problem setting up in-app billing: " + result);
					} else {
						mBillingHelper
								.queryInventoryAsync(mGotInventoryListener);
					}
				}
			});

			// The same helper and purchase listener are shared with EdicoesAdapter and
			// PublicacaoManager through static setters.
			EdicoesAdapter.setmBillingHelper(mBillingHelper);
			PublicacaoManager.setmBillingHelper(mBillingHelper);

			EdicoesAdapter.setmPurchaseFinishedListener(mPurchaseFinishedListener);
		} else if (Constants.getStore().equals("amazon")) {
			// The observer is registered before any request so that it receives the responses;
			// purchase updates are requested from Offset.BEGINNING, and item data only when a
			// subscription name is configured.
			PurchasingManager.registerObserver(new InAppObserver(this));
			PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
			if (!PublicacaoManager.getInstance(true).getSubscriptionName()
					.equals("")) {
				Set<String> sku = new HashSet<String>();
				sku.add(PublicacaoManager.getInstance(true)
						.getSubscriptionName());
				PurchasingManager.initiateItemDataRequest(sku);
			}

		}

		notificacaoSettings = getSharedPreferences("Edicoes", Context.MODE_PRIVATE);
		// The notification question is asked only until the "ja_perguntei_notificacoes" flag is
		// stored, and never while SplashActivity.isToPrintScreen is set.
		if (!notificacaoSettings.getBoolean("ja_perguntei_notificacoes", false)) {
			if (!SplashActivity.isToPrintScreen) {
				showDialog(BancaActivity.DIALOG_INSTALAR_NOTIFICACOES);
			}
		}

		// GCM is started for the google store, compared case-insensitively, or for dev builds, and
		// is given the application context.
		if (Constants.getStore().equalsIgnoreCase("google")
				|| Constants.getIsDev()) {
			initGCM(MyApplication.getAppContext(), false);
		}

		refreshScreen = new Button(MyApplication.getAppContext());
		// Clicking this button starts a JsonRefresh.
		refreshScreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new JsonRefresh().execute();
			}
		});

		TextView nome = (TextView) findViewById(R.id.slug);
		nome.setText(PublicacaoManager.getInstance(true).getNome());

		// Set the adapter for the list view
		adapter = new NavDrawerListAdapter(getApplicationContext(),
				navDrawerItems);
		mDrawerList.setAdapter(adapter);

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_action_download, R.string.app_name,
				R.string.app_name) {

			public void onDrawerClosed(View view) {
			}

			public void onDrawerOpened(View drawerView) {
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Set the list's click listener

		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		int idx = 0;
		// Example: with two views, a login entry and a visible subscription entry, the positions
		// are articles 0, issues 1, login 2, subscription 3, refresh 4 and suporte 5; with none of
		// these optional entries, refresh is 0 and suporte is 1.
		if (Constants.getViews().length == 2) {
			navDrawerItems.add(articles_drawer_item);
			articleItemID = idx;
			idx++;
			navDrawerItems.add(issues_drawer_item);
			issuesItemID = idx;
			idx++;
		}
		if (login != null) {
			navDrawerItems.add(login);
			loginID = idx;
			idx++;
		}
		// The subscription entry is shown only when the publication offers a subscription, the
		// user is not already subscribed, and the store is not Samsung.
		if (PublicacaoManager.getInstance(true).isContemSubscription()
				&& !PublicacaoManager.getInstance(true)
						.getJaAssinadoSubscription()) {
			if (!Constants.isSamsungStore()) {
				navDrawerItems.add(subscription);
				subscriptionID = idx;
				idx++;
				// Without a localised price, the title formats R.string.subscription with
				// getValorSubscription; with one, it is the subscriptionLocale label, a space and
				// the localised price.
				if (PublicacaoManager.getInstance(true)
						.getValorSubscriptionLocale() == null)
					subscription.setTitle(MyApplication.getAppContext()
							.getResources()
							.getString(
									R.string.subscription,
									PublicacaoManager.getInstance(true)
											.getValorSubscription()));
				else
					subscription.setTitle(MyApplication.getAppContext()
							.getResources()
							.getString(R.string.subscriptionLocale)
							+ " "
							+ PublicacaoManager.getInstance(true)
									.getValorSubscriptionLocale());
			}
		}
		// The refresh and suporte entries are appended unconditionally, so they are always the
		// last two entries.
		navDrawerItems.add(refresh);
		refreshID = idx;
		idx++;
		navDrawerItems.add(suporte);
		suportID = idx;
		// Must run after the grid, header and drawer list are assigned, because applyTheme uses
		// all three.
		applyTheme();

	}

	/**
	 * Applies TemplateDefinition colours to the navbar, grid and drawer. It then sums the header
	 * section heights in dp, fills "Edicao" and "Custom" sections, and sizes the header and the
	 * grid's top padding to the same pixel height.
	 */
	public void applyTheme()
	{
		TemplateDefinition theme = TemplateDefinition.instance();

		theme.CatalogElements.Navbar.apply(findViewById(R.id.navbar), findViewById(R.id.content_area));

        // TODO: Background image
		grid.setBackgroundColor(theme.CatalogElements.Grid.color.getColor());
		mDrawerList.setBackgroundColor(theme.MenuElements.color.getColor());

		int header_height = 0;

		for (TemplateDefinition.Header headerTheme : theme.CatalogElements.Grid.Header) {
			header_height += headerTheme.height;

			if (headerTheme.type.equals("Edicao")) {
				ArrayList<Edicao> edicoes = PublicacaoManager.getInstance(true)
						.edicoes();

				// With no editions, an "Edicao" section still adds to the height but shows no
				// issue.
				if (edicoes.size() > 0) {
					try {
						// An "Edicao" section always shows the first edition in the list.
						header.setIssue(edicoes.get(0), headerTheme);
					}
					catch (Exception e) {
						LogTab.e("EXCEPTION", "Could not set issue in header. Unrecoverable fail: StackTrace: " + Log.getStackTraceString(e), e);
					}
				}
			}

			if (headerTheme.type.equals("Custom")) {
				header.setCustom(headerTheme);
			}
		}

		float scale = getResources().getDisplayMetrics().density;
		// Converts dp to pixels and rounds to nearest: 120 dp at density 2.0 gives 240.5, which
		// truncates to 240.
		int px = (int) (header_height * scale + 0.5f);

		ViewGroup.LayoutParams layout = header.getView().getLayoutParams();
		layout.height = px;
		header.getView().setLayoutParams(layout);

		// The top padding equals the header height, so the first row starts below the header; the
		// scroll listener relies on this value.
		grid.setPadding(0,px, 0, 0);
	}

	public static void setIsDownloadAuto(boolean isDownloadAuto) {
		BancaActivity.isDownloadAuto = isDownloadAuto;
	}

	public void onClickMenu(View v) {
		mDrawerLayout.openDrawer(mDrawerList);

	}

	// Listener that's called when we finish querying the items and subscriptions
	// we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// A failed query is only logged, and all purchase flags stay as they were. On success, the
		// subscription state, the localised prices and each edition's purchased flag are rewritten
		// from this inventory.
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {

			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			boolean compradasub = false;
			// Está assinante em uma subscription?
			Purchase sub = inventory.getPurchase(PublicacaoManager.getInstance(
					true).getSubId());
			// A purchase counts only if it is present and passes verifyDeveloperPayload.
			compradasub = (sub != null)
					&& verifyDeveloperPayload(sub);
			String pricesub = null;
			// Exceptions from getPrices are swallowed, leaving pricesub null so the subscription
			// title keeps its earlier text.
			try {
				pricesub = mBillingHelper.getPrices(PublicacaoManager
						.getInstance(true).getSubId(), false);
			} catch (Exception e) {
			}
			if (pricesub != null) {
				PublicacaoManager.getInstance(true).setValorSubscriptionLocale(
						pricesub);
				subscription.setTitle(MyApplication.getAppContext()
						.getResources()
						.getString(R.string.subscriptionLocale)
						+ " "
						+ PublicacaoManager.getInstance(true)
								.getValorSubscriptionLocale());
				adapter.notifyDataSetChanged();
			}
			if (compradasub)
			{
				PublicacaoManager.getInstance(true).setJaAssinadoSubscription(true);			
				// The contains check makes removal happen once even if the inventory is queried
				// again; removeID shifts later positions, and setting -1 stops selectItem from
				// matching a subscription click.
				if (navDrawerItems.contains(subscription)) {
					navDrawerItems.remove(subscription);
					removeID(subscriptionID);
					subscriptionID = -1;
				}
			}
			else
				PublicacaoManager.getInstance(true).setJaAssinadoSubscription(
						false);
			for (Edicao edicao : PublicacaoManager.getInstance(true).edicoes()) {
				// Localised prices are fetched only for editions that have a value; free editions
				// keep their existing price text.
				if (edicao.getValor() != null) {
					String price = null;
					try {
						price = mBillingHelper.getPrices(edicao.productID(),
								true);
					} catch (Exception e) {
					}
					if (price != null) {
						edicao.setValorlocale(price,
								MyApplication.getAppContext());
					}
				}
				boolean comprada = false;
				Purchase edicaoPurchase = inventory.getPurchase(edicao
						.productID());
				comprada = (edicaoPurchase != null)
						&& verifyDeveloperPayload(edicaoPurchase);
				// The purchased flag is set on every pass, true or false, so a purchase missing
				// from the inventory clears a flag set earlier.
				if (comprada)
					edicao.setEdicaoComprada(MyApplication.getAppContext(),
							true);
				else
					edicao.setEdicaoComprada(MyApplication.getAppContext(),
							false);

				edicoesAdapter.notifyDataSetChanged();

			}
		}
	};
	/**
	 * String resource id of the last login failure, returned by LoginManager.login; onCreateDialog
	 * and onPrepareDialog use it as the error title.
	 */
	private int erro = R.string.erro_login_generico;

	/**
	 * Only logs; the user sees nothing.
	 */
	void complain(String message) {
		LogTab.e(Constants.getLoggerName(), "**** Error: " + message);
	}

	/**
	 * Checks for Google Play Services and, when no registration ID is stored,
	 * registers the application with GCM servers in the background.
	 */
	public static void initGCM(final Context ctx, boolean isUpgrade) {

		// Check device for Play Services APK. If check succeeds, proceed with
		// GCM registration.
		try {
			// Play Services is checked against the application context; ctx is only forwarded to
			// registerInBackground. Any exception in this block marks Play Services as absent and
			// initialises PoolingUtils instead.
			if (checkPlayServices(MyApplication.getAppContext())) {
				gcm = GoogleCloudMessaging
						.getInstance(MyApplication.getAppContext());
				regid = getRegistrationId(MyApplication.getAppContext());
				// An empty ID, meaning none stored or stored under another app version, starts a
				// background registration; the Play Services flag is set to true without waiting
				// for it to finish.
				if (regid.isEmpty()) {
					registerInBackground(ctx, isUpgrade);
				}
				setGooglePlayService(true);
			} else {
				LogTab.i(Constants.getLoggerName(),
						"No valid Google Play Services APK found.");
				setGooglePlayService(false);
			}
		} catch (Exception e) {
			LogTab.e(Constants.getLoggerName(),
					"No valid Google Play Services APK found.", e);
			setGooglePlayService(false);
			PoolingUtils.init(MyApplication.getAppContext());
		}
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * does not, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private static boolean checkPlayServices(Context ctx) {

		/**
		 * TODO Tratar o caso de nao existir Google Play Services. Escolher: -
		 * Pooling ou GCM
		 */

		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(ctx);
		// Any result other than SUCCESS returns false; recoverable errors also show the Play
		// Services resolution dialog.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) ctx,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(Constants.getLoggerName(),
						"This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private static void storeRegistrationId(Context context, String regId) {
		// The current versionCode is stored with the ID so that an app update makes
		// getRegistrationId treat the ID as stale.
		final SharedPreferences prefs = getGcmPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(Constants.getLoggerName(), "Saving regId on app version "
				+ appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously; this method is called from the background task in
		// registerInBackground.
		editor.commit();
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * <p>
	 * If result is empty, the registration has failed.
	 * 
	 * @param context
	 *            application's context.
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private static String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGcmPreferences(context);
		// Returns an empty string in two cases: when no ID is stored, and when the ID was stored
		// under a different app version.
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i(Constants.getLoggerName(), "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(Constants.getLoggerName(), "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private static void registerInBackground(final Context ctx,
			final boolean isUpgrade) {
		// Registration, reporting and storage happen in that order on a background thread; on
		// IOException nothing is stored, so the next initGCM call tries again.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging
								.getInstance(MyApplication.getAppContext());
					}
					// Blocks until GCM answers, which is why this runs in doInBackground.
					regid = gcm.register(Constants.getGcmSenderID());
					msg = "Device registered, registration ID=" + regid;

					// Report the registration ID to the statistics backend.
					sendRegistrationIdToBackend(regid, ctx, isUpgrade);

					// Persist the regID - no need to register again.
					storeRegistrationId(MyApplication.getAppContext(), regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				LogTab.d(Constants.getLoggerName(), msg);
				return msg;
			}

		}.execute(null, null, null);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		// A missing package turns into a RuntimeException rather than a fallback version.
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private static SharedPreferences getGcmPreferences(Context context) {
		// This preferences file is named after SplashActivity's simple class name and is separate
		// from the "Edicoes" file.
		return context.getSharedPreferences(
				SplashActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * Reports a new registration ID when notifications were allowed (or on
	 * upgrade) and it differs from the stored token.
	 */
	private static void sendRegistrationIdToBackend(String regid,
			Context context, boolean isUpgrade) {

		// The token is reported only if the user allowed notifications or this is an upgrade, and
		// only when it is non-empty and differs from the token Estatisticas has stored.
		if (jaPergunteiNotificacoes(context) || isUpgrade) {

			if (!Estatisticas.getTokenStored().equals(regid)) {

				// Token é diferente já relata ele
				if (!regid.equals(""))
					Estatisticas.relataNovoToken(regid);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Purchase flow results go to the billing helper first; only results it does not consume
		// reach the default handling.
		if (!mBillingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Builds the subscriber login dialog from R.layout.login. The positive button runs LoginTask
	 * with the typed login and senha, and the negative button clears both fields so they are empty
	 * the next time the cached dialog appears.
	 */
	private Dialog createLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.login_assinantes);

		LayoutInflater inflater = (LayoutInflater) MyApplication
				.getAppContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout layoutLogin = (LinearLayout) inflater.inflate(
				R.layout.login, null);

		// If inflation yields null, an empty layout is used; both fields are then null, and the
		// guards below make the buttons do nothing.
		if (layoutLogin == null)
			layoutLogin = new LinearLayout(MyApplication.getAppContext());

		builder.setView(layoutLogin);

		final EditText inputLogin = (EditText) layoutLogin
				.findViewById(R.id.input_login);

		final EditText inputSenha = (EditText) layoutLogin
				.findViewById(R.id.input_senha);

		builder.setPositiveButton(R.string.logar,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (inputLogin != null && inputSenha != null)
							new LoginTask().execute(new Usuario(inputLogin
									.getText().toString(), inputSenha.getText()
									.toString()));
					}
				});

		builder.setNegativeButton(R.string.cancelar,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (inputLogin != null && inputSenha != null) {

							inputLogin.setText("");
							inputSenha.setText("");

						}

					}
				});

		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Reports the "Catalog" screen to EstatisticasGA each time the activity starts.
		EstatisticasGA.relataTelaGA("Catalog");

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// onCreateDialog runs only once per id, so the error title has to be reset here to show
		// the latest erro value.
		switch (id) {
		case DIALOG_ERRO_LOGIN:
			dialog.setTitle(erro);
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		AlertDialog.Builder builder;

		// An id not handled below returns null and no dialog is shown.
		switch (id) {
		case DIALOG_INSTALAR_NOTIFICACOES:

			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.notificacoes_titulo_permitir);
			builder.setMessage(R.string.notificacoes_descricao_permitir);
			builder.setPositiveButton(R.string.sim,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Both answers store that the question was asked; only the permitted
							// flag differs.
							setJaPergunteiNotificacoes(true);
						}
					});
			builder.setNegativeButton(R.string.nao,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							setJaPergunteiNotificacoes(false);
						}
					});
			dialog = builder.create();
			break;
		case DIALOG_LOGIN:
			dialog = createLoginDialog();
			break;
		case DIALOG_LOGANDO:
			dialog = new ProgressDialog(this);
			dialog.setTitle(R.string.efetuando_login);
			break;
		case DIALOG_LOADING:
			dialog = new ProgressDialog(this);
			dialog.setTitle(R.string.loading_message);
			break;
		case DIALOG_DESLOGANDO:
			dialog = new ProgressDialog(this);
			dialog.setTitle(R.string.efetuando_logout);
			break;
		case DIALOG_ERRO_LOGIN:

			builder = new AlertDialog.Builder(this);
			builder.setTitle(erro);

			builder.setPositiveButton(R.string.tentar_novamente,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The retry button reopens the login dialog, reusing the cached
							// instance.
							showDialog(DIALOG_LOGIN);
						}
					});

			builder.setNegativeButton(R.string.cancelar, null);

			dialog = builder.create();
			break;
		case DIALOG_SUCESSO_LOGIN:

			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.login_sucesso);

			builder.setPositiveButton(R.string.ok, null);

			dialog = builder.create();
			break;
		}

		return dialog;
	}

	/**
	 * Records that the notification question was asked and what the answer was. If notifications
	 * are allowed, a registration ID is stored and Play Services is present, the ID is reported
	 * again; whenever Play Services is absent, the polling alarm is installed, whatever the
	 * answer.
	 */
	private void setJaPergunteiNotificacoes(boolean permitidas) {
		SharedPreferences.Editor editor = getSharedPreferences("Edicoes", Context.MODE_PRIVATE)
				.edit(); // TODO ISSO NÃO ESTÁ INDICANDO QUE JÁ PERGUNTAMOS AS
							// NOTIFICAÇÕES AO ALTERNAR ENTRE AS ORIENTAÇÕES DO
							// ANDROID !!!!
		editor.putBoolean("ja_perguntei_notificacoes", true);
		editor.putBoolean("notificacoes_permitidas", permitidas);
		editor.commit();

		// Mandar Token de novo ?
		if (permitidas
				&& !getRegistrationId(MyApplication.getAppContext()).equals(
						"") && temGooglePlayService()) {
			Estatisticas.relataNovoToken(getRegistrationId(MyApplication
					.getAppContext()));
		}
		if (!temGooglePlayService())
			PoolingUtils.instalarAlarme();
	}

	/**
	 * Returns true only when the question was asked and notifications were allowed; before the
	 * question is answered, it returns false.
	 */
	public static boolean jaPergunteiNotificacoes(Context ctx) {
		boolean retorno = false;
		SharedPreferences preferences = ctx.getSharedPreferences("Edicoes", Context.MODE_PRIVATE);

		if (preferences.getBoolean("ja_perguntei_notificacoes", false))
			retorno = preferences
					.getBoolean("notificacoes_permitidas", false);

		return retorno;
	}

	private void restoreDatabase() {

		SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
		pref.getBoolean(DB_INITIALIZED, false);
	}

	protected void onPause() {
		// Cleared first so isVisible reports false as soon as the activity pauses.
		visible = false;
		if (novoapp_dialog != null)
			novoapp_dialog.dismiss();
		// The grid is hidden while paused and made visible again in onResume.
		grid.setVisibility(View.GONE);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
		super.onPause();
	}

	protected void onResume() {
		visible = true;
		
		// TODO LOAD SCREEN

		edicoesAdapter.setGridview(grid);
		grid.setVisibility(View.VISIBLE);
		edicoesAdapter.notifyDataSetChanged();

		// Pairs with saveEncartesNaoBaixados in onDestroy.
		DownloadService.restoreEncartesNaoBaixados();

		overridePendingTransition(R.anim.left_in, R.anim.right_out);

		if (Constants.getStore().equals("amazon")) {
			PurchasingManager.initiateGetUserIdRequest();
		}

		// TODO test download progress view
		if (SplashActivity.getTodownload() != null) {
			if (!SplashActivity.getTodownload().isBaixando()
					&& !SplashActivity.getTodownload().jaBaixado(
							MyApplication.getAppContext())) {
				isDownloadAuto = true;
				SplashActivity.getTodownload().setBaixando(true);
				SplashActivity.getTodownload().setEdicaoPronta(
						getApplicationContext(), false);

				new GetEdicaoInfoBancaTask().execute(new GetInfoEdicaoBancaParams(
						SplashActivity.getTodownload(), this, edicoesAdapter));
			}
		}

		super.onResume();

			if (Constants.getRedirectLink() != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.app_novo);
				builder.setMessage(R.string.app_novo_message);
				builder.setNegativeButton(R.string.app_novo_cancel, null);

				builder.setPositiveButton(R.string.app_novo_download,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {

								Uri uri = Uri.parse(Constants.getRedirectLink());
								startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+ uri.getQueryParameter("id"))));
							} catch (ActivityNotFoundException anfe) {
								startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(Constants.getRedirectLink())));
							}
						}
					});
				// Kept in a field so onPause can dismiss it.
				novoapp_dialog = builder.create();
				novoapp_dialog.show();
			}
    }

	protected void onDestroy() {
		super.onDestroy();

		// Saves the pending list that onResume restores with restoreEncartesNaoBaixados.
		DownloadService.saveEncartesNaoBaixados();

		overridePendingTransition(0, 0);
	}

	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		/*
		 * TODO: verify that the developer payload of the purchase is correct.
		 * It will be the same one that you sent when initiating the purchase.
		 * 
		 * WARNING: Locally generating a random string when starting a purchase
		 * and verifying it here might seem like a good approach, but this will
		 * fail in the case where the user purchases an item on one device and
		 * then uses your app on a different device, because on the other device
		 * you will not have access to the random string you originally
		 * generated.
		 * 
		 * So a good developer payload has these characteristics:
		 * 
		 * 1. If two different users purchase an item, the payload is different
		 * between them, so that one user's purchase can't be replayed to
		 * another user.
		 * 
		 * 2. The payload must be such that you can verify it even when the app
		 * wasn't the one who initiated the purchase flow (so that items
		 * purchased by the user on one device work on other devices owned by
		 * the user).
		 * 
		 * Using your own server to store and verify developer payloads across
		 * app installations is recommended.
		 */

		return true;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(String currentUser) {
		this.currentUser = currentUser;
	}

	/**
	 * Always marks the edition as purchased. A fresh purchase also marks it as downloading and not
	 * ready and starts fetching its info; otherwise the grid is only redrawn, through
	 * runOnUiThread so it can be called from any thread.
	 */
	public void updateEdComprada(Edicao e, boolean comprouagora) {
		e.setEdicaoComprada(getApplicationContext(), true);
		if (comprouagora) {
			e.setBaixando(true);
			e.setEdicaoPronta(getApplicationContext(), false);

			new GetEdicaoInfoBancaTask().execute(new GetInfoEdicaoBancaParams(e,
					this, edicoesAdapter));
		} else if (edicoesAdapter != null) {
			runOnUiThread(new Runnable() {

				public void run() {
					edicoesAdapter.notifyDataSetChanged();

				}
			});
		}

	}

	/**
	 * Redraws the grid only when the subscription flag is set; otherwise it does nothing.
	 */
	public void update() {
		if (PublicacaoManager.getInstance(true).getJaAssinadoSubscription()) {
			runOnUiThread(new Runnable() {

				public void run() {
					edicoesAdapter.notifyDataSetChanged();

				}
			});
		}
	}

	public static boolean getHasRestritoandLoged() {
		return hasRestritoandLoged;
	}

	public static void setHasRestritoandLoged(boolean set) {
		hasRestritoandLoged = set;
	}

	public static boolean isVisible() {
		return visible;
	}

	public Map<String, String> getRequestIds() {
		return requestIds;
	}

	public static boolean temGooglePlayService() {
		return temGooglePlayService;
	}

	public static void setGooglePlayService(boolean temGooglePlayService) {
		BancaActivity.temGooglePlayService = temGooglePlayService;
	}
	
	/**
	 * Static counterpart of runOnUiThread, backed by UIHandler.
	 */
	public static void runOnUI(Runnable runnable) {
		UIHandler.post(runnable);
	}
	
	/**
	 * Slide menu item click listener
	 * */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// handle the selected nav drawer item
			selectItem(position);
			mDrawerLayout.refreshDrawableState();
		}
	}

	/**
	 * Handles the action of the selected nav drawer list item
	 * */
	private void selectItem(int position) {

		// The drawer closes and the row is unchecked before any action runs, so a started activity
		// or dialog appears over a closed drawer.
		mDrawerLayout.refreshDrawableState();
		mDrawerLayout.closeDrawer(mDrawerList);
		mDrawerList.setItemChecked(position, false);

		// Each check is an independent if; absent entries hold -1, which never equals a list
		// position, so they can never match.
		if (position == articleItemID) {
			startActivity(new Intent(BancaActivity.this, ArticlesActivity.class));
		}

		if (position == issuesItemID) {
		}

		// Toggles the session: logged in starts LogoutTask, otherwise the login dialog opens.
		if (position == loginID) {
			if (loginManager.logado())
				new LogoutTask().execute();
			else
				showDialog(BancaActivity.DIALOG_LOGIN);
		}

		// On google, the subscription purchase is launched with an empty payload and RC_REQUEST,
		// and its result returns through onActivityResult to mPurchaseFinishedListener; on amazon,
		// a purchase request is sent for the subscription id; with an empty store value, only a
		// warning is logged.
		if (position == subscriptionID) {
			if (Constants.getStore().equals("google")) {
				if (!mBillingHelper.subscriptionsSupported()) {
					complain("Subscriptions not supported on your device yet. Sorry!");
				} else {
					String payload = "";

					try {
						mBillingHelper.launchPurchaseFlow(BancaActivity.this,
								PublicacaoManager.getInstance(true).getSubId(),
								"subs", RC_REQUEST,
								mPurchaseFinishedListener, payload);
					} catch (Exception e) {
						LogTab.e(Constants.getLoggerName(),
								"OnClickSubscription Error", e);
					}

				}
			} else if (Constants.getStore().equals("amazon")) {
				PurchasingManager.initiatePurchaseRequest(PublicacaoManager
						.getInstance(true).getSubId());
			} else if (Constants.getStore().equals("")) {
				LogTab.w(Constants.getLoggerName(), "Sem loja configurada");

			}
		}

		if (position == refreshID) {

			// The refresh entry uses JsonDownloader, which shows the loading dialog and builds
			// managers with getInstance(false), unlike JsonRefresh, which uses true.
			new JsonDownloader().execute();

		}

		if (position == suportID) {

			// The version stays empty if the package lookup fails, and the email is still sent.
			String version = "";
			try {
				PackageInfo packageInfo = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				version = packageInfo.versionName;

			}

			catch (Exception e) {
				;
			}

			// Email
			final Intent email = new Intent(Intent.ACTION_SEND);
			email.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "suporte@empresa.example" });
			email.putExtra(Intent.EXTRA_SUBJECT, "[Suporte para App "
					+ PublicacaoManager.getInstance(true).getNome() + "]");
			// Screen size goes into the email body, e.g. "Android <release> [<manufacturer>
			// <model> - 1080x1920]".
			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			String screen_info = Integer.toString(width) + "x"
					+ Integer.toString(height);
			String device_info = "Android " + Build.VERSION.RELEASE + " ["
					+ Build.MANUFACTURER + " " + Build.MODEL + " - "
					+ screen_info + "]";
			email.putExtra(
					Intent.EXTRA_TEXT,
					MyApplication.getAppContext().getResources()
							.getString(R.string.suporte_email,
									PublicacaoManager.getInstance(true).getNome(),
									PublicacaoManager.getInstance(true).getId(),
									version, device_info));
			// The message/rfc822 type limits the chooser to apps that handle email.
			email.setType("message/rfc822");
			startActivity(Intent.createChooser(email, "Escolher app de email :"));
		}
	}

	/**
	 * After the entry at position id has been removed, every tracked position greater than id
	 * drops by one. For example, with login 2, subscription 3, refresh 4 and suporte 5,
	 * removeID(3) leaves refresh 3 and suporte 4, and the caller then sets subscriptionID to -1.
	 * Article and issues positions are 0 and 1 when present, before the subscription entry, so
	 * they are not adjusted.
	 */
	public void removeID(int id) {
		
		if (id != -1 && id < loginID) {
			loginID--;
		}
		
		if (id != -1 && id < subscriptionID) {
			subscriptionID--;
		}
		
		if (id != -1 && id < refreshID){
			refreshID--;
		}
		
		if (id != -1 && id < suportID){
			suportID--;
		}
		
		adapter.notifyDataSetChanged();
		
	}


	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Failed or unverified purchases are only logged. A SKU matching an edition starts its
		// download through updateEdComprada; a SKU equal to the subscription id, compared
		// case-insensitively, sets the subscription flag, removes the drawer entry once and
		// reloads the catalog.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}

			Edicao e = PublicacaoManager.getInstance(true).findEdicao(
					purchase.getSku());
			if (e != null) {
				updateEdComprada(e, true);
			}
			if (purchase.getSku().equalsIgnoreCase(
					PublicacaoManager.getInstance(true).getSubId())) {
				PublicacaoManager.getInstance(true).setJaAssinadoSubscription(
						true);
				if (navDrawerItems.contains(subscription)) {
					navDrawerItems.remove(subscription);
					removeID(subscriptionID);
					subscriptionID = -1;

				}
				new JsonRefresh().execute();
			}
		}
	};



	/**
	 * Runs LoginManager.login off the UI thread between showing and dismissing DIALOG_LOGANDO.
	 */
	class LoginTask extends AsyncTask<Usuario, Void, Integer> {
		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_LOGANDO);
		}

		@Override
		protected Integer doInBackground(Usuario... usuarios) {
			return loginManager.login(usuarios[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Remover dialog
			dismissDialog(DIALOG_LOGANDO);

			edicoesAdapter.notifyDataSetChanged();
			// Success is recognised only by the R.string.login_sucesso id; any other id becomes
			// erro and is shown as the error dialog title.
			if (result == R.string.login_sucesso) {
				showDialog(BancaActivity.DIALOG_SUCESSO_LOGIN);
				login.setTitle(MyApplication.getAppContext().getResources()
						.getString(R.string.logout2));
				adapter.notifyDataSetChanged();
				new JsonRefresh().execute();
			} else {
				erro = result;
				showDialog(BancaActivity.DIALOG_ERRO_LOGIN);
			}
		}
	}

	/**
	 * Logs out in the background and then, on the UI thread, restores the subscriber label and
	 * reloads the catalog. When "Pre-cadastro" or "Cadastro" is configured, it also sends the user
	 * back to SplashActivity or SignupActivity.
	 */
	class LogoutTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			showDialog(BancaActivity.DIALOG_DESLOGANDO);

		}

		@Override
		protected Void doInBackground(Void... params) {

			loginManager.logout();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			edicoesAdapter.notifyDataSetChanged();
			login.setTitle(MyApplication.getAppContext().getResources()
					.getString(R.string.assinante));
			adapter.notifyDataSetChanged();
			hasRestritoandLoged = false;

			// A running restricted download is paused, and the UI thread waits until
			// DownloadService no longer reports one before the catalog is reloaded.
			if (DownloadService.getIsRestritoDownloading()) {
				DownloadService.getEdicaoDownloading().pausarDownload(true);

				while (DownloadService.getIsRestritoDownloading())
					;
			}
			new JsonRefresh().execute();

			dismissDialog(BancaActivity.DIALOG_DESLOGANDO);
			// removeDialog discards the cached progress dialog, so the next logout builds a new
			// one.
			removeDialog(BancaActivity.DIALOG_DESLOGANDO);

			if (Constants.contemRecurso("Pre-cadastro")) {

				startActivity(new Intent(BancaActivity.this, SplashActivity.class));
			}

			if (Constants.contemRecurso("Cadastro")) {

				startActivity(new Intent(BancaActivity.this, SignupActivity.class));
			}

		}
	}
	/**
	 * Reloads the catalog with PublicacaoManager.getInstance(true) and builds a replacement
	 * adapter in the background, also loading PaginasManager for every edition already downloaded.
	 */
	private class JsonRefresh extends AsyncTask<Void, Void, Void> {

		/**
		 * Set only by an AmazonClientException; skewed_error records whether MiscUtils sees the
		 * exception as a date problem, and internetErrorDialog receives that value.
		 */
		boolean skewed_error = false;
		boolean other_error = false;
		// The new adapter takes the activity's place on the UI thread, in onPostExecute.
		EdicoesAdapter novoAdapter;
		@Override
		protected Void doInBackground(Void... params) {
			// The shared instance is cleared first so the getInstance call below builds fresh data
			// instead of returning the cached one.
			PublicacaoManager.clearInstance();
			try {
				PublicacaoManager pm = PublicacaoManager.getInstance(true);
				novoAdapter = new EdicoesAdapter(BancaActivity.this);
				novoAdapter.setGridview(grid);

				for (final Edicao e : PublicacaoManager.getInstance(true)
						.edicoes()) {

					if (e.jaBaixado(BancaActivity.this)) {

						PaginasManager.getInstance(e, true);
					}

				}

			}
			catch (AmazonClientException e) {
				LogTab.e(Constants.getLoggerName(),"",e);
				skewed_error = MiscUtils.exceptionIsDateProblema(e);
				other_error = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// On error, the old adapter stays on the grid and an internet error dialog
				// appears; otherwise the new adapter replaces it on the UI thread.
				if(other_error) {
					Dialog dialog = MiscUtils.internetErrorDialog(skewed_error,BancaActivity.this);
					dialog.show();
				} else {
					edicoesAdapter = novoAdapter;
                    edicoesAdapter.setMainLayout(mDrawerLayout);

					grid.setAdapter(edicoesAdapter);
				}
				// Exceptions from this block, such as dismissing a loading dialog this task never
				// showed, are logged and not rethrown.
				dismissDialog(DIALOG_LOADING);
				removeDialog(DIALOG_LOADING);
			}
			catch (Exception e) {
				LogTab.e(Constants.getLoggerName(),"",e);
			}
		}
	}

	/**
	 * Same flow as JsonRefresh, but it shows DIALOG_LOADING before starting and builds
	 * PublicacaoManager and PaginasManager with false instead of true.
	 */
	private class JsonDownloader extends AsyncTask<Void, Void, Void> {

		boolean skewed_error = false;
		boolean other_error = false;
		// The new adapter takes the activity's place on the UI thread, in onPostExecute.
		EdicoesAdapter novoAdapter;

		@Override
		protected void onPreExecute() {

			showDialog(DIALOG_LOADING);
		}

		@Override
		protected Void doInBackground(Void... params) {
			PublicacaoManager.clearInstance();
			try {
				// Uses false where JsonRefresh passes true; PaginasManager below also receives
				// false.
				PublicacaoManager pm = PublicacaoManager.getInstance(false);

				novoAdapter = new EdicoesAdapter(BancaActivity.this);
				novoAdapter.setGridview(grid);

				for (final Edicao e : pm.edicoes()) {

					if (e.jaBaixado(BancaActivity.this)) {

						PaginasManager.getInstance(e, false);
					}
				}
			}
			catch (AmazonClientException e) {
				LogTab.e(Constants.getLoggerName(),"",e);
				skewed_error = MiscUtils.exceptionIsDateProblema(e);
				other_error = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if(other_error) {
					Dialog dialog = MiscUtils.internetErrorDialog(skewed_error, BancaActivity.this);
					dialog.show();
				} else {
					// The new adapter is swapped in on the UI thread and gets the drawer layout,
					// as in onCreate, before it is attached to the grid.
					edicoesAdapter = novoAdapter;
                    edicoesAdapter.setMainLayout(mDrawerLayout);

					grid.setAdapter(edicoesAdapter);
				}
				dismissDialog(DIALOG_LOADING);
				removeDialog(DIALOG_LOADING);
			}
			catch (Exception e) {
				LogTab.e(Constants.getLoggerName(),"",e);
			}
		}
	}
	
}
