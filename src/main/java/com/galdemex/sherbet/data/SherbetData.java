package com.galdemex.sherbet.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galdemex.sherbet.App;
import com.galdemex.sherbet.R;
import com.galdemex.sherbet.data.folder.Entitlement;
import com.galdemex.sherbet.data.folder.Entitlements;
import com.galdemex.sherbet.data.folder.FolderAsset;
import com.galdemex.sherbet.data.folder.Folder;
import com.galdemex.sherbet.player.SherbetPlayerControl;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's data and session, one instance. It walks the startup steps the main frame drives by
 * status number: connectivity (20 checking, 21 no network, 22 server unreachable, 23 reached),
 * environment list with upgrade information (30 loading, 31 failed, 32 loaded), configuration
 * (40, 41, 42), sign-in (51 ready, 60 signing in, 61 wrong email or password, 62 must migrate,
 * 63 signed in) and the user profile (70, 71, 72). Listeners hear of every change on the UI
 * thread. The core comes first; each area (channels, on demand, player...) adds its members
 * after it.
 */
public class SherbetData {
	/**
	 * Overridden in part by each listener; every notification arrives on the UI thread.
	 */
	public static class Listener {
		public void onStatusChanged() {
		}

		public void onUpdateDataStatus() {
		}

		public void onUserReLogin() {
		}

		public void onUserProfileUpdated() {
		}

		public void onChannelsUpdated() {
		}

		public void onChannelRewindsUpdated() {
		}

		public void onRecordingsUpdated() {
		}

		public void onRecordingRulesUpdated() {
		}

		public void onEntitlementsUpdated() {
		}

		public void onWatchListUpdated() {
		}

		public void onResumesLoaded() {
		}

		public void onVODFoldersUpdated() {
		}

		public void onDevicesLoaded() {
		}

		public void onHDMIUpdated() {
		}

		public void onSamsungAccountLoaded() {
		}

		public void onImageLoaded(ImageCache.Request request) {
		}

		// guide

		public void onChannelIconUpdated(Channel channel) {
		}

		public void onChannelScheduleUpdated(Channel channel) {
		}
	}

	/**
	 * One server environment from the environment list.
	 */
	public static class Environment {
		protected JSONObject m_Data;

		public Environment(JSONObject data) {
			m_Data = data;
		}

		public String getName() {
			return m_Data.optString("name");
		}

		public String getDisplayName() {
			return m_Data.optString("display_name", getName());
		}

		public String getServerUrl() {
			return m_Data.optString("server_url");
		}
	}

	/**
	 * The environments in the list's order.
	 */
	public static class Environments extends ArrayList<Environment> {
		private static final long serialVersionUID = 1L;

		public Environments(JSONArray list) {
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject data = list.optJSONObject(i);
				if (data != null)
					add(new Environment(data));
			}
		}

		public Environment getEnvironment(String name) {
			for (Environment environment : this)
				if (environment.getName().equals(name))
					return environment;
			return null;
		}
	}

	private static SherbetData m_Instance = null;

	protected final CopyOnWriteArrayList<Listener> m_Listeners = new CopyOnWriteArrayList<Listener>();
	protected volatile int m_Status = 0;
	protected boolean m_Running = false;

	protected Environments m_Environments = null;
	protected Environment m_Environment = null;
	protected boolean m_HasUpgrade = false;
	protected boolean m_MustUpgrade = false;
	protected String m_LatestVersion = null;
	protected String m_DownloadUrl = null;
	protected Timer m_UpdateStatusTimer = null;

	protected JSONObject m_Configuration = null;
	protected CmsConfig m_CmsConfig = new CmsConfig();
	protected OAuthConsumer m_Consumer = null;
	protected OAuthConsumer m_NoAuthConsumer = null;
	protected OAuthConsumer m_HttpConsumer = null;
	protected OAuthConsumer m_HttpNoAuthConsumer = null;

	protected String m_Token = null;
	protected String m_TokenSecret = null;
	protected boolean m_LurkerUser = false;
	protected String m_LoggingUserEmail = null;
	protected String m_LoggingUserPassword = null;
	protected boolean m_LoggingUserRemember = true;
	protected boolean m_LoggingUserReLogging = false;
	protected Boolean m_LoggingUserLurker = null;
	protected boolean m_LoggingUserSucceeded = false;
	protected boolean m_LoggingUserMigrated = false;

	protected User m_User = new User();

	public static synchronized SherbetData getInstance() {
		if (m_Instance == null)
			m_Instance = new SherbetData();
		return m_Instance;
	}

	protected Context getContext() {
		return App.getInstance();
	}

	// Listeners =====================================================================================

	public void addListener(Listener listener) {
		m_Listeners.addIfAbsent(listener);
	}

	public void removeListener(Listener listener) {
		m_Listeners.remove(listener);
	}

	/**
	 * Calls the Listener method named event, with args, on every listener, later on the UI
	 * thread. A listener removed before then is not called.
	 */
	public void notifyListeners(final String event, final Object... args) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (Method method : Listener.class.getMethods()) {
					if (!method.getName().equals(event) || method.getParameterTypes().length != args.length)
						continue;
					for (Listener listener : m_Listeners) {
						try {
							method.invoke(listener, args);
						} catch (Exception e) {
							Log.d("Sherbet", String.format("SherbetData.%s listener exception: %s", event, e.getCause()));
						}
					}
				}
			}
		});
	}

	/**
	 * Runs one request; the listener's onComplete comes on the UI thread.
	 */
	protected ContentRequest request(String url, String method, ContentRequest.PostData postData, int sign, ContentRequest.Listener listener) {
		ContentRequest request = new ContentRequest(url, listener);
		request.setMethod(method);
		request.setPostData(postData);
		request.setOAuthSign(sign);
		request.execute();
		return request;
	}

	// Status ========================================================================================

	public int getStatus() {
		return m_Status;
	}

	/**
	 * Changes the status and tells the listeners.
	 */
	public void setStatus(int status) {
		m_Status = status;
		notifyListeners("onStatusChanged");
	}

	/**
	 * Changes the status without telling anyone, for a caller that carries on itself.
	 */
	public void initStatus(int status) {
		m_Status = status;
	}

	public boolean isReady() {
		return m_Status >= 100;
	}

	/**
	 * True when startup stopped on a failure: no network, no server, or a list, configuration,
	 * sign-in or profile that failed.
	 */
	public boolean isFailed() {
		switch (m_Status) {
		case 21: case 22: case 31: case 41: case 61: case 71:
			return true;
		}
		return false;
	}

	/**
	 * Whether the app is in the foreground; the update status timer checks only then.
	 */
	public void running(boolean running) {
		m_Running = running;
	}

	/**
	 * 20, then 21 without a network, else 22 or 23 once the product server did or did not
	 * accept a connection. A check already on its way is not started again, so its answer and
	 * the steps after it come once.
	 */
	public void checkConnectivity() {
		if (m_Status == 20)
			return;
		setStatus(20);
		ConnectivityManager manager = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
		if (network == null || !network.isConnected()) {
			setStatus(21);
			return;
		}
		final Uri server = Uri.parse(getContext().getString(R.string.app_server_config));
		new Thread(new Runnable() {
			public void run() {
				boolean reached = false;
				try {
					Socket socket = new Socket();
					try {
						int port = server.getPort() > 0 ? server.getPort() : ("https".equals(server.getScheme()) ? 443 : 80);
						socket.connect(new InetSocketAddress(server.getHost(), port), 15000);
						reached = true;
					} finally {
						socket.close();
					}
				} catch (Exception e) {
					Log.d("Sherbet", "SherbetData.checkConnectivity: " + e);
				}
				final int status = reached ? 23 : 22;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						setStatus(status);
					}
				});
			}
		}).start();
	}

	// Environments and upgrade ======================================================================

	/**
	 * The product configuration URL with the app's os, product and version.
	 */
	protected String environmentsUrl() {
		Context context = getContext();
		return Uri.parse(context.getString(R.string.app_server_config)).buildUpon()
			.appendQueryParameter("os", context.getString(R.string.app_server_os))
			.appendQueryParameter("product", context.getString(R.string.app_server_product))
			.appendQueryParameter("version", context.getString(R.string.app_version))
			.build().toString();
	}

	/**
	 * 30, then 32 with the list and upgrade information, or 31.
	 */
	public void loadEnvironments() {
		setStatus(30);
		request(environmentsUrl(), null, null, ContentRequest.SignType.NoSign, new ContentRequest.Listener() {
			public void onComplete(ContentRequest request) {
				JSONObject data = request.getObjectResponse();
				if (data == null || data.optJSONArray("environments") == null) {
					setStatus(31);
					return;
				}
				m_Environments = new Environments(data.optJSONArray("environments"));
				setUpgradeInfo(data);
				setStatus(32);
			}
		});
	}

	protected void setUpgradeInfo(JSONObject data) {
		m_HasUpgrade = data.optBoolean("upgrade");
		m_MustUpgrade = data.optBoolean("must_upgrade");
		m_LatestVersion = data.optString("latest_version", null);
		m_DownloadUrl = data.optString("download_url", null);
	}

	public boolean loadedEnvironments() {
		return m_Environments != null;
	}

	public Environments getEnvironments() {
		return m_Environments;
	}

	public void setEnvironment(Environment environment) {
		m_Environment = environment;
	}

	public Environment getEnvironment() {
		return m_Environment;
	}

	public boolean hasEnvironment() {
		return m_Environment != null;
	}

	/**
	 * The environment this build is fixed to; empty when the user or the saved choice decides.
	 */
	public String getEnvironmentName() {
		return getContext().getString(R.string.app_server_environment);
	}

	public String getEnvironmentDisplayName() {
		return m_Environment != null ? m_Environment.getDisplayName() : "";
	}

	public void clearEnvironments() {
		m_Environments = null;
		m_Environment = null;
		m_HasUpgrade = false;
		m_MustUpgrade = false;
		m_LatestVersion = null;
		m_DownloadUrl = null;
	}

	public boolean hasUpgrade() {
		return m_HasUpgrade;
	}

	public boolean mustUpgrade() {
		return m_MustUpgrade;
	}

	/**
	 * false dismisses an optional upgrade for this session.
	 */
	public void setHasUpgrade(boolean hasUpgrade) {
		m_HasUpgrade = hasUpgrade;
	}

	public String getLatestVersion() {
		return m_LatestVersion;
	}

	public String getDownloadUrl() {
		return m_DownloadUrl;
	}

	/**
	 * Asks the product server again. A new latest version, or an upgrade that became compulsory,
	 * replaces the upgrade information and returns the startup to 32, where it is offered.
	 */
	public void checkUpdateStatus() {
		request(environmentsUrl(), null, null, ContentRequest.SignType.NoSign, new ContentRequest.Listener() {
			public void onComplete(ContentRequest request) {
				JSONObject data = request.getObjectResponse();
				if (data == null)
					return;
				if (!TextUtils.equals(m_LatestVersion, data.optString("latest_version", null))
					|| (!m_MustUpgrade && data.optBoolean("must_upgrade"))) {
					setUpgradeInfo(data);
					setStatus(32);
				}
			}
		});
	}

	/**
	 * true checks the update status every five minutes while the app runs; false stops that.
	 */
	public synchronized void setupUpdateStatusTimer(boolean enable) {
		if (m_UpdateStatusTimer != null) {
			m_UpdateStatusTimer.cancel();
			m_UpdateStatusTimer = null;
		}
		if (enable) {
			m_UpdateStatusTimer = new Timer();
			m_UpdateStatusTimer.schedule(new TimerTask() {
				public void run() {
					if (m_Running) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								checkUpdateStatus();
							}
						});
					}
				}
			}, 5 * 60 * 1000, 5 * 60 * 1000);
		}
	}

	// Configuration =================================================================================

	/**
	 * 40, then the app configuration from the environment's server and the publisher config from
	 * the CMS it names: 42, or 41 if either fails.
	 */
	public void loadConfiguration() {
		setStatus(40);
		Context context = getContext();
		String url = Uri.parse(makeServerUrl("/v3/app/configuration.json")).buildUpon()
			.appendQueryParameter("os", context.getString(R.string.app_server_os))
			.appendQueryParameter("product", context.getString(R.string.app_server_product))
			.appendQueryParameter("version", context.getString(R.string.app_version))
			.build().toString();
		request(url, null, null, ContentRequest.SignType.NoSign, new ContentRequest.Listener() {
			public void onComplete(ContentRequest request) {
				JSONObject data = request.getObjectResponse();
				if (data == null) {
					setStatus(41);
					return;
				}
				m_Configuration = data;
				setupConsumers();
				request(m_CmsConfig.url(), null, null, ContentRequest.SignType.signLogin, new ContentRequest.Listener() {
					public void onComplete(ContentRequest request) {
						JSONObject data = request.getObjectResponse();
						if (data == null) {
							m_Configuration = null;
							setStatus(41);
							return;
						}
						m_CmsConfig.load(data);
						m_CmsConfig.loaded(true);
						setStatus(42);
					}
				});
			}
		});
	}

	public boolean hasConfiguration() {
		return m_Configuration != null && m_CmsConfig.loaded();
	}

	public void clearConfiguration() {
		m_Configuration = null;
		m_CmsConfig.clear();
		setupConsumers();
	}

	public CmsConfig getCmsConfig() {
		return m_CmsConfig;
	}

	protected String configuration(String key) {
		return m_Configuration != null ? m_Configuration.optString(key, null) : null;
	}

	public String getCMSUrl() {
		return configuration("cms_url");
	}

	public String getCMSUrl_VOD() {
		return configuration("cms_vod_url");
	}

	public String getSignupUrl() {
		return configuration("signup_url");
	}

	/**
	 * path (starting with "/") on the chosen environment's server.
	 */
	public String makeServerUrl(String path) {
		return m_Environment.getServerUrl() + path;
	}

	// OAuth =========================================================================================

	/**
	 * The consumers carry the app's key from the configuration; the signed-in ones add the
	 * user's token. Without a configuration there are none and requests go unsigned.
	 */
	protected void setupConsumers() {
		String key = configuration("consumer_key");
		String secret = configuration("consumer_secret");
		if (key == null || secret == null) {
			m_Consumer = m_NoAuthConsumer = m_HttpConsumer = m_HttpNoAuthConsumer = null;
			return;
		}
		m_Consumer = new DefaultOAuthConsumer(key, secret);
		m_NoAuthConsumer = new DefaultOAuthConsumer(key, secret);
		m_HttpConsumer = new CommonsHttpOAuthConsumer(key, secret);
		m_HttpNoAuthConsumer = new CommonsHttpOAuthConsumer(key, secret);
		if (m_Token != null) {
			m_Consumer.setTokenWithSecret(m_Token, m_TokenSecret);
			m_HttpConsumer.setTokenWithSecret(m_Token, m_TokenSecret);
		}
	}

	/**
	 * Signs HttpURLConnection requests as the signed-in user.
	 */
	public OAuthConsumer getConsumer() {
		return m_Consumer;
	}

	/**
	 * Signs HttpURLConnection requests as the app only.
	 */
	public OAuthConsumer getNoAuthConsumer() {
		return m_NoAuthConsumer;
	}

	/**
	 * Signs HttpClient requests as the signed-in user.
	 */
	public OAuthConsumer getHttpConsumer() {
		return m_HttpConsumer;
	}

	/**
	 * Signs HttpClient requests as the app only.
	 */
	public OAuthConsumer getHttpNoAuthConsumer() {
		return m_HttpNoAuthConsumer;
	}

	// Sign-in =======================================================================================

	/**
	 * 60, then 63 signed in, 62 when the account must be migrated, or 61.
	 */
	public void login(String email, String password, boolean remember) {
		signIn(email, password, remember, false, false);
	}

	/**
	 * Signs in as a guest, with the same statuses as login.
	 */
	public void loginLurker() {
		signIn(null, null, false, false, true);
	}

	/**
	 * Signs in as another user while the app runs: the status stays, and onUserReLogin tells the
	 * result. A failure keeps the current sign-in.
	 */
	public void reLogin(String email, String password, boolean remember) {
		signIn(email, password, remember, true, false);
	}

	protected void signIn(String email, String password, boolean remember, final boolean reLogging, final boolean lurker) {
		m_LoggingUserEmail = email;
		m_LoggingUserPassword = password;
		m_LoggingUserRemember = remember;
		m_LoggingUserReLogging = reLogging;
		m_LoggingUserLurker = lurker ? Boolean.TRUE : null;
		m_LoggingUserSucceeded = false;
		m_LoggingUserMigrated = false;

		ContentRequest.PostData form = new ContentRequest.PostData();
		if (lurker) {
			form.add(new BasicNameValuePair("lurker", "true"));
		} else {
			form.add(new BasicNameValuePair("email", email));
			form.add(new BasicNameValuePair("password", password));
		}
		if (!reLogging)
			setStatus(60);
		request(makeServerUrl("/v3/user/login.json"), "POST", form, ContentRequest.SignType.signNoAuth, new ContentRequest.Listener() {
			public void onComplete(ContentRequest request) {
				JSONObject data = request.getObjectResponse();
				String token = data != null ? data.optString("oauth_token", null) : null;
				String secret = data != null ? data.optString("oauth_token_secret", null) : null;
				if (token != null && secret != null) {
					m_Token = token;
					m_TokenSecret = secret;
					m_LurkerUser = lurker;
					setupConsumers();
					m_LoggingUserSucceeded = true;
				} else {
					m_LoggingUserMigrated = data != null && data.optBoolean("migrate");
				}
				if (reLogging)
					notifyListeners("onUserReLogin");
				else
					setStatus(m_LoggingUserSucceeded ? 63 : m_LoggingUserMigrated ? 62 : 61);
			}
		});
	}

	public boolean loggedIn() {
		return m_Token != null;
	}

	public boolean isLurkerUser() {
		return m_LurkerUser;
	}

	public String getLoggingUserEmail() {
		return m_LoggingUserEmail;
	}

	public String getLoggingUserPassword() {
		return m_LoggingUserPassword;
	}

	public boolean getLoggingUserRemember() {
		return m_LoggingUserRemember;
	}

	public boolean getLoggingUserReLogging() {
		return m_LoggingUserReLogging;
	}

	/**
	 * Not null while the sign-in in hand is a guest's.
	 */
	public Boolean getLoggingUserLurker() {
		return m_LoggingUserLurker;
	}

	public boolean getLoggingUserSucceeded() {
		return m_LoggingUserSucceeded;
	}

	public boolean getLoggingUserMigrated() {
		return m_LoggingUserMigrated;
	}

	/**
	 * Signs out: the user's token and data go, the environment and configuration stay, and the
	 * status returns to 0 for the caller's next startup.
	 */
	public void uninitialize() {
		setupUpdateStatusTimer(false);
		clearUserData();
		m_Token = null;
		m_TokenSecret = null;
		m_LurkerUser = false;
		m_LoggingUserEmail = null;
		m_LoggingUserPassword = null;
		m_LoggingUserLurker = null;
		m_LoggingUserSucceeded = false;
		m_LoggingUserMigrated = false;
		setupConsumers();
		initStatus(0);
	}

	/**
	 * Drops what was loaded for the signed-in user.
	 */
	public void clearUserData() {
		m_User = new User();
		clearGuideData();
	}

	// User ==========================================================================================

	/**
	 * 70, then 72 with the profile, or 71.
	 */
	public void loadUser() {
		setStatus(70);
		requestUser(new ContentRequest.Listener() {
			public void onComplete(ContentRequest request) {
				setStatus(m_User.loaded() ? 72 : 71);
			}
		});
	}

	/**
	 * Loads the profile again; onUserProfileUpdated follows.
	 */
	public void refreshUser() {
		requestUser(new ContentRequest.Listener() {
			public void onComplete(ContentRequest request) {
				notifyListeners("onUserProfileUpdated");
			}
		});
	}

	/**
	 * After a re-login: the new user's channels and main data are loaded again; mainDataLoaded
	 * and onUpdateDataStatus tell when.
	 */
	public void refreshUserData() {
		loadInitialData();
		loadMainData();
	}

	protected void requestUser(final ContentRequest.Listener done) {
		request(makeServerUrl("/v3/user/profile.json"), null, null, ContentRequest.SignType.signLogin, new ContentRequest.Listener() {
			public void onComplete(ContentRequest request) {
				JSONObject data = request.getObjectResponse();
				if (data != null)
					m_User = new User(data);
				done.onComplete(request);
			}
		});
	}

	public User getUser() {
		return m_User;
	}

	// ---- start ----
	// What MainActivity's launch intent asked for: a movie to rent and play, the outside account
	// service's (Yosemite) sign-in code for the TV account that asked, and that TV as the remote
	// player. Once per signed-in user, when the app is ready (100) while that business is open, the
	// movie's offers and that account are loaded (once), and onSamsungAccountLoaded lets the main
	// frame check that the two accounts are linked. Clearing the ids closes the business.

	protected String m_PlayVodId = null;
	protected FolderAsset m_PlayVodAsset = null;
	protected String m_YosemiteCode = null;
	protected String m_YosemiteToken = null;
	protected String m_SamsungId = null;
	protected String m_PlayerId = null;
	protected int m_LaunchLoading = 0;
	protected String m_LaunchUserToken = null;

	public void setLaunch(String playVodId, String yosemiteCode, String playerId) {
		m_PlayVodId = playVodId;
		m_PlayVodAsset = null;
		m_YosemiteCode = yosemiteCode;
		m_YosemiteToken = null;
		m_SamsungId = null;
		m_PlayerId = playerId;
		m_LaunchLoading = 0;
		m_LaunchUserToken = null;
		if (yosemiteCode != null)
			addListener(m_LaunchListener);
		else
			removeListener(m_LaunchListener);
	}

	protected Listener m_LaunchListener = new Listener() {
		@Override
		public void onStatusChanged() {
			if (m_Status == 100 && m_YosemiteCode != null && m_LaunchLoading == 0 && !TextUtils.equals(m_Token, m_LaunchUserToken)) {
				m_LaunchUserToken = m_Token;
				if (m_SamsungId == null)
					loadLaunch();
				else
					notifyListeners("onSamsungAccountLoaded");
			}
		}
	};

	/**
	 * The movie's asset (when one was asked for) and the TV account: the code is exchanged for an
	 * access token at the auth server and the account read from the api server with it. When both
	 * are in, onSamsungAccountLoaded; when either fails, status 12.
	 */
	protected void loadLaunch() {
		final Context context = getContext();
		m_LaunchLoading = (m_PlayVodId != null) ? 2 : 1;
		if (m_PlayVodId != null) {
			request(FolderAsset.detailUrl(m_PlayVodId), null, null, ContentRequest.SignType.signLogin, new ContentRequest.Listener() {
				public void onComplete(ContentRequest request) {
					JSONObject data = request.getObjectResponse();
					m_PlayVodAsset = data != null ? new FolderAsset(data) : null;
					launchLoaded();
				}
			});
		}
		ContentRequest.PostData form = new ContentRequest.PostData(new BasicNameValuePair("code", m_YosemiteCode));
		request(context.getString(R.string.app_yosemite_auth_server) + "/token", "POST", form, ContentRequest.SignType.NoSign, new ContentRequest.Listener() {
			public void onComplete(ContentRequest request) {
				JSONObject data = request.getObjectResponse();
				m_YosemiteToken = data != null ? data.optString("access_token", null) : null;
				if (m_YosemiteToken == null) {
					launchLoaded();
					return;
				}
				ContentRequest account = new ContentRequest(context.getString(R.string.app_yosemite_api_server) + "/me", new ContentRequest.Listener() {
					public void onComplete(ContentRequest request) {
						JSONObject data = request.getObjectResponse();
						m_SamsungId = data != null ? data.optString("id", null) : null;
						launchLoaded();
					}
				});
				account.setOAuthSign(ContentRequest.SignType.NoSign);
				account.setHeaders(new ContentRequest.PostData(new BasicNameValuePair("Authorization", "Bearer " + m_YosemiteToken)));
				account.execute();
			}
		});
	}

	protected void launchLoaded() {
		if (--m_LaunchLoading > 0)
			return;
		if (m_SamsungId != null && (m_PlayVodId == null || m_PlayVodAsset != null)) {
			notifyListeners("onSamsungAccountLoaded");
		} else {
			m_YosemiteCode = null;
			setStatus(12);
		}
	}

	public String getPlayVodId() {
		return m_PlayVodId;
	}

	public FolderAsset getPlayVodAsset() {
		return m_PlayVodAsset;
	}

	/**
	 * The movie's rental offer; null without one, or before the movie is loaded.
	 */
	public Entitlement getPlayVodEntitlement() {
		if (m_PlayVodAsset != null && m_PlayVodAsset.entitlements() != null)
			for (Entitlement offer : m_PlayVodAsset.entitlements())
				if (offer.type() == 2)
					return offer;
		return null;
	}

	/**
	 * The TV account's id, once loaded.
	 */
	public String getSamsungId() {
		return m_SamsungId;
	}

	/**
	 * Forgets the launch's movie, the TV account and the TV; the launch's business is done.
	 */
	public void clearSamsungIds() {
		m_PlayVodId = null;
		m_SamsungId = null;
		m_YosemiteCode = null;
		m_PlayerId = null;
	}

	/**
	 * The TV that opened the app, among the remote players found.
	 */
	public Remote.Player getPlayer() {
		if (m_PlayerId != null)
			for (Remote.Player player : getRemote().players())
				if (m_PlayerId.equals(player.getId()))
					return player;
		return null;
	}

	/**
	 * Links the signed-in user to the TV account: 7 once the profile shows the link, 11 when
	 * the TV account belongs to another user, 12 on any other failure.
	 */
	public void linkSamsungAccount() {
		ContentRequest.PostData form = new ContentRequest.PostData(new BasicNameValuePair("access_token", m_YosemiteToken));
		request(makeServerUrl("/v3/user/linked_account.json"), "POST", form, ContentRequest.SignType.signLogin, new ContentRequest.Listener() {
			public void onComplete(ContentRequest request) {
				if (request.getResponseCode() == 409) {
					setStatus(11);
				} else if (request.getResponseCode() != 200) {
					setStatus(12);
				} else {
					requestUser(new ContentRequest.Listener() {
						public void onComplete(ContentRequest request) {
							setStatus(7);
						}
					});
				}
			}
		});
	}

	// ---- guide ----

	protected Channels m_Channels = new Channels();
	protected boolean m_Special = false;
	protected boolean m_InitialDataLoaded = false;
	protected boolean m_MainDataLoaded = false;
	protected int m_MainDataPending = 0;
	protected boolean m_GuideDataLoading = false;
	protected int m_GuideDataSteps = 0;
	protected Recordings m_Recordings = new Recordings();
	protected boolean m_HasRecordings = false;
	protected RecordingRules m_RecordingRules = new RecordingRules();
	protected ParentalControls m_ParentalControls = new ParentalControls();

	/**
	 * 80, then the user's channel list and the channels' rewinds: 81. A list that fails leaves no
	 * channels. Once the app is ready (a reload for another user) the status stays.
	 */
	public void loadInitialData() {
		m_InitialDataLoaded = false;
		if (!isReady())
			setStatus(80);
		request(makeServerUrl("/v3/user/channels.json"), null, null, ContentRequest.SignType.signLogin, new ContentRequest.Listener() {
			public void onComplete(ContentRequest request) {
				JSONObject data = request.getObjectResponse();
				m_Special = data != null && data.optBoolean("special");
				m_Channels.load(data);
				String rewindsUrl = String.format("%s/cms/publish3/channel/rewinds/%d.json", getCMSUrl(), getUser().domain_key());
				request(rewindsUrl, null, null, ContentRequest.SignType.signLogin, new ContentRequest.Listener() {
					public void onComplete(ContentRequest request) {
						JSONArray rewinds = request.getArrayResponse();
						m_Channels.applyRewinds(rewinds != null ? rewinds : new JSONArray());
						m_InitialDataLoaded = true;
						notifyListeners("onChannelsUpdated");
						notifyListeners("onChannelRewindsUpdated");
						if (!isReady())
							setStatus(81);
						notifyListeners("onUpdateDataStatus");
					}
				});
			}
		});
	}

	public boolean initialDataLoaded() {
		return m_InitialDataLoaded;
	}

	/**
	 * 90, then the user's recordings, recording rules and parental controls (and each area's part
	 * joined through mainDataPart): 91. Once the app is ready the status stays.
	 */
	public void loadMainData() {
		m_MainDataLoaded = false;
		if (!isReady())
			setStatus(90);
		m_MainDataPending = 0;
		Runnable asked = mainDataPart();
		requestRecordings(mainDataPart());
		requestRecordingRules(mainDataPart());
		requestParentalControls(mainDataPart());
		loadVODData(mainDataPart());
		asked.run();
	}

	/**
	 * Counts one more part of the main data; the part runs the Runnable once it has answered.
	 */
	protected Runnable mainDataPart() {
		m_MainDataPending++;
		return new Runnable() {
			public void run() {
				if (--m_MainDataPending == 0) {
					m_MainDataLoaded = true;
					if (!isReady())
						setStatus(91);
					notifyListeners("onUpdateDataStatus");
				}
			}
		};
	}

	public boolean mainDataLoaded() {
		return m_MainDataLoaded;
	}

	/**
	 * Loads the channel icons and schedules one channel after another until Channels reports no
	 * more work (or every channel has had its turn), then moves 91 on to 100.
	 */
	public void loadGuideData() {
		if (m_GuideDataLoading)
			return;
		m_GuideDataLoading = true;
		m_GuideDataSteps = m_Channels.size();
		while (m_Channels.updateNextIcon()) {
		}
		nextGuideData();
	}

	protected void nextGuideData() {
		if (m_GuideDataSteps-- < 0 || !m_Channels.updateNextSchedule()) {
			m_GuideDataLoading = false;
			if (91 <= m_Status && m_Status < 100)
				setStatus(100);
		}
	}

	public void channelIconLoaded(Channel channel) {
		notifyListeners("onChannelIconUpdated", channel);
	}

	public void channelScheduleLoaded(Channel channel) {
		notifyListeners("onChannelScheduleUpdated", channel);
		if (m_GuideDataLoading)
			nextGuideData();
	}

	/**
	 * Never null; empty until the channel list has loaded.
	 */
	public Channels getChannels() {
		return m_Channels;
	}

	public boolean hasChannels() {
		return !m_Channels.isEmpty();
	}

	public boolean channelsEmpty() {
		return m_Channels.isEmpty();
	}

	/**
	 * True when a channel has a rewind, so the Rewind category is offered.
	 */
	public boolean hasSetRewinds() {
		return m_Channels.rewindChannelsCount() > 0;
	}

	/**
	 * A special channel list (its "special" flag) gives channels without a rewind window 48 hours.
	 */
	public boolean isSpecial() {
		return m_Special;
	}

	public Recordings getRecordings() {
		return m_Recordings;
	}

	/**
	 * True once the user's recordings have been listed: the user has recording.
	 */
	public boolean hasRecordings() {
		return m_HasRecordings;
	}

	public RecordingRules getRecordingRules() {
		return m_RecordingRules;
	}

	public void reloadRecordings() {
		requestRecordings(null);
	}

	public void reloadRecordingRules() {
		requestRecordingRules(null);
	}

	/**
	 * Never null: without an answer, no parental controls exist.
	 */
	public ParentalControls getParentalControls() {
		return m_ParentalControls;
	}

	protected void requestRecordings(final Runnable done) {
		request(makeServerUrl("/v3/user/recordings.json"), null, null, ContentRequest.SignType.signLogin, new ContentRequest.Listener() {
			public void onComplete(ContentRequest request) {
				if (request.getObjectResponse() != null) {
					m_Recordings = new Recordings(request.getObjectResponse());
					m_HasRecordings = true;
					notifyListeners("onRecordingsUpdated");
				}
				if (done != null)
					done.run();
			}
		});
	}

	protected void requestRecordingRules(final Runnable done) {
		request(makeServerUrl("/v2/user/recording_rules.json"), null, null, ContentRequest.SignType.signLogin, new ContentRequest.Listener() {
			public void onComplete(ContentRequest request) {
				if (request.getObjectResponse() != null) {
					m_RecordingRules = new RecordingRules(request.getObjectResponse());
					notifyListeners("onRecordingRulesUpdated");
				}
				if (done != null)
					done.run();
			}
		});
	}

	protected void requestParentalControls(final Runnable done) {
		request(ParentalControls.url(), null, null, ContentRequest.SignType.signLogin, new ContentRequest.Listener() {
			public void onComplete(ContentRequest request) {
				if (request.getObjectResponse() != null)
					m_ParentalControls = new ParentalControls(request.getObjectResponse());
				done.run();
			}
		});
	}

	/**
	 * Drops the signed-in user's channels, recordings, rules and parental controls.
	 */
	protected void clearGuideData() {
		m_Channels.clear();
		m_Special = false;
		m_InitialDataLoaded = false;
		m_MainDataLoaded = false;
		m_GuideDataLoading = false;
		m_Recordings = new Recordings();
		m_HasRecordings = false;
		m_RecordingRules = new RecordingRules();
		m_ParentalControls = new ParentalControls();
	}

	// ---- player ----

	protected boolean m_HDMIConnected = false;
	protected Devices m_Devices = new Devices();
	protected Remote m_Remote = new Remote();
	protected JSONObject m_BarkerData = null;
	protected BarkerChannel m_BarkerChannel = new BarkerChannel();
	protected Channel m_CurrentChannel = null;
	protected String m_DeeplinkUri = null;

	/**
	 * The player engine's server, from the configuration.
	 */
	public String getPEUrl() {
		return configuration("pe_url");
	}

	public boolean getIsPreProduction() {
		return m_Environment != null && m_Environment.m_Data.optBoolean("pre_production");
	}

	/**
	 * This device's id: the player's platform UUID.
	 */
	public String getUUID() {
		SherbetPlayerControl player = SherbetPlayerControl.getInstance();
		return (player != null) ? player.getPlatformUUID() : null;
	}

	/**
	 * Whether an HDMI display is plugged in, as the last HDMI plug broadcast said.
	 */
	public boolean getHDMIConnected() {
		return m_HDMIConnected;
	}

	public void setHDMIConnected(boolean connected) {
		if (m_HDMIConnected != connected) {
			m_HDMIConnected = connected;
			notifyListeners("onHDMIUpdated");
		}
	}

	public Devices getDevices() {
		return m_Devices;
	}

	public Remote getRemote() {
		return m_Remote;
	}

	/**
	 * The barker channel the configuration names; not valid when it names none.
	 */
	public BarkerChannel getBarkerChannel() {
		JSONObject data = (m_Configuration != null) ? m_Configuration.optJSONObject("barker") : null;
		if (data != m_BarkerData) {
			m_BarkerData = data;
			m_BarkerChannel = (data != null) ? new BarkerChannel(data) : new BarkerChannel();
		}
		return m_BarkerChannel;
	}

	/**
	 * The channel to start with: the current one, else the first this device may play.
	 */
	public Channel getPlayChannel() {
		if (m_CurrentChannel != null)
			return m_CurrentChannel;
		for (Channel channel : getChannels()) {
			if (!channel.restrictedPlayback())
				return channel;
		}
		return null;
	}

	public Channel getCurrentChannel() {
		return m_CurrentChannel;
	}

	public void setCurrentChannel(Channel channel) {
		m_CurrentChannel = channel;
	}

	public String getDeeplinkUri() {
		return m_DeeplinkUri;
	}

	public void setDeeplinkUri(String uri) {
		m_DeeplinkUri = uri;
	}

	// ---- vod ----

	protected Folder m_VODFolderRoot = new Folder();
	protected Entitlements m_Entitlements = new Entitlements(new JSONObject());
	protected ArrayList<PaymentType> m_PaymentTypes = new ArrayList<PaymentType>();
	protected PaymentType m_PaymentType = null;
	protected WatchList m_WatchList = new WatchList();
	protected Resumes m_Resumes = new Resumes();

	/**
	 * The movies part of the main data: the VOD catalogue, and the user's entitlements, methods of
	 * payment, watch list and resume points (a previous user's are dropped first). done runs once
	 * the catalogue, entitlements and methods of payment have answered.
	 */
	protected void loadVODData(final Runnable done) {
		m_Entitlements = new Entitlements(new JSONObject());
		m_PaymentTypes = new ArrayList<PaymentType>();
		m_PaymentType = null;
		m_WatchList = new WatchList();
		m_Resumes = new Resumes();
		m_WatchList.reload();
		m_Resumes.reload();

		final int[] pending = { 3 };
		final Runnable answered = new Runnable() {
			public void run() {
				if (--pending[0] == 0 && done != null)
					done.run();
			}
		};
		request(Folder.catalogUrl(), null, null, ContentRequest.SignType.signLogin, new ContentRequest.Listener() {
			public void onComplete(ContentRequest request) {
				if (request.getObjectResponse() != null) {
					m_VODFolderRoot.load(request.getObjectResponse());
					notifyListeners("onVODFoldersUpdated");
				}
				answered.run();
			}
		});
		request(makeServerUrl("/v2/user/entitlements.json"), null, null, ContentRequest.SignType.signLogin, new ContentRequest.Listener() {
			public void onComplete(ContentRequest request) {
				if (request.getObjectResponse() != null) {
					m_Entitlements = new Entitlements(request.getObjectResponse());
					notifyListeners("onEntitlementsUpdated");
				}
				answered.run();
			}
		});
		request(makeServerUrl("/v2/user/payment_methods.json"), null, null, ContentRequest.SignType.signLogin, new ContentRequest.Listener() {
			public void onComplete(ContentRequest request) {
				JSONArray list = (request.getObjectResponse() != null) ? request.getObjectResponse().optJSONArray("payment_methods") : null;
				for (int i = 0; list != null && i < list.length(); i++) {
					if (list.optJSONObject(i) != null)
						m_PaymentTypes.add(new PaymentType(list.optJSONObject(i)));
				}
				// the first is the user's default
				m_PaymentType = m_PaymentTypes.isEmpty() ? null : m_PaymentTypes.get(0);
				answered.run();
			}
		});
	}

	/**
	 * Never null; empty until the catalogue has loaded.
	 */
	public Folder getVODFolderRoot() {
		return m_VODFolderRoot;
	}

	public boolean hasOndemand() {
		return m_VODFolderRoot.getFolderCount() > 0;
	}

	public Entitlements getEntitlements() {
		return m_Entitlements;
	}

	public boolean getHasMOP() {
		return !m_PaymentTypes.isEmpty();
	}

	public boolean getHasMultipleMOP() {
		return m_PaymentTypes.size() > 1;
	}

	public ArrayList<PaymentType> getPaymentTypes() {
		return m_PaymentTypes;
	}

	/**
	 * The method of payment purchases are charged to.
	 */
	public PaymentType getPaymentType() {
		return m_PaymentType;
	}

	public void setPaymentType(PaymentType paymentType) {
		m_PaymentType = paymentType;
	}

	public WatchList getWatchList() {
		return m_WatchList;
	}

	public Resumes getResumes() {
		return m_Resumes;
	}

	/**
	 * A linked account with nothing to rent: pull what the remote player ("listener") plays (16),
	 * or report that there is no such player (17).
	 */
	public void checkListener() {
		setStatus(getPlayer() != null ? 16 : 17);
	}
}
