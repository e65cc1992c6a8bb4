/*
 * Full-width dialog pinned to the top of the screen that shows a caller-supplied layout. It
 * registers itself as click handler for the given view ids, and a click dismisses it and forwards
 * the dialog and view to one listener. When the layout is the date-picker layout, onCreate stores
 * the picker in a static field. The static date getters read that field, so they depend on such a
 * dialog having been created first, and the most recently created one wins across instances.
 */
package com.ellatix.administrator.jizhangnew.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;

import com.ellatix.administrator.jizhangnew.R;

/**
 * 通用对话框
 */

public class VarietyDialog extends Dialog implements View.OnClickListener{
    private OnChangeZhangbenItemClickListener listener;
    private Context context;
    private int[] listenedItems;
    private int layoutResID;
    private int heightIsFullScreen;
    private int dateTipsIsShow;
    /**
     * Shared by all instances and assigned only in onCreate for R.layout.dialog_datapick; the
     * static getters below dereference it unchecked.
     */
    public static DatePicker datePicker;
    public static String dateTime;
    public int year;
    public int month;
    public  int day;
    /**
     * Both flags count as on only when equal to 1; any other value leaves default height or hides
     * the date tips view.
     */
    public VarietyDialog(@NonNull Context context, int givenLayoutResID, int[] givenListenedItems, int givenHeightIsFullScreen, int givenDateTipsIsShow) {
        super(context, R.style.Dialog_FS);
        this.context=context;
        this.layoutResID=givenLayoutResID;
        this.listenedItems=givenListenedItems;
        this.heightIsFullScreen = givenHeightIsFullScreen;
        dateTipsIsShow=givenDateTipsIsShow;
    }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getWindow().setGravity(Gravity.TOP);
            setContentView(layoutResID);
            // Requires the context to be an Activity, otherwise the cast throws
            // ClassCastException.
            WindowManager m = ((Activity) context).getWindowManager();
            Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
            android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
            p.width = d.getWidth();    //宽度设置全屏
            if(heightIsFullScreen==1){
                p.height = d.getHeight();
            }
            p.dimAmount=0.0f;//屏幕背景透明度设置
            getWindow().setAttributes(p);     //设置生效
            setCanceledOnTouchOutside(true);//点击Dialog外部消失

            // Every listened id must exist in the layout because findViewById is not null-checked;
            // the account list id is skipped even if passed.
            for(int listenedItem:listenedItems){
                if(listenedItem!=R.id.addnote_accountlist){
                //设置点击事件
                findViewById(listenedItem).setOnClickListener(this);}
            }

            //日历特别设置
            if(layoutResID == R.layout.dialog_datapick){
                datePicker=findViewById(R.id.datapick);
            }
            if(dateTipsIsShow==1){
                findViewById(R.id.dialog_datetime_tips).setVisibility(View.VISIBLE);
            }
        }

        /**
         * Must be called before the first click, since onClick invokes the listener without a null
         * check.
         */
        public void setOnCenterItemClickListener(OnChangeZhangbenItemClickListener listener) {
            this.listener = listener;
        }

    @Override
    public void onClick(View v) {
        // Dismissal comes first, so the callback receives an already-closed dialog.
        dismiss();
        listener.onCHangeZhangbenClick(this,v);
    }


    public interface OnChangeZhangbenItemClickListener {
        void onCHangeZhangbenClick(VarietyDialog dialog,View view);
    }
    public static String getDataTime(){
        int year=datePicker.getYear();
        // DatePicker months are zero-based, so adding 1 yields 1–12; month index 0 and day 9
        // produce "year-1-9", unpadded.
        int month=datePicker.getMonth()+1;
        int dayofmonth=datePicker.getDayOfMonth();
        return year+"-"+month+"-"+dayofmonth;
    }
    public static int getDataTimeOfYear(){
        return datePicker.getYear();
    }
    public static int getDataTimeOfMonth(){
        return datePicker.getMonth()+1;
    }
    public static String getAccountDetailDateTime(){
        int year=datePicker.getYear();
        int month=datePicker.getMonth()+1;
        // Gives year, dash, unpadded month and the "月" suffix, with no day part.
        return year+"-"+month+"月";
    }
}
