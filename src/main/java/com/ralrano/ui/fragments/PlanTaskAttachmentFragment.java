/*
 * Shows the plan task's current attachment as a thumbnail, or an empty view when there is none. In
 * onActivityCreated it registers with the static listeners proxy, finds its views, and takes the
 * starting attachment and cover from the host when that host is a PlanTaskManagerPager. Later
 * changes arrive through onAttachmentChanged, and both paths go through showAttachment. Tapping
 * the thumbnail opens a video player or an image viewer, chosen by the stored URL's extension.
 */
package com.ralrano.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.galnotec.phone.ActivityVideoPlayer;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.MPSImageLoader;
import com.ralrano.listeners.PlanTaskAttachmentChangedListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.ui.MPSGestureImagePager;
import com.ralrano.ui.PlanTaskManagerPager;

import ralrano.core.component.RoundedImageView;

public class PlanTaskAttachmentFragment extends Fragment implements PlanTaskAttachmentChangedListener {

    private RelativeLayout mAttachmentLayout;
    private LinearLayout mAttachmentEmptyView;
    private RoundedImageView mIcon;
    private ImageView mPlayIcon;
    /**
     * Set only when showAttachment receives a non-empty URL; the click handler reads it, and the
     * empty branch leaves the earlier value unchanged.
     */
    private String mAttachment;
    /**
     * Static, so it outlives fragment instances; it is registered in onActivityCreated and cleared
     * in onDestroy.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(PlanTaskAttachmentChangedListener.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null parent, any layout params on the layout's root element are not applied.
        View v = inflater.inflate(R.layout.plantask_attachment_frame, null);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registers this instance on the shared static proxy before the views are found; onDestroy
        // clears the whole proxy rather than removing just this instance.
        listeners.addListener(this);
        mAttachmentEmptyView = (LinearLayout) getView().findViewById(R.id.plantask_attachment_empty);
        mAttachmentLayout = (RelativeLayout) getView().findViewById(R.id.plantask_attachment_layout);
        mIcon = (RoundedImageView) getView().findViewById(R.id.plantask_attachment_icon);
        mPlayIcon = (ImageView) getView().findViewById(R.id.plantask_attachment_play_icon);
        mAttachmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same extension test as the thumbnail decides the target: non-image URLs go
                // to the video player with the URL and two fixed extras, and image URLs go to
                // MPSGestureImagePager.
                if (isAttachmentVideo(mAttachment)) {
                    Intent intent = new Intent(getActivity(), ActivityVideoPlayer.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("video_url", mAttachment);
                    bundle.putString("play_type", "2");
                    bundle.putBoolean("from_record", true);
                    intent.putExtras(bundle);

                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), MPSGestureImagePager.class);
                    intent.putExtra("image_path", mAttachment);
                    intent.putExtra("image_type", 1);
                    startActivity(intent);
                }
            }
        });
        // Without a PlanTaskManagerPager host, no initial attachment is shown and both views keep
        // the visibility set in the layout.
        if (getActivity() != null && getActivity() instanceof PlanTaskManagerPager) {
            PlanTaskManagerPager taskPager = (PlanTaskManagerPager) getActivity();
            showAttachment(taskPager.getCurrentAttachment(), taskPager.getCurrentAttachmentIcon());
        }
    }

    private void showAttachment(String resUrl, String big_cover) {
        // The literal string "null" counts as no attachment, the same as an empty value.
        if (!GeneralTools.isEmpty(resUrl) && !"null".equals(resUrl)) {
            mAttachmentEmptyView.setVisibility(View.GONE);
            mAttachmentLayout.setVisibility(View.VISIBLE);
            // A local default drawable is set first, with a play overlay only for video;
            // showHttpImage then loads big_cover into the same view at 120 by 120.
            if (isAttachmentVideo(resUrl)) {
                mIcon.setImageResource(R.drawable.plantask_thumb_small);
                mIcon.setVisibility(View.VISIBLE);
                mPlayIcon.setVisibility(View.VISIBLE);
            } else {
                mIcon.setImageResource(R.drawable.display_image_onerror);
                mIcon.setVisibility(View.VISIBLE);
                mPlayIcon.setVisibility(View.GONE);
            }
            MPSImageLoader.showHttpImage(big_cover, mIcon, 120, 120);
            mAttachment = resUrl;
        } else {
            mAttachmentEmptyView.setVisibility(View.VISIBLE);
            mAttachmentLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Anything not ending in .png or .jpg, in any letter case, counts as video; for example
     * "a.JPG" is an image, while "a.jpeg" and "a.mp4" are videos. A null URL would throw here.
     */
    private boolean isAttachmentVideo(String attachmentUrl) {
        return !(attachmentUrl.toLowerCase().endsWith(".png") ||
                attachmentUrl.toLowerCase().endsWith(".jpg"));
    }

    @Override
    public void onAttachmentChanged(String resUrl, String big_cover) {
        showAttachment(resUrl, big_cover);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeAllListeners empties the static proxy, which also unregisters any other instance
        // that is still registered.
        listeners.removeAllListeners();
    }
}
