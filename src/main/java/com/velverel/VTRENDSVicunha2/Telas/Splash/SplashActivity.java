/*
 * Runs the startup screen: it shows a splash image, waits a configured time, then opens the first
 * screen that the configuration and login state call for. onCreate starts the covers service,
 * clears the app's notification, keeps any edition passed for automatic download, picks the image
 * and prepares login, store, zoom and location permission. onResume either schedules endSplash
 * after Splash.getDuracao when publication data is already loaded, or runs the inner Downloader.
 * Downloader restores the session and reloads the data before scheduling endSplash or showing an
 * error dialog. Static Google Analytics trackers are also created and handed out here.
 */
package com.velverel.VTRENDSVicunha2.Telas.Splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.amazonaws.AmazonClientException;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Dados.Edicao;
import com.velverel.VTRENDSVicunha2.Dados.PublicacaoManager;
import com.velverel.VTRENDSVicunha2.Download.GetCapas;
import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Telas.Articles.ArticlesActivity;
import com.velverel.VTRENDSVicunha2.Telas.Banca.BancaActivity;
import com.velverel.VTRENDSVicunha2.Telas.Precadastro.PreUseTerm;
import com.velverel.VTRENDSVicunha2.Telas.Signup.SignupActivity;
import com.velverel.VTRENDSVicunha2.Telas.Visualizador.TouchImageView;
import com.velverel.VTRENDSVicunha2.Utils.EstatisticasGA;
import com.velverel.VTRENDSVicunha2.Utils.LogTab;
import com.velverel.VTRENDSVicunha2.Utils.LoginManager;
import com.velverel.VTRENDSVicunha2.Utils.MiscUtils;
import com.velverel.VTRENDSVicunha2.Utils.MyApplication;
import com.velverel.VTRENDSVicunha2.Utils.RobustBitmap;
import com.velverel.VTRENDSVicunha2.Utils.Root;
import com.velverel.VTRENDSVicunha2.Utils.RootPath;

import java.io.File;

public class SplashActivity extends Activity {

  /**
   * Holds the edition passed in the launch intent under downloadEdicao, exposed through
   * getTodownload. If the intent has no extras bundle, getEdicaoDownload throws internally and
   * leaves the previous value in place.
   */
  private static Edicao todownload;
  private static Tracker myTracker;
  private static Tracker editorTracker;

  /**
   * Read by endSplash. It is written on the main thread in onResume or from the Downloader's
   * background thread.
   */
  boolean session_on = false;
  AlertDialog dialog;
  ImageView img, bar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getCapas();
    cancelNotification();
    getEdicaoDownload();

    setContentView(R.layout.splash);

    setPrintScreen();

    if (!Constants.getGaiTrackingIDAdmagGeral().equals(""))
      setMyTracker(googleAnalyticsInstance());

    if (!Constants.getGaiTrackingID().equals(""))
      setEditorTracker(googleAnalyticsInstance());

    // Must run before isMarcamagtab below and getDuracao in onResume. Without it duracao is 0 and
    // marcamagtab is false, so the wait is skipped and the bar hidden.
    Splash.init();

    img = (ImageView)findViewById(R.id.splashimg);
    bar = (ImageView)findViewById(R.id.logobar);

    // Usa a splash baixada, se existir; senao a local, senao o logo
    File splashFile = new File(RootPath.path(), "splash" + File.separator + "splash.png");
    Bitmap bitmap = null;
    // The file downloaded by Splash takes precedence. The internal-storage and asset fallbacks run
    // only when it does not exist.
    if (splashFile.exists()) {
      try {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmap = BitmapFactory.decodeFile(splashFile.getAbsolutePath(), options);
        img.setBackgroundResource(R.drawable.default_portrait);
        img.setImageDrawable(new BitmapDrawable(bitmap));

      } catch (Exception e) {
        LogTab.w(Constants.getLoggerName(), "Erro ao carregar splash", e);
      }
    }
    else {

      try {
        try {
          // openFileInput throws FileNotFoundException when the internal file is missing, which
          // sends control to the asset read in the catch. A null decode instead tries the asset
          // shrunk to 768x1024.
          bitmap = RobustBitmap.decodeStream(this.openFileInput("splash.png"), 1);
          if (bitmap == null)
            bitmap = RobustBitmap.ShrinkBitmap(this.getAssets().open("splash.png"), 768, 1024);
        } catch (Exception e) {
          LogTab.e(Constants.getLoggerName(), "Erro splash", e);
          bitmap = MiscUtils.getBitmapFromAsset(MyApplication.getAppContext(), "splash.png");
        }

        img.setBackgroundResource(R.drawable.default_portrait);
        img.setImageDrawable(new BitmapDrawable(bitmap));
      } catch (Exception e) {
        // Reached when the asset read or setting the image throws. The logo is then shown centred
        // with 100px padding.
        img.setBackgroundResource(R.drawable.default_portrait);
        img.setImageResource(R.drawable.logo);
        img.setPadding(100, 100, 100, 100);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
      }
    }

    if (!Splash.isMarcamagtab())
      bar.setVisibility(ImageView.GONE);

    LoginManager.init(this);

    LogTab.i(Constants.getLoggerName(), "Splash Loaded");

    Constants.setStore(whichStore());
    setZoomMax();

    EstatisticasGA.relataRoot(Root.isDeviceRooted());
    // Location permission is requested only on Android 6.0 and later, and only when not yet
    // granted. The answer arrives in onRequestPermissionsResult under the same request code.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(SplashActivity.this,
            android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
      ActivityCompat.requestPermissions(SplashActivity.this,
              new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
              MY_PERMISSIONS_ACCESS_FINE_LOCATION);
    }
  }

  private void cancelNotification() {
    //Cancelar a notificacao depois de abrir o aplicativo
    NotificationManager notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    notificationMgr.cancel(Constants.getTitleID());
  }

  private void getEdicaoDownload() {
    try {
      Intent intent = getIntent();
      todownload = (Edicao) intent.getExtras().getSerializable("downloadEdicao");
    }
    catch (Exception e) {
      LogTab.i(Constants.getLoggerName(), "Sem edicao para download automatico");
    }
  }

  public static Edicao getTodownload() {
    return todownload;
  }

  @Override
  protected void onPause() {
    // Dismisses the error dialog that Downloader may have shown. The transition set next applies
    // to the screen change that caused the pause.
    if (dialog != null)
      dialog.dismiss();

    overridePendingTransition(R.anim.right_in, R.anim.left_out);

    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();

    // With data already loaded in this process, only the wait is needed. Each resume posts another
    // delayed endSplash, so coming back to this screen opens the next screen again.
    if (PublicacaoManager.hasInstance()) {
      session_on = LoginManager.getInstance().logado();
      img.postDelayed(new Runnable() {
        public void run() {
          endSplash();
        }
      }, Splash.getDuracao());
    } else {
      new Downloader().execute();
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    EstatisticasGA.relataTelaGA("Splash");
  }

  /**
   * Set by setPrintScreen when the launch intent carries a print extra. Nothing in this class
   * clears it.
   */
  public static boolean isToPrintScreen = false;

  private final static int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 630;

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String permissions[], int[] grantResults) {
    switch (requestCode) {
      case MY_PERMISSIONS_ACCESS_FINE_LOCATION: {
        // Both a grant and a refusal end here with no further action.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        }
        return;
      }
    }
  }

  /**
   * Trackers are created lazily under the class lock. onCreate creates one early only when its
   * tracking ID is non-empty, while the getters create one even for an empty ID.
   */
  public synchronized static Tracker getMyTracker() {
    if (myTracker == null)
      setMyTracker(googleAnalyticsInstance());
    return myTracker;
  }

  private synchronized static void setMyTracker(GoogleAnalytics analytics) {
    myTracker = analytics.newTracker(Constants.getGaiTrackingIDAdmagGeral());
  }

  public synchronized static Tracker getEditorTracker() {
    if (editorTracker == null)
      setEditorTracker(googleAnalyticsInstance());
    return editorTracker;
  }

  private synchronized static void setEditorTracker(GoogleAnalytics analytics) {
    editorTracker = analytics.newTracker(Constants.getGaiTrackingID());
  }

  private synchronized static GoogleAnalytics googleAnalyticsInstance() {
    return GoogleAnalytics.getInstance(MyApplication.getAppContext());
  }

  /**
   * Rebuilds the editor tracker only when the ID changes. Passing the current ID does nothing, and
   * changing to an empty ID stores it but keeps the old tracker.
   */
  public synchronized static void initGAEditor(String tracking) {
    if (!Constants.getGaiTrackingID().equals(tracking)) {
      Constants.setGaiTrackingID(tracking);
      if (!Constants.getGaiTrackingID().equals(""))
        setEditorTracker(googleAnalyticsInstance());
    }
  }

  /**
   * getInstallerPackageName returns null for apps not installed through a store. The resulting
   * NullPointerException is caught and leaves an empty store name. The Samsung flag overrides any
   * detected store.
   */
  private String whichStore() {
    PackageManager packageManager = getPackageManager();
    String store = "";
    try {
      if (packageManager.getInstallerPackageName(getPackageName()).equals("com.android.vending"))
        store = "google";
      else if (packageManager.getInstallerPackageName(getPackageName()).equals("com.amazon.venezia"))
        store = "amazon";
      else store = "";
    } catch (Exception e) {

    }

    if (Constants.isSamsungStore())
      store = "Samsung";

    LogTab.i(Constants.getLoggerName(), "Loja selecionada: " + store);

    return store;
  }

  /**
   * Example: heightPixels 1920 on an API level above 14 becomes 1995, giving 1995*2/1500/1.137 ≈
   * 2.34 as the maximum zoom. A height of 1200 becomes 1275 and keeps the default.
   */
  private void setZoomMax() {
    try {
      DisplayMetrics metrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(metrics);
      int altura = metrics.heightPixels;

      // Ajusta o zoom maximo conforme a altura da tela
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) altura+=75;

      if (altura > 1280) {
        float novoZoom = altura * 2.0f / 1500.0f / 1.137f;
        TouchImageView.setZoom(novoZoom);
        LogTab.i(Constants.getLoggerName(), "Zoom set as: " + Float.toString(novoZoom));
      } else
        LogTab.i(Constants.getLoggerName(), "Zoom set as default");
    } catch (Exception e) {
      LogTab.e(Constants.getLoggerName(), "Erro Zoom Maximo");
    }
  }

  private void setPrintScreen() {
    try {
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        if (extras.containsKey("print"))
          isToPrintScreen = true;
      }
    }catch(Exception e) {
      LogTab.e(Constants.getLoggerName(), "Erro ao pegar variavel splash");
    }
  }

  /**
   * Checked in order. First come the pre-registration terms, when that feature is on and no
   * session exists. Next is signup, when registration is on, the session key is null or empty and
   * the user hasn't opted out. Last is the first configured view. If none matches, no activity
   * starts, and this one is never finished here.
   */
  public void endSplash() {
    String session_key = LoginManager.getInstance().getUserSessionKey();
    boolean dontshowform = LoginManager.getInstance().getDontShowFormAnymore();

    // session_on comes from the Downloader, or from the session in memory when the data was
    // already loaded.
    if (Constants.contemRecurso("Pre-cadastro") && !session_on) {
      startActivity(new Intent(this, PreUseTerm.class));
    } else if (Constants.contemRecurso("Cadastro") && (session_key == null || session_key.isEmpty()) && !dontshowform) {
      startActivity(new Intent(this, SignupActivity.class));
    }
    else if (Constants.getViews()[0].equals("Edicoes"))
      startActivity(new Intent(this, BancaActivity.class));
    else if (Constants.getViews()[0].equals("Artigos"))
      startActivity(new Intent(this, ArticlesActivity.class));
  }

  public void getCapas() {
    Intent capas = new Intent(MyApplication.getAppContext(), GetCapas.class);
    MyApplication.getAppContext().startService(capas);
  }

  /**
   * Runs the first data load off the main thread. Then, on the main thread, it either schedules
   * endSplash or reports the failure.
   */
  class Downloader extends AsyncTask<Void, Void, Void> {

    long timeStarted;
    boolean skewed_error = false;

    @Override
    protected Void doInBackground(Void... params) {
      timeStarted = System.currentTimeMillis();
      session_on = LoginManager.getInstance().restaurar_sessao();
      try {
          // Clearing first forces a fresh load instead of reusing a held instance. Only an
          // AmazonClientException whose text contains RequestTimeTooSkewed counts as a clock
          // error. Other client errors are judged later through isBaixadoComSucesso.
          PublicacaoManager.clearInstance();
          PublicacaoManager.getInstance(false);
      } catch (AmazonClientException e) {
        skewed_error = e.toString().indexOf("RequestTimeTooSkewed") != -1;
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {

      // The screen height minus the splash image height, saved in the misc preferences under diff.
      int diff = SplashActivity.this.getWindowManager().getDefaultDisplay().getHeight() - img.getHeight();

      final SharedPreferences prefs = SplashActivity.this.getSharedPreferences("misc", MODE_PRIVATE);
      final SharedPreferences.Editor editor = prefs.edit();

      editor.putInt("diff", diff);
      editor.commit();

      // A clock error always takes the dialog path, even if the data loaded.
      if (!skewed_error && PublicacaoManager.getInstance(true).isBaixadoComSucesso()) {
        img.postDelayed(new Runnable() {
          public void run() {
            endSplash();
          }
        }, Splash.getDuracao());
      } else {
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
        if (skewed_error) {
          builder.setTitle(R.string.titulo_erro_data_hora);
          builder.setMessage(R.string.explicacao_erro_data_hora);
        } else {
          builder.setTitle(R.string.nao_baixou_json_title);
          builder.setMessage(R.string.nao_baixou_json_descricao);
        }
        // After a clock error, OK opens the date settings and does not continue. For other
        // failures OK goes on to endSplash.
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            if (skewed_error) {
              startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
            } else {
              endSplash();
            }
          }
        });
        // Kept in the field so that onPause can dismiss it.
        dialog = builder.create();
        dialog.show();
      }
    }
  }
}
