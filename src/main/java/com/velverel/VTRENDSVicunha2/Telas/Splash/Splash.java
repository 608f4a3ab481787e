/*
 * Holds the splash settings (display time, image version and whether the brand bar shows) in
 * static fields loaded from the "splash" preferences by init. setDuracaoAndURLAndMarca takes new
 * values from a splash URL whose "v" query parameter is the image version. When that version
 * differs, it downloads the image on a background thread and then saves the settings.
 */
package com.velverel.VTRENDSVicunha2.Telas.Splash;

import android.content.Context;
import android.content.SharedPreferences;

import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Download.Downloader;
import com.velverel.VTRENDSVicunha2.Utils.LogTab;
import com.velverel.VTRENDSVicunha2.Utils.MyApplication;
import com.velverel.VTRENDSVicunha2.Utils.RootPath;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class Splash {

  public static String SETTINGS = "splash";

  /**
   * These are filled by init. Before init runs, duracao is 0 and marcamagtab is false.
   */
  private static int duracao;
  private static int versao;
  private static boolean marcamagtab;
  private static String splash_url;
  private static SharedPreferences shared;

  public static void init() {
    shared = MyApplication.getAppContext().getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    duracao = shared.getInt("duracao", 4000);
    versao = shared.getInt("versao", Constants.getVersaoSplash());
    marcamagtab = shared.getBoolean("marcamagtab", Constants.isVelverelBrand());
    // splash_url is read here but nothing reads it again.
    splash_url = shared.getString("splash_url", "");
  }

  /**
   * Only the duration takes effect at once. The brand flag reaches marcamagtab only through
   * preferences, at the next init.
   */
  public static void setDuracaoAndURLAndMarca(final int d, final String url, final boolean marca) {
    duracao = d;
    Constants.setUrlSplash(url);

    int v = versao;
    try {
      // A URL without "v" gives null, and parseInt(null) throws NumberFormatException.
      v = Integer.parseInt(extractParamsFromURL(url).get("v"));
    } catch (URISyntaxException | NumberFormatException e) {
      e.printStackTrace();
    }

    // Example: a URL ending in ?v=3 while versao is 2 gives v=3, so the image is fetched. With no
    // usable v, v stays equal to versao and nothing is downloaded.
    if (versao != v) {
      versao = v;

      Thread t = new Thread(new Runnable() {
        public void run() {
          try {

            File splashDir = new File(RootPath.path(), "splash");
            File splashFile = new File(RootPath.path(), "splash" + File.separator + "splash.png");
            if (!splashDir.exists()) splashDir.mkdirs();

            Downloader.download(splashFile, Constants.getUrlSplash());

            // Settings are saved only after the download returns without throwing. After a failure
            // the old version stays stored, so once init reloads it the same URL differs again and
            // is retried.
            SharedPreferences.Editor editor = shared.edit();

            editor.putInt("duracao", duracao);
            editor.putInt("versao", versao);
            editor.putBoolean("marcamagtab", marca);
            editor.commit();

          } catch (Exception e) {
            LogTab.e(Constants.getLoggerName(),"", e);
          }
        }
      });
      t.start();
    }
  }

  public static int getDuracao() {
    return duracao;
  }

  public static boolean isMarcamagtab() {
    return marcamagtab;
  }

  /**
   * The query is decoded as UTF-8. A repeated name keeps its last value, and a malformed URL
   * throws URISyntaxException.
   */
  public static Map<String, String> extractParamsFromURL(final String url) throws URISyntaxException {
    return new HashMap<String, String>() {{
      for (NameValuePair p : URLEncodedUtils.parse(new URI(url), "UTF-8")) {
        put(p.getName(), p.getValue());
      }
    }}; // returns new anonymous inner class
  }

}
