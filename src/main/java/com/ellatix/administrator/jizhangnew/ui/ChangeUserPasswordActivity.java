/*
 * Lets the signed-in user change their password. The save button runs its input checks in a fixed
 * order and shows an error dialog for the first one that fails. When all pass, it sends Bmob a
 * User holding only the new password as an update of the cached user ID. On success it caches the
 * new password, calls Config.sendBroacastAllAct and closes the screen. On failure it only shows a
 * toast. The back view closes the screen without saving.
 */
package com.ellatix.administrator.jizhangnew.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ellatix.administrator.jizhangnew.R;
import com.ellatix.administrator.jizhangnew.bean.User;
import com.ellatix.administrator.jizhangnew.util.Config;

/**
 * 修改用户密码的界面
 */

public class ChangeUserPasswordActivity extends BaseActivity {
    public TextView save;
    public EditText rawPassword, newPassword, newAgainPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        save = findViewById(R.id.save);
        rawPassword = findViewById(R.id.raw_password);
        newPassword = findViewById(R.id.new_password);
        newAgainPassword = findViewById(R.id.new_password_again);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order of checks decides which message shows: with both new fields empty, the
                // user sees "需要确认新密码", because the confirmation field is checked before the new
                // one.
                if (TextUtils.isEmpty(rawPassword.getText().toString())) {
                    new SweetAlertDialog(ChangeUserPasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("输入错误")
                            .setContentText("原密码不能为空")
                            .show();
                } else if(TextUtils.isEmpty(newAgainPassword.getText().toString())){
                    new SweetAlertDialog(ChangeUserPasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("输入错误")
                            .setContentText("需要确认新密码")
                            .show();
                }else if (TextUtils.isEmpty(newPassword.getText().toString())) {
                    new SweetAlertDialog(ChangeUserPasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("输入错误")
                            .setContentText("新密码不能为空")
                            .show();
                }else if (!Config.isCachedUserPassword(ChangeUserPasswordActivity.this, rawPassword.getText().toString())) {
                    new SweetAlertDialog(ChangeUserPasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("输入错误")
                            .setContentText("原密码不正确")
                            .show();
                }else if (!newPassword.getText().toString().equals(newAgainPassword.getText().toString())) {
                    new SweetAlertDialog(ChangeUserPasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("输入错误")
                            .setContentText("两次输入密码不匹配")
                            .show();
                } else {
                    final ProgressDialog progress=new ProgressDialog(ChangeUserPasswordActivity.this);
                    progress.setMessage("正在修改...");
                    progress.setCanceledOnTouchOutside(false);
                    progress.show();
                    // Only the password is set on this User, so the update changes no other field.
                    User user=new User();
                    user.setPassword(newPassword.getText().toString());
                    user.update(Config.getCachedUserID(ChangeUserPasswordActivity.this), new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                            if (e == null) {
                                // Caching after success means the next change compares against the
                                // new password; a failed update keeps the old cached one.
                                Config.cacheUserPassword(ChangeUserPasswordActivity.this,newPassword.getText().toString());
                                Toast.makeText(ChangeUserPasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                Config.sendBroacastAllAct(ChangeUserPasswordActivity.this);
                                progress.dismiss();
                                ChangeUserPasswordActivity.this.finish();
                            } else {
                                progress.dismiss();
                                Toast.makeText(ChangeUserPasswordActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
        findViewById(R.id.ellatix_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeUserPasswordActivity.this.finish();
            }
        });
    }
}
