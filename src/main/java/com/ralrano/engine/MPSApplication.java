/*
 * Application subclass that sets up process-wide services at startup and exposes them through
 * static and instance accessors. onCreate stores the singleton first, then sets up the image
 * loader, the OEM config loaded by reflection, the cache database, the Android Query network and
 * bitmap limits, push messaging and, for one package, a background load of face text. Volley
 * requests go through one lazily built queue, which applies a default tag and retry policy when a
 * request is added. Authority flags from a JSON response are saved to private preferences, and
 * shouldShowModule later ANDs the company and role values to decide whether a module is shown.
 */
package com.ralrano.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.android.galnotec.cache.CacheDBManager;
import com.android.galnotec.phone.entity.LoginEntity;
import com.android.gikoomlp.phone.util.TestTopic;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.FaceConversionUtil;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.app.BaseConfig;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.ebookdroid.EBookDroidApp;
import org.json.JSONObject;

public class MPSApplication extends EBookDroidApp {

	/**
	 * Default tag for queued requests when the caller gives none, so cancelPendingRequests(TAG)
	 * reaches them.
	 */
	public static final String TAG = "GikooVolleyPatterns";
	
	/**
	 * Set at the start of onCreate; instance() returns null until then, and the preference helpers
	 * below read through it.
	 */
	private static MPSApplication instance;
	/**
	 * One helper shared by all callers, created on the first request for it.
	 */
	private static VolleyRequestHelper requestHelper;
	/**
	 * Created on first use by getRequestQueue; cancelPendingRequests does nothing while it is
	 * still null.
	 */
	private static RequestQueue volleyRequestQueue;

	private static ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Static, so one current topic is shared process-wide through the getter and setter below.
	 */
	private static TestTopic _currentTestTopic = null;
	/**
	 * Filled by initOEMConfig; stays null if the reflective load fails.
	 */
	private BaseConfig appConfig;
	private CacheDBManager mDBManager;
	
	/**
	 * Retries the reflective load when nothing is loaded yet, so this can still return null if the
	 * class cannot be created.
	 */
	public BaseConfig getAppConfig() {
		if(appConfig==null)
			initOEMConfig();
		return appConfig;
	}
	
	/**
	 * Creates and opens the database only when it is still null; onCreate normally has already
	 * done both.
	 */
	public CacheDBManager getDBManager(){
		if(mDBManager==null){
			mDBManager = CacheDBManager.getInstance(this);
			mDBManager.open();
		}
		return mDBManager;
	} 
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so the static accessors work for everything that runs after this.
		instance = this;
		initImageLoader(getApplicationContext());
		initOEMConfig();
		
		mDBManager = CacheDBManager.getInstance(this);
		mDBManager.open();

		// Android Query limits: eight concurrent network fetches, twenty cached icons and bitmaps,
		// and pixel limits of 400 × 400 = 160,000 and 1,000,000.
		AjaxCallback.setNetworkLimit(8);
		BitmapAjaxCallback.setIconCacheLimit(20);
		BitmapAjaxCallback.setCacheLimit(20);
		BitmapAjaxCallback.setPixelLimit(400 * 400);
		BitmapAjaxCallback.setMaxPixelLimit(1000000);
		BitmapAjaxCallback.setMaxPixelLimit(1000000);
		
		JPushInterface.init(this);
		JPushInterface.setDebugMode(true);
		
		// Only for the MIDH_PACKAGE build is face text read, and it runs on a separate thread so
		// startup does not wait for it.
		if (AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					FaceConversionUtil.getInstace().getFileText(
							getApplicationContext());
				}
			}).start();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Frees both in-memory image caches; the disk caches are not touched here.
		BitmapAjaxCallback.clearCache();
		imageLoader.clearMemoryCache();
	}

	@Override
	public void onTerminate() {
		// Cleanup runs in the background once the Android Query cache exceeds 3,000,000 bytes and
		// trims it toward 2,000,000.
		long triggerSize = 3000000L;
		long targetSize = 2000000L;
		AQUtility.cleanCacheAsync(this, triggerSize, targetSize);
	}

	public static synchronized MPSApplication instance() {
		return instance;
	}

	/**
	 * The config class name is built from the package name with dots turned into underscores. For
	 * "a.b.c" it loads com.ralrano.oem.app.a_b_c. Any failure is only printed and leaves
	 * appConfig as it was.
	 */
	public void initOEMConfig() {
		String className = getPackageName().replace(".", "_");
		try {
			Class<?> launcherActivityClass = Class.forName(
					"com.ralrano.oem.app." + className);
			// newInstance needs a public no-argument constructor; a missing class, a missing
			// constructor or a class that is not a BaseConfig all end in the catch below.
			BaseConfig configClass = (BaseConfig) launcherActivityClass
					.newInstance();
			appConfig = configClass;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public VolleyRequestHelper getAppRequestHelper() {
		return initRequestHelper();
	}
	
	public VolleyRequestHelper getAppRequestHelper(String tag) {
		return initRequestHelper(tag);
	}

	/**
	 * Double-checked creation of the single shared helper. The tag is reset to null on every call
	 * because the same instance goes to every caller.
	 */
	private VolleyRequestHelper initRequestHelper() {
		if (requestHelper == null) {
			synchronized (VolleyRequestHelper.class) {
				if (requestHelper == null) {
					requestHelper = new VolleyRequestHelper(this);
				}
			}
		}
		requestHelper.setVolleyTag(null);
		return requestHelper;
	}
	
	/**
	 * The constructor gets the first caller's tag, and each later call overwrites the tag with its
	 * own.
	 */
	private VolleyRequestHelper initRequestHelper(String tag) {
		if (requestHelper == null) {
			synchronized (VolleyRequestHelper.class) {
				if (requestHelper == null) {
					requestHelper = new VolleyRequestHelper(this, tag);
				}
			}
		}
		requestHelper.setVolleyTag(tag);
		return requestHelper;
	}
	
	/**
	 * Built from instance, so it needs onCreate to have run first.
	 */
	private RequestQueue getRequestQueue() {
		if (volleyRequestQueue == null) {
			volleyRequestQueue = Volley.newRequestQueue(instance);
		}
		return volleyRequestQueue;
	}
	
	protected <T> void addToRequestQueue(Request<T> req, String tag, int timeout) {
		if (req != null) {
			// An empty tag falls back to TAG.
			req.setTag((GeneralTools.isEmpty(tag) ? TAG : tag));
			// A non-positive timeout becomes 5000 ms. The retry policy allows one retry with
			// backoff 1.0. For example, a timeout of 0 gives a first try of 5000 ms and a retry of
			// 10000 ms.
			timeout = (timeout <= 0 ? 5000 : timeout);
			req.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1.0f));
			getRequestQueue().add(req);
		}
	}

	/**
	 * Same as the tagged version, but it always uses TAG.
	 */
	protected <T> void addToRequestQueue(Request<T> req, int timeout) {
		if (req != null) {
			req.setTag(TAG);
			timeout = (timeout <= 0 ? 5000 : timeout);
			req.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1.0f));
			getRequestQueue().add(req);
		}
	}

	protected void cancelPendingRequests(Object tag) {
		if (volleyRequestQueue != null) {
			volleyRequestQueue.cancelAll(tag);
		}
	}

	public static ImageLoader getImageLoader() {
		return imageLoader;
	}

	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		ImageLoader.getInstance().init(config);
	}

	/**
	 * Saved under the key is_metro_style through Preferences.
	 */
	public static void setMetroStyle(boolean isMetro) {
		Preferences.putBoolean("is_metro_style", isMetro);
	}

	public static TestTopic getCurrentTestTopic() {
		return _currentTestTopic;
	}

	public static void setCurrentTestTopic(TestTopic currentTestTopic) {
		MPSApplication._currentTestTopic = currentTestTopic;
	}

	
	public static void storeLoginParams(String username, String password,
			String domain, LoginEntity entity) {
		Log.v("tbp", "store login params");
		Log.v("tbp", "params username:"+username);
		Log.v("tbp", "params domain:"+domain);
		Log.v("tbp", "params entity:"+entity);
		if(entity != null && !isNull(username) && !isNull(password) && !isNull(domain)) {
			String oldUsername = Preferences.getString("username", "");
			String oldPassword = Preferences.getString("password", "");
			String oldDomainName = Preferences.getString("domain", "");
		}
	}

	private static boolean isNull(String value) {
		return TextUtils.isEmpty(value);
	}
	
	/**
	 * Copies the version and the company and role module flags into the auth_config_pref_name
	 * preferences, and commits once at the end. optInt stores 0 for any missing key, which
	 * shouldShowModule then treats as hidden.
	 */
	public static void storeAuthorityParams(JSONObject jsonObj){
		if(jsonObj!=null){
			SharedPreferences configPerference = instance.getSharedPreferences(
					"auth_config_pref_name",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = configPerference.edit();
			String version = jsonObj.optString("version");
			editor.putString("auth_config_version", version);
			
			JSONObject companyObject = jsonObj.optJSONObject("company");
			int company_id = companyObject.optInt("company_id");
			int company_task = companyObject.optInt("task");
			int company_history = companyObject.optInt("history");
			int company_news = companyObject.optInt("news");
			int company_zhiliao = companyObject.optInt("zhiliao");
			int company_offline = companyObject.optInt("offline");
			int company_note = companyObject.optInt("note");
			int company_chat = companyObject.optInt("chat");

			editor.putInt("auth_company_id", company_id);
			editor.putInt("auth_company_task", company_task);
			editor.putInt("auth_company_history", company_history);
			editor.putInt("auth_company_news", company_news);
			editor.putInt("auth_company_zhiliao", company_zhiliao);
			editor.putInt("auth_company_offline", company_offline);
			editor.putInt("auth_company_note", company_note);
			editor.putInt("auth_company_chat", company_chat);
			editor.putInt("auth_company_course", companyObject.optInt("course"));
			
			JSONObject roleObject = jsonObj.optJSONObject("role");
			int role_id = roleObject.optInt("role_id");
			int role_task = roleObject.optInt("task");
			int role_history = roleObject.optInt("history");
			int role_news = roleObject.optInt("news");
			int role_zhiliao = roleObject.optInt("zhiliao");
			int role_offline = roleObject.optInt("offline");
			int role_note = roleObject.optInt("note");
			int role_chat = roleObject.optInt("chat");
			
			editor.putInt("auth_role_id", role_id);
			editor.putInt("auth_role_task", role_task);
			editor.putInt("auth_role_history", role_history);
			editor.putInt("auth_role_news", role_news);
			editor.putInt("auth_role_zhiliao", role_zhiliao);
			editor.putInt("auth_role_offline", role_offline);
			editor.putInt("auth_role_note", role_note);
			editor.putInt("auth_role_chat", role_chat);
			editor.putInt("auth_role_course", roleObject.optInt("course"));
			
			// commit writes synchronously, so the flags are stored before any later
			// shouldShowModule call reads them.
			editor.commit();
		}
	}
	
	/**
	 * 根据公司权限与角色权限按位与(&)的结果判断是否显示相关模块菜单项
	 * @param moudleCode
	 * <p>
	 * 模块id:任务、历史、资讯、知了、离线、笔记、交流、课程 <br>
	 * task , history , news , zhiliao , offline ,note , chat , course<br>
	 * 0, 1, 2, 3, 4, 5, 6, 7
	 */
	public static boolean shouldShowModule(int moudleCode) {
		// Each code selects one company and role pair. Values read as 0 when never stored, and
		// unknown codes leave result at 0, so both cases return false.
		int result = 0;
		SharedPreferences configPerference = instance.getSharedPreferences(
				"auth_config_pref_name", Context.MODE_PRIVATE);
		switch (moudleCode) {
		case 0:
			result = configPerference.getInt("auth_company_task", 0)
					& configPerference.getInt("auth_role_task", 0);
			break;
		case 1:
			result = configPerference.getInt("auth_company_history", 0)
					& configPerference.getInt("auth_role_history", 0);
			break;
		case 2:
			result = configPerference.getInt("auth_company_news", 0)
					& configPerference.getInt("auth_role_news", 0);
			break;
		case 3:
			result = configPerference.getInt("auth_company_zhiliao", 0)
					& configPerference.getInt("auth_role_zhiliao", 0);
			break;
		case 4:
			result = configPerference.getInt("auth_company_offline", 0)
					& configPerference.getInt("auth_role_offline", 0);
			break;
		case 5:
			result = configPerference.getInt("auth_company_note", 0)
					& configPerference.getInt("auth_role_note", 0);
			break;
		case 6:
			result = configPerference.getInt("auth_company_chat", 0)
					& configPerference.getInt("auth_role_chat", 0);
			break;
		case 7:
			result = configPerference.getInt("auth_company_course", 0)
					& configPerference.getInt("auth_role_course", 0);
			break;
		default:
			break;
		}
		// The module is shown when the bitwise AND is non-zero. Company 3 with role 1 gives 1, so
		// it is shown; company 2 with role 1 gives 0, so it is hidden.
		return result != 0;
	}
	
	/**
	 * Picks the homeinns style when the package equals either constant, otherwise the default; the
	 * two getters below use the same test.
	 */
	public static int getManagerTheme(){
		int resId = AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE) || 
				AppConfig.getPackage().equals(AppConfig.TREND_PACKAGE)? R.style.ManagerTheme_homeinns:R.style.ManagerTheme_defaut;
		return resId;
	}
	
	public static int getNoticeTheme(){
		int resId = AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE) || 
				AppConfig.getPackage().equals(AppConfig.TREND_PACKAGE)? R.style.NoticeTheme_homeinns:R.style.NoticeTheme_defaut;
		return resId;
	}
	
	public static int getMessageCenterTheme(){
		int resId = AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE) || 
				AppConfig.getPackage().equals(AppConfig.TREND_PACKAGE)? R.style.MessegeCenter_homeinns:R.style.MessegeCenter_defaut;
		return resId;
	}
}
