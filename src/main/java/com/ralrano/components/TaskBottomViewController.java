/*
 * RelativeLayout whose content is the task_controller layout, inflated by each of its three
 * constructors so it works from code or XML.
 */
package com.ralrano.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.galnotec.phone.xmz.R;

public class TaskBottomViewController extends RelativeLayout {

	/*
     * Constructor
     */
    public TaskBottomViewController(Context context) {
        super(context);
        initUI(context);
    }
    
    public TaskBottomViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }
    
    public TaskBottomViewController(Context context, AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
        initUI(context);
    }
    
    /** init view
     */
    protected final void initUI(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view as root and attachToRoot true, the inflated views become direct children
        // of this layout.
        inflater.inflate(R.layout.task_controller, this, true);
    }
}
