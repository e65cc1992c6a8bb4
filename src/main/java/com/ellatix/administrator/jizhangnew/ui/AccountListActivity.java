/*
 * Lists the accounts that belong to the cached user, loaded from Bmob, and offers a button for
 * creating an account. onCreate registers a receiver for "action.accountlist_AFTERLOGIN" and calls
 * init; every broadcast calls init again. init fetches only when a cached user id exists, and
 * getData replaces the list's adapter with the query result. The create button opens
 * AccountCreateActivity only for a logged-in user and shows a toast otherwise.
 */
package com.ellatix.administrator.jizhangnew.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.ellatix.administrator.jizhangnew.R;
import com.ellatix.administrator.jizhangnew.adapter.AccountListAdapter;
import com.ellatix.administrator.jizhangnew.bean.Account;
import com.ellatix.administrator.jizhangnew.util.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 户头界面
 */

public class AccountListActivity extends Activity {

    public ListView listView;
    public List<Account> data;
    public AccountListAdapter accountListAdapter;

    public ImageView jump;

    public AccountListReceiver loginReceiver;
    public IntentFilter intentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        loginReceiver = new AccountListReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("action.accountlist_AFTERLOGIN");
        registerReceiver(loginReceiver, intentFilter);

        init();
    }

    /**
     * Resets data and rebinds the button listener on every call. With no cached user id the query
     * is skipped and the ListView keeps whatever adapter it already had.
     */
    private void init() {
        listView = findViewById(R.id.account_listview);
        jump = findViewById(R.id.jump);
        data = new ArrayList<Account>();
        if (Config.getCachedUserID(this) != null) {
            getData();
        }
        jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Config.getCachedUserID(AccountListActivity.this) != null) {

                    Intent intent = new Intent(AccountListActivity.this, AccountCreateActivity.class);
                    intent.putExtra("tag", "accountlistActivity");
                    startActivity(intent);
                } else {
                    Toast.makeText(AccountListActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //  初次进入加载数据从Bmob中拿取
    public void getData() {

        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("正在获取账户...");
        progress.setCanceledOnTouchOutside(false);
        progress.show();

        BmobQuery<Account> query = new BmobQuery<Account>();
        // Accounts are matched to the user through their userId field, compared with the cached
        // id.
        query.addWhereEqualTo("userId", Config.getCachedUserID(this));
        query.findObjects(new FindListener<Account>() {
            @Override
            public void done(List<Account> list, BmobException e) {
                if (e == null) {
                    // The result list replaces data, and a new adapter is built on each successful
                    // fetch rather than updating the old one.
                    data = list;
                    accountListAdapter = new AccountListAdapter(AccountListActivity.this, data);
                    listView.setAdapter(accountListAdapter);
                    progress.dismiss();
                } else {
                    progress.dismiss();
                    Toast.makeText(AccountListActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public class AccountListReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {

            init();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(loginReceiver);
    }
}
