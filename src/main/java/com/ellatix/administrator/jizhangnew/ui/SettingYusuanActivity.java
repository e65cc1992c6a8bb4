/*
 * Edits one month's budget, using the "time" extra as the month key. On save the input is checked
 * first for emptiness and then for format through Config.isAmount. The value is written into the
 * shared Config.YUSUAN_MAP, and the whole map is uploaded as the user's yusuan field by updating
 * the cached user id. Success broadcasts and closes the screen; failure keeps it open with a
 * toast.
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
 * 设置某月预算的界面; the "time" extra is the month's key ("year-month") in Config.YUSUAN_MAP.
 */

public class SettingYusuanActivity extends BaseActivity {
    public TextView save;
    public EditText editYusuan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_yusuan);
        final String time = getIntent().getStringExtra("time");
        ((TextView) findViewById(R.id.yusuan_month)).setText(time + Config.YUSUAN);
        save = findViewById(R.id.save);
        editYusuan = findViewById(R.id.yusuan_edit);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input is rejected before the format check, so each case gets its own alert
                // message.
                if (TextUtils.isEmpty(editYusuan.getText().toString())) {
                    new SweetAlertDialog(SettingYusuanActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("输入错误")
                            .setContentText("预算不能为空")
                            .show();
                } else if (!Config.isAmount(editYusuan.getText().toString())) {
                    new SweetAlertDialog(SettingYusuanActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("输入错误")
                            .setContentText("预算格式错误")
                            .show();
                } else {
                    final ProgressDialog progress = new ProgressDialog(SettingYusuanActivity.this);
                    progress.setMessage("正在设置...");
                    progress.setCanceledOnTouchOutside(false);
                    progress.show();
                    // parseDouble runs only on text that Config.isAmount accepted. The shared map
                    // is changed before the request, so it holds the new value even if the upload
                    // fails. Saving the same key again overwrites the earlier value.
                    Config.YUSUAN_MAP.put(time, Double.parseDouble(editYusuan.getText().toString()));
                    User user = new User();
                    // A fresh User is filled with the budget map and then updated under the cached
                    // object id, so the stored record is targeted without fetching it first.
                    user.setYusuan(Config.YUSUAN_MAP);
                    user.update(Config.getCachedUserID(SettingYusuanActivity.this), new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                            // The dialog is dismissed on both outcomes, before the result is
                            // reported.
                            progress.dismiss();
                            if (e == null) {
                                Toast.makeText(SettingYusuanActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                                Config.sendBroacastAllAct(SettingYusuanActivity.this);
                                SettingYusuanActivity.this.finish();
                            } else {
                                Toast.makeText(SettingYusuanActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
        findViewById(R.id.ellatix_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingYusuanActivity.this.finish();
            }
        });
    }
}
