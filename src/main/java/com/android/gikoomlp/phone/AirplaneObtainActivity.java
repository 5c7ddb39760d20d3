/*
 * Shows one entry from a passed AirPlaneGetEntity, picked by an index, as a list header with
 * owner, date, text and images. Below it is a server-fetched reply list, and a bottom bar offers
 * replying and toggling attention on the entry. onCreate reads the intent extras and binds the
 * views, then runs initBottomControllers, initListHeaderData and initListData in that order, and
 * the last one issues the first list request. Every server call goes through doHttpAction by
 * request type, and the id needed to cancel attention is kept in a private SharedPreferences file
 * under one key. Scroll and tap gestures on the list slide the bottom bar in or out through a
 * Handler, and isBottomShow records which animation ran last.
 */
package com.android.gikoomlp.phone;

import com.android.galnotec.phone.AirplaneImageShower;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gikoomlp.phone.adapter.AirplanePicsAdapter;
import com.android.gikoomlp.phone.adapter.ObtainPlaneAdapter;
import com.android.galnotec.phone.entity.AirPlaneGetEntity;
import com.android.galnotec.phone.entity.AirPlaneGetReplyEntity;
import com.android.gikoomlp.phone.util.Tools;
import com.androidquery.callback.AjaxStatus;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.MPSImageLoader;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;

import galnotec.core.http.HttpUtils;
import galnotec.core.http.IQueryCallback;

import ralrano.core.component.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>Description:</p>
 * 获取留言界面
 *
 */
@SuppressLint("HandlerLeak")
public class AirplaneObtainActivity extends Activity implements View.OnClickListener{
	/**
	 * Intent extra key for the Serializable AirPlaneGetEntity; onCreate reads it through
	 * getExtras(), so callers must start this activity with a non-empty extras bundle.
	 */
	public static final String AIR_PLANE_BUNDLE_DATA = "air_flutter_plane";
	/**
	 * Extra key for an attention id, which is written to preferences only when the
	 * FROM_AIRPLANE_MESSAGE_GET_ACTION flag is true.
	 */
	public static final String AIR_PLANE_BUNDLE_DATA_GET_ATTENTION_ID = "air_flutter_plane_get_attention_id";
	//从消息盒子跳转过来的Action
	public static final String FROM_AIRPLANE_MESSAGE_BOX_ACTION = "intent_action_from_airplane_message_box";
	//从获取留言列表跳转过来的Action
	public static final String FROM_AIRPLANE_MESSAGE_GET_ACTION = "intent_action_from_airplane_message_get";
	/**
	 * The one preferences key holding the id used in the cancel-attention DELETE URL; every branch
	 * that marks the entry as attended overwrites it.
	 */
	private static final String attentionKey = "attention_key";
	/**
	 * Filled from the intent in onCreate; being static, one value is shared by every instance of
	 * this activity.
	 */
	private static String fromGetAttetionId = "";
	//屏幕中显示底部功能区的message
	private static final int SHOW_BOTTOM = 0;
	private static final int GONE_BOTTOM = 1;
	//取消关注返回成功
	private static final int CANCEL_ATTENTION_SUCCESS = 2;
	//取消关注返回失败
	private static final int CANCEL_ATTENTION_FAILED = 3;
	//取消关注网络错误
	private static final int CANCEL_ATTENTION_NETERROR = 4;
	/**
	 * Full result set from the caller; only the element at position is shown or sent in requests.
	 */
	private AirPlaneGetEntity airEntity = null;
	private RoundedImageView mOwnerImg = null;
	private TextView mOwnerImgDefault = null;
	private GridView mOwnerPics = null;
	private TextView mOwnerCreatetime = null;
	private TextView mOwnerName = null;
	private TextView mOwnerQuestionTip = null;
	private TextView mOwnerQuestionContent = null;
	private View mHeaderView = null;
	private View bottomView = null;
	private ListView listView = null;
	private LayoutInflater inflater = null;
	private ImageView mBackImg = null;
	private TextView mTitle = null;
	//底部回复功能区域和隐藏的操作区域
	private LinearLayout mOperatorView = null;
	private LinearLayout mReplyView = null;
	private RelativeLayout mReplyBtn = null;
	private RelativeLayout mAttentionBtn = null;
	private ImageView mAttentionImg = null;
	private TextView mAttentionTxt = null;
	private Button mReplySubmit = null;
	private EditText mReplyEdit = null;
	private InputMethodManager inputManager = null;
	private GestureDetector mGestureDetector = null;
	/**
	 * Chooses between the cancel and add requests in onClick, and each change to it is paired with
	 * a matching icon and label change.
	 */
	private boolean isAttention = false;
	private SharedPreferences airPref = null;
	/**
	 * Latest reply-list response; its count sets the title text.
	 */
	private AirPlaneGetReplyEntity replyListEntity = null;
	/**
	 * Index into airEntity.getResults() used by every entity lookup here; being static, it is
	 * shared across instances and defaults to 0 when the extra is absent.
	 */
	private static int position = 0;
	/**
	 * From the "from_zhiliao" extra; when true, the header's creation time is left unset.
	 */
	private boolean FROM_ZHILIAO = false;
	//留言回复列表的Adapter
	private List<AirPlaneGetReplyEntity.ReplyResults> listData = null;
	private ObtainPlaneAdapter listAdapter = null;
	//回复区域是否显示
	private boolean isBottomShow = true;
	//请求类型
	//1.留言回复列表//2.回复留言//3.添加关注//4.取消关注
	private static final int REQTYPE_GETLIST = 0;
	private static final int REQTYPE_ADDREPLY = 1;
	private static final int REQTYPE_ADD_ATTENTION = 2;
	private static final int REQTYPE_CANCEL_ATTENTION = 3;
	private Animation animationDown;
	private Animation animationUp;
	/**
	 * Created in a field initializer during activity construction, so it runs on the main thread;
	 * the cancel-attention request, started on a worker thread, reports back only through these
	 * messages. SHOW_BOTTOM and GONE_BOTTOM check isBottomShow first, so a stream of scroll
	 * messages in one direction starts the animation only once.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_BOTTOM:
				if(!isBottomShow){
					isBottomShow = true;
					bottomView.startAnimation(animationUp);
				}
				break;
			case GONE_BOTTOM:
				if(isBottomShow){
					isBottomShow = false;
					bottomView.startAnimation(animationDown);
				}
				break;
			case CANCEL_ATTENTION_SUCCESS:
				// Only the UI state changes here; the stored attention id in preferences is left
				// as it was.
				isAttention = false;
				mAttentionImg.setImageResource(R.drawable.airplane_cancel_attention);
				mAttentionTxt.setText(getString(ralrano.core.R.string.zhiliao_add_attention));
				break;
			
			case CANCEL_ATTENTION_NETERROR:
				showToastMessage(ralrano.core.R.string.common_network_disable);
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airplane_obtain_main);
		// Fed by the list's touch listener below; its callbacks drive the bottom bar.
		mGestureDetector= new GestureDetector(new MyGestureListener());
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		inflater = LayoutInflater.from(this);
		// Private preferences file that holds the attention id between runs of this screen.
		airPref = getSharedPreferences("AirPref_Attention", Context.MODE_PRIVATE);
		
		airEntity = (AirPlaneGetEntity) getIntent().getExtras().getSerializable(AIR_PLANE_BUNDLE_DATA);
		FROM_ZHILIAO = (boolean) getIntent().getExtras().getBoolean("from_zhiliao");
		//如果是从获取留言界面跳转进来的
		//那么预先将好友的关注ID保存起来
		fromGetAttetionId = getIntent().getStringExtra(AIR_PLANE_BUNDLE_DATA_GET_ATTENTION_ID);
		position = getIntent().getExtras().getInt("position");
		mBackImg = (ImageView) findViewById(R.id.airplane_back_img);
		mTitle = (TextView) findViewById(R.id.airplane_title_txt);
		mHeaderView = inflater.inflate(R.layout.airplane_obtain_header, null);
		mOwnerImg = (RoundedImageView) mHeaderView.findViewById(R.id.airplane_owner_img);
		mOwnerImgDefault = (TextView) mHeaderView.findViewById(R.id.airplane_owner_img_default);
		mOwnerPics = (GridView) mHeaderView.findViewById(R.id.airplane_owner_pics);
		mOwnerCreatetime = (TextView) mHeaderView.findViewById(R.id.airplane_owner_createtime);
		mOwnerName = (TextView) mHeaderView.findViewById(R.id.airplane_owner_name);
		mOwnerQuestionTip = (TextView) mHeaderView.findViewById(R.id.airplane_owner_question_tip);
		mOwnerQuestionContent = (TextView) mHeaderView.findViewById(R.id.airplane_owner_question_content);
		bottomView = findViewById(R.id.bottomLayout);
		mOperatorView = (LinearLayout) findViewById(R.id.airplane_bottom_operator);
		mReplyView = (LinearLayout) findViewById(R.id.airplane_bottom_reply);
		mReplyBtn = (RelativeLayout) findViewById(R.id.airplane_add_reply);
		mAttentionBtn = (RelativeLayout) findViewById(R.id.airplane_add_attention);
		mAttentionImg = (ImageView) findViewById(R.id.airplane_attention_img);
		mAttentionTxt = (TextView) findViewById(R.id.airplane_attention_txt);
		mReplySubmit = (Button) findViewById(R.id.airplane_reply_submit);
		mReplyEdit = (EditText) findViewById(R.id.airplane_reply_eidt);
		//加载显示底部动画
        animationUp = AnimationUtils.loadAnimation(AirplaneObtainActivity.this, R.anim.bottom_up);
        animationDown = AnimationUtils.loadAnimation(AirplaneObtainActivity.this, R.anim.bottom_down);
        //设置完成之后怎么处理
        //停留在最后的状态
        animationUp.setFillAfter(true);
        animationDown.setFillAfter(true);
        // Plays once at start, so the bar begins shown, matching isBottomShow = true.
        bottomView.startAnimation(animationUp);
		listView = (ListView) findViewById(R.id.airplane_list);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the list keep scrolling and handling clicks; the detector
				// only observes the events.
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});
		// The header is added here, before initListData calls setAdapter.
		listView.addHeaderView(mHeaderView);
		mBackImg.setOnClickListener(this);
		mReplyBtn.setOnClickListener(this);
		mAttentionBtn.setOnClickListener(this);
		mReplySubmit.setOnClickListener(this);
		// Bottom controls and header read airEntity first; the list request runs last.
		initBottomControllers();
		initListHeaderData();
		initListData();
	}
	
	/**
	 * 底部文字设置以及设置是否显示底部按钮
	 */
	private void initBottomControllers(){
		// Three cases: from the message box the attention button is hidden; from the get list the
		// passed id is saved and the entry is marked attended; otherwise the state comes from the
		// entity.
		boolean fromAirplaneMessageBox = getIntent().getBooleanExtra(FROM_AIRPLANE_MESSAGE_BOX_ACTION, false);
		Log.v("tbp", "fromAirplaneMessageBox:"+fromAirplaneMessageBox);
		if(fromAirplaneMessageBox){
			mAttentionBtn.setVisibility(View.GONE);
		}else{
			boolean fromAirplaneMessageGet = getIntent().getBooleanExtra(FROM_AIRPLANE_MESSAGE_GET_ACTION, false);
			Log.v("tbp", "fromAirplaneMessageGet:"+fromAirplaneMessageGet);
			//如果是从获取留言List跳转过来的
			if(fromAirplaneMessageGet){
				mAttentionBtn.setVisibility(View.VISIBLE);
				String attId = fromGetAttetionId;
				Log.v("tbp", "attId="+attId);
				// If the extra was absent, attId is null, and putString with null acts as remove,
				// so a later cancel finds the "-1" default and sends nothing.
				airPref.edit().putString(attentionKey, attId).commit();
				isAttention = true;
				mAttentionImg.setImageResource(R.drawable.airplane_add_attention);
				mAttentionTxt.setText(ralrano.core.R.string.zhiliao_cancel_attention);
			}else{
				if(airEntity != null){
					//如果是自己，就隐藏按钮
					//如果非自己
					String account_name = Preferences.getString("account_name", "");
					String jsonAccount_name = airEntity.getResults().get(position).getOwner_info().getAccount_name();
					if(!TextUtils.isEmpty(account_name)){
						if(account_name.equals(jsonAccount_name)){
							mAttentionBtn.setVisibility(View.GONE);
						}else{
							mAttentionBtn.setVisibility(View.VISIBLE);
						}
					}
					String isInPlaneApron = airEntity.getResults().get(position).getIs_inPlaneApron();
					// Only the exact string "true" counts as attended; the apron id, not the entry
					// id, is stored, e.g. apron id 57 is saved as "57" and later deleted at
					// parking-apron/57/.
					if("true".equals(isInPlaneApron)){
						String attentionId = "" + airEntity.getResults().get(position).getPlane_apron_id();
						Log.v("tbp", "new attentionid:"+attentionId);
						airPref.edit().putString(attentionKey, attentionId).commit();
						isAttention = true;
						mAttentionImg.setImageResource(R.drawable.airplane_add_attention);
						mAttentionTxt.setText(ralrano.core.R.string.zhiliao_cancel_attention);
					}else{
						isAttention = false;
						mAttentionImg.setImageResource(R.drawable.airplane_cancel_attention);
						mAttentionTxt.setText(ralrano.core.R.string.zhiliao_add_attention);
					}
				}
			}
		}
	}
	
	//初始化List的HeaderView中的数据
	private void initListHeaderData(){
		if(airEntity != null){
			// Display name falls back from real name to account name to "#", treating an empty
			// string or the literal "null" as missing at each step.
			String realname = airEntity.getResults().get(position).getOwner_info().getReal_name();
			String accountname = airEntity.getResults().get(position).getOwner_info().getAccount_name();
			String showname = "";
			if(!GeneralTools.isEmpty(realname) && !"null".equals(realname)){
				showname = realname;
			}else{
				showname = accountname;
			}
			if(GeneralTools.isEmpty(showname) || "null".equals(showname)){
				showname = "#"; 
			}
			
			mOwnerName.setText(showname);
			String imageUrl = airEntity.getResults().get(position).getOwner_info().getIcon();
			if(!GeneralTools.isEmpty(imageUrl)){
				mOwnerImg.setVisibility(View.VISIBLE);
				mOwnerImgDefault.setVisibility(View.GONE);
				MPSImageLoader.showHttpImage(imageUrl, mOwnerImg,100, 100);
			}else{
				mOwnerImgDefault.setVisibility(View.VISIBLE);
				mOwnerImg.setVisibility(View.GONE);
				// The only difference between the two calls is the last argument, chosen by
				// comparing the app package.
				if(AppConfig.YIXIN_PACKAGE.equals(AppConfig.getPackage())){
					GeneralTools.showDefaultHeader(mOwnerImgDefault, showname, false);
				}else{
					GeneralTools.showDefaultHeader(mOwnerImgDefault, showname, true);
				}
			}
			if(!FROM_ZHILIAO){
				String createTime = airEntity.getResults().get(position).getCreate_time();
				// Keeps the first 11 characters of the server's time string, so the string needs
				// at least 11 characters.
				mOwnerCreatetime.setText(createTime.substring(0, 11));
			}
			mOwnerQuestionTip.setText(ralrano.core.R.string.zhiliao_ta_question);
			String questionContent = airEntity.getResults().get(position).getContent();
			mOwnerQuestionContent.setText(questionContent);
			final AirplanePicsAdapter picsAdapter = new AirplanePicsAdapter(this, 
					airEntity.getResults().get(position).getImages());
			if(mOwnerPics != null && picsAdapter != null){
				mOwnerPics.setAdapter(picsAdapter);
				mOwnerPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// This position parameter hides the static field; here it is the grid cell
						// index, and the tapped image URL is passed to AirplaneImageShower as
						// "image_url".
						AirPlaneGetEntity.AirPlaneImages entity = (AirPlaneGetEntity.AirPlaneImages)parent.getItemAtPosition(position);
						String url = entity.getImage();
						Intent intent = new Intent(AirplaneObtainActivity.this, AirplaneImageShower.class);
						intent.putExtra("image_url", url);
						startActivity(intent);
					}
				});
			}
		}
	}
	
	//初始化反馈列表数据
	private void initListData(){
		// The adapter starts bound to an empty list; the GETLIST callback fills it.
		listData = new ArrayList<AirPlaneGetReplyEntity.ReplyResults>();
		listAdapter = new ObtainPlaneAdapter(this, listData);
		listView.setAdapter(listAdapter);
		//先去请求留言列表数据
		doHttpAction(REQTYPE_GETLIST);
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are matched by view identity against the four registered views.
		if(v == mBackImg){
			finish();
		}else if(v == mReplyBtn){
			showReplyPane();
		}else if(v == mAttentionBtn){
			if(isAttention){
				// Cancel runs doHttpAction on a new thread, so that branch's results reach the UI
				// only through handler messages; add attention runs on the calling thread.
				new Thread(){
					public void run() {
						doHttpAction(REQTYPE_CANCEL_ATTENTION);
					};
				}.start();
			}else{
				doHttpAction(REQTYPE_ADD_ATTENTION);
			}
		}else if(v == mReplySubmit){
			doHttpAction(REQTYPE_ADDREPLY);
		}
	}
	
	/**
	 * Each type sends one request with the stored token to a URL built from AppConfig.getHost();
	 * in every callback a 401 sends the user to log in before anything else.
	 */
	private void doHttpAction(int type){
		final String token = Preferences.getString("token", "");
		String httpUrl = "";
		HttpUtils httpUtils = HttpUtils.getInstance();
		switch (type) {
		case REQTYPE_GETLIST:
			httpUrl = AppConfig.getHost()+"social/plane/discuss/?plane="+
					airEntity.getResults().get(position).getId();
			httpUtils.get(this, httpUrl, token, AirPlaneGetReplyEntity.class, true, true, 
					new IQueryCallback() {
						@Override
						public void callback(String url, Object object, AjaxStatus status) {
							if(401 == status.getCode()){
								GeneralTools.loginWhenTokenExpired(AirplaneObtainActivity.this);
							}else if(null != object){
								replyListEntity = (AirPlaneGetReplyEntity) object;
								// A count of 0 or 1 uses the singular string and 2 or more the
								// plural, e.g. 3 replies uses zhiliao_replycount_mult.
								if(replyListEntity.getCount() <= 1){
									mTitle.setText(getString(ralrano.core.R.string.zhiliao_replycount_single, 
											replyListEntity.getCount()));
								}else{
									mTitle.setText(getString(ralrano.core.R.string.zhiliao_replycount_mult, 
											replyListEntity.getCount()));
								}
								List<AirPlaneGetReplyEntity.ReplyResults> results = replyListEntity.getResults();
								// A null or empty result leaves the list as it was, so rows from
								// an earlier fetch stay on screen.
								if(results != null && results.size() > 0){
									listData.clear();
									listData.addAll(results);
									listAdapter.notifyDataSetChanged();
								}
							}else{
								showToastMessage(status);
							}
						}
					});
			break;
			
		case REQTYPE_ADDREPLY:
			String newReplyContent = mReplyEdit.getText().toString();
			// Empty input shows a toast and returns before any request is built.
			if(TextUtils.isEmpty(newReplyContent)){
				showToastMessage(ralrano.core.R.string.zhiliao_reply_nocontent);
				return;
			}
			httpUrl = AppConfig.getHost()+"social/plane/discuss/";
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("plane", airEntity.getResults().get(position).getId());
			params.put("content", newReplyContent);
			httpUtils.post(this, httpUrl, params, token, true, true, 
					new IQueryCallback() {
						@Override
						public void callback(String url, Object object, AjaxStatus status) {
							if(401 == status.getCode()){
								GeneralTools.loginWhenTokenExpired(AirplaneObtainActivity.this);
							}else{
								if(null != object){
									// A successful reply refreshes the list and also posts an
									// add-attention request, so replying marks the entry as
									// attended; the edit box is cleared only on success, but the
									// bar is reset either way.
									doHttpAction(REQTYPE_GETLIST);
									doHttpAction(REQTYPE_ADD_ATTENTION);
									mReplyEdit.setText("");
								}else{
									showToastMessage(status);
								}
								mReplyView.setVisibility(View.GONE);
								mOperatorView.setVisibility(View.VISIBLE);
								isBottomShow = true;
							}
						}
					});
			break;
			
		case REQTYPE_ADD_ATTENTION:
			// The POST sends the entry id; the response's "id" is what gets stored and later used
			// for the DELETE.
			final String shouldAttentionId = "" + airEntity.getResults().get(position).getId();
			Log.v("tbp", "shouldAttentionId:"+shouldAttentionId);
			httpUrl = AppConfig.getHost()+"social/plane/parking-apron/";
			params = new HashMap<String, Object>();
			params.put("plane", shouldAttentionId);
			httpUtils.post(this, httpUrl, params, token, true, true, 
					new IQueryCallback() {
						@Override
						public void callback(String url, Object object, AjaxStatus status) {
							if(401 == status.getCode()){
								GeneralTools.loginWhenTokenExpired(AirplaneObtainActivity.this);
							}else{
								if(null != object){
									// The response is cast to JSONObject; optString yields "" when
									// "id" is missing, and "" is then stored.
									String planeId = ((JSONObject)object).optString("id");
									isAttention = true;
									mAttentionImg.setImageResource(R.drawable.airplane_add_attention);
									mAttentionTxt.setText(ralrano.core.R.string.zhiliao_cancel_attention);
									airPref.edit().putString(attentionKey, planeId).commit();
								}else{
									showToastMessage(status);
								}
							}
						}
					});
			break;
			
		case REQTYPE_CANCEL_ATTENTION:
			// A result of -1 from Tools.getAPNType is treated as no network, and the handler shows
			// the network toast.
			if(Tools.getAPNType(this) == -1){
				handler.sendEmptyMessage(CANCEL_ATTENTION_NETERROR);
			}else {
				String planeId = airPref.getString(attentionKey, "-1");
				Log.v("tbp", "attentionId="+planeId);
				// The "-1" default means no id is stored; then no request is sent and no message
				// is posted.
				if(!"-1".equals(planeId)){
					httpUrl = AppConfig.getHost()+"social/plane/parking-apron/"+planeId+"/";
					httpUtils.delete(httpUrl, token, new HttpUtils.IDeleteCallback() {
						@Override
						public void deleteCallback(int code, String result) {
							Log.v("tbp", "delete code="+code+",result="+result);
							if(401 == code){
								GeneralTools.loginWhenTokenExpired(AirplaneObtainActivity.this);
							}else{
								// Only 204 counts as success; any other non-401 code posts
								// CANCEL_ATTENTION_FAILED.
								if(204 == code){
									handler.sendEmptyMessage(CANCEL_ATTENTION_SUCCESS);
								}else{
									handler.sendEmptyMessage(CANCEL_ATTENTION_FAILED);
								}
							}
						}
					});
				}
			}
			break;
		}
	}
	
	private void showToastMessage(int resId){
		// A duration of 0 is Toast.LENGTH_SHORT.
		Toast.makeText(this, resId, 0).show();
	}
	
	private void showToastMessage(AjaxStatus status){
		// A network error gets its own message; every other non-401 failure shares one generic
		// HTTP error text.
		switch (status.getCode()) {
		case AjaxStatus.NETWORK_ERROR:
			Toast.makeText(this, ralrano.core.R.string.common_network_disable, 0).show();
			break;
		default:
			Toast.makeText(this, ralrano.core.R.string.zhiliao_http_error, 0).show();
			break;
		}
	}
	
	/**
	 * Swaps the operator row for the reply row, then focuses the edit box and asks for the
	 * keyboard.
	 */
	private void showReplyPane(){
		mOperatorView.setVisibility(View.GONE);
		mReplyView.setVisibility(View.VISIBLE);
		mReplyEdit.requestFocus();
		inputManager.showSoftInput(mReplyEdit, 0);
	}
	
	private void hiddenReplyPane(){
		mReplyEdit.clearFocus();
		mReplyView.setVisibility(View.GONE);
		// getCurrentFocus() can return null after clearFocus, so the edit field's own window
		// token is used here.
		inputManager.hideSoftInputFromWindow(mReplyEdit.getWindowToken(), 
				InputMethodManager.HIDE_NOT_ALWAYS);
		// The operator row comes back 300 ms later, after the keyboard has begun to hide, instead
		// of in the same frame.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mOperatorView.setVisibility(View.VISIBLE);
			}
		}, 300);
	}

	/**
	 * Only onScroll and onSingleTapUp change state; every callback returns false, so the list
	 * still gets the events.
	 */
	class MyGestureListener implements GestureDetector.OnGestureListener{

		@Override
		public boolean onDown(MotionEvent e) {
			
			Log.v("tbp", "on down");
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			Log.v("tbp", "on fling");
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Log.v("tbp", "on long press");
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if(e1 != null && e2 != null){
				float oldY = e1.getY();
				float nowY = e2.getY();
				// e1 is the initial down event; moving the finger up, e.g. from y=500 to y=420,
				// shows the bar, moving down hides it, and no movement sends nothing.
				if(oldY > nowY){
					handler.sendEmptyMessage(SHOW_BOTTOM);
				}
				if(oldY < nowY){
					handler.sendEmptyMessage(GONE_BOTTOM);
				}
			}
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			Log.v("tbp", "on show press");
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.v("tbp", "on single tap up");
			// isActive() with no argument reports whether the input method is active, and if so
			// the reply pane is closed first.
			if(inputManager.isActive()){
				hiddenReplyPane();
			}
			// Each tap toggles the bar, whatever scrolling last did.
			if(!isBottomShow){
				isBottomShow = true;
				bottomView.startAnimation(animationUp);
			}else{
				isBottomShow = false;
				bottomView.startAnimation(animationDown);
			}
			return false;
		}
		
	}
}
