/*
 * Shows one fragment, picked by the "tag" string extra of the launching intent, in the
 * content_frame of the pager_metro layout. Four tags are matched against the TAG constants of the
 * fragment classes, and one is matched against a literal class-name string. The matching fragment
 * is built new and replaces whatever the frame held.
 */
package com.ralrano.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.android.galnotec.phone.fragment.LearnRecordFragment;
import com.android.galnotec.phone.fragment.TaskFragment;
import com.android.gikoomlp.phone.fragment.ZhiLiaoFragment;
import com.galnotec.phone.xmz.R;
import com.ralrano.ui.fragments.MPSNewsFragment;
import com.ralrano.ui.fragments.TEIFragment;

public class MPSMetroPager extends FragmentActivity {

	private Fragment					mContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager_metro);
		// The tag is read again on every creation, so a recreated activity builds a fresh fragment
		// rather than keeping a restored one.
		String tag = getIntent().getStringExtra("tag");

		if (TEIFragment.TAG.equals(tag)) {
			mContent = new TEIFragment();
		} else if (TaskFragment.TAG.equals(tag)) {
			mContent = new TaskFragment();
		} else if (ZhiLiaoFragment.TAG.equals(tag)) {
			mContent = new ZhiLiaoFragment();
		} else if (LearnRecordFragment.TAG.equals(tag)) {
			mContent = new LearnRecordFragment();
		} else if ("MPSNewsFragment".equals(tag)) {
			mContent = new MPSNewsFragment();
		}

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, mContent).commit();

	}

}
