/*
 * Shows a grid of article previews and, on a tap, replaces it with the article's HTML in a
 * WebView, plus a side drawer for issues, refresh and a support email. ApiService is bound in
 * onStart, and its local broadcasts drive both phases: ON_LOAD_ARTIGOS builds the grid from
 * apiService.getPreviews(), and ON_LOAD_ARTIGO_ARQUIVOS for the selected article fills the
 * WebView. The grid tap and loadArtigo call apiService directly, so they need the connection to be
 * up. selectedArtigo and readingTime are shared by the lifecycle callbacks, back navigation and
 * the receivers to report reading time to the statistics helper.
 */
package com.velverel.VTRENDSVicunha2.Telas.Articles;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Dados.Artigo;
import com.velverel.VTRENDSVicunha2.Dados.PreviewArquivo;
import com.velverel.VTRENDSVicunha2.Dados.PublicacaoManager;
import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Services.ApiService;
import com.velverel.VTRENDSVicunha2.Telas.Banca.BancaActivity;
import com.velverel.VTRENDSVicunha2.Telas.Banca.NavDrawerItem;
import com.velverel.VTRENDSVicunha2.Telas.Banca.NavDrawerListAdapter;
import com.velverel.VTRENDSVicunha2.Temas.TemplateDefinition;
import com.velverel.VTRENDSVicunha2.Utils.EstatisticasGA;
import com.velverel.VTRENDSVicunha2.Utils.LogTab;
import com.velverel.VTRENDSVicunha2.Utils.LoginManager;
import com.velverel.VTRENDSVicunha2.Utils.MyApplication;

import java.util.ArrayList;

/**
 * One layout holds two states: the grid with the menu button and articles theme, or the WebView
 * with the back button and viewer theme; the WebView's visibility is the flag other methods test
 * to tell them apart.
 */
public class ArticlesActivity extends Activity {

    private LoginManager loginManager;

    private static final String TAG = "ArticlesActivity";

    private NavDrawerItem login;
    private NavDrawerItem refresh;
    private NavDrawerItem subscription;
    private NavDrawerItem suporte;

    /**
     * Drawer positions are filled in onCreate from the order items are added. They stay -1 for
     * items never added (login, subscription).
     */
    private int refreshID = -1;
    private int loginID = -1;
    private int subscriptionID = -1;
    private int suportID = -1;

    private NavDrawerItem articles_drawer_item;
    private NavDrawerItem issues_drawer_item;
    private int articleItemID = -1;
    private int issuesItemID = -1;

    /**
     * Replaced by a new adapter each time loadGridView runs, that is, on every ON_LOAD_ARTIGOS
     * broadcast.
     */
    private PreviewArquivoAdapter gridAdapter;

    private GridView gridView;
    private WebView webView;

    private Animation fadeInAnimation;

    /**
     * Created on each grid tap and dismissed in onPageFinished once the article page has rendered.
     */
    private ProgressDialog webViewProgress;
    /**
     * Shown once in onCreate; loadGridView dismisses it when the first article list arrives.
     */
    private ProgressDialog gridViewProgress;

    /**
     * Wall-clock milliseconds when the current article began to be read; 0 means no timing is
     * running.
     */
    private long readingTime = 0;
    /**
     * Article whose files were requested; the files receiver ignores broadcasts for any other id,
     * and it is reset to null when the user goes back to the grid.
     */
    private Artigo selectedArtigo = null;

    /**
     * Makes the delayed "Articles Loaded" log happen at most once per activity instance, even when
     * the list is reloaded.
     */
    private boolean msgArticlesLoadedPrint = false;

    /**
     * Theme singleton; both theme methods do nothing while it is null.
     */
    private TemplateDefinition tema = null;
    private View navbar;

    private DrawerLayout mDrawerLayout;
    private NavDrawerListAdapter adapter;
    private ListView mDrawerList;
    private ArrayList<NavDrawerItem> navDrawerItems;

    /**
     * Set right after bindService is called, not on connection, so doUnbindService unbinds only
     * after a bind was requested.
     */
    private boolean mIsBound = false;

    /**
     * Null until onServiceConnected and again after onServiceDisconnected.
     */
    private ApiService apiService;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 1 is handled; when its first permission is granted the grid is rebuilt
        // from the service's previews.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                   this.loadGridView();
                }
                return;
            }
        }
    }

    @Override
    protected void onPause() {
        // Stops timing so time in the background is not counted; for example, opened at 1000 ms
        // and paused at 6000 ms reports 5000 ms.
        if (this.readingTime != 0 && this.selectedArtigo != null)
            this.endReadTime();

        super.onPause();
    }

    @Override
    protected void onResume() {
        // While an article is still open, a new read event is sent and a fresh start time is
        // recorded.
        if (this.selectedArtigo != null)
            this.startReadTime();

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articles);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        navDrawerItems = new ArrayList<>();

        issues_drawer_item = new NavDrawerItem(MyApplication.getAppContext().getResources().getString(R.string.issues), R.drawable.t_iconissue);
        articles_drawer_item = new NavDrawerItem(MyApplication.getAppContext().getResources().getString(R.string.articles), R.drawable.t_iconarticles);

        refresh = new NavDrawerItem(MyApplication.getAppContext().getResources().getString(R.string.refresh), R.drawable.t_iconrefresh);
        suporte = new NavDrawerItem(MyApplication.getAppContext().getString(R.string.suporte), R.drawable.t_iconsupport);

        // The adapter wraps the same list that is filled below, so drawer positions follow the add
        // order: issues 0, articles 1, refresh 2, support 3.
        adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new ArticlesActivity.DrawerItemClickListener());

        navDrawerItems.add(issues_drawer_item);
        issuesItemID = navDrawerItems.indexOf(issues_drawer_item);

        navDrawerItems.add(articles_drawer_item);
        articleItemID = navDrawerItems.indexOf(articles_drawer_item);

        navDrawerItems.add(refresh);
        refreshID = navDrawerItems.indexOf(refresh);

        navDrawerItems.add(suporte);
        suportID = navDrawerItems.indexOf(suporte);



        TextView title = (TextView) findViewById(R.id.slug);
        title.setText(PublicacaoManager.getInstance(true).getNome());

        this.navbar = findViewById(R.id.navbar);
        this.tema = TemplateDefinition.instance();

        this.fadeInAnimation = AnimationUtils.loadAnimation(this,
                R.anim.fade_in);

        this.webView = (WebView) findViewById(R.id.webview);
        this.webView.getSettings().setAllowFileAccess(true);

        // onPageFinished is where the screen switches from grid to article; it also runs for the
        // error pages from loadError.
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("WebView", "onPageStarted " + url);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("WebView", "onPageFinished " + url);

                // Reveals the page with a fade, hides the grid, closes the dialog opened by the
                // grid tap and swaps the menu button for back.
                ArticlesActivity.this.webView.setVisibility(View.VISIBLE);
                ArticlesActivity.this.webView.startAnimation(ArticlesActivity.this.fadeInAnimation);
                ArticlesActivity.this.gridView.setVisibility(View.GONE);

                ArticlesActivity.this.webViewProgress.dismiss();
                ArticlesActivity.this.setNavbarBackButton();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link such as ext: followed by a web URL is handed to the system with
                // ACTION_VIEW instead of loading in place; String.replace strips every occurrence
                // of ext:, not only the leading one.
                if (url.startsWith("ext:")) {
                    url = url.replace("ext:", "");
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    ArticlesActivity.this.startActivity(i);
                    return true;
                } else {
                    // Any other URL keeps the WebView's default handling.
                    return super.shouldOverrideUrlLoading(view, url);

                }
            }

        });

        this.gridView = (GridView) findViewById(R.id.gridview);

        // Not cancelable, so the list screen waits for the first ON_LOAD_ARTIGOS broadcast to
        // reach loadGridView.
        this.gridViewProgress = ProgressDialog.show(ArticlesActivity.this, "", "Carregando lista", true, false);

        //Criando broadcastReceiver para monitora o termino do download dos arquivos
        LocalBroadcastManager.getInstance(this).registerReceiver(
                onLoadArtigosReceiver,
                new IntentFilter(ApiService.Events.ON_LOAD_ARTIGOS));

        // Both receivers stay registered from onCreate to onDestroy, so broadcasts are handled
        // even while the activity is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                onLoadArtigoArquivosReceiver,
                new IntentFilter(ApiService.Events.ON_LOAD_ARTIGO_ARQUIVOS));

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binds on every start; the matching unbind happens only in onDestroy.
        doBindService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds first, then stops both receivers, so no broadcast can call into the service
        // after this point.
        doUnbindService();

        //Parando o broadcastReceiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onLoadArtigosReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onLoadArtigoArquivosReceiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogTab.i(TAG, "Orientation changed to " + newConfig.orientation);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape shows 2 columns, portrait 1; any other orientation keeps the current
            // count.
            this.gridView.setNumColumns(2);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.gridView.setNumColumns(1);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The theme matching the visible view is reapplied on each focus change; onBackPressed
        // also calls this directly to re-theme after returning to the grid.
        if (this.webView.getVisibility() != View.VISIBLE) {
            this.applyTheme();
        } else {
            this.applyWebviewTheme();
        }
    }

    //Metodo utilizado para realizar o bind com o objeto do apiService
    //responsavel por realizar a transmissão de dados entre o servidor
    //e o app.
    void doBindService() {
        // BIND_AUTO_CREATE starts the service if needed; apiService is set only later, in
        // onServiceConnected.
        bindService(new Intent(ArticlesActivity.this, ApiService.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    void doUnbindService() {
        if (mIsBound) {
            // Detach our existing connection.
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cast to LocalBinder works because the service is in this process and hands back
            // its own instance.
            apiService = ((ApiService.LocalBinder) binder).getService();
            Log.d(TAG, "Connected to ApiService");
        }

        public void onServiceDisconnected(ComponentName className) {
            apiService = null;
            Log.d(TAG, "Disconnected from ApiService");
        }
    };


    private void applyTheme() {
        LogTab.d(TAG, "applyTheme");
        if (this.tema != null) {
            View mainView = findViewById(R.id.main_view);
            // Applies the articles navbar style, also passing the grid view, then the page and
            // drawer background colors.
            this.tema.ArticlesElements.Navbar.apply(this.navbar, this.gridView);
            mainView.setBackgroundColor(this.tema.ArticlesElements.color.getColor());
            mDrawerList.setBackgroundColor(this.tema.MenuElements.color.getColor());

        }
    }

    private void applyWebviewTheme() {
        LogTab.d(TAG, "applyWebviewTheme");

        if (this.tema != null) {
            this.tema.ViewerElements.Navbar.apply(this.navbar, this.webView);
            this.webView.setBackgroundColor(this.tema.ViewerElements.color.getColor());
        }
    }

    private void setNavbarBackButton() {
        // Back and menu buttons are mutually exclusive: back while an article is shown, menu while
        // the grid is shown.
        this.navbar.findViewById(R.id.menu).setVisibility(View.GONE);
        this.navbar.findViewById(R.id.back).setVisibility(View.VISIBLE);
    }

    private void setNavbarMenuButton() {
        this.navbar.findViewById(R.id.menu).setVisibility(View.VISIBLE);
        this.navbar.findViewById(R.id.back).setVisibility(View.GONE);
    }

    public void onClickMenu(View v) {
        this.mDrawerLayout.openDrawer(mDrawerList);
    }

    public void onClickBack(View back) {
        // Reading time is reported here; the call inside onBackPressed then finds readingTime at 0
        // and reports nothing twice.
        this.endReadTime();
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // With an article open, back returns to the grid instead of leaving the activity.
        if (this.webView.getVisibility() == View.VISIBLE) {
            this.setNavbarMenuButton();
            this.gridView.setVisibility(View.VISIBLE);
            this.webView.setVisibility(View.GONE);
            this.onWindowFocusChanged(true);
            // The reading time is reported before the selection is cleared; a later onPause or
            // onResume will not report reading time for this article.
            this.endReadTime();
            this.selectedArtigo = null;
            EstatisticasGA.relataTelaGA("Articles");
        } else {
            super.onBackPressed();
        }

    }

    private void startReadTime() {
        // The Long article id is narrowed to int for the statistics calls.
        EstatisticasGA.artigolidoGA(this.selectedArtigo.getId().intValue());
        // The start time is recorded after the read event is sent. endReadTime resets it to 0, so
        // a duration is reported once and only from this article's start.
        this.readingTime = System.currentTimeMillis();
    }

    private void endReadTime() {

        if (this.readingTime != 0 && this.selectedArtigo != null) {
            // Duration is the elapsed milliseconds; started at 10000 and ended at 70000 reports
            // 60000.
            EstatisticasGA.artigoreadedGA(this.selectedArtigo.getId().intValue(), (System.currentTimeMillis() - this.readingTime));
            this.readingTime = 0;
        }
    }

    private void loadArtigo(Artigo artigo) {
        EstatisticasGA.relataTelaGA("ArticleViewer");
        this.selectedArtigo = artigo;
        // The selection is set before the request so the files receiver's id check matches when
        // the service answers; the WebView is filled there, not here.
        apiService.loadArtigoArquivos(artigo);
    }

    //Caso ocorra algum erro na leitura do conteudo do webview,
    //essa função será realizada mostrando na tela o erro encontrado.
    private void loadError(String error) {
        // The error text is rendered as an HTML page; its onPageFinished then reveals the WebView
        // and dismisses the loading dialog as for a real article.
        this.webView.loadData(error, "text/html", null);
    }

    private void loadGridView() {
        EstatisticasGA.relataTelaGA("Articles");

        // Needs apiService connected; the preview list comes straight from the service.
        this.gridAdapter = new PreviewArquivoAdapter(ArticlesActivity.this, apiService.getPreviews(), this.tema);

        this.gridView.setAdapter(this.gridAdapter);

        // The id given to the click is the adapter's getItemId, the preview's stored id, so the
        // record is looked up by id rather than by position.
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                LogTab.i(TAG, "Show artigo's loading");
                // Dismissed in onPageFinished after the article or its error page has loaded.
                ArticlesActivity.this.webViewProgress = ProgressDialog.show(ArticlesActivity.this, "", "Carregando artigo", true, false);

                PreviewArquivo previewArquivo = PreviewArquivo.findById( PreviewArquivo.class, id);
                LogTab.d(TAG, "clicked on " + previewArquivo.nome_original);
                ArticlesActivity.this.loadArtigo(previewArquivo.artigo);
            }
        });

        // Closes the dialog from onCreate; on later reloads it is already dismissed.
        this.gridViewProgress.dismiss();

        // The log is posted 5000 ms later on this thread's Handler and only on the first load.
        if( ! this.msgArticlesLoadedPrint ){
            this.msgArticlesLoadedPrint = true;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    LogTab.i(Constants.getLoggerName(), "Articles Loaded");
                }
            }, 5000);
        }
    }

    //Receiver responsavel por montar a lista de artigos na tela
    //de navegação.
    private BroadcastReceiver onLoadArtigosReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The message extra is only logged; it plays no part in building the grid.
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);

            if (intent.getAction().equals(ApiService.Events.ON_LOAD_ARTIGOS)) {
                loadGridView();
            }

        }
    };

    //Receiver utilizado para iniciar a montagam do webview
    //do aplicativo.
    private BroadcastReceiver onLoadArtigoArquivosReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields 0; boxing into Long lets equals compare with the Long from
            // getId, so a broadcast for id 42 loads article 42 and one for 17 is ignored.
            Long artigoId = intent.getLongExtra("artigo.id", 0);

            if (ArticlesActivity.this.selectedArtigo != null && artigoId.equals(ArticlesActivity.this.selectedArtigo.getId())) {

                // Timing starts when loading begins, before the page has rendered.
                ArticlesActivity.this.startReadTime();
                try {
                    ArticlesActivity.this.webView.loadDataWithBaseURL(
                            "file://" + ArticlesActivity.this.selectedArtigo.getDirectoryPath(),
                            ArticlesActivity.this.selectedArtigo.getIndexAsString(),
                            "text/html",
                            "UTF-8", null);
                } catch (NullPointerException npe) {
                	// A NullPointerException while reading the article shows a "404 error" page,
                	// and any other exception shows "500 error".
                	ArticlesActivity.this.loadError("404 error");
                } catch (Exception e) {
                	ArticlesActivity.this.loadError("500 error");
                }

            }

        }
    };

    /**
     * Each branch compares the clicked position with a stored index; the checks are independent,
     * and items whose index stayed -1 never match.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The drawer is closed and the row unchecked before the chosen action runs.
            mDrawerLayout.refreshDrawableState();
            mDrawerLayout.closeDrawer(mDrawerList);
            mDrawerList.setItemChecked(position, false);

            if (position == issuesItemID) {
                startActivity(new Intent(ArticlesActivity.this, BancaActivity.class));
            }
            if (position == refreshID) {
                // Results come back as an ON_LOAD_ARTIGOS broadcast, which rebuilds the grid.
                apiService.reloadArtigos();
            }
            if (position == suportID) {
                // Stays empty if the package lookup fails, so the email still goes out without a
                // version.
                String version = "";
                try {
                    PackageInfo pInfo = ArticlesActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
                    version = pInfo.versionName;
                } catch (Exception e) {/* Nothing to do here */}

                Intent email = new Intent(Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@publisher.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, "[Suporte para App " + PublicacaoManager.getInstance(true).getNome() + "]");

                // Screen size of the default display in pixels, formatted like 1080x1920.
                Display display = getWindowManager().getDefaultDisplay();
                int width = display.getWidth();
                int height = display.getHeight();
                String screen_info = Integer.toString(width) +"x"+Integer.toString(height);

                // Reads like "Android <release> [<maker> <model> - 1080x1920]".
                String device_info = "Android "+ Build.VERSION.RELEASE+" ["+ Build.MANUFACTURER + " "+Build.MODEL+" - "+
                        screen_info+"]";

                // The suporte_email string takes four arguments in order: publication name,
                // publication id, app version and device info.
                email.putExtra(Intent.EXTRA_TEXT, MyApplication.getAppContext().getResources().
                        getString(R.string.suporte_email,PublicacaoManager.getInstance(true).getNome(),PublicacaoManager.getInstance(true).getId(), version,
                                device_info));
                // The rfc822 type and the chooser let the user pick which email app sends the
                // message.
                email.setType("message/rfc822");
                startActivity(Intent.createChooser(email, "Escolher app de email :"));
            }

        }
    }

}
