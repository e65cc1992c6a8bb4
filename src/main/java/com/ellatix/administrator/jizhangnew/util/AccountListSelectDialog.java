/*
 * Full-width, top-anchored dialog that lists the logged-in user's accounts fetched from Bmob and
 * reports row clicks to a listener set by the caller. onCreate sets up the window and then loads
 * data. getData queries Account rows by the cached user id and, in its callback, fills the
 * ListView through AddnoteAccountSelAdapter, which calls back clickListener with this dialog as
 * its listener. Row clicks are passed on through OnAccountSelectItemClickListener, while clicks on
 * the other ids in listenedItems just dismiss. The dialog closes itself when the query fails or
 * finds no accounts.
 */
package com.ellatix.administrator.jizhangnew.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.ellatix.administrator.jizhangnew.R;
import com.ellatix.administrator.jizhangnew.adapter.AddnoteAccountSelAdapter;
import com.ellatix.administrator.jizhangnew.bean.Account;

import java.util.ArrayList;
import java.util.List;

public class AccountListSelectDialog  extends Dialog implements View.OnClickListener,AddnoteAccountSelAdapter.AccountSelectListener {

    private Context context;
    private int layoutResID;

    /**
     * View ids in the layout that dismiss the dialog when clicked; the account list id is skipped
     * if it is present. Every other id must exist in layoutResID, since its view is used straight
     * from findViewById.
     */
    private int[] listenedItems;

    public ListView listView;
    public List<Account> data;
    public AddnoteAccountSelAdapter addnoteAccountSelAdapter;



    private OnAccountSelectItemClickListener listener;

    /**
     * context must be an Activity, because initDialogWindow casts it to read the display size.
     */
    public AccountListSelectDialog(@NonNull Context context, int layoutResID, int[] listenedItems){
        super(context, R.style.Dialog_FS);
        this.context = context;
        this.layoutResID = layoutResID;
        this.listenedItems = listenedItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initDialogWindow();
        initView();



    }

    private void initDialogWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.TOP);
        // The content view is set before the window attributes and before findViewById, which
        // needs the inflated layout.
        setContentView(layoutResID);

        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width is the full display width in pixels. dimAmount 0 keeps the screen behind the
        // dialog undimmed.
        lp.width = display.getWidth(); //设置宽度
        lp.dimAmount=0;//设置背景色灰度
        getWindow().setAttributes(lp);

        setCanceledOnTouchOutside(true);

        //init listeners
        for(int id : listenedItems){
            if(id!=R.id.addnote_accountlist){
                findViewById(id).setOnClickListener(this);
            }
        }


    }

    private void initView() {
        listView= findViewById(R.id.addnote_accountlist);
        // Starts empty so the field exists even when no user is logged in and no query runs. In
        // that case the list view gets no adapter.
        data=new ArrayList<>();
        if (Config.getCachedUserID(context)!=null) {
            getData();
        }
    }

    public void getData(){
        // The progress dialog is shown until the callback arrives, and outside touches do not
        // cancel it. Both callback branches dismiss it.
        final ProgressDialog progress=new ProgressDialog(context);
        progress.setMessage("正在获取账户信息...");
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        BmobQuery<Account> query=new BmobQuery<Account>();
        // Only accounts whose userId equals the cached id are fetched.
        query.addWhereEqualTo("userId", Config.getCachedUserID(context));
        query.findObjects(new FindListener<Account>() {
            @Override
            public void done(List<Account> list, BmobException e) {
                // On success the adapter is built even for an empty list. An empty result then
                // shows a toast and closes the dialog.
                if(e==null){
                    data=list;
                    addnoteAccountSelAdapter=new AddnoteAccountSelAdapter(context,data,AccountListSelectDialog.this);
                    listView.setAdapter(addnoteAccountSelAdapter);
                    if(list.size()==0){
                        Toast.makeText(context, Config.NOACCOUNT,Toast.LENGTH_LONG).show();
                        AccountListSelectDialog.this.dismiss();
                    }
                    progress.dismiss();
                }
                else {
                    progress.dismiss();
                    Toast.makeText(context,"获取数据失败", Toast.LENGTH_LONG).show();
                    AccountListSelectDialog.this.dismiss();
                }
            }
        });
    }

    @Override
    public void clickListener(View v) {
        // Called by the adapter. setOnAccountSelectListener must be called before any row is
        // clicked, because listener is used without a null check.
        listener.onAccountSelectItemListener(this, v);

    }


    @Override
    public void onClick(View view) {
        // Every listened view other than the list closes the dialog.
        dismiss();
    }


    /**
     * 为dialog设置点击监听器
     *
     * @param listener
     */
    public void setOnAccountSelectListener(OnAccountSelectItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 弹出框内部View 的点击事件监听
     */
    public interface OnAccountSelectItemClickListener {
        public void onAccountSelectItemListener(AccountListSelectDialog dialog, View v);
    }


}
