/*
 * Opens a notice that has no task in the same way the search screen does, and checks the title and
 * which attachment views show. The notice JSON fetched with the stored token becomes a
 * NoticeEntity, which goes with the result and id to NoticeActivity. The survey button must then
 * hand notice_result on to NoticeSurveyActivity.
 */
package com.android.galnotec.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.galnotec.phone.entity.NoticeEntity;
import com.galnotec.phone.xmz.R;
import com.google.gson.Gson;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;

import galnotec.core.http.HttpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

	@Before
	public void setUp() {
		Backend.start();
		Backend.login("learner", "Learner#1");
	}

	@Test
	public void noticeWithoutTaskShowsItsPartsAndHandsOnThePoll() {
		// 知了搜索里没有任务的通知：GET survey/notice/<id>/，再打开 NoticeActivity
		final JSONObject[] got = new JSONObject[1];
		HttpUtils.getInstance().get(RuntimeEnvironment.getApplication(), AppConfig.getHost() + "survey/notice/61/",
				Preferences.getString("token", ""), false, false, (url, json, status) -> got[0] = (JSONObject) json);
		Backend.waitFor(() -> got[0] != null);
		Bundle bundle = new Bundle();
		bundle.putSerializable("notice_entity", new Gson().fromJson(got[0].toString(), NoticeEntity.class));
		// optInt gives 0 when notice_result is absent, so in that case the extra is "0".
		bundle.putString("notice_result", "" + got[0].optInt("notice_result"));
		bundle.putString("notice_id", "61");
		Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), NoticeActivity.class).putExtras(bundle);
		NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();

		assertEquals("春季陈列标准", ((TextView) notice.findViewById(R.id.notice_title)).getText().toString());
		// The picture and PDF parts show, while the video link stays hidden.
		assertEquals(View.VISIBLE, notice.findViewById(R.id.notice_picture).getVisibility());
		assertEquals(View.VISIBLE, notice.findViewById(R.id.notice_check_pdf).getVisibility());
		assertEquals(View.GONE, notice.findViewById(R.id.notice_check_video).getVisibility());

		notice.findViewById(R.id.notice_check_survey).performClick();
		Intent started = shadowOf(notice).getNextStartedActivity();
		assertEquals(NoticeSurveyActivity.class.getName(), started.getComponent().getClassName());
		// The same string, built the same way, must reach the poll screen.
		assertEquals(got[0].optInt("notice_result") + "", started.getStringExtra("notice_result"));
	}
}
