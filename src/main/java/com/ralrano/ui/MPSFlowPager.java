/*
 * Acts as the launch router: it picks the next screen from the AppConfig package and the
 * "is_first_login" preference, which defaults to true. For two package constants it shows a splash
 * background and routes after a 2000 ms Handler delay. All other packages route at once and finish
 * immediately. Wherever the user is treated as already logged in, LoginService is started before
 * the main pager opens.
 */
package com.ralrano.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.InstrumentedActivity;

import com.android.gikoomlp.phone.service.LoginService;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.ui.PYCF_MainPager;
import com.ralrano.oem.ui.RYBBABY_MPSLoginPager;

public class MPSFlowPager extends InstrumentedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Defaults to true when nothing is stored yet, so a fresh install takes the first-login
        // path.
        boolean isFirstLogin = Preferences.getBoolean("is_first_login", true);

        if (AppConfig.getPackage().equals(AppConfig.BANKCOMM_PACKAGE) ||
       		AppConfig.getPackage().equals(AppConfig.SIMO_PACKAGE)){
            // Inside this branch the choice depends on getConfig(), not getPackage(). When the
            // config matches BANKCOMM_PACKAGE, a first login goes through AuthenticationActivity,
            // which in turn opens MPSLoginPager.
            if (AppConfig.getConfig().equals(AppConfig.BANKCOMM_PACKAGE)) {
                getWindow().setBackgroundDrawableResource(R.drawable.loading);
                if (isFirstLogin) {
                    // The delay is 2 * 1000 = 2000 ms. finish is called inside the runnable so the
                    // splash stays on screen until the route is taken.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                        	Intent i = new Intent(MPSFlowPager.this,AuthenticationActivity.class);
                            MPSFlowPager.this.startActivity(i);
                            MPSFlowPager.this.finish();
                        }
                    }, 2 * 1000);
                } else {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                        	MPSFlowPager.this.startService(new Intent(MPSFlowPager.this,
                                    LoginService.class));
                            MPSFlowPager.this.startActivity(new Intent(MPSFlowPager.this,
                                    MPSMainPager.class));
                            MPSFlowPager.this.finish();
                        }

                    }, 2 * 1000);
                }
            } else {
                // Any other config gets its own background, and a first login goes straight to
                // MPSLoginPager.
                getWindow().setBackgroundDrawableResource(R.drawable.simo_logo_bg);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (isFirstLogin) {
                            MPSFlowPager.this.startActivity(new Intent(MPSFlowPager.this,
                                    MPSLoginPager.class));
                        } else {
                        	MPSFlowPager.this.startService(new Intent(MPSFlowPager.this,
                                    LoginService.class));
                            MPSFlowPager.this.startActivity(new Intent(MPSFlowPager.this,
                                    MPSMainPager.class));
                        }
                        MPSFlowPager.this.finish();
                    }
                }, 2 * 1000);
            }
        } else {
            // This package always opens login with "if_login_out" set to false, whatever
            // isFirstLogin holds.
            if (AppConfig.getPackage().equals(AppConfig.HUA_WEI_PACKAGE)){
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("if_login_out", false);
                intent.putExtras(bundle);
                intent.setClass(this, MPSLoginPager.class);
                this.startActivity(intent);

            } else if (isFirstLogin){
                // The metro style flag is stored before the login page opens.
                if(AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)){
                    //set mps style, Metro style
                    Preferences.putBoolean("is_metro_style", true);
                }

                if (AppConfig.getPackage().equals(AppConfig.RYBBABY_PACKAGE)){
                    this.startActivity(new Intent(this, RYBBABY_MPSLoginPager.class));
                }else{
                    this.startActivity(new Intent(this, MPSLoginPager.class));
                }
            } else {
                // LoginService starts before the main screen; the PYCF_PACKAGE build opens its own
                // main pager.
                this.startService(new Intent(this, LoginService.class));
                if (AppConfig.getPackage().equals(AppConfig.PYCF_PACKAGE)) {
                    this.startActivity(new Intent(this, PYCF_MainPager.class));
                } else {
                    this.startActivity(new Intent(this, MPSMainPager.class));
                }

            }

            // Every branch of this path finishes here at once, so the router never stays on the
            // back stack.
            this.finish();
        }
    }

}
