/*
 * Lets the user record a new bill, or edit or delete an existing one, and keeps the linked
 * account's balance and the user's bill count in step on the Bmob backend. onCreate builds the
 * form and its dialogs, and then the "tag" extra picks the mode. "billlist" refills the form from
 * a passed Bill and loads its account. "accountdetailActivity" fixes the account to a passed one,
 * and "mainActivity" preselects the user's first account from a query. The dialogs write back into
 * the form through the two listener callbacks, and the toggled image tiles are tracked in imgType.
 * Saving, updating and deleting each chain asynchronous Bmob calls, start each step only after the
 * previous one succeeds, and end by broadcasting and closing the activity.
 */
package com.ellatix.administrator.jizhangnew.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.flexbox.FlexboxLayout;
import com.ellatix.administrator.jizhangnew.R;
import com.ellatix.administrator.jizhangnew.bean.Account;
import com.ellatix.administrator.jizhangnew.bean.Bill;
import com.ellatix.administrator.jizhangnew.bean.User;
import com.ellatix.administrator.jizhangnew.util.AccountListSelectDialog;
import com.ellatix.administrator.jizhangnew.util.Config;
import com.ellatix.administrator.jizhangnew.util.TimeTools;
import com.ellatix.administrator.jizhangnew.util.VarietyDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for its own views, for all three VarietyDialogs and for the account
 * picker, so each callback switches on the clicked view's id.
 */
public class AddNoteActivity extends BaseActivity implements View.OnClickListener,VarietyDialog.OnChangeZhangbenItemClickListener,
        AccountListSelectDialog.OnAccountSelectItemClickListener{


    private TextView billZhangben;
    private ImageView exit,change_zhangben;
    private EditText moneyEdit,beizhuEdit;
    private FlexboxLayout dailyOutcomeYongLayout,babyOutcomeYongLayout,incomeYongLayout;
    private LinearLayout outcomeDialogLayout,incomeDialogLayout;
    /**
     * finishNewBill starts a save for a new bill; initAgain hides it and shows editBillLayout,
     * which holds the area for deleteBill and editFinishBill.
     */
    public TextView finishNewBill,deleteBill,editFinishBill;
    /**
     * These TextViews double as form state: the save code reads their text back, so the literal
     * "支出" or "收入" in billType and the label in billAccount decide the branches later taken.
     */
    public TextView billAccount,billTime,billType;
    public Intent intent;
    public int year,month;
    /**
     * account is the account the bill is booked to and can be replaced by the picker. rawAccount
     * is set only in edit mode, as a separate copy of the bill's account as loaded, so updateBill
     * and delete can reverse the old amount on it even after account has been swapped.
     */
    public Account account,rawAccount;
    /**
     * Built in initView; all three report to onCHangeZhangbenClick, whose switch covers the ids
     * passed to each of them.
     */
    public VarietyDialog changeZhangbenDialog,incomeOutcomeDialog;
    /**
     * bill is the record opened for editing. rawBill holds that bill's original fields, copied one
     * by one in initAgain, so updateBill can still read the old type and amount after bill has
     * been rewritten from the form.
     */
    public Bill bill,rawBill;
    /**
     * yongTuImgs[i] is the tile found through Config.IMGID[i]; the two arrays share the same 28
     * indexes.
     */
    private ImageView[] yongTuImgs;
    /**
     * imgType[i] is 1 while tile i is pressed and 0 otherwise. The save code reads indexes 0 to 15
     * for a "日常账本" expense, 16 to 22 for any other expense, and 23 to 27 for income.
     */
    private int[] imgType;
    public RelativeLayout accountLayout,outcomeChangeIncomeLayout;
    public  VarietyDialog datapickDialog;


    public AccountListSelectDialog accountSelectDialog;

    /**
     * The order matters: initImgView and initView must find and wire the views before initAgain or
     * initAcountDetail fill them in. Every launch must carry a "tag" string extra, because it is
     * dereferenced here and again in initView and onClick.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addnote);

        intent=getIntent();
        initImgView();
        initView();
        // Launches from the bill list open an existing bill for editing.
        if(intent.getStringExtra("tag").equals("billlist")){
            initAgain();
        }
        // Launches from the account detail screen fix the account to the one passed in.
        if(intent.getStringExtra("tag").equals("accountdetailActivity")){
            initAcountDetail();
        }

    }

    /**
     * Takes the Account from the "account" extra. account_layout clicks are ignored in this mode,
     * so the account cannot be swapped later. Only three account types get a label; any other type
     * leaves billAccount with its layout text while account is still set.
     */
    private void initAcountDetail() {
        account= (Account) intent.getSerializableExtra("account");
        // "微信" and "支付宝" are labelled with accountUserName, and "储蓄卡" with bankName.
        if(account.accountType.equals("微信")){
            billAccount.setText(account.accountType+"("+account.accountUserName+")");
        }
        else if(account.accountType.equals("支付宝")){
            billAccount.setText(account.accountType+"("+account.accountUserName+")");
        }
        else if(account.accountType.equals("储蓄卡")){
            billAccount.setText(account.accountType+"("+account.bankName+")");
        }
    }

    /**
     * Wires all 28 tiles, so Config.IMGID, IMGBACPRESSID and IMGBACNOTMALID must each have at
     * least 28 entries in matching order.
     */
    private void initImgView() {
        imgType=new int[28];
        for(int i=0;i<28;i++){
            imgType[i]=0;
        }
        yongTuImgs=new ImageView[28];
        for(int i=0;i<28;i++){
            yongTuImgs[i]= findViewById(Config.IMGID[i]);
            // A final copy of i, so that each anonymous listener keeps its own tile and does not
            // see the loop variable.
            final int index=i;
            // Each click flips imgType between 0 and 1 and swaps the background to match. For
            // example, two clicks on tile 5 end with imgType[5]==0 and the normal background.
            // Tiles keep their state while another group is shown, but only the group that matches
            // the current type and zhangben is saved.
            yongTuImgs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(imgType[index]==0){
                        yongTuImgs[index].setBackgroundResource(Config.IMGBACPRESSID[index]);
                        imgType[index]=1;
                    }
                    else{
                        yongTuImgs[index].setBackgroundResource(Config.IMGBACNOTMALID[index]);
                        imgType[index]=0;
                    }
                }
            });
        }
    }


    /**
     * Finds the form views, registers this activity for their clicks, sets today's date, picks the
     * expense tile group, runs the "mainActivity" account query, and builds the four dialogs.
     */
    private void initView(){
        billZhangben = findViewById(R.id.zhangben_name);
        exit = findViewById(R.id.exit);
        change_zhangben = findViewById(R.id.change_zhangben);
        billTime = findViewById(R.id.data_select);
        billType = findViewById(R.id.outcome_Change_income_textview);
        outcomeChangeIncomeLayout = findViewById(R.id.outcome_layout);
        accountLayout= findViewById(R.id.account_layout);
        moneyEdit = findViewById(R.id.money_edit);
        dailyOutcomeYongLayout = findViewById(R.id.daily__outcome_yongtu_layout);
        babyOutcomeYongLayout = findViewById(R.id.baby__outcome_yongtu_layout);
        incomeYongLayout= findViewById(R.id.incom_yongtu_layout);
        beizhuEdit= findViewById(R.id.beizhu_edit);
        moneyEdit= findViewById(R.id.money_edit);
        billAccount= findViewById(R.id.bill_account);

        finishNewBill= findViewById(R.id.finish_new_bill);
        editBillLayout= findViewById(R.id.edit_bill_layout);
        deleteBill= findViewById(R.id.delete_bill);
        editFinishBill= findViewById(R.id.edit_finish_bill);

        billZhangben.setOnClickListener(this);
        exit.setOnClickListener(this);
        change_zhangben.setOnClickListener(this);
        billTime.setOnClickListener(this);
        billType.setOnClickListener(this);
        outcomeChangeIncomeLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);

        finishNewBill.setOnClickListener(this);
        editFinishBill.setOnClickListener(this);
        deleteBill.setOnClickListener(this);

        // The pattern "yyyy-M-d " gives an unpadded month and day with a trailing space. This
        // default and the picker's text are both handed to TimeTools later to fill the bill's
        // year, month, week and day fields.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-M-d ");
        String date = sDateFormat.format(new Date());
        billTime.setText(date);

        // Depends on the text the layout gives zhangben_name at this point; the income tile group
        // is left as the layout sets it.
        if (billZhangben.getText().toString().equals("宝宝账本")) {
            babyOutcomeYongLayout.setVisibility(View.VISIBLE);
            dailyOutcomeYongLayout.setVisibility(View.GONE);

        } else {
            babyOutcomeYongLayout.setVisibility(View.GONE);
            dailyOutcomeYongLayout.setVisibility(View.VISIBLE);
        }
        // Only for launches from "mainActivity": the user's accounts are queried by cached user
        // ID, and the first one returned is preselected. account stays null until the reply
        // arrives. On an error nothing changes, and an empty list shows "暂无账户", which the save
        // checks reject.
        if(intent.getStringExtra("tag").equals("mainActivity")){
            BmobQuery<Account> query=new BmobQuery<>();
            query.addWhereEqualTo("userId",Config.getCachedUserID(this));
            query.findObjects(new FindListener<Account>() {
                @Override
                public void done(List<Account> list, BmobException e) {
                    if(e==null){
                        if(list.size()==0){
                            billAccount.setText("暂无账户");
                        }
                        else{
                            // A "储蓄卡" is labelled with its bankName, and any other type with
                            // accountUserName.
                            if(list.get(0).accountType.equals("储蓄卡")){
                                billAccount.setText(list.get(0).accountType+"("+list.get(0).bankName+")");
                            }
                            else{
                                billAccount.setText(list.get(0).accountType+"("+list.get(0).accountUserName+")");
                            }
                            // account is set only when at least one account came back.
                            account=list.get(0);
                        }

                    }
                }
            });
        }


        changeZhangbenDialog=new VarietyDialog(this,R.layout.dialog_change_zhangben,new int[]{R.id.change_exit,R.id.daily_dialog_zhangben,R.id.baby_dialog_zhangben},1,0);
        changeZhangbenDialog.setOnCenterItemClickListener(this);

        // The "dialog_sure" id of this dialog is handled in onCHangeZhangbenClick, where it copies
        // the picked date into billTime.
        datapickDialog=new VarietyDialog(this,R.layout.dialog_datapick,new int[]{R.id.dialog_sure,R.id.dialog_delete,R.id.datapick},1,0);
        datapickDialog.setOnCenterItemClickListener(this);

        incomeOutcomeDialog=new VarietyDialog(this,R.layout.dialog_incom_outcom,new int[]{R.id.income_outcome_exit,R.id.outcome_dialog_layout,R.id.income_dialog_layout},0,0);
        incomeOutcomeDialog.setOnCenterItemClickListener(this);

        // The picker hands the chosen row view to onAccountSelectItemListener.
        accountSelectDialog=new AccountListSelectDialog(this,R.layout.dialog_addnote_select_account,new int[]{R.id.dialog_exit,R.id.addnote_accountlist});
        accountSelectDialog.setOnAccountSelectListener(this);
    }
    /**
     * Edit mode: refills the form from the "bill" extra and marks its saved billYongtu tiles as
     * pressed. It then swaps the create button for editBillLayout, starts loading the bill's
     * account and takes the rawBill snapshot. Any bill_zhangben other than "日常账本" is shown as
     * "宝宝账本".
     */
    public void initAgain(){
        bill= (Bill) intent.getSerializableExtra("bill");

        billZhangben.setText(bill.bill_zhangben);
        billType.setText(bill.bill_type);
        billAccount.setText(bill.bill_account_type);
        if(bill.bill_zhangben.equals("日常账本")){
            billZhangben.setText("日常账本");
            if(bill.bill_type.equals("支出")){
                babyOutcomeYongLayout.setVisibility(View.GONE);
                dailyOutcomeYongLayout.setVisibility(View.VISIBLE);
            }
            else{
                babyOutcomeYongLayout.setVisibility(View.GONE);
                dailyOutcomeYongLayout.setVisibility(View.GONE);
                incomeYongLayout.setVisibility(View.VISIBLE);
            }
        }
        else{
            billZhangben.setText("宝宝账本");
            if(bill.bill_type.equals("支出")){
                babyOutcomeYongLayout.setVisibility(View.VISIBLE);
                dailyOutcomeYongLayout.setVisibility(View.GONE);
            }
            else{
                babyOutcomeYongLayout.setVisibility(View.GONE);
                dailyOutcomeYongLayout.setVisibility(View.GONE);
                incomeYongLayout.setVisibility(View.VISIBLE);
            }
        }

        // Each stored index goes straight into the 28-entry arrays, so billYongtu values have to
        // stay within 0 to 27.
        for(Integer i:bill.billYongtu){
            yongTuImgs[i].setBackgroundResource(Config.IMGBACPRESSID[i]);
            imgType[i]=1;
        }
        billTime.setText(bill.billTime);
        // Appending to "" turns the numeric amount into text, so an amount of 12 shows as "12.0",
        // which Config.isAmount and parseDouble later read back.
        moneyEdit.setText(bill.bill_money+"");
        beizhuEdit.setText(bill.bill_beizhu);
        editBillLayout.setVisibility(View.VISIBLE);
        finishNewBill.setVisibility(View.GONE);


        // Until this query returns, `account` and rawAccount are still unset, and updateBill and
        // the delete button refuse to run.
        final ProgressDialog progress=new ProgressDialog(this);
        // Touches outside the dialog cannot close it; both branches of the callback dismiss it.
        progress.setMessage("正在载入数据...");
        progress.setCanceledOnTouchOutside(false);
        progress.show();

        BmobQuery<Account> query=new BmobQuery<>();
        // Looks the account up by the id the bill stores, not by the label text.
        query.addWhereEqualTo("objectId",bill.bill_account_id);
        query.findObjects(new FindListener<Account>() {
            @Override
            public void done(List<Account> list, BmobException e) {
                if(e==null&&list.size()!=0){
                    // The lookup is by objectId; an account deleted since gives no result.
                    account=list.get(0);
                    // A new Account takes the loaded values, so later picker choices or balance
                    // arithmetic on account do not change what rawAccount holds.
                    rawAccount=new Account();
                    rawAccount.setObjectId(account.getObjectId());
                    rawAccount.setAccountType(account.accountType);
                    rawAccount.setAccountUserName(account.accountUserName);
                    rawAccount.setAccountYuer(account.accountYuer);
                    rawAccount.setBankName(account.bankName);
                    rawAccount.setUserId(account.userId);


                    progress.dismiss();
                }
                else{
                    progress.dismiss();
                    Toast.makeText(AddNoteActivity.this,"载入失败",Toast.LENGTH_LONG).show();
                }
            }
        });

        // Taken at once from the bill as passed in, and not inside the callback, so it holds the
        // values from before any form edit is written into a Bill.
        rawBill=new Bill();
        rawBill.setObjectId(bill.getObjectId());
        rawBill.setAccountYuer(bill.accountYuer);
        rawBill.setBill_account_id(bill.bill_account_id);
        rawBill.setBill_account_type(bill.bill_account_type);
        rawBill.setBill_beizhu(bill.bill_beizhu);
        rawBill.setBill_money(bill.bill_money);
        rawBill.setBill_type(bill.bill_type);
        rawBill.setBill_zhangben(bill.bill_zhangben);
        rawBill.setBillTime(bill.billTime);
        rawBill.setBilltimeOfDay(bill.billtimeOfDay);
        rawBill.setBilltimeOfMonth(bill.billtimeOfMonth);
        rawBill.setBilltimeOfWeek(bill.billtimeOfWeek);
        rawBill.setBilltimeOfYear(bill.billtimeOfYear);
        rawBill.setBillYongtu(bill.billYongtu);
        rawBill.setUserID(bill.userID);

    }

    /**
     * Handles the activity's own views. The date, type and zhangben controls only open dialogs,
     * whose choices arrive later in onCHangeZhangbenClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.exit:
                finish();
                break;
            case  R.id.change_zhangben:
                changeZhangbenDialog.show();
                break;
            case R.id.data_select:
                datapickDialog.show();

                break;
            case R.id.outcome_layout:
                incomeOutcomeDialog.show();

                break;
            case R.id.account_layout:
                // An account fixed by an "accountdetailActivity" launch cannot be changed, so the
                // picker does not open.
                if (!intent.getStringExtra("tag").equals("accountdetailActivity"))
                    accountSelectDialog.show();
                break;
            case R.id.finish_new_bill:
                createNewBill();
                break;
            case R.id.edit_finish_bill:
                // updateBill runs only after the user confirms in this warning dialog; cancelling
                // leaves the form as it is.
                new SweetAlertDialog(this,SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("修改操作")
                        .setContentText("确定修改该账单？")
                        .setConfirmText("确认")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                updateBill();

                            }
                        }).show();
                break;
            case R.id.delete_bill:
                if(rawAccount==null){
                    // As in updateBill: without the bill's account its balance cannot be reversed.
                    Toast.makeText(this,"载入失败",Toast.LENGTH_LONG).show();
                    break;
                }
                new SweetAlertDialog(this,SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("删除操作")
                        .setContentText("确定删除该账单？")
                        .setConfirmText("确认")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                // A new progress dialog is created for each confirmation, and
                                // every path of the chain below dismisses it.
                                final ProgressDialog progress=new ProgressDialog(AddNoteActivity.this);
                                progress.setMessage("正在删除数据...");
                                progress.setCanceledOnTouchOutside(false);
                                progress.show();

                                // Order: delete the bill, then restore rawAccount's balance, then
                                // lower the user's EllatixCount by one. The cache write, toast,
                                // broadcast and finish happen only when all three succeed, and any
                                // failure stops the chain with "删除失败".
                                bill.delete(new UpdateListener() {
                                    @Override
                                    public void done(BmobException e) {
                                        if(e==null){
                                            if(e==null){
                                                // The balance of the bill's original account
                                                // (rawAccount, not one picked in the dialog since) is
                                                // reversed using the bill's type and amount as passed
                                                // in the intent, not the form's current values. Income
                                                // is subtracted and an expense is added back.
                                                final Bill rawBill= (Bill) intent.getSerializableExtra("bill");
                                                // For example, a deleted expense of 30 on a balance
                                                // of 100 brings rawAccount back to 130, and a
                                                // deleted income of 30 brings it down to 70.
                                                if(rawBill.bill_type.equals("收入")){
                                                    rawAccount.accountYuer=rawAccount.accountYuer-rawBill.bill_money;
                                                }
                                                else{
                                                    rawAccount.accountYuer=rawAccount.accountYuer+rawBill.bill_money;
                                                }
                                                rawAccount.update(new UpdateListener() {
                                                    @Override
                                                    public void done(BmobException e) {
                                                        if(e==null){
                                                            User user=new User();
                                                            // The new count comes from the locally cached value
                                                            // minus one, not from the server, and it is written
                                                            // back to the cache only after the server accepts
                                                            // it.
                                                            final int count=Config.getCachedUserEllatixCount(AddNoteActivity.this)-1;
                                                            user.setEllatixCount(count);
                                                            user.update(Config.getCachedUserID(AddNoteActivity.this), new UpdateListener() {
                                                                @Override
                                                                public void done(BmobException e) {
                                                                    if(e==null){
                                                                        Config.cacheUserEllatixCount(AddNoteActivity.this,count);
                                                                        Toast.makeText(AddNoteActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                                                                        // The broadcast goes out before finish(), while the
                                                                        // activity is still a valid Context.
                                                                        Config.sendBroacastAllAct(AddNoteActivity.this);
                                                                        progress.dismiss();
                                                                        finish();

                                                                    }
                                                                    else{
                                                                        progress.dismiss();
                                                                        Toast.makeText(AddNoteActivity.this,"删除失败",Toast.LENGTH_SHORT).show();

                                                                    }
                                                                }
                                                            });
                                                        }
                                                        else{
                                                            progress.dismiss();
                                                            Toast.makeText(AddNoteActivity.this,"删除失败",Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                            }
                                            else{
                                                progress.dismiss();
                                                Toast.makeText(AddNoteActivity.this,"删除失败",Toast.LENGTH_SHORT).show();

                                            }

                                        }
                                        else{
                                            progress.dismiss();
                                            Toast.makeText(AddNoteActivity.this,"删除失败",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }).show();
                break;
        }


    }

    /**
     * Validates the form, rewrites the bill from the intent with the form's values and saves it.
     * It then moves the difference onto one account, or onto two when the account changed. It is
     * reached only from the confirm dialog in onClick.
     */
    public void updateBill(){
        // The checks run in order: empty amount, unreadable amount, zero amount, no account, then
        // an account that did not load. Only the first failure is shown.
        if(TextUtils.isEmpty(moneyEdit.getText().toString())){
            new SweetAlertDialog(this,SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("输入错误")
                    .setContentText("金额不能为空")
                    .show();
        }
        else if(!Config.isAmount(moneyEdit.getText().toString())){
            new SweetAlertDialog(this,SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("输入错误")
                    .setContentText("金额格式错误")
                    .show();
        }
        else if(Double.parseDouble(moneyEdit.getText().toString())==0){
            new SweetAlertDialog(this,SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("输入错误")
                    .setContentText("金额不能为零")
                    .show();

        }
        else if(billAccount.getText().toString().equals("暂无账户")) {
            new SweetAlertDialog(this,SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("输入错误")
                    .setContentText("账户不能为空")
                    .show();

        }
        else if(rawAccount==null){
            // The bill's account did not load, so its balance could not be corrected.
            Toast.makeText(this,"载入失败",Toast.LENGTH_LONG).show();
        }
        else{
            // Starts again from the "bill" extra, which carries the record's objectId, so update()
            // below writes over the existing record instead of adding a new one.
            bill = (Bill) intent.getSerializableExtra("bill");
            bill.setUserID(Config.getCachedUserID(this));
            bill.setBill_type(billType.getText().toString());
            // account is whatever the form holds now: the loaded account or one picked since. It
            // becomes the bill's new account id.
            bill.setBill_account_id(account.getObjectId());
            bill.setBill_beizhu(beizhuEdit.getText().toString());
            bill.setBill_money(Double.parseDouble(moneyEdit.getText().toString()));
            bill.setBill_zhangben(billZhangben.getText().toString());
            bill.setBillTime(billTime.getText().toString());
            bill.setBill_account_type(billAccount.getText().toString());
            bill.setBilltimeOfMonth(TimeTools.getMonth(billTime.getText().toString()));
            bill.setBilltimeOfYear(TimeTools.getYear(billTime.getText().toString()));
            bill.setBilltimeOfWeek(TimeTools.getWeek(billTime.getText().toString()));
            bill.setBilltimeOfDay(TimeTools.getMonthOfDay(billTime.getText().toString()));
            // Only tiles in the range for the chosen type and zhangben are collected, and pressed
            // tiles from other groups are dropped. An empty selection shows an error and returns
            // before anything is sent. For example, an income with tiles 23 and 25 pressed stores
            // [23, 25].
            boolean imgIsSelect=false;
            List<Integer> list=new ArrayList<>();
            if(billType.getText().toString().equals("收入")){
                for(int i=23;i<28;i++){
                    if(imgType[i]==1){
                        list.add(i);
                        imgIsSelect=true;
                    }
                }
                if(!imgIsSelect){
                    new SweetAlertDialog(this,SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("输入错误")
                            .setContentText("用途不能为空")
                            .show();
                    return;

                }
                else{
                    bill.setBillYongtu(list);
                }
            }
            else{
                if(billZhangben.getText().toString().equals("日常账本")){
                    for(int i=0;i<16;i++){
                        if(imgType[i]==1){
                            list.add(i);
                            imgIsSelect=true;
                        }
                    }
                    if(!imgIsSelect){
                        new SweetAlertDialog(this,SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("输入错误")
                                .setContentText("用途不能为空")
                                .show();
                        return;

                    }
                    else{
                        bill.setBillYongtu(list);
                    }
                }
                else{
                    for(int i=16;i<23;i++){
                        if(imgType[i]==1){
                            list.add(i);
                            imgIsSelect=true;
                        }
                    }
                    if(!imgIsSelect){
                        new SweetAlertDialog(this,SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("输入错误")
                                .setContentText("用途不能为空")
                                .show();
                        return;

                    }
                    else{
                        bill.setBillYongtu(list);
                    }
                }
            }

            // The progress dialog opens only after every check has passed; each branch of the
            // chain below dismisses it.
            final ProgressDialog progress=new ProgressDialog(this);
            progress.setMessage("正在修改...");
            progress.setCanceledOnTouchOutside(false);
            progress.show();

            // The bill is written first, and the balances are changed only after that succeeds. If
            // a later account update fails, the message is "修改失败" while the rewritten bill is
            // already stored.
            bill.update(new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    if(e==null){
                        Log.i("rawaccountid",rawAccount.getObjectId());
                        Log.i("accountid",account.getObjectId());
                        // Same account before and after: the old and new amounts are both netted
                        // on account alone, and rawAccount is left as it is.
                        if (rawAccount.getObjectId().equals(account.getObjectId())){
                            Log.i("rawbilltype",rawBill.bill_type);
                            Log.i("billtype",bill.bill_type);
                            // Same type: undo the old amount and apply the new one. For an income
                            // on a balance of 100 with old 20 and new 35, the result is 100 - 20 +
                            // 35 = 115. For an expense the signs flip, giving 100 + 20 - 35 = 85.
                            if(rawBill.bill_type.equals(bill.bill_type)){
                                if(bill.bill_type.equals("收入")) {
                                    account.accountYuer = account.accountYuer-rawBill.bill_money+bill.bill_money;
                                    Log.i("rawbillmoney",""+rawBill.bill_money);
                                    Log.i("billmoney",""+bill.bill_money);
                                }
                                else{
                                    account.accountYuer = account.accountYuer+rawBill.bill_money-bill.bill_money;
                                    Log.i("rawbillmoney",""+rawBill.bill_money);
                                    Log.i("billmoney",""+bill.bill_money);
                                    Log.i("accountYuer",""+account.accountYuer);
                                    Log.i("rawaccountYuer",""+account.accountYuer);
                                }
                            }
                            else{
                                // Type changed: undoing the old entry and applying the new one
                                // push in the same direction. An expense of 30 turned into an
                                // income of 50 on a balance of 100 gives 100 + 30 + 50 = 180, and
                                // the reverse case gives 100 - 30 - 50 = 20.
                                if(bill.bill_type.equals("收入")){
                                    account.accountYuer = account.accountYuer + rawBill.bill_money + bill.bill_money;
                                }
                                else {
                                    account.accountYuer = account.accountYuer - rawBill.bill_money - bill.bill_money;
                                }
                            }
                        }


                        else{
                            // Different accounts: the old amount is reversed on rawAccount and the
                            // new one applied to account. For example, an old expense of 30
                            // returns 30 to rawAccount, and a new expense of 40 takes 40 from
                            // account.
                            if(rawBill.bill_type.equals("收入")){
                                rawAccount.accountYuer=rawAccount.accountYuer-rawBill.bill_money;
                            }
                            else{
                                rawAccount.accountYuer=rawAccount.accountYuer+rawBill.bill_money;
                            }
                            if(bill.bill_type.equals("收入")){
                                account.accountYuer=account.accountYuer+bill.bill_money;
                            }
                            else{
                                account.accountYuer=account.accountYuer-bill.bill_money;
                            }
                        }
                        // Sends only the account objects changed above: a single update when both
                        // ids match, otherwise rawAccount first and account only after it
                        // succeeds.
                        if(account.getObjectId().equals(rawAccount.getObjectId())){
                            account.update(new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    if(e==null){
                                        Toast.makeText(AddNoteActivity.this,"修改成功",Toast.LENGTH_LONG).show();
                                        Config.sendBroacastAllAct(AddNoteActivity.this);

                                        // The action.accountdetail_AFTERLOGIN broadcast carries
                                        // the updated account, new balance included, as its
                                        // "account" extra.
                                        Intent accountdetailIntent = new Intent();
                                        accountdetailIntent.setAction("action.accountdetail_AFTERLOGIN");
                                        accountdetailIntent.putExtra("account", account);

                                        sendBroadcast(accountdetailIntent);
                                        progress.dismiss();
                                        finish();
                                    }
                                    else{
                                        Toast.makeText(AddNoteActivity.this,"修改失败",Toast.LENGTH_LONG).show();
                                        progress.dismiss();

                                    }
                                }
                            });
                        }
                        else {
                            // rawAccount goes first; if it fails, account is not sent, and its new
                            // balance exists only in memory.
                            rawAccount.update(new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    if (e == null) {
                                        account.update(new UpdateListener() {
                                            @Override
                                            public void done(BmobException e) {
                                                if (e == null) {
                                                    Toast.makeText(AddNoteActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                                                    Config.sendBroacastAllAct(AddNoteActivity.this);

                                                    Intent accountdetailIntent = new Intent();
                                                    accountdetailIntent.setAction("action.accountdetail_AFTERLOGIN");
                                                    accountdetailIntent.putExtra("account", account);

                                                    sendBroadcast(accountdetailIntent);
                                                    progress.dismiss();
                                                    finish();
                                                }
                                                else {
                                                    Toast.makeText(AddNoteActivity.this, "修改失败", Toast.LENGTH_LONG).show();
                                                    progress.dismiss();

                                                }
                                            }
                                        });
                                    }
                                    else {
                                        progress.dismiss();
                                        Toast.makeText(AddNoteActivity.this, "修改失败", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    }
                    else {
                        progress.dismiss();
                        Toast.makeText(AddNoteActivity.this,"修改失败",Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Builds a new Bill from the form and saves it, then raises the user's EllatixCount by one,
     * then applies the amount to account's balance. Nothing happens when no user ID is cached. The
     * checks match updateBill's, apart from the account-load check, which only edit mode needs.
     */
    public void createNewBill(){
        if(Config.getCachedUserID(this)!=null){

            if(TextUtils.isEmpty(moneyEdit.getText().toString())){
                new SweetAlertDialog(this,SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("输入错误")
                        .setContentText("金额不能为空")
                        .show();
            }
            else if(!Config.isAmount(moneyEdit.getText().toString())){
                new SweetAlertDialog(this,SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("输入错误")
                        .setContentText("金额格式错误")
                        .show();
            }
            else if(Double.parseDouble(moneyEdit.getText().toString())==0){
                new SweetAlertDialog(this,SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("输入错误")
                        .setContentText("金额不能为零")
                        .show();

            }
            else if(billAccount.getText().toString().equals("暂无账户")) {
                new SweetAlertDialog(this,SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("输入错误")
                        .setContentText("账户不能为空")
                        .show();

            }
            else{
                // This local bill shadows the field, so the field keeps whatever edit mode put in
                // it.
                final Bill bill=new Bill();
                bill.setUserID(Config.getCachedUserID(this));
                bill.setBill_type(billType.getText().toString());
                // account must already be set here: by the "mainActivity" query, the
                // "accountdetailActivity" extra or the picker.
                bill.setBill_account_id(account.getObjectId());

                bill.setBill_beizhu(beizhuEdit.getText().toString());
                bill.setBill_money(Double.parseDouble(moneyEdit.getText().toString()));
                bill.setBill_zhangben(billZhangben.getText().toString());
                bill.setBillTime(billTime.getText().toString());
                bill.setBill_account_type(billAccount.getText().toString());
                bill.setBilltimeOfMonth(TimeTools.getMonth(billTime.getText().toString()));
                bill.setBilltimeOfYear(TimeTools.getYear(billTime.getText().toString()));
                bill.setBilltimeOfWeek(TimeTools.getWeek(billTime.getText().toString()));
                bill.setBilltimeOfDay(TimeTools.getMonthOfDay(billTime.getText().toString()));

                // The same tile ranges as in updateBill: 23 to 27 for income, 0 to 15 for a "日常账本"
                // expense, and 16 to 22 otherwise. An empty selection returns before the save.
                boolean imgIsSelect=false;
                List<Integer> list=new ArrayList<>();
                if(billType.getText().toString().equals("收入")){
                    for(int i=23;i<28;i++){
                        if(imgType[i]==1){
                            list.add(i);
                            imgIsSelect=true;
                        }
                    }
                    if(!imgIsSelect){
                        new SweetAlertDialog(this,SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("输入错误")
                                .setContentText("用途不能为空")
                                .show();
                        return;

                    }
                    else{
                        bill.setBillYongtu(list);
                    }
                }
                else{
                    if(billZhangben.getText().toString().equals("日常账本")){
                        for(int i=0;i<16;i++){
                            if(imgType[i]==1){
                                list.add(i);
                                imgIsSelect=true;
                            }
                        }
                        if(!imgIsSelect){
                            new SweetAlertDialog(this,SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("输入错误")
                                    .setContentText("用途不能为空")
                                    .show();
                            return;

                        }
                        else{
                            bill.setBillYongtu(list);
                        }
                    }
                    else{
                        for(int i=16;i<23;i++){
                            if(imgType[i]==1){
                                list.add(i);
                                imgIsSelect=true;
                            }
                        }
                        if(!imgIsSelect){
                            new SweetAlertDialog(this,SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("输入错误")
                                    .setContentText("用途不能为空")
                                    .show();
                            return;

                        }
                        else{
                            bill.setBillYongtu(list);
                        }
                    }
                }

                final ProgressDialog progress=new ProgressDialog(this);
                progress.setMessage("正在记账...");
                progress.setCanceledOnTouchOutside(false);
                progress.show();

                // Chain: save the bill, update the user's count on the server, then the account
                // balance. Each failure dismisses the progress dialog and shows "记账失败" without
                // undoing the earlier steps.
                bill.save(new SaveListener<String>() {
                    @Override
                    public void done(String s, BmobException e) {
                        if(e==null){
                            User user=new User();
                            // Counted from the cached value plus one, as on delete in the other
                            // direction.
                            final int count=Config.getCachedUserEllatixCount(AddNoteActivity.this)+1;
                            user.setEllatixCount(count);
                            user.update(Config.getCachedUserID(AddNoteActivity.this), new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    if(e==null){
                                        // The amount is read again from moneyEdit at this point.
                                        // An expense subtracts it and anything else adds it, so a
                                        // balance of 100 with an expense of 25 gives 75.
                                        if(billType.getText().toString().equals("支出")){
                                            account.setAccountYuer(account.accountYuer-Double.parseDouble(moneyEdit.getText().toString()));
                                        }
                                        else{
                                            account.setAccountYuer(account.accountYuer+Double.parseDouble(moneyEdit.getText().toString()));
                                        }
                                        account.update(new UpdateListener() {
                                            @Override
                                            public void done(BmobException e) {
                                                if(e==null){
                                                    // The cached count is written only after the account
                                                    // update also succeeds, even though the server count
                                                    // was raised one step earlier.
                                                    Config.cacheUserEllatixCount(AddNoteActivity.this,count);
                                                    Toast.makeText(AddNoteActivity.this,"记账成功",Toast.LENGTH_SHORT).show();
                                                    Config.sendBroacastAllAct(AddNoteActivity.this);

                                                    Intent accountdetailIntent = new Intent();
                                                    accountdetailIntent.setAction("action.accountdetail_AFTERLOGIN");
                                                    accountdetailIntent.putExtra("account", account);

                                                    sendBroadcast(accountdetailIntent);
                                                    progress.dismiss();
                                                    finish();
                                                }
                                                else{
                                                    progress.dismiss();
                                                    Toast.makeText(AddNoteActivity.this,"记账失败",Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });

                                    }
                                    else{
                                        progress.dismiss();
                                        Toast.makeText(AddNoteActivity.this,"记账失败",Toast.LENGTH_SHORT).show();

                                    }
                                }
                            });
                        }
                        else{
                            progress.dismiss();
                            Toast.makeText(AddNoteActivity.this,"记账失败",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Receives clicks from all three VarietyDialogs and keeps billZhangben, billType and the
     * visible tile group in step. Choosing a zhangben keeps the current type and the reverse, so
     * the visible group is chosen from both. Ids not listed, such as "dialog_delete" or
     * "datapick", fall to default and do nothing here.
     */
    @Override
    public void onCHangeZhangbenClick(VarietyDialog dialog, View view) {
        switch (view.getId()) {
            case R.id.change_exit:
                changeZhangbenDialog.dismiss();

                break;
            case R.id.daily_dialog_zhangben:
                // The dialog is not dismissed here; only "change_exit" closes it from this
                // callback.
                billZhangben.setText("日常账本");
                if(billType.getText().toString().equals("支出")){
                    babyOutcomeYongLayout.setVisibility(View.GONE);
                    dailyOutcomeYongLayout.setVisibility(View.VISIBLE);
                }
                else{
                    babyOutcomeYongLayout.setVisibility(View.GONE);
                    dailyOutcomeYongLayout.setVisibility(View.GONE);
                    incomeYongLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.baby_dialog_zhangben:
                billZhangben.setText("宝宝账本");
                if(billType.getText().toString().equals("支出")){
                    babyOutcomeYongLayout.setVisibility(View.VISIBLE);
                    dailyOutcomeYongLayout.setVisibility(View.GONE);
                }
                else {
                    babyOutcomeYongLayout.setVisibility(View.GONE);
                    dailyOutcomeYongLayout.setVisibility(View.GONE);
                    incomeYongLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Copies the date chosen in the picker, read through VarietyDialog's static
            // getDataTime, into billTime. The save code later passes that text to TimeTools.
            case R.id.dialog_sure:
                billTime.setText(VarietyDialog.getDataTime());
                break;
            // Income uses one tile group for both zhangben, so both expense groups are hidden.
            case R.id.income_dialog_layout:
                billType.setText("收入");
                babyOutcomeYongLayout.setVisibility(View.GONE);
                dailyOutcomeYongLayout.setVisibility(View.GONE);
                incomeYongLayout.setVisibility(View.VISIBLE);
                break;
            // Which expense group shows depends on the zhangben label; any text other than "宝宝账本"
            // shows the daily group.
            case R.id.outcome_dialog_layout:
                billType.setText("支出");
                if(billZhangben.getText().toString().equals("宝宝账本")){
                    babyOutcomeYongLayout.setVisibility(View.VISIBLE);
                    dailyOutcomeYongLayout.setVisibility(View.GONE);
                    incomeYongLayout.setVisibility(View.GONE);
                }
                else {
                    babyOutcomeYongLayout.setVisibility(View.GONE);
                    dailyOutcomeYongLayout.setVisibility(View.VISIBLE);
                    incomeYongLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The picker passes the chosen row, whose tag holds its Account. account is replaced even when
     * its type matches none of the three labels, and in that case billAccount keeps its old text.
     */
    @Override
    public void onAccountSelectItemListener(AccountListSelectDialog dialog, View view) {
        account= (Account) view.getTag();
        if(account.accountType.equals("微信")){
            billAccount.setText(account.accountType+"("+account.accountUserName+")");
        }
        else if(account.accountType.equals("支付宝")){
            billAccount.setText(account.accountType+"("+account.accountUserName+")");
        }
        else if(account.accountType.equals("储蓄卡")){
            billAccount.setText(account.accountType+"("+account.bankName+")");
        }
        // The picker closes only after a row is chosen.
        accountSelectDialog.dismiss();
    }



    /**
     * Made visible only by initAgain, when an existing bill is opened for editing.
     */
    private LinearLayout editBillLayout;

}
