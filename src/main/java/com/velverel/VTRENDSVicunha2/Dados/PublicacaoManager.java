/*
 * Loads a publication's settings JSON through CloudFront into a lazily built singleton and builds
 * a list of Edicao objects sorted by descending ordem. Several values are also pushed into other
 * static holders: BancaActivity, SplashActivity, Splash and Constants. Callers use getInstance to
 * build it, clearInstance to force a reload, and then the findEdicao lookups and getters.
 * Restricted issues are kept only when the login check allows restricted access. A failure other
 * than AmazonClientException is only logged, so the instance is still stored, with
 * baixadoComSucesso false and only the fields read before the failure.
 */
package com.velverel.VTRENDSVicunha2.Dados;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.amazonaws.AmazonClientException;
import com.velverel.VTRENDSVicunha2.Billing.IabHelper;
import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Download.CloudFront;
import com.velverel.VTRENDSVicunha2.Download.DownloadService;
import com.velverel.VTRENDSVicunha2.Telas.Banca.BancaActivity;
import com.velverel.VTRENDSVicunha2.Telas.Splash.Splash;
import com.velverel.VTRENDSVicunha2.Telas.Splash.SplashActivity;
import com.velverel.VTRENDSVicunha2.Utils.AdmagInitWrapper;
import com.velverel.VTRENDSVicunha2.Utils.DateParser;
import com.velverel.VTRENDSVicunha2.Utils.LogTab;
import com.velverel.VTRENDSVicunha2.Utils.LoginManager;
import com.velverel.VTRENDSVicunha2.Utils.MiscUtils;
import com.velverel.VTRENDSVicunha2.Utils.MyApplication;
import com.velverel.VTRENDSVicunha2.Utils.RootPath;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONObject;

public class PublicacaoManager {
	//singleton
	private static PublicacaoManager instance = null;

	/**
	 * Cache key and remote path of the settings JSON. The path is publisher id / title id / file
	 * name, so publisher 12 and title 34 give "12/34/" followed by the configured file name.
	 */
	private static String NOME_CACHE = "cache_json_" + Integer.toString(Constants.getTitleID());
	private static String NOME_JSON = Integer.toString(Constants.getPublisherID()) + "/" + Integer.toString(Constants.getTitleID()) + "/" + Constants.getTituloJsonFilename();

	private String slug;
	
	private int id;
	private String nome;
	
	private String linkFacebook;
	
	private String chaveAdmag;
	private int admag_id;
	private boolean optoutAdmag;
	private boolean permitirEncartesAdmag;

	/**
	 * Subscriptions specific
	 */
	private static IabHelper mBillingHelper;
	private boolean contemAssinantes = false;
	private double valorSubscription;
	private String valorSubscriptionLocale;
	private boolean contemSubscription = false;
	private String subscriptionName = "";
	/**
	 * Default suffix used by getSubId, giving title id + ".subscription" when no store-specific
	 * name applies.
	 */
	private String idSubscription = "subscription";
	/**
	 * Boxed, so it stays null until the getter or setter fills it from the "sub" preferences.
	 */
	private Boolean jaAssinadoSubscription = null;
	
	private static boolean hasIDAmazonIAP = false;
	
	/**
	 * Set true only by the last step of a constructor run that parsed everything without throwing.
	 */
	private boolean baixadoComSucesso = false;
	
	private String customHeaderURL;
	
	private boolean esconderIconesIX = false;

	/**
	 * Filled only by the constructor, then sorted by descending ordem; restricted issues are
	 * present only when access was granted at load time.
	 */
	private ArrayList<Edicao> edicoes = new ArrayList<>();

	/**
	 * Create a publication with the data in the settings Json of a publication
	 * @throws AmazonClientException
	 */
	private PublicacaoManager(boolean offline) throws AmazonClientException {

        // Stays null when no package with the logger name is installed, and then no issue is
        // flagged as downloaded there.
        Context revisteiro_app = null;

        SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences("mundotri", 0);
        String edicoes_liberadas = prefs.getString("edicoes_liberadas", "");
        // Number of priced issues that can be unlocked for free on the first run of the branch
        // picked by the MiscUtils check.
        int contagem_toshiba = 3;

		// A stored list holding even one id means the free issues were already granted, so no new
		// ones are added.
		boolean ja_ativou = (!edicoes_liberadas.equals(""));

        // Try to link to interal revisteiro app
        try {
            revisteiro_app = MyApplication.getAppContext().createPackageContext(Constants.getLoggerName(), Context.CONTEXT_RESTRICTED);
        } catch (PackageManager.NameNotFoundException e) {
            LogTab.w(Constants.getLoggerName(), "Nome nao encontrado PublicaoManager");
        }
        
		try {
			// The static flag is set before the issue loop because the loop reads it to decide
			// whether restricted issues are kept.
			LoginManager loginManager = LoginManager.getInstance();

			//Verifica se o usuario tem acesso a restritas
			if(loginManager.logado() && loginManager.temAcessoRestrito()) {
				BancaActivity.setHasRestritoandLoged(true);
			} else {
				BancaActivity.setHasRestritoandLoged(false);
			}
			
			//Abre o arquivo de json com os dados da publicacao
			String json_string = CloudFront.getJsonAmazon(NOME_CACHE, NOME_JSON, String.valueOf(System.currentTimeMillis()));
			
			//Cria o objeto org.json para o arquivo
			JSONObject publicacao = new JSONObject(json_string);
			
			// Each optional key is used only when it is present, not null and not an empty string.
			// Otherwise its field takes a default: for example, optout_admag defaults to true and
			// admag_id to 0.
			if((!publicacao.isNull("ga_tracking_id")) && (!publicacao.get("ga_tracking_id").equals(""))) {
				SplashActivity.initGAEditor(publicacao.getString("ga_tracking_id"));
			}

			if((!publicacao.isNull("slug")) && (!publicacao.get("slug").equals(""))) {
				slug = publicacao.getString("slug");
			} else {
				slug = "";
			}
			
			if((!publicacao.isNull("facebook")) && (!publicacao.get("facebook").equals(""))) {
				linkFacebook = publicacao.getString("facebook");
			} else {
				linkFacebook = "";
			}
			
			if((!publicacao.isNull("chave_admag")) && (!publicacao.get("chave_admag").equals(""))) {
				chaveAdmag = publicacao.getString("chave_admag");
			} else {
				chaveAdmag = "";
			}
			
			if((!publicacao.isNull("admag_id")) && (!publicacao.get("admag_id").equals(""))) {
				admag_id = publicacao.getInt("admag_id");
			} else {
				admag_id = 0;
			}
			
			if((!publicacao.isNull("optout_admag")) && (!publicacao.get("optout_admag").equals(""))) {
				optoutAdmag = publicacao.getBoolean("optout_admag");
			} else {
				optoutAdmag = true;
			}
			
			if((!publicacao.isNull("permitir_encartes_admag")) && (!publicacao.get("permitir_encartes_admag").equals(""))) {
				permitirEncartesAdmag = publicacao.getBoolean("permitir_encartes_admag");
			} else {
				permitirEncartesAdmag = false;
			}
			
			//popula as edicoes
			for(int i = 0; i < publicacao.getJSONArray("edicoes").length(); i++) {
				
				// Keys such as id, titulo, 600w_cover and ordem are required. If one is missing,
				// the generic catch ends the whole load with the list only partly filled.
				JSONObject jedicao = publicacao.getJSONArray("edicoes").getJSONObject(i);
				
				Edicao e = new Edicao();
				
				e.setId(jedicao.getInt("id"));
				e.setTitulo(jedicao.getString("titulo"));
				e.setDescricaoTitulo(jedicao.getString("descricao_titulo"));
				e.setDescricao(jedicao.getString("descricao"));
				e.setNomeCapa(jedicao.getString("600w_cover"));
				e.setNomeDescricaoCapa(jedicao.getString("descricao_capa"));
				e.setOrdem(jedicao.getInt("ordem"));
				
				if((!jedicao.isNull("versao")) && (!jedicao.get("versao").equals(""))) {
					e.setVersao(jedicao.getInt("versao"));
				}
				
				if((!jedicao.isNull("primeira_publicacao")) && (!jedicao.get("primeira_publicacao").equals(""))) {
					e.setPrimeiraPublicacao(DateParser.parse(jedicao.getString("primeira_publicacao")));
				}
				
                if(!jedicao.isNull("restrita") && jedicao.getBoolean("restrita")) {
					e.setRestrita();
				}

				// With a positive redirect limit, every issue whose id is above it is marked
				// restricted. For example, a limit of 50 hides issue 51 unless restricted access
				// was granted.
				if(Constants.getRedirectLastIssueToShow() > 0 && e.getId() > Constants.getRedirectLastIssueToShow()) {
					e.setRestrita();
				}

				// valor is required; an empty value or "0.00" leaves the issue without a price.
				String valor = jedicao.getString("valor");

                // On the branch picked by the MiscUtils check, with no stored list, the first
                // three priced issues in JSON order are appended as "id," and left unpriced, and
                // later ones are priced. For example, priced ids 7, 5, 9, 4 store "7,5,9," and
                // only issue 4 gets its price.
                if(!valor.equals("") && !valor.equals("0.00")) {
                    if (MiscUtils.isToshibaAndMundoTri()) {
                        if (ja_ativou) {
                            if (!edicoes_liberadas.contains(Integer.toString(e.getId()))) {
                                e.setValor(valor);
                            }

                        } else {
                            if (contagem_toshiba > 0) {
                                edicoes_liberadas += Integer.toString(e.getId()) + ",";
                                contagem_toshiba--;

                            } else {
                                e.setValor(valor);
                            }
                        }
                    } else {
                        e.setValor(valor);
                    }
                }

				try {
					// A folder named by the issue id under RootPath marks the issue as downloaded.
					// An error here is only logged, and the load continues.
					if(revisteiro_app != null && new File(RootPath.path() + "/" + Integer.toString(e.getId())).exists()) {
						e.setBaixadoNoVTRENDSVicunha2(true);
					}
                }catch(Exception except) {
                    LogTab.w(Constants.getLoggerName(), "Edicao no VTRENDSVicunha2", except);
                }

                // Caso tenha o campo apagar_antiga e ele seja verdadeiro
				if(!jedicao.isNull("apagar_antiga") && jedicao.getBoolean("apagar_antiga")) {
					e.apagarAntigo(MyApplication.getAppContext());
				}

				//se a edicao e a que esta sendo baixada agora, marca como baixando
				if(DownloadService.getEdicaoDownloadAtual() == e.getId())
					e.setBaixando(true);

				// Restricted issues are dropped unless the flag set above allows them, so
				// findEdicao can never return a dropped one.
				if(!e.getRestrita()) {
					edicoes.add(e);
				} else if(BancaActivity.getHasRestritoandLoged()) {
						edicoes.add(e);
				}

			}

            // Persists the list built in the loop, including any ids added on this run.
            if (MiscUtils.isToshibaAndMundoTri()) {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString("edicoes_liberadas", edicoes_liberadas);
                editor.commit();
            }
			
			// Sorts by descending ordem, because the comparator returns -1 when e1 has the larger
			// ordem. For example, ordem values 3, 1, 2 end up as 3, 2, 1.
			Collections.sort(edicoes, new Comparator<Edicao>() {
		        @Override
		        public int compare(Edicao e1, Edicao e2) {
		        	if(e2.getOrdem() < e1.getOrdem())
		        		return -1;
		        	if(e2.getOrdem() > e1.getOrdem())
		        		return 1;
		        	return 0;
		        }
		    });
			
			//campos genericos
			id = publicacao.getInt("id");
			// id and nome are read after the loop, so if either is missing the issue list is still
			// filled but baixadoComSucesso stays false.
			nome = publicacao.getString("nome");
			
			// Splash settings are applied only when all three keys are present and non-empty.
			if((!publicacao.isNull("duracao_splash")) && (!publicacao.isNull("splash_titulo_url")) && (!publicacao.isNull("marca_velverel")) && (!publicacao.get("duracao_splash").equals("")) && (!publicacao.get("splash_titulo_url").equals("")) && (!publicacao.get("marca_velverel").equals(""))) {
				Splash.setDuracaoAndURLAndMarca(publicacao.getInt("duracao_splash"), publicacao.getString("splash_titulo_url"), publicacao.getBoolean("marca_velverel"));
			}

			if(!publicacao.isNull("header_html_url")) {
				customHeaderURL = publicacao.getString("header_html_url");
			}

			if((!publicacao.isNull("contem_assinantes_externos")) && (!publicacao.get("contem_assinantes_externos").equals(""))) {
				this.setContemAssinantesExternos(publicacao.getBoolean("contem_assinantes_externos"));
			}

			if((!publicacao.isNull("valor_assinatura")) && (!publicacao.get("valor_assinatura").equals(""))) {
				this.setValorSubscription(publicacao.getDouble("valor_assinatura"));
				// A price of 0 keeps contemSubscription false.
				if(getValorSubscription() != 0.) {
					setContemSubscription(true);
				}
			}
			
			if((!publicacao.isNull("esconder_icones_ix")) && (!publicacao.get("esconder_icones_ix").equals(""))) {
				this.setEsconderIconesIX(publicacao.getBoolean("esconder_icones_ix"));
			}

			if((!publicacao.isNull("subscription_name")) && (!publicacao.get("subscription_name").equals(""))) {
				subscriptionName = publicacao.getString("subscription_name");
			}
			
			
			if((!publicacao.isNull("snowplow_id")) && (!publicacao.get("snowplow_id").equals(""))) {
				Constants.setSnowplowID(publicacao.get("snowplow_id").toString());
			}

			if((!publicacao.isNull("snowplow_endpoint")) && (!publicacao.get("snowplow_endpoint").equals(""))) {
				Constants.setSnowplowEndpoint(publicacao.get("snowplow_endpoint").toString());
			}

			if((!publicacao.isNull("cadastro_html_url")) && (!publicacao.get("cadastro_html_url").equals(""))) {
				Constants.setHTMLSignupURL(publicacao.get("cadastro_html_url").toString());
			}

			setBaixadoComSucesso(true);
		
		} catch(AmazonClientException e) {
			LogTab.e(Constants.getLoggerName(), "Amazon json", e);
			throw e;
		} catch (Exception e) {
			LogTab.e(Constants.getLoggerName(), "Nao consegui baixar o arquivo json");
			if(MiscUtils.isConnected())
				LogTab.e(Constants.getLoggerName(), NOME_JSON, e);
			else
				LogTab.i(Constants.getLoggerName(), "Sem conexao");
		}
	}
	
	/**
	 * Builds the singleton on first call and passes offline on to the constructor. startAdmag runs
	 * right after construction, including when the load failed without throwing.
	 */
	public static PublicacaoManager getInstance(boolean offline) throws AmazonClientException {
		if(instance == null) {
			instance = new PublicacaoManager(offline);
			
			AdmagInitWrapper.startAdmag();
		}
		return instance;
	}
	
	/**
	 * Empties the current list before dropping the reference, so code still holding the old
	 * instance sees no issues. The next getInstance call reloads from the JSON.
	 */
	public static void clearInstance() {
		
		if(instance != null && instance.edicoes != null) {
			instance.edicoes.clear();
		}
		
		instance = null;
	}
	
	public static boolean hasInstance() {
		return instance != null;
	}

	/**
	 * Linear search by store product id; returns the first match, or null when none matches.
	 */
	public Edicao findEdicao(String itemID) {
		for(Edicao edicao : edicoes) {
			if(edicao.productID().equals(itemID))
				return edicao;
		}
		
		return null;
	}

	public Edicao findEdicao(int id) {
		for(Edicao edicao : edicoes) {
			if(edicao.getId() == id) {
				return edicao;
			}
		}

		return null;
	}

	public String getCustomHeaderURL() {
		return customHeaderURL;
	}
	
	/**
	 * Returns the singleton's own list, so any change a caller makes affects every later lookup.
	 */
	public ArrayList<Edicao> edicoes() {
		return this.edicoes;
	}

	public static void setmBillingHelper(IabHelper mBillingHelper) {
		PublicacaoManager.mBillingHelper = mBillingHelper;
	}

	public static boolean isHasIDamazonIAP() {
		return hasIDAmazonIAP;
	}

	public static void setHasIDamazonIAP(boolean hasIDamazonIAP) {
		PublicacaoManager.hasIDAmazonIAP = hasIDamazonIAP;
	}

	/**
	 * Starts from title id + "." + idSubscription, for example "34.subscription". On the google
	 * store it switches to subscriptionName when the billing helper reports that product exists;
	 * any exception there, including one from an unset helper, keeps the default. On the amazon
	 * store it uses subscriptionName once hasIDAmazonIAP has been set.
	 */
	public String getSubId() {

		String sub;

		sub = Integer.toString(Constants.getTitleID()) + "." + getIdSubscription();

		if(Constants.getStore().equals("google")) {

			try {
				if (mBillingHelper.getSubExist(getSubscriptionName())) {
					sub = getSubscriptionName();
				}
			} catch (Exception e) {
				LogTab.w(Constants.getLoggerName(), "Erro billing nome subscription");
			}

		} else {
			if (Constants.getStore().equals("amazon") && isHasIDamazonIAP()) {
				sub = getSubscriptionName();
			}

		}

		LogTab.i(Constants.getLoggerName(), "Loaded: "+sub);
		return sub;
	}

	/**
	 * Replaces the singleton without clearing the previous instance's list, unlike clearInstance.
	 */
	public static void setInstance(PublicacaoManager instance) {
		PublicacaoManager.instance = instance;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public boolean isContemAssinantesExternos() {
		return contemAssinantes;
	}

	public void setContemAssinantesExternos(boolean contemAssinantes) {
		this.contemAssinantes = contemAssinantes;
	}

	public boolean isContemSubscription() {
		return contemSubscription;
	}

	public void setContemSubscription(boolean contemSubscription) {
		this.contemSubscription = contemSubscription;
	}

	public double getValorSubscription() {
		return valorSubscription;
	}

	public void setValorSubscription(double valorSubscription) {
		this.valorSubscription = valorSubscription;
	}

	public String getValorSubscriptionLocale() {
		return valorSubscriptionLocale;
	}

	public void setValorSubscriptionLocale(String valorSubscriptionLocale) {
		this.valorSubscriptionLocale = valorSubscriptionLocale;
	}

	public String getSubscriptionName() {
		return subscriptionName;
	}

	public String getIdSubscription() {
		return idSubscription;
	}

	/**
	 * Writes the flag to the "sub" preferences under "temsub" so it survives restarts; it is
	 * synchronized with the getter.
	 */
	public synchronized void setJaAssinadoSubscription(boolean simounao) {
		jaAssinadoSubscription = simounao;
		final SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences("sub", 0);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("temsub", jaAssinadoSubscription);
		editor.commit();
	}

	/**
	 * Always rereads the preference, with false as the default, so the field only caches the last
	 * value read.
	 */
	public synchronized boolean getJaAssinadoSubscription() {
		jaAssinadoSubscription = MyApplication.getAppContext().getSharedPreferences("sub", 0).getBoolean("temsub", false);
		return jaAssinadoSubscription;
	}

	public boolean isBaixadoComSucesso() {
		return baixadoComSucesso;
	}

	public void setBaixadoComSucesso(boolean baixadoComSucesso) {
		this.baixadoComSucesso = baixadoComSucesso;
	}
	
	public void setEsconderIconesIX(boolean esconderIconesIX) {
		this.esconderIconesIX = esconderIconesIX;
	}

	public String getSlug() {
		return slug;
	}
	
	public String getLinkFacebook() {
		return linkFacebook;
	}
	
	public String getChaveAdmag() {
		return chaveAdmag;
	}
	
	public int getAdmag_id() {
		return admag_id;
	}
}
