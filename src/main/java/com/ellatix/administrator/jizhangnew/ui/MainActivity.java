/*
 * Routes the user to other screens: each of the four tabs starts its own screen, and the add
 * button starts AddNoteActivity. No branch finishes this screen, so it stays underneath whatever
 * it opened.
 */
package com.ellatix.administrator.jizhangnew.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ellatix.administrator.jizhangnew.R;
import com.ellatix.administrator.jizhangnew.util.Config;

/**
 * 主界面: opens the four tabs and 记一笔.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.tab_bill).setOnClickListener(this);
        findViewById(R.id.tab_report).setOnClickListener(this);
        findViewById(R.id.tab_account).setOnClickListener(this);
        findViewById(R.id.tab_info).setOnClickListener(this);
        findViewById(R.id.add_note).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_bill:
                startActivity(new Intent(this, BillActivity.class));
                break;
            case R.id.tab_report:
                startActivity(new Intent(this, ReportActivity.class));
                break;
            case R.id.tab_account:
                startActivity(new Intent(this, AccountListActivity.class));
                break;
            case R.id.tab_info:
                startActivity(new Intent(this, UserInfoActivity.class));
                break;
            case R.id.add_note:
                Intent intent = new Intent(this, AddNoteActivity.class);
                // The tag extra tells AddNoteActivity where it was opened from; StartTest checks
                // that Config.MAINACT arrives as this extra.
                intent.putExtra("tag", Config.MAINACT);
                startActivity(intent);
                break;
            // Only the five views registered in onCreate reach this handler, so this branch is
            // never taken by them.
            default:
                break;
        }
    }
}
