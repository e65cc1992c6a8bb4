/*
 * Lets a user log in or sign up with a name and password against the Bmob backend, using one click
 * handler for login, register and back. Both actions build the same User and the same callback;
 * only the final login or signUp call and the messages differ. On success the callback caches the
 * user's id, name, password, first day, count and avatar through Config, copies the budget map
 * into Config.YUSUAN_MAP, broadcasts through Config and closes the screen.
 */
package com.ellatix.administrator.jizhangnew.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ellatix.administrator.jizhangnew.R;
import com.ellatix.administrator.jizhangnew.bean.User;
import com.ellatix.administrator.jizhangnew.util.Config;

/**
 * 登录和注册的界面
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    public EditText editName, editPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        editName = findViewById(R.id.login_name);
        editPassword = findViewById(R.id.login_password);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.ellatix_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Back is handled first, so it skips the empty-field check below.
        if (view.getId() == R.id.ellatix_back) {
            finish();
            return;
        }
        final String name = editName.getText().toString();
        final String password = editPassword.getText().toString();
        // An empty name or password stops here with an alert; no request is sent and no progress
        // dialog is shown.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("输入错误")
                    .setContentText("用户名和密码不能为空")
                    .show();
            return;
        }
        // Any other clicked view, which here can only be register, counts as sign-up.
        final boolean login = view.getId() == R.id.login;
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(login ? "正在登录..." : "正在注册...");
        // Touches outside the dialog cannot dismiss it; only the backend callback does.
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        User user = new User();
        user.setUsername(name);
        user.setPassword(password);
        SaveListener<User> listener = new SaveListener<User>() {
            @Override
            public void done(User user, BmobException e) {
                progress.dismiss();
                if (e == null) {
                    Config.cacheUserID(LoginActivity.this, user.getObjectId());
                    Config.cacheUserName(LoginActivity.this, user.getUsername());
                    Config.cacheUserPassword(LoginActivity.this, password);
                    // Keeps the first ten characters of the creation time string and stores them
                    // as the first day.
                    Config.cacheFirstDay(LoginActivity.this, user.getCreatedAt().substring(0, 10));
                    Config.cacheUserEllatixCount(LoginActivity.this, user.ellatixCount);
                    // The avatar is cached only when the server returned one; otherwise the
                    // previously cached image is left as it is.
                    if (user.userAvatarUrl != null) {
                        Config.cacheFarmerImage(LoginActivity.this, user.userAvatarUrl);
                    }
                    // Replaces the shared budget map with the user's own, which
                    // SettingYusuanActivity later edits and uploads.
                    Config.YUSUAN_MAP = user.yusuan;
                    Toast.makeText(LoginActivity.this, login ? "登录成功" : "注册成功", Toast.LENGTH_SHORT).show();
                    Config.sendBroacastAllAct(LoginActivity.this);
                    LoginActivity.this.finish();
                } else {
                    // On failure the screen stays open with the typed fields kept, so the user can
                    // retry.
                    Toast.makeText(LoginActivity.this, (login ? "登录失败：" : "注册失败：") + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        if (login) {
            user.login(listener);
        } else {
            user.signUp(listener);
        }
    }
}
