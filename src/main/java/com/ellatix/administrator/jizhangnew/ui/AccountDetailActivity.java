/*
 * Shows one account's bills for a chosen month and lets the user open note, edit or delete actions
 * for that account, all backed by Bmob queries. onCreate registers a receiver for
 * "action.accountdetail_AFTERLOGIN", then initView reads the Account from the launching intent,
 * fills the header and builds both dialogs. initRecyclerView then fetches every bill of that
 * account, sorts them into allBills, keeps the current month in bills and calls init to bind the
 * RecyclerView. A month picked later is filtered locally from allBills by refreshData with no new
 * query. initView must run before initRecyclerView, because the query needs account's object id.
 */
package com.ellatix.administrator.jizhangnew.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobBatch;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BatchResult;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ellatix.administrator.jizhangnew.R;
import com.ellatix.administrator.jizhangnew.adapter.BillAdapter;
import com.ellatix.administrator.jizhangnew.bean.Account;
import com.ellatix.administrator.jizhangnew.bean.Bill;
import com.ellatix.administrator.jizhangnew.bean.User;
import com.ellatix.administrator.jizhangnew.util.Config;
import com.ellatix.administrator.jizhangnew.util.VarietyDialog;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 账务明细
 */
public class AccountDetailActivity extends BaseActivity implements View.OnClickListener, VarietyDialog.OnChangeZhangbenItemClickListener {
    private TextView dataSelect;
    public ImageView more, exit;

    public ImageView accountImg;
    private TextView accountType, accountUser, accountYuer;

    /**
     * Taken from the "account" extra of the launching intent, or of the broadcast when initAgain
     * runs; every header label and both bill and delete queries read it, so a missing extra fails
     * in initView.
     */
    public Account account;
    public Intent intent;

    private VarietyDialog datapickDialog, moreOperationDialog;

    /**
     * Bills of the current year and month only; it is handed to the first adapter built by init
     * and is not changed by refreshData.
     */
    public List<Bill> bills;
    /**
     * Every bill of the account, sorted ascending by billTime; refreshData filters it for any
     * month without contacting the server.
     */
    public List<Bill> allBills;
    public RecyclerView rvStickyExample;
    public TextView tvStickyHeaderView;


    public BillAdapter billAdapter;
    public int nowMonth, nowYear;

    /**
     * Registered in onCreate and unregistered in onDestroy; its broadcasts reload the header and
     * refetch the bills.
     */
    public AccountDetailReceiver loginReceiver;
    public IntentFilter intentFilter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_detail);
        loginReceiver = new AccountDetailReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("action.accountdetail_AFTERLOGIN");
        registerReceiver(loginReceiver, intentFilter);
        initView();
        initRecyclerView();

    }

    /**
     * Binds the header views and shows the account stored in the launching intent. 微信 and 支付宝 only
     * change the icon, 储蓄卡 also replaces the type label with bankName, and any other type keeps
     * the layout's own background. Both dialogs report clicks to onCHangeZhangbenClick.
     */
    private void initView() {
        dataSelect = findViewById(R.id.account_detail_date_select);
        more = findViewById(R.id.more);
        exit = findViewById(R.id.exit);

        accountImg = findViewById(R.id.account_detail_img);
        accountType = findViewById(R.id.account_detail_type);
        accountUser = findViewById(R.id.account__detail_user_name);
        accountYuer = findViewById(R.id.account_detail_yuer);
        dataSelect.setText(Config.NOWYEAR + "-" + Config.NOWMONTH + "月");
        intent = getIntent();
        account = (Account) intent.getSerializableExtra("account");

        dataSelect.setOnClickListener(this);
        exit.setOnClickListener(this);
        more.setOnClickListener(this);
        //添加日期选择器
        datapickDialog = new VarietyDialog(this, R.layout.dialog_datapick,
                new int[]{R.id.dialog_sure, R.id.dialog_delete, R.id.datapick, R.id.dialog_datetime_tips},
                1,
                1);
        datapickDialog.setOnCenterItemClickListener(this);

        moreOperationDialog = new VarietyDialog(this, R.layout.dialog_account_more_operation,
                new int[]{R.id.add_note_layout, R.id.edit_account_layout, R.id.delete_account_layout, R.id.dialog_delete},
                0,
                0);
        moreOperationDialog.setOnCenterItemClickListener(this);
        accountType.setText(account.accountType);
        accountYuer.setText("¥" + account.accountYuer);
        accountUser.setText(account.accountUserName);
        if (account.accountType.equals("微信")) {
            accountImg.setBackgroundResource(R.drawable.wechat_nomal);
        } else if (account.accountType.equals("支付宝")) {
            accountImg.setBackgroundResource(R.drawable.zhifubao_normal);
        } else if (account.accountType.equals("储蓄卡")) {
            accountImg.setBackgroundResource(R.drawable.bank_normal);
            accountType.setText(account.bankName);
        }
    }

    /**
     * Does the same work as initView, but reads the account from the broadcast intent it is given.
     * The intent field is left unchanged, so getIntent still returns the account the activity was
     * opened with.
     */
    public void initAgain(Intent newintent) {
        dataSelect = findViewById(R.id.account_detail_date_select);
        more = findViewById(R.id.more);
        exit = findViewById(R.id.exit);

        accountImg = findViewById(R.id.account_detail_img);
        accountType = findViewById(R.id.account_detail_type);
        accountUser = findViewById(R.id.account__detail_user_name);
        accountYuer = findViewById(R.id.account_detail_yuer);
        dataSelect.setText(Config.NOWYEAR + "-" + Config.NOWMONTH + "月");
        account = (Account) newintent.getSerializableExtra("account");

        dataSelect.setOnClickListener(this);
        exit.setOnClickListener(this);
        more.setOnClickListener(this);
        //添加日期选择器
        datapickDialog = new VarietyDialog(this, R.layout.dialog_datapick,
                new int[]{R.id.dialog_sure, R.id.dialog_delete, R.id.datapick, R.id.dialog_datetime_tips},
                1,
                1);
        datapickDialog.setOnCenterItemClickListener(this);

        moreOperationDialog = new VarietyDialog(this, R.layout.dialog_account_more_operation,
                new int[]{R.id.add_note_layout, R.id.edit_account_layout, R.id.delete_account_layout, R.id.dialog_delete},
                0,
                0);
        moreOperationDialog.setOnCenterItemClickListener(this);
        accountType.setText(account.accountType);
        accountYuer.setText("¥" + account.accountYuer);
        accountUser.setText(account.accountUserName);
        if (account.accountType.equals("微信")) {
            accountImg.setBackgroundResource(R.drawable.wechat_nomal);
        } else if (account.accountType.equals("支付宝")) {
            accountImg.setBackgroundResource(R.drawable.zhifubao_normal);
        } else if (account.accountType.equals("储蓄卡")) {
            accountImg.setBackgroundResource(R.drawable.bank_normal);
            accountType.setText(account.bankName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_detail_date_select:
                datapickDialog.show();
                break;
            case R.id.exit:
                finish();
                break;
            case R.id.more:
                moreOperationDialog.show();
                break;
            default:
                break;
        }

    }

    @Override
    public void onCHangeZhangbenClick(VarietyDialog dialog, View view) {
        switch (view.getId()) {
            case R.id.add_note_layout:
                // The "tag" extra lets the started screen tell that this screen opened it; the
                // current account goes along with it.
                Intent intent1 = new Intent(this, AddNoteActivity.class);
                intent1.putExtra("account", account);
                intent1.putExtra("tag", "accountdetailActivity");
                startActivity(intent1);
                break;
            case R.id.edit_account_layout:
                Intent intent2 = new Intent(this, AccountCreateActivity.class);
                intent2.putExtra("account", account);
                intent2.putExtra("tag", "accountdetailActivity");
                startActivity(intent2);
                break;

            case R.id.delete_account_layout:
                // Deletion runs as a chain of callbacks: delete the account, look up its bills,
                // batch-delete them, then lower the user's bill count. Each step starts only when
                // the one before succeeds. A failure at any step dismisses the progress dialog and
                // shows "删除失败" while the activity stays open, even though earlier steps such as
                // the account deletion have already taken effect.
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                sweetAlertDialog.setTitleText("删除操作")
                        .setContentText("你确定删除该户和账单？")
                        .setConfirmText("确认")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(final SweetAlertDialog sDialog) {
                                final ProgressDialog progress = new ProgressDialog(AccountDetailActivity.this);
                                progress.setMessage("正在删除数据...");
                                progress.setCanceledOnTouchOutside(false);
                                progress.show();
                                account.delete(new UpdateListener() {

                                    @Override
                                    public void done(BmobException e) {

                                        if (e == null) {
                                            //删除成功
                                            BmobQuery<Bill> query = new BmobQuery<Bill>();
                                            // Bills point to their account through
                                            // bill_account_id, so the query uses the object id of
                                            // the account that was just deleted.
                                            query.addWhereEqualTo("bill_account_id", account.getObjectId());
                                            query.findObjects(new FindListener<Bill>() {
                                                @Override
                                                public void done(List<Bill> list, BmobException e) {
                                                    if (e == null) {
                                                        // An account with no bills skips the batch delete
                                                        // and the count update, since there is nothing to
                                                        // subtract.
                                                        if (list.size() == 0) {
                                                            Toast.makeText(AccountDetailActivity.this, "已删除", Toast.LENGTH_SHORT).show();
                                                            Config.sendBroacastAllAct(AccountDetailActivity.this);
                                                            progress.dismiss();
                                                            finish();
                                                        } else {
                                                            // deleteBatch takes a list of BmobObject, so the
                                                            // bills are copied into one; its size is reused
                                                            // below as the number removed.
                                                            final List<BmobObject> deleteBill = new ArrayList<BmobObject>();
                                                            for (Bill i : list) {
                                                                deleteBill.add(i);
                                                            }
                                                            new BmobBatch().deleteBatch(deleteBill).doBatch(new QueryListListener<BatchResult>() {

                                                                @Override
                                                                public void done(List<BatchResult> list, BmobException e) {
                                                                    if (e == null) {
                                                                        //修改用户jizhangcount
                                                                        User user = new User();
                                                                        // The new count is the cached count minus the
                                                                        // deleted bills. For example, a cached 20 and 3
                                                                        // deleted bills give 17, which goes to the server
                                                                        // first and into the cache only after the server
                                                                        // accepts it.
                                                                        final int count = Config.getCachedUserEllatixCount(AccountDetailActivity.this) - deleteBill.size();
                                                                        user.setEllatixCount(count);
                                                                        user.update(Config.getCachedUserID(AccountDetailActivity.this), new UpdateListener() {

                                                                            @Override
                                                                            public void done(BmobException e) {
                                                                                if (e == null) {
                                                                                    Config.cacheUserEllatixCount(AccountDetailActivity.this, count);
                                                                                    Toast.makeText(AccountDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                                                                    // The broadcast asks the other screens to reload
                                                                                    // before this one closes.
                                                                                    Config.sendBroacastAllAct(AccountDetailActivity.this);
                                                                                    progress.dismiss();
                                                                                    finish();
                                                                                } else {
                                                                                    progress.dismiss();
                                                                                    Toast.makeText(AccountDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                                                                                }
                                                                            }
                                                                        });

                                                                    } else {
                                                                        progress.dismiss();
                                                                        Toast.makeText(AccountDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }

                                                            });

                                                        }
                                                    } else {
                                                        progress.dismiss();
                                                        Toast.makeText(AccountDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });

                                        } else {
                                            progress.dismiss();
                                            Toast.makeText(AccountDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                });
                            }
                        })
                        .show();
                break;
            case R.id.dialog_delete:
                moreOperationDialog.dismiss();
                break;
            case R.id.dialog_sure:
                // Sets the label, then rebuilds the list for the month and year held by
                // VarietyDialog's static getters.
                dataSelect.setText(VarietyDialog.getAccountDetailDateTime());
                refreshData(VarietyDialog.getDataTimeOfMonth(), VarietyDialog.getDataTimeOfYear());
                break;
            default:
                break;
        }
    }


    /**
     * Fetches the account's bills asynchronously behind a progress dialog. Both lists are replaced
     * first, so a rerun triggered by the receiver drops earlier data. init only runs inside the
     * callback, and refreshData needs the RecyclerView that init assigns, so picking a month
     * before the first reply has nothing to bind to.
     */
    private void initRecyclerView() {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("正在获取数据...");
        progress.setCanceledOnTouchOutside(false);
        progress.show();

        bills = new ArrayList<>();
        allBills = new ArrayList<>();
        BmobQuery<Bill> query = new BmobQuery<Bill>();
        query.addWhereEqualTo("bill_account_id", account.getObjectId());
        query.findObjects(new FindListener<Bill>() {
            @Override
            public void done(List<Bill> list, BmobException e) {
                if (e == null) {
                    // 显示本月的数据,(先分组再展示)
                    Bill bill1;
                    // Groups bills by their billTime string and then flattens the groups. The
                    // final order comes from sortList over the whole list. Because
                    // Collections.sort is stable, bills that compare equal keep the order they had
                    // after grouping, and that order follows HashMap iteration.
                    Map<String, List<Bill>> resultMap = new HashMap<>();
                    for (int i = 0; i < list.size(); i++) {
                        bill1 = list.get(i);
                        if (resultMap.containsKey(bill1.getBillTime())) {
                            resultMap.get(bill1.getBillTime()).add(bill1);
                        } else {
                            List<Bill> billOne = new ArrayList<>();
                            billOne.add(bill1);
                            resultMap.put(bill1.getBillTime(), billOne);
                        }
                    }
                    List<List<Bill>> resultList = maptoList(resultMap);

                    for (int i = 0; i < resultList.size(); i++) {
                        allBills.addAll(resultList.get(i));
                    }
                    sortList(allBills);
                    for (int i = 0; i < allBills.size(); i++) {
                        // The month view is chosen by the numeric billtimeOfYear and
                        // billtimeOfMonth fields, not by parsing billTime.
                        if (allBills.get(i).billtimeOfYear == Config.NOWYEAR && allBills.get(i).billtimeOfMonth == Config.NOWMONTH) {
                            bills.add(allBills.get(i));
                        }
                    }
                    init();
                    if (bills.size() == 0) {
                        Toast.makeText(AccountDetailActivity.this, Config.NOWMONTH + "月暂无数据", Toast.LENGTH_SHORT).show();
                    }
                    progress.dismiss();
                } else {
                    // On failure init still runs with the empty bills list, so an adapter is
                    // attached and refreshData can be used later.
                    init();
                    progress.dismiss();
                    Toast.makeText(AccountDetailActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Sorts in place, oldest first, by parsing billTime with the pattern "yyyy-M-d". If either
     * value fails to parse or is null, the exception is printed and the comparison returns 0, so
     * that pair is treated as equal.
     */
    public void sortList(List<Bill> list) {
        final Format f = new SimpleDateFormat("yyyy-M-d");
        Collections.sort(list, new Comparator<Bill>() {

            @Override
            public int compare(Bill o1, Bill o2) {

                int dateCompare = 0;
                try {
                    Date d1 = (Date) f.parseObject(o1.billTime);
                    Date d2 = (Date) f.parseObject(o2.billTime);
                    dateCompare = d1.compareTo(d2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return dateCompare;


            }
        });
    }

    /**
     * Collects the map's values in its iteration order. The raw types assume every value is a
     * List<Bill>; any other value type would fail later, when the elements are used as bills.
     */
    public static List<List<Bill>> maptoList(Map map) {
        List<List<Bill>> list = new ArrayList<>();
        for (Iterator iter = map.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iter.next();
            list.add((List<Bill>) entry.getValue());
        }
        return list;
    }

    /**
     * Binds a new BillAdapter over bills and adds a scroll listener that drives the sticky header
     * overlay.
     */
    public void init() {

        rvStickyExample = findViewById(R.id.bill_list_view);
        tvStickyHeaderView = findViewById(R.id.tv_sticky_header_view);
        billAdapter = new BillAdapter(AccountDetailActivity.this, bills);

        rvStickyExample.setLayoutManager(new LinearLayoutManager(this));
        rvStickyExample.setAdapter(billAdapter);
        rvStickyExample.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The item under a point 5px below the top of the list supplies the header text
                // through its content description. Items without a description leave the previous
                // text in place.
                View stickyInfoView = recyclerView.findChildViewUnder(
                        tvStickyHeaderView.getMeasuredWidth() / 2, 5);
                if (stickyInfoView != null && stickyInfoView.getContentDescription() != null) {
                    tvStickyHeaderView.setText(String.valueOf(stickyInfoView.getContentDescription()));
                }
                // This probe looks one pixel below the header's bottom edge, to find the item
                // about to meet the header. Its tag must be an Integer status, or the cast below
                // throws.
                View transInfoView = recyclerView.findChildViewUnder(
                        tvStickyHeaderView.getMeasuredWidth() / 2, tvStickyHeaderView.getMeasuredHeight() + 1);

                if (transInfoView != null && transInfoView.getTag() != null) {
                    int transViewStatus = (int) transInfoView.getTag();
                    // This is how far the incoming item's top sits below or above the header's
                    // bottom. For example, a 40px header and an item top of 25 give -15, so the
                    // header slides up 15px as if pushed. Once the item reaches the top, the
                    // offset resets to 0.
                    int dealtY = transInfoView.getTop() - tvStickyHeaderView.getMeasuredHeight();
                    // item tag status: 2 pushes the sticky header, 3 keeps it in place
                    if (transViewStatus == BillAdapter.HAS_STICKY_VIEW) {
                        if (transInfoView.getTop() > 0) {
                            tvStickyHeaderView.setTranslationY(dealtY);
                        } else {
                            tvStickyHeaderView.setTranslationY(0);
                        }
                    } else if (transViewStatus == BillAdapter.NONE_STICKY_VIEW) {
                        tvStickyHeaderView.setTranslationY(0);
                    }
                }
            }


        });
    }

    /**
     * Filters allBills for the given month and year and attaches a new adapter. The bills field is
     * not updated. A toast reports an empty month, using the month number.
     */
    public void refreshData(int newmonth, int newyear) {
        List<Bill> newBills = new ArrayList<>();
        for (Bill i : allBills) {
            if (i.billtimeOfYear == newyear && i.billtimeOfMonth == newmonth) {
                newBills.add(i);
            }
        }
        billAdapter = new BillAdapter(this, newBills);
        rvStickyExample.setAdapter(billAdapter);

        if (newBills.size() == 0) {
            Toast.makeText(AccountDetailActivity.this, newmonth + "月暂无数据", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When the broadcast carries an account, the screen switches to it; otherwise initView rereads
     * the launching intent. Both paths rebuild the dialogs, and then all bills are fetched again.
     */
    public class AccountDetailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getSerializableExtra("account")==null){
                initView();
            }else {
               initAgain(intent);
            }
            initRecyclerView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(loginReceiver);
    }
}
