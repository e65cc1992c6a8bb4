/*
 * Screen that either creates a new account record or edits an existing one, depending on the "tag"
 * string extra: "accountdetailActivity" means edit mode with an Account passed as a serializable
 * "account" extra, and any other value means create mode. Three integer flags form a single-choice
 * selector among WeChat, Alipay and savings card, and initView and the click listeners keep them
 * in step with the check-mark images and the bank-name row. The finish button checks the amount,
 * holder and type, fills an Account and saves or updates it through Bmob behind a progress dialog.
 * On success it broadcasts a refresh to other screens, plus the updated account in edit mode, and
 * then closes.
 */
package com.ellatix.administrator.jizhangnew.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ellatix.administrator.jizhangnew.R;
import com.ellatix.administrator.jizhangnew.bean.Account;
import com.ellatix.administrator.jizhangnew.util.Config;

/**
 * 创建并更改账户
 */
public class AccountCreateActivity extends BaseActivity {
    public LinearLayout wechatSelectLinearlayout, zhifubaoSelectLinearlayout, bankSelectLayout, bankNameLayout;
    /**
     * The three "Right" images are check marks for the selected type, and only one is visible at a
     * time.
     */
    public ImageView wechatRight, zhifubaoRight, bankRight, exit;
    /**
     * Each flag is 0 or 1, and at most one is 1. All start at 0, so create mode opens with no type
     * chosen, and createNewAccount rejects that until the user taps one.
     */
    public int wechatFlag, zhifubaoFlag, bankFlag;
    public EditText moneyEdit, userEdit, bankNameEdit;
    public TextView finishnewAccoutn, actionbarTitle;
    public Intent intent;
    /**
     * Set only in edit mode from the intent extra, so it stays null in create mode.
     */
    public Account account;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_create);
        // initView must run first, because initClick attaches listeners to the views that initView
        // looks up.
        initView();
        initClick();
    }

    private void initView() {
        intent = getIntent();
        wechatFlag = 0;
        zhifubaoFlag = 0;
        bankFlag = 0;
        wechatSelectLinearlayout = findViewById(R.id.wechat_select_layout);
        zhifubaoSelectLinearlayout = findViewById(R.id.zhifubao_select_layout);
        bankSelectLayout = findViewById(R.id.bank_select_layout);
        wechatRight = findViewById(R.id.wechat_right);
        zhifubaoRight = findViewById(R.id.zhifubao_right);
        bankRight = findViewById(R.id.bank_right);
        exit = findViewById(R.id.exit);
        moneyEdit = findViewById(R.id.money_edit);
        userEdit = findViewById(R.id.user_edit);
        finishnewAccoutn = findViewById(R.id.finish_new_account);
        bankNameLayout = findViewById(R.id.bank_name_layout);
        bankNameEdit = findViewById(R.id.bank_name_edit);
        actionbarTitle = findViewById(R.id.actionbar_title);
        // The launching intent must carry a "tag" extra, because equals is called on it directly.
        // In edit mode the form is prefilled from the passed account.
        if (intent.getStringExtra("tag").equals("accountdetailActivity")) {//点击某个账户进入详情页，点击编辑进入的账户
            actionbarTitle.setText("修改账户");
            finishnewAccoutn.setText("确认修改");
            account = (Account) intent.getSerializableExtra("account");
            // The stored accountType string picks which type is preselected. A value matching none
            // of the three leaves every flag at 0 and the fields empty.
            if (account.accountType.equals("微信")) {
                wechatFlag = 1;
                zhifubaoFlag = 0;
                bankFlag = 0;
                wechatRight.setVisibility(View.VISIBLE);
                zhifubaoRight.setVisibility(View.GONE);
                bankRight.setVisibility(View.GONE);
                bankNameLayout.setVisibility(View.GONE);
                // Concatenating with "" turns the stored balance into text, so a balance of 100
                // shows as "100.0" and 12.5 as "12.5".
                moneyEdit.setText(account.accountYuer + "");
                userEdit.setText(account.accountUserName);
            } else if (account.accountType.equals("支付宝")) {
                wechatFlag = 0;
                zhifubaoFlag = 1;
                bankFlag = 0;
                wechatRight.setVisibility(View.GONE);
                zhifubaoRight.setVisibility(View.VISIBLE);
                bankRight.setVisibility(View.GONE);
                bankNameLayout.setVisibility(View.GONE);
                moneyEdit.setText(account.accountYuer + "");
                userEdit.setText(account.accountUserName);
            } else if (account.accountType.equals("储蓄卡")) {
                wechatFlag = 0;
                zhifubaoFlag = 0;
                bankFlag = 1;
                wechatRight.setVisibility(View.GONE);
                zhifubaoRight.setVisibility(View.GONE);
                bankRight.setVisibility(View.VISIBLE);
                // Only the savings-card type shows and fills the bank-name row.
                bankNameLayout.setVisibility(View.VISIBLE);
                moneyEdit.setText(account.accountYuer + "");
                userEdit.setText(account.accountUserName);
                bankNameEdit.setText(account.bankName);
            }
        }
    }

    private void initClick() {
        wechatSelectLinearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the type that is already selected does nothing. Selecting another type
                // clears the other two flags, which keeps the flags mutually exclusive. Hiding the
                // bank-name row leaves its text in place.
                if (wechatFlag == 0) {
                    wechatFlag = 1;
                    zhifubaoFlag = 0;
                    bankFlag = 0;
                    wechatRight.setVisibility(View.VISIBLE);
                    zhifubaoRight.setVisibility(View.GONE);
                    bankRight.setVisibility(View.GONE);
                    bankNameLayout.setVisibility(View.GONE);
                }
            }
        });
        zhifubaoSelectLinearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zhifubaoFlag == 0) {
                    wechatFlag = 0;
                    zhifubaoFlag = 1;
                    bankFlag = 0;
                    wechatRight.setVisibility(View.GONE);
                    zhifubaoRight.setVisibility(View.VISIBLE);
                    bankRight.setVisibility(View.GONE);
                    bankNameLayout.setVisibility(View.GONE);
                }
            }
        });
        bankSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bank branch is the only one that makes the bank-name row visible.
                if (bankFlag == 0) {
                    wechatFlag = 0;
                    zhifubaoFlag = 0;
                    bankFlag = 1;
                    wechatRight.setVisibility(View.GONE);
                    zhifubaoRight.setVisibility(View.GONE);
                    bankRight.setVisibility(View.VISIBLE);
                    bankNameLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without saving anything.
                AccountCreateActivity.this.finish();
            }
        });
        finishnewAccoutn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This repeats the tag test from initView to route the same button to update or
                // create.
                if (intent.getStringExtra("tag").equals("accountdetailActivity")) {
                    updateAccount(account);
                } else {//添加账户进入的账户
                    createNewAccount();
                }
            }
        });
    }

    /**
     * 创建新账户
     */
    public void createNewAccount() {
        // The checks run in order: amount, then holder, then type, then the amount's format. The
        // first one that fails shows an error dialog and returns, so nothing is saved.
        if (TextUtils.isEmpty(moneyEdit.getText().toString())) {
            new SweetAlertDialog(AccountCreateActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("输入错误")
                    .setContentText("金额不能为空")
                    .show();
            return;
        }
        if (TextUtils.isEmpty(userEdit.getText().toString())) {
            new SweetAlertDialog(AccountCreateActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("输入错误")
                    .setContentText("户主不能为空")
                    .show();
            return;
        }
        // True when any type is selected.
        if (!(wechatFlag == 1 || zhifubaoFlag == 1 || bankFlag == 1)) {
            new SweetAlertDialog(AccountCreateActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("输入错误")
                    .setContentText("类型不能为空")
                    .show();
            return;
        }
        if (!Config.isAmount(moneyEdit.getText().toString())) {
            new SweetAlertDialog(AccountCreateActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("输入错误")
                    .setContentText("金额格式错误")
                    .show();
            return;
        }
        final Account account = new Account();
        // The amount was checked above, so "250.5" becomes 250.5.
        account.setAccountYuer(Double.parseDouble(moneyEdit.getText().toString()));
        account.setAccountUserName(userEdit.getText().toString());
        // The cached user id ties the new record to the current user.
        account.setUserId(Config.getCachedUserID(this));
        // Because the flags are exclusive, exactly one branch runs here. A bank name is recorded
        // only for a savings card.
        if (wechatFlag == 1) {
            account.setAccountType("微信");
        } else if (zhifubaoFlag == 1) {
            account.setAccountType("支付宝");
        } else if (bankFlag == 1) {
            account.setAccountType("储蓄卡");
            account.setBankName(bankNameEdit.getText().toString());
        }
        // A touch outside cannot dismiss the dialog. Both branches of the callback close it.
        final ProgressDialog progress = new ProgressDialog(AccountCreateActivity.this);
        progress.setMessage("正在生成...");
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        // The save is asynchronous and the listener runs when it completes. A null exception means
        // success, and the returned string is not used.
        account.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                if (e == null) {
                    progress.dismiss();
                    Toast.makeText(AccountCreateActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                    // Other screens are told to reload before this one closes, so they show the
                    // new account.
                    Config.sendBroacastAllAct(AccountCreateActivity.this);//通知各个界面刷新数据
                    AccountCreateActivity.this.finish();
                } else {
                    progress.dismiss();
                    // On failure the screen stays open with the entered values, so the user can
                    // press the button again.
                    Toast.makeText(AccountCreateActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 更新账户
     */
    public void updateAccount(final Account accountOne) {
        // This runs the same three checks as createNewAccount, in the same order and with the same
        // early returns.
        if (TextUtils.isEmpty(moneyEdit.getText().toString())) {
            new SweetAlertDialog(AccountCreateActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("输入错误")
                    .setContentText("金额不能为空")
                    .show();
            return;
        }
        if (TextUtils.isEmpty(userEdit.getText().toString())) {
            new SweetAlertDialog(AccountCreateActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("输入错误")
                    .setContentText("户主不能为空")
                    .show();
            return;
        }
        if (!(wechatFlag == 1 || zhifubaoFlag == 1 || bankFlag == 1)) {
            new SweetAlertDialog(AccountCreateActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("输入错误")
                    .setContentText("类型不能为空")
                    .show();
            return;
        }
        if (!Config.isAmount(moneyEdit.getText().toString())) {
            new SweetAlertDialog(AccountCreateActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("输入错误")
                    .setContentText("金额格式错误")
                    .show();
            return;
        }
        // The click listener passes the account field itself, so this reassigns that object's own
        // id. The object id is what tells update() which stored record to change.
        accountOne.setObjectId(account.getObjectId());
        // The amount is parsed the same way as in createNewAccount, and the holder and owner id
        // are overwritten from the form and cache.
        accountOne.setAccountYuer(Double.parseDouble(moneyEdit.getText().toString()));
        accountOne.setAccountUserName(userEdit.getText().toString());
        accountOne.setUserId(Config.getCachedUserID(this));
        // The type is rewritten from the current flags, so switching type in edit mode changes the
        // stored accountType.
        if (wechatFlag == 1) {
            accountOne.setAccountType("微信");
        } else if (zhifubaoFlag == 1) {
            accountOne.setAccountType("支付宝");
        } else if (bankFlag == 1) {
            accountOne.setAccountType("储蓄卡");
            accountOne.setBankName(bankNameEdit.getText().toString());
        }
        // This is the same non-cancelable progress pattern as saving, with a different message.
        final ProgressDialog progress = new ProgressDialog(AccountCreateActivity.this);
        progress.setMessage("正在修改...");
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        // The update is asynchronous, and a null exception in the callback means the server
        // accepted the changes.
        accountOne.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    progress.dismiss();
                    Toast.makeText(AccountCreateActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    Config.sendBroacastAllAct(AccountCreateActivity.this);//通知各个界面刷新数据
                    // A second broadcast with action "action.accountdetail_AFTERLOGIN" carries the
                    // modified Account as a serializable extra. Its receiver gets the edited
                    // values without reading them back from the server.
                    Intent accountDetailIntent = new Intent();
                    accountDetailIntent.setAction("action.accountdetail_AFTERLOGIN");
                    accountDetailIntent.putExtra("account", accountOne);
                    sendBroadcast(accountDetailIntent);
                    // The screen closes only after both broadcasts are sent. On failure it stays
                    // open for another attempt.
                    AccountCreateActivity.this.finish();
                } else {
                    progress.dismiss();
                    Toast.makeText(AccountCreateActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
