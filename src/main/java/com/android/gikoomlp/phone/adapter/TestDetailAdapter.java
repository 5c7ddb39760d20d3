/*
 * Builds one scrollable page per question for a list of exam or survey questions. Each page shows
 * the question stem, a grid of attached media and an answer area chosen by question type: single
 * choice, multiple choice, subjective text, true/false or ordering. Answers are written straight
 * back into the QuestionEntity and OptionEntity objects of the shared list, so the host reads the
 * results from getList. setCurrentType must be called before any page is built. setIsDisplayAnswer
 * switches the choice and sort areas to show stored correct answers. Attachment taps open video,
 * audio, image or PDF viewers, and media uploads are handed to the IUpload and ISurveyUpload
 * callbacks the host registers.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.galnotec.phone.ActivityAudioPlayer;
import com.android.galnotec.phone.ActivityVideoPlayer;
import com.android.galnotec.phone.AirplaneImageShower;
import com.android.galnotec.phone.GikooPDFActivity;
import com.android.gikoomlp.phone.util.OptionEntity;
import com.android.gikoomlp.phone.util.QuestionEntity;
import com.android.gikoomlp.phone.util.Tools;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.androidquery.callback.AjaxStatus;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.part.ebook.PDFManlist;
import com.ralrano.part.ebook.PDFOpenHelper;
import com.ralrano.part.ebook.PDFParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import galnotec.core.http.HttpUtils;
import galnotec.core.http.IQueryCallback;
import galnotec.core.pdf.PDFGkp;

import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.RoundedImageView;
import ralrano.core.utils.Trace;

import java.util.ArrayList;
import java.util.List;

import org.ebookdroid.ui.viewer.PDFConfig;
import org.json.JSONObject;

/**
 * Pages are rebuilt from the entities every time getView runs, so any state that must survive a
 * rebuild has to be stored on the entities, not on the views.
 */
public class TestDetailAdapter extends BaseAdapter {
	/**
	 * The value "test" selects scored title labels and shows the subjective upload row; any other
	 * value uses the unscored labels and hides that row. It must be non-null before getView runs,
	 * because equals is called on it.
	 */
	private String currentType;
	
	private LayoutInflater mInflater;
	private Context context;
	
	/**
	 * This is the question list shared with the host; getView indexes it by page position, and
	 * answer edits mutate its entities in place.
	 */
	protected ArrayList<QuestionEntity> mList = null;
	/**
	 * The process-wide loader used for survey thumbnails; the constructor initialises it with
	 * default configuration before any image is requested.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Uses the same placeholder while loading, for an empty URI and on failure, caches in memory
	 * and on disk, and decodes as RGB_565 to halve memory per pixel compared with ARGB_8888.
	 */
	private DisplayImageOptions options;
	/**
	 * Host callback for subjective-answer media; it may be null, and the image and video buttons
	 * check for that before calling it.
	 */
	private IUpload iUpload;
	/**
	 * Host callback for adding survey images under a single-choice question; it is checked for
	 * null before each use.
	 */
	private ISurveyUpload iSurveyUpload;

	/**
	 * Performs the PDF manifest request in openPDFDocument; the wait dialog's cancel action
	 * cancels it.
	 */
	private VolleyRequestHelper mRequestHelper;
	/**
	 * Modal wait dialog shown only while the PDF manifest request is in flight; both response
	 * paths dismiss it.
	 */
	private MPSWaitDialog mDialog;

	// 查看考试时显示标准答案标记
	private Boolean isDisplayAnswer = false;
	/**
	 * Receives message code 12, carrying the question entity under "question_entity", when the
	 * subjective image preview is tapped.
	 */
	private Handler handler;

	/**
	 * Stores the caller's list reference itself and notifies observers so every page is rebuilt
	 * from the new entities.
	 */
	public void setList(ArrayList<QuestionEntity> list) {
		mList = list;
		notifyDataSetChanged();
	}

	/**
	 * Returns the same list the adapter edits, so the selections, sort lists and text typed on the
	 * pages are visible to the caller through it.
	 */
	public ArrayList<QuestionEntity> getList() {
		return mList;
	}

	/**
	 * Loads a survey thumbnail through the shared loader with the placeholder and caching options
	 * built in the constructor.
	 */
	private void DisplayImage(String url, final ImageView imageView) {
		imageLoader.displayImage(url, imageView, options);
	}

	/**
	 * Implemented by the host to pick or record media for a subjective answer; the views are
	 * passed along so the host can fill in previews, counts and delete buttons when an upload
	 * finishes.
	 */
	public static interface IUpload {
		void uploadImage(QuestionEntity topic, ImageView imageView,TextView tv);
		void uploadVideo(QuestionEntity topic, ImageView videoIv,ImageView playVideoIv,ImageView deleteIv);
		void uploadRecord(QuestionEntity topic, TextView recordDuration, ImageView recordListen,ImageView deleteIv, int requestCode);
	}
	
	/**
	 * Implemented by the host to add a survey image to the given question; the adapter then shows
	 * it when the page is rebuilt from the entity's survey image list.
	 */
	public static interface ISurveyUpload {
	    void uploadImage(QuestionEntity topic);
	}

	/**
	 * Captures the context, handler and request helper, creates the wait dialog and image options,
	 * and initialises the image loader.
	 */
	public TestDetailAdapter(Context context, Handler handler, VolleyRequestHelper requestHelper) {
		this.context = context;
		this.handler = handler;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRequestHelper = requestHelper;
		// Cancelling the wait dialog cancels the pending manifest request, so the success and
		// error listeners are not expected to run afterwards.
		mDialog = new MPSWaitDialog(context, R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {           
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.course_detail_defaut)
		.showImageForEmptyUri(R.drawable.course_detail_defaut)
		.showImageOnFail(R.drawable.course_detail_defaut)
		.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// Initialises the shared loader with default settings derived from this context; every new
		// adapter calls this again.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	/**
	 * A null list reports zero pages, so the host may create the adapter before any questions are
	 * set.
	 */
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	/**
	 * The position doubles as the id; ids are not stable across setList calls.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a fresh page for every call and ignores convertView, so no view state leaks between
	 * questions. Everything shown, including checked options and typed text, is restored from the
	 * entity at that position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ScrollView topic = (ScrollView) mInflater.inflate(R.layout.topic_cell, null);
		TextView topicContent = (TextView) topic.findViewById(R.id.topic_content);
		
		// The stem attachment grid gets an adapter and click handling only when the question has
		// at least one attachment.
		final List<QuestionEntity.QuestionImage> questionImages = mList.get(position).getQuestionImages();
		GridView gridView = (GridView) topic.findViewById(R.id.topic_imgs);
		if(questionImages != null && questionImages.size()>0) {
			TestTopicAdapter adapter = new TestTopicAdapter(context, questionImages);
	        gridView.setAdapter(adapter);
	        // Dispatches on attachment category: 1 opens the video player, 2 opens the audio
	        // player as a recording, 4 goes through openPDFDocument and 3 opens the image viewer;
	        // any other category does nothing here.
	        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					QuestionEntity.QuestionImage entity  = (QuestionEntity.QuestionImage)parent.getItemAtPosition(position);
					int category = entity.getImageCategory();
					String imageid = entity.getImageID();
					String url = entity.getImageUrl();
					Trace.e("mzw", "the category == "+category);
					if(1 == category){//video
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("video_url",url);
						bundle.putString("play_type", "2");
						intent.putExtras(bundle);
						intent.setClass(context, ActivityVideoPlayer.class);
						context.startActivity(intent);
					}
					else if (2 == category) {// record
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("video_url",url);
						// The "from_record" flag is passed so the audio player is told this URL
						// comes from a recording; the URL travels under the key "video_url" for
						// both players.
						bundle.putBoolean("from_record", true);
						intent.putExtras(bundle);
						intent.setClass(context, ActivityAudioPlayer.class);
						context.startActivity(intent);
					}
					else if (4 == category) {// PDF
					    openPDFDocument(imageid, url);
					}
					else if(3 == category){
						Intent intent = new Intent(context, AirplaneImageShower.class);
						intent.putExtra("image_url", url);
						context.startActivity(intent);
					}
				}
			});
		}
		
		// surveyLayout belongs to the page template but is only wired up for single-choice
		// questions; for other types it keeps its layout default.
		LinearLayout topicAnswerLayout = (LinearLayout) topic.findViewById(R.id.topic_answer_layout);
		android.widget.RelativeLayout surveyLayout = (RelativeLayout) topic.findViewById(R.id.survey_topic_add);
		// Builds the stem and answer area only when the list has entries, using the entity at this
		// page position.
		if (mList != null && mList.size() > 0) {
			QuestionEntity topiEntity = mList.get(position);
			/* 题干 */
			/* 2 表示问答题类型 */
			if(currentType.equals("test")){
				// In test mode the stem is index, a dot, the title and a type label formatted with
				// the score. For example, index 3, title "Capital?" and score 5 give "3.Capital?"
				// followed by the single-choice label filled with 5. Type 3 and unknown types
				// leave the stem text unset.
				if (topiEntity.get_Type() == 0) {
					topicContent.setText(topiEntity.getIndex() + "." + topiEntity.get_Title() + String.format(context.getString(ralrano.core.R.string.answer_single), topiEntity.get_Score()));
				} else if (topiEntity.get_Type() == 1) {
					topicContent.setText(topiEntity.getIndex() + "." + topiEntity.get_Title() + String.format(context.getString(ralrano.core.R.string.answer_multiply), topiEntity.get_Score()));
				} else if (topiEntity.get_Type() == 2) {
					topicContent.setText(topiEntity.getIndex() + "." + topiEntity.get_Title() + String.format(context.getString(ralrano.core.R.string.answer_subjective), topiEntity.get_Score()));
				} else if (topiEntity.get_Type() == 4) {
					topicContent.setText(topiEntity.getIndex() + "." + topiEntity.get_Title() + String.format(context.getString(ralrano.core.R.string.answer_judge), topiEntity.get_Score()));
				} else if (topiEntity.get_Type() == 5) {
					topicContent.setText(topiEntity.getIndex() + "." + topiEntity.get_Title() + String.format(context.getString(ralrano.core.R.string.answer_sort), topiEntity.get_Score()));
				}
			}else{
				// Outside test mode the same types get fixed labels with no score, so an unknown
				// type again leaves the stem unset.
				if (topiEntity.get_Type() == 0) {
					topicContent.setText(topiEntity.getIndex() + "." + topiEntity.get_Title() +context.getString(ralrano.core.R.string.answer_single_other));
				} else if (topiEntity.get_Type() == 1) {
					topicContent.setText(topiEntity.getIndex() + "." + topiEntity.get_Title() +context.getString(ralrano.core.R.string.answer_multiply_other));
				} else if (topiEntity.get_Type() == 2) {
					topicContent.setText(topiEntity.getIndex() + "." + topiEntity.get_Title() +context.getString(ralrano.core.R.string.answer_subjective_other));
				} else if (topiEntity.get_Type() == 4) {
					topicContent.setText(topiEntity.getIndex() + "." + topiEntity.get_Title() +context.getString(ralrano.core.R.string.answer_judge_other));
				} else if (topiEntity.get_Type() == 5) {
					topicContent.setText(topiEntity.getIndex() + "." + topiEntity.get_Title() +context.getString(ralrano.core.R.string.answer_sort_other));
				}
			}
			/* 答案 */
					createAnswerGroup(topicContent, topicAnswerLayout, topiEntity,surveyLayout);	
		}
		return topic;
	}

	/**
	 * Routes by question type: 0 single, 1 multiple, 2 subjective, 4 true/false, 5 ordering. Any
	 * other type gets no answer area at all.
	 */
	private void createAnswerGroup(TextView topicContent, LinearLayout topicAnswerLayout, QuestionEntity topiEntity, RelativeLayout surveyLayout) {
		if (topiEntity.get_Type() == 0) {
			createSingleChoiceView(topicContent, topicAnswerLayout, topiEntity,surveyLayout);
		} else if (topiEntity.get_Type() == 1) {
			createMultipleChoiceView(topicContent, topicAnswerLayout, topiEntity);
		} else if (topiEntity.get_Type() == 2) {
			createSubjectiveView(topicContent, topicAnswerLayout, topiEntity);
		} else if (topiEntity.get_Type() == 4) {
			createJudgeView(topicContent, topicAnswerLayout, topiEntity);
		} else if (topiEntity.get_Type() == 5) {
			createSortView(topicContent, topicAnswerLayout, topiEntity);
		}
	}

	/**
	 * Builds the true/false options with single-selection behaviour. The icon and background views
	 * of every option are kept in arrays so that one tap can reset all of them.
	 */
	private void createJudgeView(TextView topicContent, LinearLayout topicAnswerLayout, final QuestionEntity topiEntity) {
		final List<OptionEntity> answerSet = topiEntity.getOptions();

		final int size = answerSet.size();
		// The arrays are sized to the option count and filled in the loop below before any click
		// can occur, so the reset loop in the click handler never meets an empty slot.
		final TextView[] tempIconArray = new TextView[size];
		final LinearLayout[] tempBackArray = new LinearLayout[size];

		topicContent.getText().toString();

		for (int i = 0; i < answerSet.size(); i++) {
			final int index = i;
			RelativeLayout answer = (RelativeLayout) mInflater.inflate(R.layout.answer_selection_cell, null);
			final LinearLayout answer_bg = (LinearLayout) answer.findViewById(R.id.answer_bg);
			final TextView icon = (TextView) answer.findViewById(R.id.answer_icon);
			ImageView imageOption = (ImageView) answer.findViewById(R.id.answer_image);
			tempIconArray[i] = icon;
			tempBackArray[i] = answer_bg;

			TextView content = (TextView) answer.findViewById(R.id.answer_content);
			final OptionEntity answerEntity = answerSet.get(i);

			// 显示标准答案
			if (getIsDisplayAnswer()) {
				if (answerEntity.get_correctOrder()) {
					answer_bg.setBackgroundResource(R.color.test_light_blue);
					icon.setBackgroundResource(R.drawable.exam_icon_bg);
				} else {
					icon.setBackgroundResource(R.drawable.exam_icon_unbg);
					answer_bg.setBackgroundResource(R.color.white);
				}
			} else {
				int iconResId = (true == answerEntity.isChecked()) ? R.drawable.exam_icon_bg : R.drawable.exam_icon_unbg;
				int id_icon = (true == answerEntity.isChecked()) ? R.color.test_light_blue : R.color.white;
				answer_bg.setBackgroundColor(context.getResources().getColor(id_icon));
				icon.setBackgroundResource(iconResId);
			}
			// Only option orders 0 and 1 receive a letter and text. An option with any other order
			// keeps its layout defaults.
			if (answerEntity.get_OptionOrder() == 0) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("A");
			} else if (answerEntity.get_OptionOrder() == 1) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("B");
			}
			
			imageOption.setVisibility(View.GONE);
		    content.setVisibility(View.VISIBLE);
		    // The option's own attachment grid is filled only when the option has attachments. In
		    // this grid, categories other than 1, 2 and 4 open the image viewer.
		    final GridView answerPics = (GridView) answer.findViewById(R.id.answer_pics);
			final List<OptionEntity.ImageUrl> imageUrls = topiEntity.getOptions().get(i).getImageUrls();
			if(imageUrls != null&&imageUrls.size()>0){
				TestOptionPicsAdapter adapter = new TestOptionPicsAdapter(context, topiEntity.getOptions().get(i).getImageUrls());
				answerPics.setAdapter(adapter);
				answerPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						OptionEntity.ImageUrl entity  = (OptionEntity.ImageUrl)parent.getItemAtPosition(position);
						int category = entity.getImageCategory();
						String imageid = entity.getImageID();
						String url = entity.getImageUrl();
						if(1 == category){//video
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("video_url",url);
							bundle.putString("play_type", "2");
							intent.putExtras(bundle);
							intent.setClass(context, ActivityVideoPlayer.class);
							context.startActivity(intent);
						}
						else if (2 == category) {// record
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("video_url",url);
							bundle.putBoolean("from_record", true);
							intent.putExtras(bundle);
							intent.setClass(context, ActivityAudioPlayer.class);
							context.startActivity(intent);
						}
						else if (4 == category) {// PDF
						    openPDFDocument(imageid, url);
						}
						else{
							Intent intent = new Intent(context, AirplaneImageShower.class);
							intent.putExtra("image_url", url);
							context.startActivity(intent);
						}
					}
				});
			}
			
			topicAnswerLayout.addView(answer);
			// Selection is wired only outside display mode, so in display mode the shown answers
			// cannot be changed.
			if (!getIsDisplayAnswer()) {
				answer.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Toggles the tapped option, then clears every visual and unchecks every
						// other option, then repaints only the tapped one. Trace: A is checked and
						// B is tapped; B becomes checked, A is unchecked and only B is
						// highlighted. Tapping B again unchecks it, which leaves nothing selected.
						answerEntity.setChecked(!answerEntity.isChecked());
						int iconResId = (true == answerEntity.isChecked()) ? R.drawable.exam_icon_bg : R.drawable.exam_icon_unbg;
						int id_icon = (true == answerEntity.isChecked()) ? R.color.test_light_blue : R.color.white;
						for (int j = 0; j < size; j++) {
							tempIconArray[j].setBackgroundResource(R.drawable.exam_icon_unbg);
							tempBackArray[j].setBackgroundColor(context.getResources().getColor(R.color.white));
							if(j != index){
								answerSet.get(j).setChecked(false);
							}
						}

						icon.setBackgroundResource(iconResId);
						answer_bg.setBackgroundColor(context.getResources().getColor(id_icon));
					}
				});
			}

		}

	}
	
	/**
	 * Opens an attached PDF. An empty id or URL shows an error dialog. A manifest already saved
	 * for this id opens at once with no network use. Otherwise, with a connection, the manifest is
	 * requested and saved, and on failure the flow falls back to downloading the document package.
	 */
	private void openPDFDocument(final String pdf_id, final String pdf_base_url) {
	    if(GeneralTools.isAnyEmpty(pdf_base_url, pdf_id)) {
            PDFOpenHelper.showDialog(context, ralrano.core.R.string.pdf_params_null);
        } else {
            String save_manlist = PDFOpenHelper.getManlistContent(context, pdf_id);
            if (GeneralTools.isEmpty(save_manlist)) {//没有存过manlist信息
                if (!GeneralTools.isNetworkConnected()) {
                    PDFOpenHelper.showDialog(context, ralrano.core.R.string.common_network_disable);
                } else {
                    mDialog.show();
                    // On success the JSON is stored under the PDF id first, so later opens take
                    // the cached branch, and is then converted to a manifest and opened. A null
                    // body falls back to download.
                    final Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject json) {
                            mDialog.dismiss();
                            if (json != null) {// 请求manlist成功
                                PDFOpenHelper.saveManlistContent(context, pdf_id, json.toString());
                                PDFManlist manlist = GeneralTools.convertJsonToObject(json.toString(), PDFManlist.class);
                                PDFParams params = new PDFParams(manlist, pdf_id, 0, false, false);
                                PDFOpenHelper.openDocument(context, params, false, null, PDFConfig.Direct.None);
                            } else {
                                download(pdf_base_url);// 请求gkp文件
                            }
                        }
                    };
                    final Response.ErrorListener error = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mDialog.dismiss();
                            // A 401 status sends the user to log in again. Every other failure,
                            // including one with no network response, falls back to download.
                            if (error != null && error.networkResponse != null
                                    && error.networkResponse.statusCode == 401) {
                                GeneralTools.loginWhenTokenExpired(context);
                            } else {
                                download(pdf_base_url);// 请求gkp文件
                            }
                        }
                    };

                    // The manifest URL is the base URL plus a fixed suffix; a base of doc/abc
                    // becomes doc/abc.manlist?v=2014.
                    String real_url = new StringBuilder().append(pdf_base_url).append(".manlist?v=2014").toString();
                    mRequestHelper.getJSONObject4Get(real_url, 5000, false, success, error);
                }
            } else {//已经存了有manlist信息，直接打开阅读manlist信息
                // The cached manifest JSON is parsed again on every open. The document starts at
                // page 0 with the same flags used by the network path.
                PDFManlist manlist = GeneralTools.convertJsonToObject(save_manlist, PDFManlist.class);
                PDFParams params = new PDFParams(manlist, pdf_id, 0, false, false);
                PDFOpenHelper.openDocument(context, params, false, null, PDFConfig.Direct.None);
            }
        }
    }

    /**
     * Downloads the document package by appending ".gkp" to the base URL and sending the stored
     * login token, or an empty token if none is saved. An empty base URL shows a toast and makes
     * no request.
     */
    protected void download(String pdf_base_url) {
	    if(TextUtils.isEmpty(pdf_base_url)) {
	        Toast.makeText(context, "The download link is invalid", Toast.LENGTH_SHORT).show();
	    } else {
            String real_url = new StringBuilder().append(pdf_base_url).append(".gkp").toString();
            String token = Preferences.getString("token", "");
            HttpUtils httpUtils = HttpUtils.getInstance();
            httpUtils.get(context, real_url, token, PDFGkp.class, true, true, new IQueryCallback() {
                @Override
                public void callback(String url, Object object, AjaxStatus status) {
                    // The status is checked before the result object, so an expired token always
                    // leads to re-login even if some object was returned.
                    if (401 == status.getCode()) {
                        GeneralTools.loginWhenTokenExpired(context);
                    } else if (object == null) {
                        Toast.makeText(context, "The download link is invalid", Toast.LENGTH_SHORT).show();
                    } else {
                        PDFGkp pdfGkp = (PDFGkp)object;
                        if (pdfGkp != null) {
                            Intent intent = new Intent(context, GikooPDFActivity.class);
                            intent.putExtra("pdf_gkp", pdfGkp);
                            intent.putExtra("pdf_update_ratio_flag", false);// 是否从服务端更新文档阅读进度，true为从服务端获取阅读记录
                            context.startActivity(intent);
                        }
                    }
                }
            });
	    }
	}

	/**
	 * Builds the free-text answer area, limited to 600 characters, together with image, video and
	 * voice-recording controls. Each delete or upload acts on the same question entity that the
	 * text watcher saves into.
	 */
	private void createSubjectiveView(TextView topicContent, LinearLayout topicAnswerLayout, final QuestionEntity topiEntity) {
		// 为问答题添加文本编辑框，提示由R.layout.answer_edit_cell提供

		Trace.i("mzw", "the subject view ===== ");
		
		final ScrollView anwser = (ScrollView) mInflater.inflate(R.layout.answer_edit_cell, null);
		topicAnswerLayout.addView(anwser);

		final TextView tv = (TextView) anwser.findViewById(R.id.answer_content_title);

		// The remaining-character tip is formatted with the full 600 and then hidden; later
		// updates change its text and colour, but nothing here makes it visible again.
		tv.setText(String.format(context.getString(ralrano.core.R.string.answer_subjective_tips), 600));
		tv.setVisibility(View.GONE);
		
		//显示上传的视频类型图片
		View upload = anwser.findViewById(R.id.upload_ll);
		// The upload row is shown only when the current type is "test".
		if(!currentType.equals("test")){
			upload.setVisibility(View.GONE);
		}

		final EditText et = (EditText) anwser.findViewById(R.id.answer_content);
		final ImageButton imageUpload = (ImageButton)anwser.findViewById(R.id.image_upload);
		final TextView imgNum = (TextView)anwser.findViewById(R.id.uploaded_img_num);
		final RoundedImageView imageShow = (RoundedImageView)anwser.findViewById(R.id.image_show);
		// Tapping the image preview does not open anything locally; it hands the serialized entity
		// to the host handler as message code 12.
		imageShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putSerializable("question_entity", topiEntity);
				msg.what = 12;
				msg.setData(data);
				handler.sendMessage(msg);
			}
		});
		imageUpload.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				if(iUpload != null){
					iUpload.uploadImage(topiEntity,imageShow,imgNum);
				}
			}
		});
		final ImageButton videoUpload = (ImageButton)anwser.findViewById(R.id.video_upload);
		final ImageView videoShow = (ImageView)anwser.findViewById(R.id.video_short);
		final ImageView videoPlay = (ImageView)anwser.findViewById(R.id.play_video_btn);
		final ImageView videoDeleteBtn = (ImageView)anwser.findViewById(R.id.delete_video_btn);
		// Deleting a video hides the thumbnail, play and delete views, keeping their space, and
		// stores an empty URL so the answer no longer refers to the video.
		videoDeleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				videoShow.setVisibility(View.INVISIBLE);
				videoPlay.setVisibility(View.INVISIBLE);
				videoDeleteBtn.setVisibility(View.INVISIBLE);
				topiEntity.setVideoUrl("");
			}
		});
		videoUpload.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				if(iUpload != null){
					iUpload.uploadVideo(topiEntity, videoShow, videoPlay, videoDeleteBtn);
				}
			}
		});
		
		final ImageButton recordUpload = (ImageButton)anwser.findViewById(R.id.record_upload);
		final ImageView recordListen = (ImageView)anwser.findViewById(R.id.record_listen);
		final TextView recordDuration = (TextView)anwser.findViewById(R.id.record_duration);
		final ImageView recordDeleteBtn = (ImageView)anwser.findViewById(R.id.delete_record_btn);
		// Deleting a recording hides its views with GONE, collapsing their space, and stores an
		// empty recording URL.
		recordDeleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordListen.setVisibility(View.GONE);
				recordDuration.setVisibility(View.GONE);
				recordDeleteBtn.setVisibility(View.GONE);
				topiEntity.setRecordUrl("");
			}
		});  
		
		// The focus listener only posts a log entry to the page's queue; it does not scroll or
		// change state.
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() { 
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				anwser.post(new Runnable() {
					@Override
					public void run() {
						Trace.e("mzw", "foces down scrollView");
					}
				});
			}
		});  
		// The press-to-record image is switched to the English drawable whenever the device
		// language is not Chinese.
		if(!Tools.isZhLanguage(context)){
		    recordUpload.setImageResource(R.drawable.push_to_record_en);
        }
		
	    // A long press starts the recording flow through the host with request code 20. Returning
	    // true marks the long press as handled.
	    recordUpload.setOnLongClickListener(new View.OnLongClickListener() { 
			@Override
			public boolean onLongClick(View v) {
				if(imageUpload != null){
					iUpload.uploadRecord(topiEntity,recordDuration,recordListen,recordDeleteBtn,20);
				}
				return true;
			}
		});
		
		// Press and release swap the button image between the press and release drawables, picking
		// the English variants when the language is not Chinese. Release also calls the host with
		// request code 22.
		recordUpload.setOnTouchListener(new View.OnTouchListener() { 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					    if(!Tools.isZhLanguage(context)){
					        recordUpload.setImageResource(R.drawable.release_to_send_en);
				        }else{
				            recordUpload.setImageResource(R.drawable.release_to_send);
				        }
						break;
					case MotionEvent.ACTION_UP:
						iUpload.uploadRecord(topiEntity,recordDuration,recordListen,recordDeleteBtn,22);
						if(!Tools.isZhLanguage(context)){
                            recordUpload.setImageResource(R.drawable.push_to_record_en);
                        }else{
                            recordUpload.setImageResource(R.drawable.push_to_record);
                        }
						break;
				    default:
				        break;
				}
				// Returning false lets the button's normal touch handling continue; without it the
				// long-click listener above would never fire.
				return false;
			}
		});
		// In display mode the box is first filled with the stored sort answer; a non-null
		// subjective answer set just after replaces it.
		if (getIsDisplayAnswer()) {
			et.setText(topiEntity.getSortAnswer());
		}
		if(null!=topiEntity.getSubAnswer()){
			et.setText(topiEntity.getSubAnswer());
			// The tip shows 600 minus the saved length and turns red only at exactly 600. For
			// example, 598 saved characters show 2 remaining in black.
			int num = topiEntity.getSubAnswer().length();
			if (num == 600) {
				tv.setTextColor(Color.rgb(255, 0, 0));
			} else {
				tv.setTextColor(Color.rgb(0, 0, 0));
			}
			tv.setText(String.format(context.getString(ralrano.core.R.string.answer_subjective_tips), 600 - num));
		}
		TextWatcher tw = new TextWatcher() {
			private CharSequence temp;
			private int s;
			private int e;

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}

			// Recomputes the remaining count on every change from the CharSequence captured in
			// beforeTextChanged.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int num = temp.length();
				tv.setText(String.format(context.getString(ralrano.core.R.string.answer_subjective_tips), 600 - num));

			}

			// Text beyond 600 characters is cut first, so pasting 650 characters leaves 600. The
			// colour and toast branches then test the captured length, and every pass ends by
			// saving the text to the entity.
			public void afterTextChanged(Editable s) {
				if(s.length() > 600){
					s.delete(600, s.length());
				}
				try{
					this.s = et.getSelectionStart();
					this.e = et.getSelectionEnd();
				    if (temp.length() > 600) {
				    	Toast toast = Toast.makeText(context, context.getString(ralrano.core.R.string.answer_subjective_tips_limit), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						// This branch deletes the character before the cursor and resets the box
						// text, which re-enters this watcher; the cursor is restored from the
						// saved selection end.
						s.delete(this.s - 1, this.e);
						int tempSelection = e;
						et.setText(s);
						et.setSelection(tempSelection);
						tv.setTextColor(Color.rgb(255, 0, 0));
			        }
				    else if(temp.length() == 600){
				    	tv.setTextColor(Color.rgb(255, 0, 0));
				    }
				    else{
				    	tv.setTextColor(Color.rgb(0, 0, 0));
				    }
				    // Saving on every edit is what lets typed text survive page rebuilds, since
				    // getView restores it from the entity.
				    topiEntity.setSubAnswer(s.toString());
				}catch(StackOverflowError ee){
					ee.printStackTrace();
				}catch(IndexOutOfBoundsException ee){
					ee.printStackTrace();
				}
			}
		};
		et.addTextChangedListener(tw);
	}

	/**
	 * Builds an ordering question. A header row shows the letters picked so far and a clear
	 * button, and each option row adds its letter once when tapped.
	 */
	private void createSortView(TextView topicContent, LinearLayout topicAnswerLayout, final QuestionEntity topiEntity) {

		final List<OptionEntity> answerSet = topiEntity.getOptions();
		RelativeLayout textView = (RelativeLayout) mInflater.inflate(R.layout.sort_view_sort_text, null);
		final TextView sortText = (TextView) textView.findViewById(R.id.sort_view_sort_text);
		final Button sortBtn = (Button) textView.findViewById(R.id.sort_view_clear);
		// Restores a previously built order; the header and clear button stay at their layout
		// defaults when there is none.
		String tempAnswer = topiEntity.getSortListText();
		if (tempAnswer != null && !TextUtils.isEmpty(tempAnswer)) {
			sortText.setVisibility(View.VISIBLE);
			sortBtn.setVisibility(View.VISIBLE);
			sortText.setText(tempAnswer);
		}
		// Clearing empties the header, the entity's sort list and text, and every option's checked
		// flag, so each option can be picked again.
		sortBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sortText.setText("");
				topiEntity.clearSortList();
				topiEntity.setSortListText("");
				sortBtn.setVisibility(View.INVISIBLE);
				// clear all option be checked
				for (int l = 0; l < answerSet.size(); l++) {
					answerSet.get(l).setChecked(false);
				}

			}
		});
		topicAnswerLayout.addView(textView);

		for (int i = 0; i < answerSet.size(); i++) {

			RelativeLayout answer = (RelativeLayout) mInflater.inflate(R.layout.answer_sort_cell, null);
			LinearLayout answer_bg = (LinearLayout) answer.findViewById(R.id.answer_bg);
			final Button icon = (Button) answer.findViewById(R.id.answer_icon);
			TextView content = (TextView) answer.findViewById(R.id.answer_content);
			ImageView imageOption = (ImageView) answer.findViewById(R.id.answer_image);
			final OptionEntity answerEntity = answerSet.get(i);
			/** 展示答案模式下显示排序题的具体答案 */
			if (getIsDisplayAnswer()) {
				sortText.setText(topiEntity.getSortAnswer());
			} else {
				int iconResId = (true == answerEntity.isChecked()) ? R.drawable.exam_icon_bg : R.drawable.exam_icon_unbg;
				icon.setBackgroundResource(iconResId);
			}
			// Option orders 0 to 9 map to the letters A to J. Larger orders get no letter and no
			// text.
			if (answerEntity.get_OptionOrder() == 0) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("A");
			} else if (answerEntity.get_OptionOrder() == 1) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("B");
			} else if (answerEntity.get_OptionOrder() == 2) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("C");
			} else if (answerEntity.get_OptionOrder() == 3) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("D");
			} else if (answerEntity.get_OptionOrder() == 4) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("E");
			} else if (answerEntity.get_OptionOrder() == 5) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("F");
			} else if (answerEntity.get_OptionOrder() == 6) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("G");
			} else if (answerEntity.get_OptionOrder() == 7) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("H");
			} else if (answerEntity.get_OptionOrder() == 8) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("I");
			} else if (answerEntity.get_OptionOrder() == 9) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("J");
			}
			
			imageOption.setVisibility(View.GONE);
		    content.setVisibility(View.VISIBLE);
		    final GridView answerSinglePics = (GridView) answer.findViewById(R.id.answer_pics);
			final List<OptionEntity.ImageUrl> imageUrls = topiEntity.getOptions().get(i).getImageUrls();
			if(imageUrls != null&&imageUrls.size()>0){
				TestOptionPicsAdapter picsSingleAdapter = new TestOptionPicsAdapter(context, topiEntity.getOptions().get(i).getImageUrls());
				answerSinglePics.setAdapter(picsSingleAdapter);
				answerSinglePics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						OptionEntity.ImageUrl entity  = (OptionEntity.ImageUrl)parent.getItemAtPosition(position);
						int category = entity.getImageCategory();
						String imageid = entity.getImageID();
						String url = entity.getImageUrl();
						if(1 == category){//video
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("video_url",url);
							bundle.putString("play_type", "2");
							intent.putExtras(bundle);
							intent.setClass(context, ActivityVideoPlayer.class);
							context.startActivity(intent);
						}
						else if (2 == category) {// record
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("video_url",url);
							bundle.putBoolean("from_record", true);
							intent.putExtras(bundle);
							intent.setClass(context, ActivityAudioPlayer.class);
							context.startActivity(intent);
						} 
						else if (4 == category) {// PDF
						    openPDFDocument(imageid, url);
						}
						else{
							Intent intent = new Intent(context, AirplaneImageShower.class);
							intent.putExtra("image_url", url);
							context.startActivity(intent);
						}
					}
				});
			}
			
			topicAnswerLayout.addView(answer);
			// The tap target is the row background, and taps are ignored in display mode.
			answer_bg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!getIsDisplayAnswer()) {
						ShowSort(sortBtn, icon, sortText, answerEntity, topiEntity);
					}
				}
			});
		}

	}
	/**
	 * Adds an option to the order only if it is not yet checked, so repeated taps on the same
	 * option do nothing until the list is cleared. It passes the option's ID and letter to the
	 * entity and then shows the entity's current text.
	 */
	protected void ShowSort(Button sortBtn, TextView icon, final TextView sortText, final OptionEntity answerEntity, QuestionEntity entity) {
		if (!answerEntity.isChecked()) {
			answerEntity.setChecked(true);
			sortBtn.setVisibility(View.VISIBLE);
			entity.setSortList(answerEntity.getOptionID());
			entity.setSortListText(icon.getText().toString());
			sortText.setText(entity.getSortListText());
		}
	}
	/**
	 * Builds a multiple-choice question in which each option toggles independently. The tap
	 * listener is attached whether or not display mode is on.
	 */
	private void createMultipleChoiceView(TextView topicContent, LinearLayout topicAnswerLayout, final QuestionEntity topiEntity) {
		final List<OptionEntity> answerSet = topiEntity.getOptions();
		for (int i = 0; i < answerSet.size(); i++) {

			RelativeLayout answer = (RelativeLayout) mInflater.inflate(R.layout.answer_selection_cell, null);
			final LinearLayout answer_bg = (LinearLayout) answer.findViewById(R.id.answer_bg);
			final TextView icon = (TextView) answer.findViewById(R.id.answer_icon);

			TextView content = (TextView) answer.findViewById(R.id.answer_content);
			final OptionEntity answerEntity = answerSet.get(i);

			// 显示标准答案
			if (getIsDisplayAnswer()) {
				if (answerEntity.get_correctOrder()) {
					answer_bg.setBackgroundResource(R.color.test_light_blue);
					icon.setBackgroundResource(R.drawable.exam_icon_bg);
				} else {
					icon.setBackgroundResource(R.drawable.exam_icon_unbg);
					answer_bg.setBackgroundResource(R.color.white);
				}
			} else {
				int iconResId = (true == answerEntity.isChecked()) ? R.drawable.exam_icon_bg : R.drawable.exam_icon_unbg;
				int id_icon = (true == answerEntity.isChecked()) ? R.color.test_light_blue : R.color.white;
				answer_bg.setBackgroundColor(context.getResources().getColor(id_icon));
				icon.setBackgroundResource(iconResId);
			}
			if (answerEntity.get_OptionOrder() == 0) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("A");
			} else if (answerEntity.get_OptionOrder() == 1) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("B");
			} else if (answerEntity.get_OptionOrder() == 2) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("C");
			} else if (answerEntity.get_OptionOrder() == 3) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("D");
			} else if (answerEntity.get_OptionOrder() == 4) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("E");
			} else if (answerEntity.get_OptionOrder() == 5) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("F");
			} else if (answerEntity.get_OptionOrder() == 6) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("G");
			} else if (answerEntity.get_OptionOrder() == 7) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("H");
			} else if (answerEntity.get_OptionOrder() == 8) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("I");
			} else if (answerEntity.get_OptionOrder() == 9) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("J");
			}
			
			ImageView imageOption = (ImageView) answer.findViewById(R.id.answer_image);
			imageOption.setVisibility(View.GONE);
		    content.setVisibility(View.VISIBLE);
		    final GridView answerSinglePics = (GridView) answer.findViewById(R.id.answer_pics);
			final List<OptionEntity.ImageUrl> imageUrls = topiEntity.getOptions().get(i).getImageUrls();
			if(imageUrls != null&&imageUrls.size()>0){
				TestOptionPicsAdapter picsSingleAdapter = new TestOptionPicsAdapter(context, topiEntity.getOptions().get(i).getImageUrls());
				answerSinglePics.setAdapter(picsSingleAdapter);
				answerSinglePics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						OptionEntity.ImageUrl entity  = (OptionEntity.ImageUrl)parent.getItemAtPosition(position);
						int category = entity.getImageCategory();
						String imageid = entity.getImageID();
						String url = entity.getImageUrl();
						if(1 == category){//video
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("video_url",url);
							bundle.putString("play_type", "2");
							intent.putExtras(bundle);
							intent.setClass(context, ActivityVideoPlayer.class);
							context.startActivity(intent);
						}
						else if (2 == category) {// record
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("video_url",url);
							bundle.putBoolean("from_record", true);
							intent.putExtras(bundle);
							intent.setClass(context, ActivityAudioPlayer.class);
							context.startActivity(intent);
						}
						else if (4 == category) {// PDF
						    openPDFDocument(imageid, url);
						}
						else{
							Intent intent = new Intent(context, AirplaneImageShower.class);
							intent.putExtra("image_url", url);
							context.startActivity(intent);
						}
					}
				});
			}
			
			topicAnswerLayout.addView(answer);

			// Each tap flips only this option's checked flag and repaints its own icon and
			// background; the other options are left untouched.
			answer.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					answerEntity.setChecked(!answerEntity.isChecked());
					int iconResId = (true == answerEntity.isChecked()) ? R.drawable.exam_icon_bg : R.drawable.exam_icon_unbg;
					icon.setBackgroundResource(iconResId);
					int id_icon = (true == answerEntity.isChecked()) ? R.color.test_light_blue : R.color.white;
					answer_bg.setBackgroundColor(context.getResources().getColor(id_icon));
				}
			});

		}
	}

	/**
	 * Builds a single-choice question with single selection, and also wires the survey area.
	 * Choosing an option that has explain text opens that area for extra text and images.
	 */
	private void createSingleChoiceView(TextView topicContent, LinearLayout topicAnswerLayout, final QuestionEntity topiEntity, final android.widget.RelativeLayout surveyLayout) {
		final List<OptionEntity> answerSet = topiEntity.getOptions();

		final int size = answerSet.size();
		final TextView[] tempIconArray = new TextView[size];
		final LinearLayout[] tempBackArray = new LinearLayout[size];

		final EditText surveyTxt = (EditText) surveyLayout.findViewById(R.id.survey_topic_add_txt);
		final ImageButton surveyAddBtn = (ImageButton) surveyLayout.findViewById(R.id.survey_add_btn);
		final Button surveySubmitBtn = (Button) surveyLayout.findViewById(R.id.survey_add_submit_btn);
		final LinearLayout surveyImgList = (LinearLayout) surveyLayout.findViewById(R.id.survey_img_list);
		
		// 恢复调查问卷已有数据
		final List surveyImageUrls = topiEntity.getSurveyImageUrls();
		// When saved survey images exist, their thumbnails and the saved input text are restored
		// and the survey area is made visible.
		if (null != surveyImageUrls || !TextUtils.isEmpty(surveyTxt.getText().toString().trim())) {
			if (null != surveyImageUrls) {
				for (int i = 0; i < surveyImageUrls.size(); i++) {
					final int index = i;
					final String surveyImageUrl1 = ((QuestionEntity.surveyImageUrl) surveyImageUrls.get(i)).getImageUrl();
					View imageViewll = mInflater.inflate(R.layout.survey_image, null);
					ImageView imageView = (ImageView) imageViewll.findViewById(R.id.survey_img);

					// A long press removes the image at the index captured when the page was
					// built, then rebuilds all pages so the remaining thumbnails get fresh
					// indices.
					imageView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							Trace.i("mzw", "image onlong click == ");
							surveyImageUrls.remove(index);
							notifyDataSetChanged();
							return false;
						}
					});
					DisplayImage(surveyImageUrl1, imageView);
					surveyImgList.addView(imageViewll);
				}
			}
			surveyTxt.setText(topiEntity.getSurveyInputText());
			surveyLayout.setVisibility(View.VISIBLE);
		}

		/* 保存调查内容 */
		surveySubmitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String contentEditTxt = surveyTxt.getText().toString().trim();
				String contentImage = "";
				if (null != surveyImageUrls) {
					for (int i = 0; i < surveyImageUrls.size(); i++) {
						if (TextUtils.isEmpty(contentImage)) {
							contentImage = "<img src='" + ((QuestionEntity.surveyImageUrl) surveyImageUrls.get(i)).getImageUrl() + "'/><br/>";
						} else {
							contentImage += "<img src='" + ((QuestionEntity.surveyImageUrl) surveyImageUrls.get(i)).getImageUrl() + "'/><br/>";
						}
					}
				}

				topiEntity.setSurveyContent(contentEditTxt + "<br/>" + contentImage);
				Toast.makeText(context, ralrano.core.R.string.survey_submit_success, Toast.LENGTH_SHORT).show();
			}
		});
		// 增加图片
		surveyAddBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// 1.先保存当前的输入数据
				topiEntity.setSurveyInputText(surveyTxt.getText().toString().trim());
				// 上传图片
				if (null != surveyImageUrls) {
					if (surveyImageUrls.size() > 2) {
						Toast.makeText(context, ralrano.core.R.string.survey_more_worn, Toast.LENGTH_SHORT).show();
					} else {
						if (iSurveyUpload != null) {
							iSurveyUpload.uploadImage(topiEntity);
						}
					}
				} else {
					if (iSurveyUpload != null) {
						iSurveyUpload.uploadImage(topiEntity);
					}

				}

			}
		});
	
		/* 题干 */
		topicContent.getText().toString();

		// Builds the options the same way as the true/false view, but with letters A to J and a
		// hidden grid when an option has no attachments.
		for (int i = 0; i < answerSet.size(); i++) {
			final int index = i;
			RelativeLayout answer = (RelativeLayout) mInflater.inflate(R.layout.answer_selection_cell, null);
			final LinearLayout answer_bg = (LinearLayout) answer.findViewById(R.id.answer_bg);
			final TextView icon = (TextView) answer.findViewById(R.id.answer_icon);
			ImageView imageOption = (ImageView) answer.findViewById(R.id.answer_image);
			final GridView answerPics = (GridView) answer.findViewById(R.id.answer_pics);
			tempIconArray[i] = icon;
			tempBackArray[i] = answer_bg;

			final TextView content = (TextView) answer.findViewById(R.id.answer_content);
			final OptionEntity answerEntity = answerSet.get(i);

			// 显示标准答案
			if (getIsDisplayAnswer()) {
				if (answerEntity.get_correctOrder()) {
					answer_bg.setBackgroundResource(R.color.test_light_blue);
					icon.setBackgroundResource(R.drawable.exam_icon_bg);
				} else {
					icon.setBackgroundResource(R.drawable.exam_icon_unbg);
					answer_bg.setBackgroundResource(R.color.white);
				}
			} else {
				int iconResId = (true == answerEntity.isChecked()) ? R.drawable.exam_icon_bg : R.drawable.exam_icon_unbg;
				int id_icon = (true == answerEntity.isChecked()) ? R.color.test_light_blue : R.color.white;
				answer_bg.setBackgroundColor(context.getResources().getColor(id_icon));
				icon.setBackgroundResource(iconResId);
			}
			
			if (answerEntity.get_OptionOrder() == 0) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("A");
			} else if (answerEntity.get_OptionOrder() == 1) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("B");
			} else if (answerEntity.get_OptionOrder() == 2) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("C");
			} else if (answerEntity.get_OptionOrder() == 3) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("D");
			} else if (answerEntity.get_OptionOrder() == 4) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("E");
			} else if (answerEntity.get_OptionOrder() == 5) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("F");
			} else if (answerEntity.get_OptionOrder() == 6) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("G");
			} else if (answerEntity.get_OptionOrder() == 7) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("H");
			} else if (answerEntity.get_OptionOrder() == 8) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("I");
			} else if (answerEntity.get_OptionOrder() == 9) {
				content.setText(answerEntity.get_OptionValue());
				icon.setText("J");
			}
			
			imageOption.setVisibility(View.GONE);
		    content.setVisibility(View.VISIBLE);
		    GridView answerSinglePics = (GridView) answer.findViewById(R.id.answer_pics);
			List<OptionEntity.ImageUrl> imageUrls = topiEntity.getOptions().get(i).getImageUrls();
			if(imageUrls != null&&imageUrls.size()>0){
				TestOptionPicsAdapter picsSingleAdapter = new TestOptionPicsAdapter(context, topiEntity.getOptions().get(i).getImageUrls());
				answerSinglePics.setAdapter(picsSingleAdapter);
				answerSinglePics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						OptionEntity.ImageUrl entity  = (OptionEntity.ImageUrl)parent.getItemAtPosition(position);
						int category = entity.getImageCategory();
						String imageid = entity.getImageID();
						String url = entity.getImageUrl();
						if(1 == category){//video
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("video_url",url);
							bundle.putString("play_type", "2");
							intent.putExtras(bundle);
							intent.setClass(context, ActivityVideoPlayer.class);
							context.startActivity(intent);
						}
						else if (2 == category) {// record
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("video_url",url);
							bundle.putBoolean("from_record", true);
							intent.putExtras(bundle);
							intent.setClass(context, ActivityAudioPlayer.class);
							context.startActivity(intent);
						}
						else if (4 == category) {// PDF
						    openPDFDocument(imageid, url);
						}
						else if(3 == category){
							Intent intent = new Intent(context, AirplaneImageShower.class);
							intent.putExtra("image_url", url);
							context.startActivity(intent);
						}
					}
				});
			} else {
				answerSinglePics.setVisibility(View.GONE);
			}

			topicAnswerLayout.addView(answer);
			if (!getIsDisplayAnswer()) {
				answer.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Exclusive toggle as in the true/false view. If the option ends up
						// checked and has explain text, the survey area opens with empty text, the
						// explain text as hint, and its image list cleared. Otherwise the area is
						// hidden.
						answerEntity.setChecked(!answerEntity.isChecked());
						int iconResId = (true == answerEntity.isChecked()) ? R.drawable.exam_icon_bg : R.drawable.exam_icon_unbg;
						int id_icon = (true == answerEntity.isChecked()) ? R.color.test_light_blue : R.color.white;
						for (int j = 0; j < size; j++) {
							tempIconArray[j].setBackgroundResource(R.drawable.exam_icon_unbg);
							tempBackArray[j].setBackgroundColor(context.getResources().getColor(R.color.white));
							if (j != index) {
								answerSet.get(j).setChecked(false);
							}
						}
						icon.setBackgroundResource(iconResId);
						answer_bg.setBackgroundColor(context.getResources().getColor(id_icon));
						if (answerEntity.isChecked() && (!TextUtils.isEmpty(answerEntity.getExplain()))) {
							surveyLayout.setVisibility(View.VISIBLE);
							surveyTxt.setText("");
							surveyTxt.setHint(answerEntity.getExplain());

							// Clearing the images and rebuilding the pages drops thumbnails that
							// belonged to a previously chosen option.
							if (null != surveyImageUrls) {
								surveyImageUrls.clear();
								notifyDataSetChanged();
							}
						} else {
							surveyLayout.setVisibility(View.GONE);
						}
					}
				});
			}
		}
	}

	/**
	 * The flag is read while pages are built and again inside some click handlers.
	 */
	public Boolean getIsDisplayAnswer() {
		return isDisplayAnswer;
	}

	/**
	 * Does not notify observers itself, so pages already built keep their mode until the next
	 * setList or notifyDataSetChanged.
	 */
	public void setIsDisplayAnswer(Boolean isDisplayAnswer) {
		this.isDisplayAnswer = isDisplayAnswer;
	}

	/**
	 * Registers the subjective media callback; the recording press and release paths call it
	 * without a null check.
	 */
	public void setUploadListener(IUpload iUpload){
		this.iUpload = iUpload;
	}
	/**
	 * Must be set before pages are built; pages built afterwards use the new value.
	 */
	public void setCurrentType(String currentType){
		this.currentType = currentType;
	}

	/**
	 * Registers the survey image callback used by the add button in single-choice questions.
	 */
	public void setSurveyUploadListener(ISurveyUpload iSurveyUpload) {
		this.iSurveyUpload = iSurveyUpload;
	}

}
