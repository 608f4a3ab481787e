/*
 * Runs a signup flow as a locally stored HTML bundle in a JavaScript-enabled WebView, then hands
 * off to the banca screen. The bundle is a zip fetched from the configured signup URL on a
 * background thread and unpacked into "cadastro" under the root directory. The URL is remembered
 * in preferences, so a download happens only when the URL changes or the index file is missing.
 * The page calls back through "velverel:" links intercepted by the WebView client, which are
 * honoured only while the current page lies inside the unpacked folder. These links supply the API
 * key and session, store the user, or close the flow.
 */
package com.velverel.VTRENDSVicunha2.Telas.Signup;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Download.Downloader;
import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Telas.Banca.BancaActivity;
import com.velverel.VTRENDSVicunha2.Utils.LogTab;
import com.velverel.VTRENDSVicunha2.Utils.LoginManager;
import com.velverel.VTRENDSVicunha2.Utils.MiscUtils;
import com.velverel.VTRENDSVicunha2.Utils.MyApplication;
import com.velverel.VTRENDSVicunha2.Utils.RootPath;
import com.velverel.VTRENDSVicunha2.Utils.Unzipper;

import java.io.File;
import java.util.concurrent.Future;

import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class SignupActivity extends FragmentActivity {
	private ProgressDialog progressDialog;
	private WebView webview;
	// Holds the download thread started by downloadHTML; nothing joins or interrupts it.
	private Thread t;
	
	private static String SETTINGS = "Signup";
	// Static, assigned in onCreate before downloadHTML reads and its thread writes "signup_url".
	private static SharedPreferences shared;

	private void presentBanca() {
		if (progressDialog != null)
			progressDialog.dismiss();
		finish();
		startActivity(new Intent(SignupActivity.this, BancaActivity.class));
	}

	class CustomWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// The first finished page closes the loading dialog and nulls it, so later page loads
			// skip this block.
			if ((progressDialog != null)  && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog =  null;
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {
			// velverel links from any page outside the unpacked signup folder are consumed by
			// returning true, so they are neither acted on nor loaded.
			if (url.startsWith("velverel:") && !isSignupPage(webview.getUrl())) {
				LogTab.e("", "Ignoring " + url + " from " + webview.getUrl());
				return(true);
			}
			if (url.startsWith("velverel:getEnv")) {
				String session_key = LoginManager.getInstance().getUserSessionKey();
				// Answers getEnv by calling velverel.setEnv in the page with the API key and the
				// current session key.
				webview.loadUrl("javascript:velverel.setEnv(\'" + Constants.getAppApiKey() + "\',\'" + session_key + "\')");
			}
			else if (url.startsWith("velverel:showSignup")) {
			}
			else if (url.startsWith("velverel:closeSignup")) {
				presentBanca();
			}
			else if (url.startsWith("velverel:setUser")) {
				try {
					// Prefixing "fake:/" makes the URL parse as hierarchical so getQueryParameter
					// works. The "json" parameter goes through MiscUtils.btos before JSON parsing,
					// and its "user" object is stored with the "user" parameter.
					JSONObject userdict = new JSONObject(MiscUtils.btos(Uri.parse("fake:/" + url).getQueryParameter("json")));
					LoginManager.getInstance().setUserSession(Uri.parse("fake:/" + url).getQueryParameter("user"), userdict.getJSONObject("user"));
				}
				catch (Exception e) {
					LogTab.e("", e.getMessage());
				}

				// Banca is shown even if the user data failed to parse.
				presentBanca();
			} else if (url.startsWith("velverel:setDontShowFormAnymore")) {
				LoginManager.getInstance().setDontShowFormAnymore();
				presentBanca();
			}
			else {
				// Non-velverel URLs get the default WebView handling.
				return super.shouldOverrideUrlLoading(webview,url);
			}
			return(true);
        }

        @Override
        public void onReceivedError(WebView view,WebResourceRequest request,WebResourceError error) {
			LogTab.e("", "Your Internet Connection May not be active, error: " + error);
        }
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		
        webview = (WebView) findViewById(R.id.webView);
        webview.setEnabled(false);
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.setWebViewClient(new CustomWebViewClient());
        WebSettings settings = webview.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);

		// API 19 WebView debug
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote WebView debugging is turned on only for debuggable builds on API 19 and
			// above.
			if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
		}
				
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Stops file: pages from reading content from other origins.
            settings.setAllowUniversalAccessFromFileURLs(false);
		}
	
		shared = MyApplication.getAppContext().getSharedPreferences(SETTINGS, MyApplication.MODE_PRIVATE);
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(this.getString(R.string.loading_message));
			progressDialog.show(); 
		}	

		downloadHTML();
	}
	
	private void downloadHTML() {
		final String url = Constants.getHTMLSignupURL();

		// Example: no URL and no index goes to banca. URL "A" with stored "B", or no index,
		// downloads. URL "A" already stored with the index present loads the existing bundle.
		if ((url == null) && !indexFile().exists()) {
			presentBanca();
		}
		else if (((url != null) && !url.equals(shared.getString("signup_url", ""))) || ((url != null) && !indexFile().exists())) {
			t = new Thread(new Runnable() {
		        public void run() {
		    		try {
						Future<File> zip = Downloader.download(zipFile(), url);
						// zip.get() blocks this background thread until the download completes,
						// then extraction writes into baseDir.
						Unzipper.unzip(zip.get(), baseDir().getPath());
						zipFile().delete();
						{
							SharedPreferences.Editor editor = shared.edit();
							editor.putString("signup_url", url);
							// The URL is saved only after a successful unzip, so a failed attempt
							// downloads again next time.
							editor.apply();
						}
						// loadHTML posts to the UI thread, which WebView calls require.
						loadHTML();
					} catch (Exception e) {
						LogTab.e(Constants.getLoggerName(), "", e);
						presentBanca();
					}				        	
		        }
		    });  
		    t.start();  	 	
		}
		else {
			if (indexFile().exists()) {
				loadHTML();
			} else {
				presentBanca();
			}
		}
	}
	
	private void loadHTML() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Checked again because the archive may not contain cadastro/index.html.
				if (indexFile().exists()) {
					webview.loadUrl("file://" + indexFile().getPath());
					LogTab.d("", "Signup WEBVIEW should now load: " + indexFile().getPath());
				}
				else {
					presentBanca();
				}
			}
		});			
	}	
	
	private static File baseDir() {
		return(RootPath.dir());
	}
	
	private static File zipFile() {
		return (new File(baseDir(), "cadastro.zip"));
	}
	
	private static File indexFile() {
		return (new File(baseDir(), "cadastro" + File.separator+ "index.html"));
	}

	private static boolean isSignupPage(String pageUrl) {
		if (pageUrl == null) {
			return false;
		}
		Uri page = Uri.parse(pageUrl);
		String path = page.getPath();
		if (!"file".equalsIgnoreCase(page.getScheme()) || (path == null)) {
			return false;
		}
		try {
			String signupDir = new File(baseDir(), "cadastro").getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(signupDir);
		} catch (Exception e) {
			return false;
		}
	}
	
	@Override
	public void onBackPressed() {
	    // Unlike the terms screen, back keeps the default behaviour and closes this activity.
	    super.onBackPressed();
	}
}
