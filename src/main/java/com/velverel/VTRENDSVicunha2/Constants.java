/*
 * Loads the app's settings once, when the class is first initialized, and exposes each of them
 * through static getters and setters. The asset is either read as plain text or decrypted with a
 * password built from values returned by model classes. The static block creates the single
 * instance, whose constructor runs init(). init copies the top-level keys, then the keys of the
 * environment object named by "Env", into static fields. Most string getters turn an unset field
 * into ""; a few return null instead. Every field is static, so a setter called later by other
 * code changes the value that all callers see.
 */
package com.velverel.VTRENDSVicunha2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.velverel.VTRENDSVicunha2.Dados.Admag;
import com.velverel.VTRENDSVicunha2.Dados.InteratividadeAudio;
import com.velverel.VTRENDSVicunha2.Dados.InteratividadeBoxTexto;
import com.velverel.VTRENDSVicunha2.Dados.InteratividadeHTML;
import com.velverel.VTRENDSVicunha2.Dados.InteratividadeVideo;
import com.velverel.VTRENDSVicunha2.Dados.Pagina;
import com.velverel.VTRENDSVicunha2.Dados.Push;
import com.velverel.VTRENDSVicunha2.Temas.TemplateDefinition;
import com.velverel.VTRENDSVicunha2.Utils.LogTab;
import com.velverel.VTRENDSVicunha2.Utils.MiscUtils;
import com.velverel.VTRENDSVicunha2.Utils.MyApplication;

import org.jasypt.util.text.BasicTextEncryptor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Constants {

	/**
	 * Set once by buildInstance; the null check there keeps init from running a second time.
	 */
	static Constants instance;

	/**
	 * Filled from the environment object by init; their getters have no "" fallback.
	 */
	private static String SnowplowID, SnowplowEndpoint;

	private static String HTMLSignupURL;

	public static String getSnowplowID() {
		return SnowplowID;
	}

	public static void setSnowplowID(String snowplowID) {
		SnowplowID = snowplowID;
	}

	public static String getSnowplowEndpoint() {
		return SnowplowEndpoint;
	}

	public static void setSnowplowEndpoint(String snowplowEndpoint) {
		SnowplowEndpoint = snowplowEndpoint;
	}

	public static String getHTMLSignupURL() {
		return HTMLSignupURL;
	}

	public static void setHTMLSignupURL(String hTMLSignupURL) {
		HTMLSignupURL = hTMLSignupURL;
	}

	/**
	 * The synchronized null check means init runs at most once, even under concurrent calls; the
	 * only shown caller is the static block.
	 */
	private static synchronized void buildInstance() {
		if (instance == null) {
			instance = new Constants();
		}
	}

	private Constants() {
		init();
	}

	private static String env, edicaoJsonFilename, tituloJsonFilename,
			adBucket, bucket, adServer, rpcURL, filaSQS, filaSQSLogs,
			facebookAppID, gcmSenderID, store, cloudFrontSignedUrl,
			cloudFrontAdmag, urlSplash, licenseKey;

	private static int publisherID, titleID, versaoSplash;

	private static String[] Recursos, Views;

	private static String awsAccessID, awsSecretKey;

	private static String gaiTrackingID, gaiTrackingIDAdmagGeral;

	private static final String confEncrypt = "conf", conf = "conf.json";

	/**
	 * playStore comes from init's package probe, not from the config.
	 */
	private static boolean velverelBrand = false, isDev, samsungStore = false,
			playStore;

	private static String loggerName = "com.velverel.VTRENDSVicunha2";
	/**
	 * Read from ANDROID_ID while the class initializes, so MyApplication.getAppContext() must
	 * already return a context the first time Constants is touched.
	 */
	private static String idAdvertising = Settings.Secure.getString(MyApplication
			.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);

	private static String AppApiKey, AppApiURL;
	private static int AppApiTimeout;

	/**
	 * Reset to 0 by init when the config omits it.
	 */
	private static int RedirectLastIssueToShow;
	private static String RedirectLink;

	// Runs after the field initializers so the loaded configuration is not overwritten
	static {
		buildInstance();
	}

	/**
	 * Fills the static fields from the config asset, then probes for the Play Store. Only
	 * JSONException is caught. A bad key stops all later keys from being read: fields set before
	 * it keep their values, and the rest stay at their defaults. Any other exception thrown while
	 * reading or decrypting escapes the class initializer.
	 */
	private void init() {

		try {

			String revistastring;

			// A plain example config takes precedence over the encrypted one
			if (MiscUtils.getJsonAsset(MyApplication.getAppContext(),
					conf + "-example") != null) {
				// The presence of "conf.json-example" selects reading "conf.json" as plain text;
				// otherwise the asset "conf" is decrypted.
				revistastring = MiscUtils.getJsonAsset(
						MyApplication.getAppContext(), conf);
			} else {
				// Password is assembled from fragments spread over the model classes
				BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
				// The eight fragments are joined in this fixed order; changing the order, or any
				// getter's return value, changes the password, and the asset then no longer
				// decrypts.
				textEncryptor.setPassword(MiscUtils.toS(new Admag().getFinger())
						+ MiscUtils.toS(new InteratividadeBoxTexto().getThumb())
						+ MiscUtils.toS(new InteratividadeAudio().getHome())
						+ MiscUtils.toS(new InteratividadeHTML().getEar())
						+ MiscUtils.toS(new InteratividadeVideo().getBelly())
						+ MiscUtils.toS(new Push().getBear())
						+ MiscUtils.toS(new TemplateDefinition().getBeard())
						+ MiscUtils.toS(new Pagina().getBeer()));
				// With the wrong password, jasypt throws an unchecked
				// EncryptionOperationNotPossibleException, which the JSONException catch below
				// does not handle.
				revistastring = textEncryptor.decrypt(MiscUtils.getJsonAsset(
						MyApplication.getAppContext(), confEncrypt));
			}

			JSONObject revista = new JSONObject(revistastring);

			// Each key is copied only when it is present and not JSON null, so a missing key
			// leaves its field at its initial value (null, 0 or false).
			if (!revista.isNull("Env"))
				setEnv(revista.getString("Env"));

			if (!revista.isNull("PublisherID"))
				setPublisherID(revista.getInt("PublisherID"));

			if (!revista.isNull("TitleID"))
				setTitleID(revista.getInt("TitleID"));

			if (!revista.isNull("EdicaoJsonFilename"))
				setEdicaoJsonFilename(revista.getString("EdicaoJsonFilename"));

			if (!revista.isNull("TituloJsonFilename"))
				setTituloJsonFilename(revista.getString("TituloJsonFilename"));

			if (!revista.isNull("VelverelBrand"))
				setVelverelBrand(revista.getBoolean("VelverelBrand"));

			if (!revista.isNull("SamsungStore"))
				setSamsungStore(revista.getBoolean("SamsungStore"));

			if (!revista.isNull("Recursos"))
				setRecursos(revista.getJSONArray("Recursos"));

			if (!revista.isNull("Views"))
				setViews(revista.getJSONArray("Views"));

			if (!revista.isNull("RedirectLink"))
				setRedirectLink(revista.getString("RedirectLink"));

			// Unlike most keys, a missing value here is explicitly reset to 0.
			if (!revista.isNull("RedirectLastIssueToShow"))
				setRedirectLastIssueToShow(revista
						.getInt("RedirectLastIssueToShow"));
			else
				setRedirectLastIssueToShow(0);

			// Environment-specific settings live under the key named by "Env"
			JSONObject envRevista = revista.getJSONObject(getEnv());

			// If Env was missing or names no object, the getJSONObject call above throws
			// JSONException, and none of the environment settings below are read.
			if (!envRevista.isNull("IsDev"))
				setIsDev(envRevista.getBoolean("IsDev"));

			if (!envRevista.isNull("AppApiKey"))
				setAppApiKey(envRevista.getString("AppApiKey"));

			if (!envRevista.isNull("AppApiURL"))
				setAppApiURL(envRevista.getString("AppApiURL"));

			if (!envRevista.isNull("AppApiTimeout"))
				setAppApiTimeout(envRevista.getInt("AppApiTimeout"));

			if (!envRevista.isNull("ADBucket"))
				setAdBucket(envRevista.getString("ADBucket"));

			if (!envRevista.isNull("Bucket"))
				setBucket(envRevista.getString("Bucket"));

			if (!envRevista.isNull("ADServer"))
				setAdServer(envRevista.getString("ADServer"));

			if (!envRevista.isNull("RPCURL"))
				setRpcURL(envRevista.getString("RPCURL"));

			// Both AWS values pass through MiscUtils.toS before they are stored, so the getters
			// return the converted form; LicenseKey is stored as read and is converted in its
			// getter instead.
			if (!envRevista.isNull("AwsAccessID"))
				setAwsAccessID(MiscUtils.toS(envRevista
						.getString("AwsAccessID")));

			if (!envRevista.isNull("AwsSecretKey"))
				setAwsSecretKey(MiscUtils.toS(envRevista
						.getString("AwsSecretKey")));

			if (!envRevista.isNull("FilaSQS"))
				setFilaSQS(envRevista.getString("FilaSQS"));

			if (!envRevista.isNull("FilaSQSLogs"))
				setFilaSQSLogs(envRevista.getString("FilaSQSLogs"));

			// Goes through the public setter, which also writes the value to the GAEditor
			// preferences.
			if (!envRevista.isNull("GAITrackingID"))
				setGaiTrackingID(envRevista.getString("GAITrackingID"));

			if (!envRevista.isNull("GAITrackingIDAdmagGeral"))
				setGaiTrackingIDAdmagGeral(envRevista
						.getString("GAITrackingIDAdmagGeral"));

			if (!envRevista.isNull("FacebookAppID"))
				setFacebookAppID(envRevista.getString("FacebookAppID"));

			if (!envRevista.isNull("GCMSenderID"))
				setGcmSenderID(envRevista.getString("GCMSenderID"));

			if (!envRevista.isNull("LicenseKey"))
				setLicenseKey(envRevista.getString("LicenseKey"));

			if (!envRevista.isNull("SplashTituloURL"))
				setUrlSplash(envRevista.getString("SplashTituloURL"));

			// Also falls back to 0 when the key is absent.
			if (!envRevista.isNull("VersaoSplash"))
				setVersaoSplash(envRevista.getInt("VersaoSplash"));
			else
				setVersaoSplash(0);

			if (!envRevista.isNull("CloudFrontSignedUrl"))
				setCloudFrontSignedUrl(envRevista
						.getString("CloudFrontSignedUrl"));

			if (!envRevista.isNull("CloudFrontAdmag"))
				setCloudFrontAdmag(envRevista.getString("CloudFrontAdmag"));

			if (!envRevista.isNull("SnowplowID"))
				setSnowplowID(envRevista.getString("SnowplowID"));

			if (!envRevista.isNull("SnowplowEndpoint"))
				setSnowplowEndpoint(envRevista.getString("SnowplowEndpoint"));
		} catch (JSONException e) {
			// Logged and swallowed; the Play Store probe below still runs.
			LogTab.e(getLoggerName(), "JSONException", e);
		}

		// Play Store is considered present if its package is installed
		try {
			PackageManager pm = MyApplication.getAppContext()
					.getPackageManager();
			// getPackageInfo throws PackageManager.NameNotFoundException when the package is not
			// installed, and the catch turns that into false.
			pm.getPackageInfo("com.android.vending", 0);
			playStore = true;
		} catch (Exception e) {
			playStore = false;
		}
	}

	public static String getEnv() {
		return env == null ? "" : env;
	}

	private static void setEnv(String env) {
		Constants.env = env;
	}

	public static int getPublisherID() {
		return publisherID;
	}

	private static void setPublisherID(int publisherID) {
		Constants.publisherID = publisherID;
	}

	public static int getTitleID() {
		return titleID;
	}

	private static void setTitleID(int titleID) {
		Constants.titleID = titleID;
	}

	public static String getEdicaoJsonFilename() {
		return edicaoJsonFilename == null ? "" : edicaoJsonFilename;
	}

	private static void setEdicaoJsonFilename(String edicaoJsonFilename) {
		Constants.edicaoJsonFilename = edicaoJsonFilename;
	}

	public static String getTituloJsonFilename() {
		return tituloJsonFilename == null ? "" : tituloJsonFilename;
	}

	private static void setTituloJsonFilename(String tituloJsonFilename) {
		Constants.tituloJsonFilename = tituloJsonFilename;
	}

	public static boolean isVelverelBrand() {
		return velverelBrand;
	}

	public static void setVelverelBrand(boolean velverelBrand) {
		Constants.velverelBrand = velverelBrand;
	}

	public static boolean getIsDev() {
		return isDev;
	}

	private static void setIsDev(boolean isDev) {
		Constants.isDev = isDev;
	}

	public static String getAdBucket() {
		return adBucket == null ? "" : adBucket;
	}

	private static void setAdBucket(String adBucket) {
		Constants.adBucket = adBucket;
	}

	public static String getBucket() {
		return bucket == null ? "" : bucket;
	}

	private static void setBucket(String bucket) {
		Constants.bucket = bucket;
	}

	public static String getAdServer() {
		return adServer == null ? "" : adServer;
	}

	private static void setAdServer(String adServer) {
		Constants.adServer = adServer;
	}

	public static String getRpcURL() {
		return rpcURL == null ? "" : rpcURL;
	}

	private static void setRpcURL(String rpcURL) {
		Constants.rpcURL = rpcURL;
	}

	public static String getAwsAccessID() {
		return awsAccessID == null ? "" : awsAccessID;
	}

	public static void setAwsAccessID(String awsAccessID) {
		Constants.awsAccessID = awsAccessID;
	}

	public static String getAwsSecretKey() {
		return awsSecretKey == null ? "" : awsSecretKey;
	}

	public static void setAwsSecretKey(String awsSecretKey) {
		Constants.awsSecretKey = awsSecretKey;
	}

	public static String getFilaSQS() {
		return filaSQS == null ? "" : filaSQS;
	}

	private static void setFilaSQS(String filaSQS) {
		Constants.filaSQS = filaSQS;
	}

	public static String getFilaSQSLogs() {
		return filaSQSLogs == null ? "" : filaSQSLogs;
	}

	private static void setFilaSQSLogs(String filaSQSLogs) {
		Constants.filaSQSLogs = filaSQSLogs;
	}

	/**
	 * A non-empty value saved in the GAEditor preferences overrides the field and is copied into
	 * it; an empty or absent preference leaves the field as it is. Example: the config sets A and
	 * a later setGaiTrackingID(B) stores B, so reads return B until the next launch, when init
	 * writes A back to the preferences.
	 */
	public static String getGaiTrackingID() {
		String ga_tracking_id = MyApplication.getAppContext()
				.getSharedPreferences("GAEditor", Context.MODE_PRIVATE)
				.getString("ga_tracking_id", "");
		if (!ga_tracking_id.equals("")) {
			gaiTrackingID = ga_tracking_id;
		}
		return gaiTrackingID == null ? "" : gaiTrackingID;
	}

	public static void setGaiTrackingID(String gaiTrackingID) {
		SharedPreferences sharedPref = MyApplication.getAppContext()
				.getSharedPreferences("GAEditor", Context.MODE_PRIVATE);
		// commit() writes synchronously, so the preference is in place before the next
		// getGaiTrackingID call reads it.
		sharedPref.edit().putString("ga_tracking_id", gaiTrackingID).commit();
		Constants.gaiTrackingID = gaiTrackingID;
	}

	public static String getGaiTrackingIDAdmagGeral() {
		return gaiTrackingIDAdmagGeral == null ? ""
				: gaiTrackingIDAdmagGeral;
	}

	private static void setGaiTrackingIDAdmagGeral(
			String gaiTrackingIDAdmagGeral) {
		Constants.gaiTrackingIDAdmagGeral = gaiTrackingIDAdmagGeral;
	}

	public static String getFacebookAppID() {
		return facebookAppID == null ? "" : facebookAppID;
	}

	private static void setFacebookAppID(String facebookAppID) {
		Constants.facebookAppID = facebookAppID;
	}

	public static String getLoggerName() {
		return loggerName;
	}

	public static String getStore() {
		return store == null ? "" : store;
	}

	public static void setStore(String store) {
		Constants.store = store;
	}

	public static String getIdAdvertising() {
		return idAdvertising == null ? "" : idAdvertising;
	}

	public static String getGcmSenderID() {
		return gcmSenderID == null ? "" : gcmSenderID;
	}

	private static void setGcmSenderID(String gcmSenderID) {
		Constants.gcmSenderID = gcmSenderID;
	}

	public static void setLicenseKey(String l) {
		licenseKey = l;
	}

	public static String getLicenseKey() {
		// MiscUtils.toS runs on every read here, not at load time as it does for the AWS values.
		return licenseKey == null ? "" : MiscUtils.toS(licenseKey);
	}

	public static int getVersaoSplash() {
		return versaoSplash;
	}

	public static void setVersaoSplash(int versaoSplash) {
		Constants.versaoSplash = versaoSplash;
	}

	public static boolean isSamsungStore() {
		return samsungStore;
	}

	public static void setSamsungStore(boolean samsungStore) {
		Constants.samsungStore = samsungStore;
	}

	/**
	 * Returns null when the key was absent; unlike most string getters, this one,
	 * getCloudFrontAdmag, getAppApiKey, getAppApiURL and getRedirectLink have no "" fallback.
	 */
	public static String getCloudFrontSignedUrl() {
		return cloudFrontSignedUrl;
	}

	private static void setCloudFrontSignedUrl(String cloudFrontSignedUrl) {
		Constants.cloudFrontSignedUrl = cloudFrontSignedUrl;
	}

	public static String getCloudFrontAdmag() {
		return cloudFrontAdmag;
	}

	private static void setCloudFrontAdmag(String cloudFrontAdmag) {
		Constants.cloudFrontAdmag = cloudFrontAdmag;
	}

	public static boolean hasPlayStore() {
		return playStore;
	}

	public static String getUrlSplash() {
		// Replaces null with "" in the field itself, so later reads return the stored empty
		// string.
		if (urlSplash == null)
			urlSplash = "";
		return urlSplash;
	}

	public static void setUrlSplash(String urlSplash) {
		Constants.urlSplash = urlSplash;
	}

	/**
	 * Null if the config had no "Recursos" array; contemRecurso iterates this value directly.
	 */
	public static String[] getRecursos() {
		return Recursos;
	}

	public static void setRecursos(JSONArray arr) {
		Recursos = Constants.jsonArrayToStringArray(arr);
	}

	public static String[] getViews() {
		return Views;
	}

	public static void setViews(JSONArray arr) {
		Views = Constants.jsonArrayToStringArray(arr);
	}

	public static String getAppApiKey() {
		return AppApiKey;
	}

	public static void setAppApiKey(String appApiKey) {
		AppApiKey = appApiKey;
	}

	public static String getAppApiURL() {
		return AppApiURL;
	}

	public static void setAppApiURL(String appApiURL) {
		AppApiURL = appApiURL;
	}

	public static int getAppApiTimeout() {
		return AppApiTimeout;
	}

	public static void setAppApiTimeout(int appApiTimeout) {
		AppApiTimeout = appApiTimeout;
	}

	/**
	 * Casts each element to String, so ["a","b"] gives {"a","b"}. An element that is not a String,
	 * JSON null included, throws ClassCastException out of the loop. An index whose lookup throws
	 * JSONException is left null in the result.
	 */
	public static String[] jsonArrayToStringArray(JSONArray arr) {
		int len = arr.length();
		String[] ret = new String[len];
		for (int i = 0; i < len; i++) {
			try {
				ret[i] = (String) arr.get(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Case-insensitive match against the loaded Recursos, so "Video" matches "video"; the loop
	 * stops at the first hit. It expects Recursos to have been set, with no null entries and a
	 * non-null r, since each entry is dereferenced and compared with r.
	 */
	public static Boolean contemRecurso(String r) {
		Boolean result = false;

		String[] recursos = getRecursos();
		for (String rec : recursos)
			if (rec.compareToIgnoreCase(r) == 0) {
				result = true;
				break;
			}

		return result;
	}

	public static int getRedirectLastIssueToShow() {
		return RedirectLastIssueToShow;
	}

	public static void setRedirectLastIssueToShow(int redirectLastIssueToShow) {
		RedirectLastIssueToShow = redirectLastIssueToShow;
	}

	public static String getRedirectLink() {
		return RedirectLink;
	}

	public static void setRedirectLink(String redirectLink) {
		RedirectLink = redirectLink;
	}
}
