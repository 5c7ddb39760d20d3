/*
 * Groups static helpers for device state and the offline cache layout, plus conversion between
 * paper JSON and answer JSON. A paper comes in through json2TestTopic, which builds QuestionEntity
 * and OptionEntity objects. Screens record answers on those objects. Then getList, getExamList or
 * getSurveyList turns the same TestTopic into the JSON array to submit. All offline paths derive
 * from getFile, so each item lives in its own folder named by its fvid.
 */
package com.android.gikoomlp.phone.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.android.galnotec.phone.entity.DownloadItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用工具：网络类型、语言、版本、SD 卡空间、离线文件路径，以及试卷 JSON 与作答 JSON 的转换。
 */
public class Tools {

	private static final String TAG = "Tools";

	/** 离线缓存文件的根目录，每个离线项一个子目录 */
	private static final String OFFLINE_DIR = "/00gikoo/offline/";

	/**
	 * 当前网络类型：-1 无网络，1 WIFI，2 移动网络，0 其他
	 */
	public static int getAPNType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and a missing active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that exists but is not connected, such as one still connecting, is also
		// reported as -1.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return 2;
		}
		return 0;
	}

	public static boolean isZhLanguage(Context context) {
		// Only the language part is compared, so both zh_CN and zh_TW count as Chinese.
		Locale locale = context.getResources().getConfiguration().locale;
		return locale != null && "zh".equals(locale.getLanguage());
	}

	/**
	 * 应用的版本名；取不到时为空串
	 */
	public static String getVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 屏幕宽度（像素） */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static boolean isSDCardExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD 卡可用空间，单位为 "Byte"、"KB"、"MB" 或 "GB"（取整）；没有 SD 卡时为 0
	 */
	public static long readSDCard(String unit) {
		if (!isSDCardExists()) {
			return 0;
		}
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// getAvailableBytes counts only the space available to applications, not the total free
		// space.
		return toUnit(sf.getAvailableBytes(), unit);
	}

	/** SD 卡总空间（GB，取整）；没有 SD 卡时为 0 */
	public static long totalStorage() {
		if (!isSDCardExists()) {
			return 0;
		}
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return toUnit(sf.getTotalBytes(), "GB");
	}

	/**
	 * Any unit other than the three listed, including "Byte", returns the raw byte count. Division
	 * truncates, e.g. 1536 bytes gives 1 in "KB" and 0 in "MB".
	 */
	private static long toUnit(long bytes, String unit) {
		if ("KB".equals(unit)) {
			return bytes / 1024;
		} else if ("MB".equals(unit)) {
			return bytes / (1024 * 1024);
		} else if ("GB".equals(unit)) {
			return bytes / (1024L * 1024 * 1024);
		}
		return bytes;
	}

	/** SD 卡剩余空间是否大于 size 字节 */
	public static boolean hasSufficientSpace(long size) {
		// The test is strictly greater, so exactly size bytes free returns false. With no SD card
		// the free space is 0, so any non-negative size fails.
		return readSDCard("Byte") > size;
	}

	public static boolean isFileExist(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	/** 离线缓存根目录 */
	public static File getFile() {
		return new File(Environment.getExternalStorageDirectory() + OFFLINE_DIR);
	}

	/** 离线项 fvid 的目录（视频或文档都存放在其中） */
	public static File getVideoFile(String fvid) {
		return new File(getFile(), fvid);
	}

	/**
	 * 离线项 fvid 的保存目录，以 "/" 结尾；目录不存在时创建
	 */
	public static String getSavePath(String fvid) {
		File dir = getVideoFile(fvid);
		if (!dir.exists() && !dir.mkdirs()) {
			Log.w(TAG, "cannot create " + dir);
		}
		// The trailing slash lets callers append a file name directly; the path is returned even
		// when the folder could not be created.
		return dir.getPath() + "/";
	}

	/** 离线项 fvid 的视频或文档文件是否已存在 */
	public static boolean isVideoExist(String fvid) {
		// Files are looked up as fvid/fvid plus one of three suffixes, e.g. fvid "42" is found at
		// .../offline/42/42.mp4.
		String base = getVideoFile(fvid).getPath() + "/" + fvid;
		return isFileExist(base + ".mp4") || isFileExist(base + ".pdf") || isFileExist(base + "-ecypt.pdf");
	}

	/**
	 * 删除文件或整个目录
	 */
	public static void delete(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// listFiles returns null for a plain file, so files skip the loop. Children are removed
		// first because a directory must be empty before it can be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		if (!file.delete()) {
			Log.w(TAG, "cannot delete " + file);
		}
	}

	/**
	 * 离线项写入 download_table 的列值
	 */
	public static ContentValues getSqlString(DownloadItem item) {
		// The keys are the download_table column names; each DownloadItem field is copied as is.
		ContentValues cv = new ContentValues();
		cv.put("fvid", item.fvid);
		cv.put("title", item.title);
		cv.put("percent", item.percent);
		cv.put("readcount", item.readcount);
		cv.put("filesize", item.filesize);
		cv.put("status", item.status);
		cv.put("videoUrl", item.videoUrl);
		cv.put("completeSize", item.completeSize);
		cv.put("pic", item.pic);
		return cv;
	}

	/**
	 * 把考试、测验、问卷或答案的 JSON 转为试卷；JSON 不是试卷时返回 null
	 */
	public static TestTopic json2TestTopic(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// A missing or non-array "questions" key marks the JSON as not a paper. Malformed JSON
			// returns null through the catch.
			JSONArray questions = obj.optJSONArray("questions");
			if (questions == null) {
				return null;
			}
			ArrayList<QuestionEntity> list = new ArrayList<QuestionEntity>();
			for (int i = 0; i < questions.length(); i++) {
				JSONObject q = questions.optJSONObject(i);
				// Entries that are not objects are skipped, but i still counts them, so the
				// default index of the next question is its array position.
				if (q != null) {
					list.add(json2Question(q, i + 1));
				}
			}
			TestTopic topic = new TestTopic();
			topic.set_Duration(obj.optInt("duration"));
			topic.setQuestions(list);
			return topic;
		} catch (JSONException e) {
			Log.e(TAG, "bad test json: " + e);
			return null;
		}
	}

	/**
	 * The opt getters fill missing fields with 0 for numbers, "" for strings and false for
	 * booleans. A question with no type therefore reads as type 0, single choice.
	 */
	private static QuestionEntity json2Question(JSONObject q, int defIndex) {
		QuestionEntity question = new QuestionEntity();
		question.setId(q.optInt("id"));
		question.setIndex(q.optInt("index", defIndex));
		question.set_Type(q.optInt("type"));
		question.set_Title(q.optString("title"));
		question.set_Score(q.optInt("score"));

		List<QuestionEntity.QuestionImage> images = new ArrayList<QuestionEntity.QuestionImage>();
		JSONArray imgArr = q.optJSONArray("images");
		if (imgArr != null) {
			for (int i = 0; i < imgArr.length(); i++) {
				JSONObject img = imgArr.optJSONObject(i);
				if (img != null) {
					images.add(question.new QuestionImage(img.optInt("category"), img.optString("image_id"),
							img.optString("url")));
				}
			}
		}
		question.setQuestionImages(images);

		List<OptionEntity> options = new ArrayList<OptionEntity>();
		JSONArray optArr = q.optJSONArray("options");
		if (optArr != null) {
			for (int i = 0; i < optArr.length(); i++) {
				JSONObject o = optArr.optJSONObject(i);
				if (o != null) {
					options.add(json2Option(o));
				}
			}
		}
		question.setOptions(options);

		// 查看答案时服务器带回的用户作答与标准答案
		String subAnswer = q.optString("sub_answer");
		// optString returns "" when the key is absent, so this check keeps an unanswered essay
		// question at null.
		if (!TextUtils.isEmpty(subAnswer)) {
			question.setSubAnswer(subAnswer);
		}
		// Unlike subAnswer, a missing right_sort is stored as "".
		question.setSortAnswer(q.optString("right_sort"));
		return question;
	}

	private static OptionEntity json2Option(JSONObject o) {
		OptionEntity option = new OptionEntity();
		option.set_OptionOrder(o.optInt("order"));
		option.set_OptionValue(o.optString("content"));
		option.setExplain(o.optString("explain"));
		option.set_correctOrder(o.optBoolean("is_correct"));
		option.setChecked(o.optBoolean("checked"));
		JSONArray imgArr = o.optJSONArray("images");
		// An option without an images array keeps imageUrls null, whereas a question always gets a
		// non-null image list.
		if (imgArr != null) {
			List<OptionEntity.ImageUrl> images = new ArrayList<OptionEntity.ImageUrl>();
			for (int i = 0; i < imgArr.length(); i++) {
				JSONObject img = imgArr.optJSONObject(i);
				if (img != null) {
					images.add(option.new ImageUrl(img.optInt("category"), img.optString("image_id"),
							img.optString("url")));
				}
			}
			option.setImageUrls(images);
		}
		return option;
	}

	/**
	 * 测验的作答列表
	 */
	public static JSONArray getList(TestTopic topic) {
		return buildAnswers(topic, false, false);
	}

	/**
	 * 考试的作答列表；问答题另带上传的视频、录音和图片地址
	 */
	public static JSONArray getExamList(TestTopic topic) {
		return buildAnswers(topic, true, false);
	}

	/**
	 * 问卷的作答列表；选择题另带选项补充的文字和图片
	 */
	public static JSONArray getSurveyList(TestTopic topic) {
		return buildAnswers(topic, false, true);
	}

	/**
	 * 每题一项：{"question":id, "choices":[order...]}（单选、多选、判断），
	 * {"question":id, "answer":文字}（问答），{"question":id, "sort":[order...]}（排序）
	 */
	private static JSONArray buildAnswers(TestTopic topic, boolean withMedia, boolean withSurvey) {
		// A null paper gives an empty array. On a JSONException, the answers already added are
		// returned.
		JSONArray answers = new JSONArray();
		if (topic == null || topic.getQuestions() == null) {
			return answers;
		}
		try {
			for (QuestionEntity q : topic.getQuestions()) {
				JSONObject a = new JSONObject();
				a.put("question", q.getId());
				int type = q.get_Type();
				// Types 0, 1 and 4, and any other unlisted type, fall through to the choices
				// branch.
				if (type == 2) {
					a.put("answer", q.getSubAnswer() == null ? "" : q.getSubAnswer());
					if (withMedia) {
						a.put("video", q.getVideoUrl() == null ? "" : q.getVideoUrl());
						a.put("record", q.getRecordUrl() == null ? "" : q.getRecordUrl());
						JSONArray images = new JSONArray();
						if (q.getImageUrls() != null) {
							for (QuestionEntity.imageUrl image : q.getImageUrls()) {
								images.put(image.getImageUrl());
							}
						}
						a.put("images", images);
					}
				} else if (type == 5) {
					JSONArray sort = new JSONArray();
					String sortList = q.getSortList();
					if (!TextUtils.isEmpty(sortList)) {
						// The comma string is split back into option orders, e.g. "1,2,0" becomes
						// [1,2,0].
						for (String id : sortList.split(",")) {
							sort.put(Integer.parseInt(id));
						}
					}
					a.put("sort", sort);
				} else {
					JSONArray choices = new JSONArray();
					if (q.getOptions() != null) {
						for (OptionEntity option : q.getOptions()) {
							// Choices follow the order of the options list, whatever order the
							// user checked them in.
							if (option.isChecked()) {
								choices.put(option.get_OptionOrder());
							}
						}
					}
					a.put("choices", choices);
					// Only choice-type questions in surveys carry the extra text, and only when
					// that text is non-empty.
					if (withSurvey && !TextUtils.isEmpty(q.getSurveyContent())) {
						a.put("answer", q.getSurveyContent());
					}
				}
				answers.put(a);
			}
		} catch (JSONException e) {
			Log.e(TAG, "build answers failed: " + e);
		}
		return answers;
	}
}
