/*
 * Lets the signed-in user change their username. The save button checks that the field is not
 * empty, then sends Bmob a User holding only the new name as an update of the cached user ID. On
 * success it stores the name with Config, calls Config.sendBroacastAllAct and closes the screen. A
 * progress dialog that can't be cancelled by an outside touch covers the request and is dismissed
 * on both outcomes. The back view closes the screen without saving.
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
 * 修改用户名的界面
 *
 */

public class ChangeUserNameActivity extends BaseActivity {
    public TextView save;
    public EditText editName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_name);
        save = findViewById(R.id.save);
        editName = findViewById(R.id.changeNick);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked, so a name made only of spaces passes.
                if (TextUtils.isEmpty(editName.getText().toString())) {
                    new SweetAlertDialog(ChangeUserNameActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("输入错误")
                            .setContentText("新名字不能为空")
                            .show();
                } else {
                    final ProgressDialog progress=new ProgressDialog(ChangeUserNameActivity.this);
                    progress.setMessage("正在修改...");
                    progress.setCanceledOnTouchOutside(false);
                    progress.show();
                    // The new User carries only the changed field; the update targets the record
                    // by the cached ID.
                    User user=new User();
                    user.setUsername(editName.getText().toString());
                    user.update(Config.getCachedUserID(ChangeUserNameActivity.this), new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                            if (e == null) {
                                // The local name is cached only after the server accepts the
                                // change, so a failed request leaves it unchanged. The text is
                                // read from the field again at callback time.
                                Config.cacheUserName(ChangeUserNameActivity.this, editName.getText().toString());
                                Toast.makeText(ChangeUserNameActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                Config.sendBroacastAllAct(ChangeUserNameActivity.this);
                                progress.dismiss();
                                ChangeUserNameActivity.this.finish();
                            } else {
                                progress.dismiss();
                                Toast.makeText(ChangeUserNameActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
        findViewById(R.id.ellatix_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeUserNameActivity.this.finish();
            }
        });
    }

}
