/*
 * Shows the share dialog for a notice attachment over an ActionNoticePager and checks its title
 * and its description with the HTML tags removed, then shares to WeChat and reads the entry that
 * UMSocialService adds to its SHARED list.
 */
package ralrano.core.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galnotec.phone.xmz.R;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;
import com.ralrano.ui.ActionNoticePager;
import com.ralrano.ui.ActionNoticePagerTest;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class SharedDialogTest {

	@Test
	public void sharedNoticeGoesToWeChatWithItsLink() {
		Backend.start();
		Backend.login("learner", "Learner#1");
		ActionNoticePager pager = Robolectric.buildActivity(ActionNoticePager.class, ActionNoticePagerTest.taskNoticeIntent(61, 304)).setup().get();
		// 通告附件的分享内容，和阅读页（GikooPDFActivity）打开分享框时一样
		ShareModel model = new ShareModel();
		model.setUrl("http://files.learnhub.example/static/handbook");
		model.setTitle("春季陈列标准");
		model.setPic("http://files.learnhub.example/static/cover.png");
		model.setDescription("<p>请按附件完成春季陈列。</p>");
		model.setIsPdf(1);
		// The report parameters carry the share-notice path under the host, notice id 61 and the
		// token stored by the login.
		ReportParams report = new ReportParams(AppConfig.getHost() + "social/sharenotice/", "61", Preferences.getString("token", ""));
		SharedDialog dialog = new SharedDialog(pager, model, report, SharedDialog.Config.BASE, AppConfig.getDomain(), null);
		dialog.show();
		assertEquals("春季陈列标准", ((TextView) dialog.findViewById(R.id.shareTitle)).getText().toString());
		// The description is given as HTML, so the dialog shows only its text; trim drops the
		// whitespace around it.
		assertEquals("请按附件完成春季陈列。", ((TextView) dialog.findViewById(R.id.shareDescription)).getText().toString().trim());

		// Counting before the click finds the entry this share adds, even when the static list
		// already holds entries from earlier tests.
		int before = UMSocialService.SHARED.size();
		dialog.findViewById(R.id.shareToWeixin).performClick();
		// The dialog closes on the click, before the share is recorded.
		assertFalse(dialog.isShowing());
		Backend.waitFor(() -> UMSocialService.SHARED.size() > before);
		UMSocialService.Shared shared = UMSocialService.SHARED.get(before);
		assertEquals(SHARE_MEDIA.WEIXIN, shared.platform);
		assertEquals("春季陈列标准", shared.title);
		// The target URL carries the notice id and the URL-encoded cover address; the first
		// argument shows the actual URL when the check fails.
		assertTrue(shared.targetUrl, shared.targetUrl.startsWith("http://edu.app.example/wechat/share/notice-share.html?id=61&cover=http%3A%2F%2Ffiles"));
	}
}
