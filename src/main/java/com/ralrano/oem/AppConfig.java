/*
 * Holds the package-name constants that identify each customised build, plus static accessors that
 * read the active build's settings and shared services from the MPSApplication singleton.
 * AppBuilder compares getPackage() against these constants to choose every per-build variant. Each
 * accessor goes through MPSApplication.instance() on every call and caches nothing, so callers
 * always see the application's current objects. The singleton and its config must exist before any
 * accessor is used.
 */
package com.ralrano.oem;

import com.android.galnotec.cache.CacheDBManager;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.engine.MPSApplication;
import com.ralrano.oem.app.BaseConfig;

/**
 * APP个性化配置文件
 * 
 */
public class AppConfig {
	/**
	 * Many constants share this value as a prefix (for example, "com.galnotec.phone.ccfa").
	 * Package checks must therefore use exact equals and never a prefix test, or every build would
	 * match PACKAGE_NAME.
	 */
	public static String PACKAGE_NAME 	= "com.galnotec.phone";         
	public static String PACKAGE_TEST_NAME 	= "com.galnotec.phone.test";         
	public static String LENOVO_LOS_PACKAGE 		= "com.galnotec.phone.lenovo.los";
	public static String QI_HANG_PACKAGE_NAME = "com.galnotec.phone.qihang";
	public static String WXY_PACKAGE_NAME 	= "com.galnotec.phone.wxy";
	public static String HILL_STONE_PACKAGE = "com.galnotec.phone.hillstone";
	public static String HUA_WEI_PACKAGE = "com.galnotec.phone.huawei";
	public static String SEAGATE_PACKAGE = "com.galnotec.phone.seagate";
	public static String HUASHI_PACKAGE 	= "com.galnotec.phone.huashi";
	public static String YIXIN_PACKAGE 	= "com.galnotec.phone.yixin";
	public static String YIXIN_INVESTING_PACKAGE 	= "com.galnotec.phone.yixininvesting";
	public static String BJRCB_PACKAGE	= "com.galnotec.phone.bjrcb";
	public static String CCFA_PACKAGE	= "com.galnotec.phone.ccfa";
	public static String XIAO_MU_ZHI_PACKAGE = "com.galnotec.phone.xmz";
	public static String MIDH_PACKAGE	= "com.galnotec.phone.midh";
	public static String HOMEINNS_PACKAGE	= "com.galnotec.phone.homeinns";
	public static String PLIVE_PACKAGE = "com.galnotec.phone.plive";
	public static String FORNET_PACKAGE = "com.galnotec.phone.fornet";
	public static String FORNET_SCRET_PACKAGE = "com.galnotec.phone.fornetscret";
	public static String BANKCOMM_PACKAGE = "com.galnotec.phone.jiaohang";
	public static String HAIER_PACKAGE = "com.galnotec.phone.haier";
	public static String LONGFOR_PACKAGE ="com.galnotec.phone.longfor";
	public static String TREND_PACKAGE ="com.galnotec.phone.trend";
	public static String RYBBABY_PACKAGE ="com.galnotec.phone.rybbaby";
	public static String KXTX_PACKAGE ="com.galnotec.phone.kxtx";
	public static String FSPM_PACKAGE ="com.galnotec.phone.fspm";
	public static String TJCVS_PACKAGE ="com.galnotec.phone.tjcvs";
	public static String BSCS_PACKAGE ="com.galnotec.phone.bscs";
	public static String SIMO_PACKAGE ="com.galnotec.phone.simo";
	public static String FS_PACKAGE ="com.galnotec.phone.fs";
	public static String WUYUTAI_PACKAGE ="com.galnotec.phone.wuyutai";
	public static String ZHIDING_PACKAGE ="com.galnotec.phone.zhiding";
	public static String G_TALK_PACKAGE ="com.galnotec.phone.cs";
	public static String AJISEN_PACKAGE ="com.galnotec.phone.ajisen";
	public static String PYCF_PACKAGE ="com.galnotec.phone.pycf";
	public static String SHUNFENG_PACKAGE ="com.galnotec.phone.shunfeng";
	public static String KUMASENSEN_PACKAGE ="com.galnotec.phone.kumasensen";
	public static String TATA_PACKAGE ="com.galnotec.phone.tata";
	public static String DAOFENG_PACKAGE ="com.galnotec.phone.daofeng";
	public static String MANULA_PACKAGE ="com.galnotec.phone.manula";
	public static String TOTAL_PACKAGE = "com.galnotec.phone.total";
	public static String YILI_PACKAGE = "com.galnotec.phone.yili";
	public static String SHBOC_PACKAGE = "com.galnotec.phone.shboc";
	public static String PORTQHD_PACKAGE = "com.galnotec.phone.portqhd";
	public static String LAOMA_PACKAGE = "com.galnotec.phone.xzy";
	public static String XIAOTIANE_PACKAGE = "com.galnotec.phone.xte";
	public static String WIWJ_PACKAGE = "com.galnotec.phone.wiwj";
	public static String CFETC_PACKAGE = "com.galnotec.phone.cfetc";
	public static String VM_PACKAGE = "com.galnotec.phone.vm";
	public static String JDPOWERCHINA_PACKAGE = "com.galnotec.phone.jdpowerchina";
	public static String XIANGWANG_PACKAGE = "com.galnotec.phone.xiangwang";
	
	/**
	 * Returns the BaseConfig held by the application. The getters below read the package, host,
	 * domain and token from that same object.
	 */
	public static BaseConfig getConfig() {
		return MPSApplication.instance().getAppConfig();
	}
	/**
	 * This value is the key every AppBuilder branch is decided on. An unmatched value falls
	 * through to each method's default branch.
	 */
	public static String getPackage() {
		return MPSApplication.instance().getAppConfig().getAppPackageName();
	}
	public static String getHost() {
        return MPSApplication.instance().getAppConfig().getAppHost();
    }
	public static String getDomain() {
        return MPSApplication.instance().getAppConfig().getAppDomain();
    }
	public static String getToken() {
        return MPSApplication.instance().getAppConfig().getAppToken();
    }
	/**
	 * Unlike the other accessors, this reads Preferences rather than the config object. It is
	 * false until "can_plan" has been stored as true.
	 */
	public static boolean hasPlanPermission() {
        return Preferences.getBoolean("can_plan", false);
    }
	/**
	 * Shared request helper without a tag. The overload below forwards a tag to the application
	 * instead.
	 */
	public static VolleyRequestHelper getRequestHelper() {
		return MPSApplication.instance().getAppRequestHelper();
	}
	/**
	 * Returns the application's cache database manager.
	 */
	public static CacheDBManager getDBManager() {
		return MPSApplication.instance().getDBManager();
	}
	/**
	 * Same as the untagged version, but passes the caller's tag through to the application's
	 * helper lookup.
	 */
	public static VolleyRequestHelper getRequestHelper(String tag) {
		return MPSApplication.instance().getAppRequestHelper(tag);
	}
}
