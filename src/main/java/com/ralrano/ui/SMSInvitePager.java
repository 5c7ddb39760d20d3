/*
 * Lists the phone's contacts alphabetically and invites a chosen one by SMS after registering them
 * with the server. LoadContactsThread reads the phone-number rows in the background, merges
 * several numbers under one contact and sorts by pinyin. Touching a letter on the scroll bar jumps
 * to the first contact with that first spell. Tapping a contact picks a number, directly or
 * through a dialog when there are several. inviteStep1 then posts the account details, and on a
 * usable answer inviteStep2 opens the SMS app with a prefilled message; one wait dialog covers
 * both loading and the request.
 */
package com.ralrano.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnotec.phone.xmz.R;
import com.ralrano.adapters.SIMContactAdapter;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.entities.SIMContact;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;

import ralrano.core.component.AlphabetScrollBar;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSCustom1BDialog;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.PinYin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通过短信邀请通讯录联系人的界面
 */
public class SMSInvitePager extends Activity {

	/**
	 * Passed to AppConfig.getRequestHelper when the request helper is created in initViews.
	 */
	public static final String TAG = SMSInvitePager.class.getSimpleName();
	
	/** 获得服务器操作返回码 */
	private static final int CODE_4001 = 4001;
	/**
	 * A response code that is neither 0 nor one of these constants produces no dialog at all in
	 * inviteStep1.
	 */
	private static final int CODE_4002 = 4002;
	private static final int CODE_40205 = 40205;
	private static final int CODE_40206 = 40206;
	private static final int CODE_40211 = 40211;
	
	// 查询联系人电话时使用的列
	private static final String[] PHONES_PROJECTION = new String[] {
		Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,Phone.CONTACT_ID     
	};
	
	private VolleyRequestHelper mRequestHelper;
	private ImageView mBackBtn;
	private TextView mLetter;
	private ListView mListView;
	private SIMContactAdapter mAdapter;
	private List<SIMContact> mListDatas;
	private MPSWaitDialog mDialog;
	private AlphabetScrollBar mScrollBar;
	private MPSCustom1BDialog mCustomDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_invite_pager);
		initViews();
		initListeners();
		new LoadContactsThread().execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the helper's pending request and dismisses the shared wait dialog so neither
		// outlives the activity.
		mRequestHelper.cancelRequest();
		mDialog.dismiss();
	}
	
	private void initViews() {
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// One wait dialog serves both contact loading and the invite request; each path shows it
		// before its work and dismisses it afterwards.
		mDialog = new MPSWaitDialog(this, R.string.aq_wait_msg, false, null);
		mBackBtn = (ImageView) findViewById(R.id.title_back_btn);
		mListView = (ListView) findViewById(R.id.contacts_list);
		mScrollBar = (AlphabetScrollBar) findViewById(R.id.scrollbar);
		mLetter = (TextView) findViewById(R.id.contact_letter);
		
		mListDatas = new ArrayList<SIMContact>();
		// The adapter is given mListDatas; LoadContactsThread later adds its results to this same
		// field and notifies the adapter.
		mAdapter = new SIMContactAdapter(this, mListDatas);
		mListView.setAdapter(mAdapter);
	}
	
	private void initListeners() {
		mScrollBar.setOnTouchBarListener(new ScrollBarListener());
		mScrollBar.setTextView(mLetter);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any exception while handling the tap is printed, and the tap then has no further
				// effect.
				try {
					final SIMContact contact = (SIMContact) parent.getItemAtPosition(position);
					final List<String> phones = contact.getPhones();
					// getContacts never builds a contact without a number, so the else branch
					// always has a first number to use.
					if (phones.size() > 1) {
						View customView = getLayoutInflater().inflate(R.layout.sms_invite_custom_dialog, null);
						ListView listView = (ListView) customView.findViewById(R.id.contact_phone_list);
						listView.setAdapter(new PhoneAdapter(SMSInvitePager.this, phones));
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The chooser is closed before the request starts, so only the
								// wait dialog stays on screen.
								if (mCustomDialog != null) {
									mCustomDialog.dismiss();
								}
								String phone = (String) parent.getItemAtPosition(position);
								inviteStep1(contact.getName(), phone);
							}
						});
						
						MPSCustom1BDialog.Builder builder = new MPSCustom1BDialog.Builder(SMSInvitePager.this);
						builder.setTitle(R.string.invite_choose_phone);
						builder.setCustomView(customView);
						// The single button only cancels; picking a number from the list is the
						// way forward.
						builder.setOnPositiveClickListener(R.string.dialog_btn_cancel, null);
						mCustomDialog = builder.create();
						mCustomDialog.show();
					} else {
						inviteStep1(contact.getName(), phones.get(0));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showAlertDialog(int resId) {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
		builder.setTitle(R.string.dialog_general_title);
		builder.setMessage(resId);
		builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, null);
		builder.create().show();
	}
	
	private void inviteStep1(String realName, final String phone) {
		// Strips spaces, plus signs and hyphens, so "+1 555-0100" becomes "15550100". This form is
		// sent as both account and phone and is shown in the message, while the SMS itself is
		// addressed to the number as stored.
		final String formatPhone = phone.replaceAll(" ", "").replaceAll("\\+", "").replaceAll("-", "");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", formatPhone);
		params.put("phone", formatPhone);
		params.put("real_name", realName);
		params.put("is_mobile_share", true);
		
		// Dismissed in whichever listener runs, success or error.
		mDialog.show();
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				if (response != null) {
					// A missing code reads as 0, the success value. A missing "detail" object
					// reads as empty.
					int code = response.optInt("code");
					JSONObject jsonObj = response.optJSONObject("detail");
					if (jsonObj == null) {
						jsonObj = new JSONObject();
					}
					String applink = jsonObj.optString("applink");
					String password = jsonObj.optString("password");
					// Code 0 uses the message that holds the link, the formatted number and the
					// password; 40206 and 40211 use the shorter message with the link alone. For
					// any of these three codes, an empty link shows an alert instead of opening
					// SMS.
					if (code == 0) {
						if (!GeneralTools.isEmpty(applink)) {
							String inviteMsg = String.format(getString(R.string.invite_message_1), applink, formatPhone, password);
							inviteStep2(phone, inviteMsg);
						} else {
							showAlertDialog(R.string.invite_link_empty);
						}
					} else if (code == CODE_40206) {
						if (!GeneralTools.isEmpty(applink)) {
							String inviteMsg = String.format(getString(R.string.invite_message_2), applink);
							inviteStep2(phone, inviteMsg);
						} else {
							showAlertDialog(R.string.invite_link_empty);
						}
					} else if (code == CODE_40211) {
						if (!GeneralTools.isEmpty(applink)) {
							String inviteMsg = String.format(getString(R.string.invite_message_2), applink);
							inviteStep2(phone, inviteMsg);
						} else {
							showAlertDialog(R.string.invite_link_empty);
						}
					} else if (code == CODE_40205) {
						showAlertDialog(R.string.invite_account_invalid);
					} else if (code == CODE_4002) {
						showAlertDialog(R.string.invite_server_error);
					} else if (code == CODE_4001) {
						showAlertDialog(R.string.invite_params_invalid);
					}
				} else {
					// A null body is handled like a failed request.
					showAlertDialog(R.string.invite_contact_failed);
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				// Any network or server error shows the same failure alert as a null response.
				showAlertDialog(R.string.invite_contact_failed);
			}
		};
		mRequestHelper.getJSONObject4PostWithJsonParam(
				AppConfig.getHost() + AppHttpUrls.URL_PHONE_INVITE, params, 5000, true, success, error);
	}
	
	private void inviteStep2(String phone, String inviteMsg) {
		// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number, with the
		// text in the "sms_body" extra. The user still has to send it.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		intent.putExtra("sms_body", inviteMsg);
		startActivity(intent);
	}
	
	/**
	 * Scans from the top and returns the index of the first contact whose whole first-spell value
	 * equals the letter, ignoring case, or -1 when none matches.
	 */
	public int indexSearch(String letter){
		for (int i = 0; i < mListDatas.size(); i++){
			if (mListDatas.get(i).getFirstSpell().compareToIgnoreCase(letter) == 0){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Orders contacts by pinyin, ignoring case; this is also the order indexSearch scans.
	 */
	private class ComparatorPY implements Comparator<SIMContact>{
		public int compare(SIMContact o1, SIMContact o2) {
			String str1 = o1.getPinyin();
			String str2 = o2.getPinyin();
			return str1.compareToIgnoreCase(str2);
		}
	};
	
	private class ScrollBarListener implements AlphabetScrollBar.OnTouchBarListener{

		public void onTouch(String letter) {
			int idx = indexSearch(letter);
			// A letter with no matching contact leaves the list where it is.
			if (idx != -1) {
				mListView.setSelection(idx);
			}
		}
	};
	
	private List<SIMContact> getContacts() {
		// 得到ContentResolver对象  
        ContentResolver cr = getContentResolver();  
        
        // 查询电话本中的所有电话号码  
        Cursor cursor = cr.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);  
          
        // A null or empty cursor gives an empty list, so the loader always receives a non-null
        // result.
        if (null == cursor || cursor.getCount() <= 0) {
            return new ArrayList<SIMContact>();
        } else {
        	// The map holds contact id to position in contactsList. These positions stay valid
        	// because the list is sorted only after the loop ends.
        	Map<Long, Integer> map = new HashMap<Long, Integer>();
        	List<SIMContact> contactsList = new ArrayList<SIMContact>();
        	int idx = 0; // 下一个联系人在列表中的位置
        	while(cursor.moveToNext()){  
                int nameFieldColumnIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);  
                int phoneFieldColumnIndex = cursor.getColumnIndex(Phone.NUMBER);  
                int photoFieldColumnIndex = cursor.getColumnIndex(Photo.PHOTO_ID);  
                int contactIdColumnIndex = cursor.getColumnIndex(Phone.CONTACT_ID);  
                  
                String phoneNumber = cursor.getString(phoneFieldColumnIndex);
                
                // 跳过没有电话号码的记录
                if (GeneralTools.isEmpty(phoneNumber)) {
                	continue;
                }
        	    
                Long contactId = cursor.getLong(contactIdColumnIndex);
                // 如果有一个联系人存在多个电话，需要业务最终可以显示为：一个联系人+多个电话号
                if (map.containsKey(contactId)) {
                	// A later row for a known contact only adds its number, while name and photo
                	// come from the first row seen. For example, two rows for contact 7 yield one
                	// entry with two numbers.
                	contactsList.get(map.get(contactId)).getPhones().add(phoneNumber);
                	continue;
                }
                
                String contactName = cursor.getString(nameFieldColumnIndex);
                Long photoId = cursor.getLong(photoFieldColumnIndex);
                
                SIMContact contact = new SIMContact();
                List<String> phones = new ArrayList<String>();
                phones.add(phoneNumber);
                contact.setId(contactId);
                contact.setPhones(phones);
                contact.setName(contactName);
                // A photo id of 0 or less gives no URI. Otherwise the URI is built from the
                // contact id, not the photo id, so it points at the contact itself.
                if (photoId > 0) {// 如果有头像，构建头像URI
                	 // ContentUris.withAppendedId(uri, 联系人ID)，相当于content://com.android.contacts/contacts/#(#代表某个联系人)  
                	Uri photoUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
                	contact.setPhotoUri(photoUri);
                }
                // Pinyin drives the sort order, and first spell drives the letter jump.
                contact.setPinyin(PinYin.getPinYin(contactName));
                contact.setFirstSpell(PinYin.getFirstSpell(contactName));
                contactsList.add(contact);
                map.put(contactId, idx);
                idx++;
        	}
        	Collections.sort(contactsList, new ComparatorPY());
        	return contactsList;
        }
	}
	
	/**
	 * Loads contacts off the UI thread behind the shared wait dialog and appends them to the list
	 * the adapter shows.
	 */
	class LoadContactsThread extends AsyncTask<Void, List<SIMContact>, List<SIMContact>> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}
		
		@Override
		protected List<SIMContact> doInBackground(Void... params) {
			return getContacts();
		}
		
		@Override
		protected void onPostExecute(List<SIMContact> result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			// result is never null here, because getContacts returns an empty list instead.
			mListDatas.addAll(result);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Shows a contact's numbers in the chooser dialog. Resource id 0 is passed because getView
	 * inflates its own row layout.
	 */
	class PhoneAdapter extends ArrayAdapter<String> {

		public PhoneAdapter (Context context, List<String> list) {
			super(context, 0, list);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String phonenumber = (String) getItem(position);
			ViewHolder holder = null;
			// A recycled row keeps its ViewHolder in the tag, so only new rows pay for the inflate
			// and the view lookup.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.sim_phone_item, null);
				holder.phonenum = (TextView) convertView.findViewById(R.id.contact_phone_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.phonenum.setText(phonenumber);
			return convertView;
		}
		
		private class ViewHolder {
			TextView phonenum;
		}
	}
}
