/*
 * Screen where a user binds to a class by typing its class code. After the activity exists, it
 * looks up the menu button, code field and submit button, picks the menu icon from a preference
 * and routes both clicks to onClick. Submitting posts the trimmed code to the host's
 * user/bind-course/ endpoint behind a cancellable wait dialog. A success reply moves the main
 * pager to TaskFragment one second later; code 40208 reports a missing class, a 401 starts
 * re-login and other failures show a bind-failed toast.
 */
package com.android.galnotec.phone.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.galnotec.phone.view.VerificationCodeView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.oem.AppConfig;
import com.ralrano.ui.MPSMainPager;

import ralrano.core.component.MPSWaitDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class HuaWeiBindClassFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = HuaWeiBindClassFragment.class.getSimpleName();
	private static final String BIND_CLASS_AUTHORITY = "news";
	private static final String BIND_CLASS_SCHEME = "settings";
	private static final String TO_TASK_HEAD = "protocol:huawei:goToTask:";
	public static final Uri BIND_CLASS_URI = new Uri.Builder().scheme(BIND_CLASS_SCHEME).authority(BIND_CLASS_AUTHORITY).build();
	private ImageView taskMenu;
	private EditText courseEdt;
	private Button submitBt;
	private String verificationCode;
	/**
	 * Serves only to post the delayed switch to TaskFragment on the thread that created the
	 * fragment; it handles no messages of its own.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bind_class_fragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
		initListeners();
		setVerificationCode();
	}

	/**
	 * Copies the code from the VerificationCodeView singleton each time the activity is created.
	 */
	private void setVerificationCode() {
		this.verificationCode = VerificationCodeView.getInstance().getCode();
	}

	private void initListeners() {
		this.taskMenu.setOnClickListener(this);
		this.submitBt.setOnClickListener(this);
	}

	/**
	 * 初始化UI
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initUI() {
		this.taskMenu = (ImageView) getView().findViewById(R.id.menu_left);
		this.courseEdt = (EditText) getView().findViewById(R.id.course_edt);
		this.submitBt = (Button) getView().findViewById(R.id.submit_bt);
		// When is_metro_style is missing it counts as false, and the titlebar icon is used.
		if (Preferences.getBoolean("is_metro_style", false)) {
			taskMenu.setImageResource(R.drawable.metro_home);
		} else {
			taskMenu.setImageResource(R.drawable.titlebar_menu_left);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.menu_left:
				// The instanceof test also fails on a null activity, so a detached fragment or
				// another host ignores the tap.
				if (this.getActivity() != null && this.getActivity() instanceof MPSMainPager) {
					MPSMainPager mps = (MPSMainPager) this.getActivity();
					mps.showMenu();
				}
				break;
			case R.id.submit_bt:
				// Taps that isFastDoubleClick rejects are dropped; a code that is empty after
				// trimming shows the input_course toast instead of sending.
				if (!GeneralTools.isFastDoubleClick()) {
					if(!TextUtils.isEmpty(courseEdt.getText().toString().trim()))
					{
						submit();
					}else
					{
						Toast.makeText(getActivity(), ralrano.core.R.string.input_course, Toast.LENGTH_SHORT).show();
					}
				}
				break;
		}
	}

	private void submit() {
		final VolleyRequestHelper mRequestHelper = AppConfig.getRequestHelper("huawei");
		String requestUrl = AppConfig.getHost() + "user/bind-course/";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("class_code", courseEdt.getText().toString().trim());
		// Cancelling the dialog cancels the pending request through the same helper.
		final MPSWaitDialog dialog = new MPSWaitDialog(getActivity(), R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		dialog.show();
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				Log.v("sample", "response:" + response);
				if (response != null) {

					try {
						// optInt yields 0 when the reply has no code, so such a reply is treated
						// as success and leads to the task screen.
						if (response.optInt("code") == 40208) {
							dialog.dismiss();
							Toast.makeText(getActivity(), getActivity().getResources().getString(ralrano.core.R.string.bind_class_not_exist), Toast.LENGTH_SHORT)
									.show();
							return;
						}
						// Waits 1000 ms before navigating; the fragment may be detached by then,
						// hence the getActivity() check inside.
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								dialog.dismiss();
								if (getActivity() == null) {
									return;
								}
								TaskFragment fragment = new TaskFragment();
								MPSMainPager mainPager = (MPSMainPager) getActivity();
								mainPager.switchContent(fragment, TaskFragment.TAG);
								mainPager.changeSwichStatus(TaskFragment.TAG);

							}
						}, 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				if (null != error && null != error.networkResponse) {
					Log.v("sample", "code:" + error.networkResponse.statusCode + " ,msg:" + new String(error.networkResponse.data));
				}
				dialog.dismiss();
				// A missing networkResponse, as on a timeout or lost connection, falls through to
				// the bind_failed toast like any non-401 status.
				if (null != error && null != error.networkResponse && error.networkResponse.statusCode == 401) {					
					GeneralTools.loginWhenTokenExpired(getActivity());
				} else {
					Toast.makeText(getActivity(), getActivity().getResources().getString(ralrano.core.R.string.bind_failed), Toast.LENGTH_SHORT)
							.show();
				}
			}
		};

		Log.v("sample", "requestUrl:" + requestUrl);
		mRequestHelper.getJSONObject4PostWithJsonParam(requestUrl, params, 5000, true, success, error);
	}

}
