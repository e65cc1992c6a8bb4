/*
 * Settings menu. Two entries open the name and password editors. Logout signs out of Bmob, clears
 * the cached user id, broadcasts and closes. Any other registered view, which here is the back
 * button, closes the screen.
 */
package com.ellatix.administrator.jizhangnew.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;

import com.ellatix.administrator.jizhangnew.R;
import com.ellatix.administrator.jizhangnew.util.Config;

/**
 * 设置界面
 */

public class SettingInfoActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_info);
        findViewById(R.id.change_name).setOnClickListener(this);
        findViewById(R.id.change_password).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
        findViewById(R.id.ellatix_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.change_name:
                startActivity(new Intent(this, ChangeUserNameActivity.class));
                break;
            case R.id.change_password:
                startActivity(new Intent(this, ChangeUserPasswordActivity.class));
                break;
            case R.id.logout:
                BmobUser.logOut();
                // A null cached id is the logged-out state; StartTest expects exactly that when
                // nobody is logged in.
                Config.cacheUserID(this, null);
                Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
                // Notifies other open screens through Config's broadcast before this one closes.
                Config.sendBroacastAllAct(this);
                finish();
                break;
            default:
                finish();
                break;
        }
    }
}
