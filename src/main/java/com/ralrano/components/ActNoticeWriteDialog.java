/*
 * Modal text-entry dialog with a close button, a done button and a live remaining-count label.
 * Input is capped at 140 units, where ASCII characters count half. A TextWatcher trims any
 * overflow, refreshes the count and enables done only for non-blank text. Closing and submitting
 * go to the listeners passed to the constructor, and the dialog simply dismisses when a listener
 * is null. Outside touches are ignored and the back-key release is consumed, so only the buttons
 * close it.
 */
package com.ralrano.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotec.phone.xmz.R;
import com.ralrano.oem.AppConfig;

public class ActNoticeWriteDialog extends Dialog implements DialogInterface.OnKeyListener , View.OnClickListener{
    /**
     * Limit in weighted units from calculateLength, not in characters.
     */
    private final int MAX_COUNT = 140;
    private Context mContext;
    private static Handler mHandler = new Handler();
    private ImageView mCloseBtn;
    private ImageView mDoneBtn;
    private EditText mInputEdit;
    private TextView mInputCountTip;
    
    private TextView feedBackTitleTv;
    
    private OnCloseListener mCloseListener;
    private OnDoneListener mDoneListener;
    
    public ActNoticeWriteDialog(Context context,int theme,OnCloseListener closeListener,OnDoneListener doneListener) {
        super(context,theme);
        mContext = context;
        mCloseListener = closeListener;
        mDoneListener = doneListener;
    }
    public ActNoticeWriteDialog(Context context,OnCloseListener closeListener,OnDoneListener doneListener) {
        super(context, R.style.MPS_AlertDialogTheme);
        mContext = context;
        mCloseListener = closeListener;
        mDoneListener = doneListener;
    }
    
    
    /**
     * Characters with codes 1 to 126 add 0.5 and everything else, including CJK text, adds 1. The
     * sum is then floored. For example "ab中" gives 0.5+0.5+1 = 2 and "abc" gives 1.5, floored to
     * 1, so 281 ASCII characters (140.5) still fit within 140.
     */
    private long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0&&tmp<127) {
                len += 0.5;
            } else {
                len += 1;
            }
        }
        return (long)Math.floor(len);
    }
    
    /**
     * Shows MAX_COUNT minus the current weighted length. For example 10 CJK characters display
     * 130.
     */
    private void calculateLeftCount() {
        mInputCountTip.setText(String.valueOf(MAX_COUNT - calculateInputCount()));
    }
    
    private long calculateInputCount() {
        return calculateLength(mInputEdit.getText().toString());
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notice_dialog);
        
        setCanceledOnTouchOutside(false);
        setOnKeyListener(this);
        
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount=0.3f;
        getWindow().setAttributes(params);
        
        //设置Dialog宽度
        int widthOffset = mContext.getResources().getDimensionPixelOffset(R.dimen.mps_alert_dialog_width_offset);
        // The context must be an Activity, otherwise this cast throws when the dialog is created.
        int screenWidth = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
        getWindow().getAttributes().width = screenWidth - widthOffset;
        
        mCloseBtn = (ImageView) findViewById(R.id.dialog_close_btn);
        mDoneBtn = (ImageView) findViewById(R.id.dialog_done_btn);
        
        mInputEdit = (EditText) findViewById(R.id.dialog_input_edit);
        mInputCountTip = (TextView) findViewById(R.id.dialog_input_count_tip);
        
        feedBackTitleTv = (TextView) findViewById(R.id.feedback_title_tv);
        
        mCloseBtn.setOnClickListener(this);
        mDoneBtn.setOnClickListener(this);
        // Done stays disabled until the watcher sees non-blank text.
        mDoneBtn.setEnabled(false);
        
        mDoneBtn.setImageResource(R.drawable.act_notice_dialog_normal);
        
        mInputEdit.addTextChangedListener(mTextWatcher);
        // Puts the cursor at the end and fills the count label before any typing happens.
        mInputEdit.setSelection(mInputEdit.length());
        calculateLeftCount(); 
        
        if(AppConfig.MIDH_PACKAGE.equals(AppConfig.getPackage())) {
            feedBackTitleTv.setText(ralrano.core.R.string.act_notice_dialog_comment_title);
        } 
    }

    @Override
    public void onClick(View v) {
        if(v == mCloseBtn) {
            // Close runs 10 ms later through the shared handler. When a close listener is present,
            // it alone decides whether to dismiss.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mCloseListener != null) {
                        mCloseListener.close(ActNoticeWriteDialog.this);
                    } else {
                        dismiss();
                    }
                }
            }, 10);
        }else if(v == mDoneBtn) {
            if(mDoneListener != null) {
                // The listener receives the text trimmed of leading and trailing whitespace, and
                // must dismiss the dialog itself.
                mDoneListener.done(ActNoticeWriteDialog.this, mInputEdit.getText().toString().trim());
            } else {
                dismiss();
            }
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            editStart = mInputEdit.getSelectionStart();
            editEnd = mInputEdit.getSelectionEnd();
            // The watcher detaches while it edits s, so its own deletions don't call it again
            // recursively. It is re-added after the cursor is restored.
            mInputEdit.removeTextChangedListener(mTextWatcher); 

            // 字数超过最大字数时删除新增的字符
           
            while (calculateLength(s.toString()) > MAX_COUNT) {
                // Removes the character just before the cursor until the text fits. For example,
                // typing one CJK character at exactly 140 units makes 141, so that character is
                // deleted and the cursor moves back one place.
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            mInputEdit.setSelection(editStart);
            mInputEdit.addTextChangedListener(mTextWatcher); 
            calculateLeftCount();
            // Whitespace-only input counts as empty, so it shows the normal image and cannot be
            // submitted.
            if(s.toString().trim().length() == 0) {
                mDoneBtn.setEnabled(false);
                mDoneBtn.setImageResource(R.drawable.act_notice_dialog_normal);
            } else {
                mDoneBtn.setEnabled(true);
                mDoneBtn.setImageResource(R.drawable.act_notice_dialog_active);
            }
            
        }
    };

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the release of the back key is consumed. Other keys and the back-key press go to
        // default handling.
        if(KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP == event.getAction()) {
            return true;
        }
        return false;
    }
    
    public interface OnCloseListener {
        public void close(Dialog dialog);
    }
    
    public interface OnDoneListener {
        public void done(Dialog dialog, String content);
    }

}
