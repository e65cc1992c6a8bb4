/*
 * Shows the signed-in user's bills for one month of one account book, with a sticky day header
 * over the list and income, expense and budget figures above it. onCreate first fetches the user's
 * budget map from Bmob into Config.YUSUAN_MAP, then builds the views and, if a user ID is cached,
 * loads all of that user's bills into allData. After that, the date dialog and the "more" dialog
 * filter allData locally by the selected year, month and book, and never query again. The book
 * name is the first four characters of the title. A broadcast with action "action.bill_AFTERLOGIN"
 * repeats the view setup and the load.
 */
package com.ellatix.administrator.jizhangnew.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.ellatix.administrator.jizhangnew.R;
import com.ellatix.administrator.jizhangnew.adapter.BillAdapter;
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
 * 账单界面
 *
 */

public class BillActivity extends Activity implements View.OnClickListener, VarietyDialog.OnChangeZhangbenItemClickListener {
    /**
     * Assigned in initRecyclerView, and refreshData swaps adapters on it, so initRecyclerView has
     * to run first; its scrolling drives the sticky header.
     */
    public RecyclerView rvStickyExample;
    /**
     * Registered in onCreate and unregistered in onDestroy, so each register call has its matching
     * unregister.
     */
    public BillReceiver loginReceiver;
    public IntentFilter intentFilter;
    public ImageView more, dateTimeSelect;
    public VarietyDialog datapickDialog, moreOperationDialog;
    public TextView thisMonthIncome, thisMonthOutcome, tvStickyHeaderView,
            yusuanText, zhangbenTitle;
    public BillAdapter billAdapter;
    /**
     * Rows shown after a full load: the current month of "日常账本". Later date and book changes build
     * their own lists and leave this one as it is.
     */
    public List<Bill> data;
    /**
     * Every bill of the user, sorted by date; refreshData and the totals bar both filter this list
     * instead of querying the server.
     */
    public List<Bill> allData;
    /**
     * Last picked year and month. initView resets them to the current ones, and they feed book
     * switches and the budget screen's "time" extra.
     */
    public int selectMonth, selectYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_bill);

        //  注册广播，用于登陆成功后更新页面
        loginReceiver = new BillReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("action.bill_AFTERLOGIN");
        registerReceiver(loginReceiver, intentFilter);

        //  获取User的预算表
        BmobQuery<User> userBmobQuery = new BmobQuery<User>();
        userBmobQuery.addWhereEqualTo("objectId", Config.getCachedUserID(this));
        userBmobQuery.findObjects(new FindListener<User>() {
            @Override
            public void done(List<User> list, BmobException e) {
                if (e == null) {
                    // Only the first matching user's budget map is kept; an empty result leaves
                    // Config.YUSUAN_MAP unchanged.
                    if (list.size() != 0) Config.YUSUAN_MAP = list.get(0).yusuan;
                } else {
                    Toast.makeText(BillActivity.this, "预算获取失败", Toast.LENGTH_SHORT).show();
                }
                // Runs after the budget query whether it failed or not, so the click listeners
                // exist only once Bmob answers. It must come before initData because the totals
                // write into the TextViews found here.
                initView();

                //  如果登陆了，则进行账单初始化
                if (Config.getCachedUserID(BillActivity.this) != null) {
                    initData();
                }
            }
        });
    }

    /**
     * 初始化数据
     * 默认显示当前月的日常账本
     */

    private void initData() {
        // Touching outside can't cancel it, and both callback branches dismiss it.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("正在获取账单...");
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        // New lists on each load, so a reload triggered by the login broadcast doesn't append to
        // the bills already held.
        data = new ArrayList<>();
        allData = new ArrayList<>();
        data.clear();
        allData.clear();
        //  列表先显示为空，账单返回前或获取失败时也可切换账本和日期
        initRecyclerView();
        // Fetches every bill of the user at once; month and book filtering happen locally
        // afterwards.
        BmobQuery<Bill> query = new BmobQuery<Bill>();
        query.addWhereEqualTo("userID", Config.getCachedUserID(this));
        query.findObjects(new FindListener<Bill>() {
            @Override
            public void done(List<Bill> list, BmobException e) {
                if (e == null) {
                    //  这个Map将账单按照时间分组
                    Map<String, List<Bill>> resultMap = new HashMap<String, List<Bill>>();
                    int i;
                    // Bills with the same billTime string go into one group, so bills of one day
                    // sit next to each other once flattened.
                    for (i = 0; i < list.size(); i++) {
                        Bill bill = list.get(i);
                        if (resultMap.containsKey(bill.getBillTime())) {
                            resultMap.get(bill.getBillTime()).add(bill);
                        } else {
                            List<Bill> billOne = new ArrayList<>();
                            billOne.add(bill);
                            resultMap.put(bill.getBillTime(), billOne);
                        }
                    }
                    // Groups come out in HashMap iteration order, not by date, which is why
                    // sortList runs next.
                    List<List<Bill>> listt = maptoList(resultMap);

                    //  这里的allData为用于存放所有数据的list
                    //  而下面的data为用于显示的list
                    for (i = 0; i < listt.size(); i++) {
                        allData.addAll(listt.get(i));
                    }
                    //  对数据进行排序
                    sortList(allData);

                    //  获取本年本月的的数据
                    for (int p = 0; p < allData.size(); p++) {
                        // Same filter refreshData uses, but with the fixed default book "日常账本" and
                        // the current year and month.
                        if (allData.get(p).billtimeOfYear == Config.NOWYEAR && allData.get(p).billtimeOfMonth == Config.NOWMONTH && allData.get(p).bill_zhangben.equals("日常账本")) {
                            data.add(allData.get(p));
                        }
                    }

                    //  初始化上方收入支出标题栏
                    initThisMonthIncomeOutcome(Config.NOWYEAR, Config.NOWMONTH, "日常账本");

                    // 初始化ReccyclerView
                    initRecyclerView();

                    //  本月没有账单时进行提示
                    if (data.size() == 0) {
                        Toast.makeText(BillActivity.this, Config.NOWMONTH + "月暂无账单", Toast.LENGTH_SHORT).show();
                    }

                    //  加载对话框的dismiss
                    progress.dismiss();
                } else {
                    progress.dismiss();
                    Toast.makeText(BillActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     *  初始化账单上方的预算选项
     *  分别获取查看的年份和账本中的预算状态
     *
     */

    private void initThisMonthIncomeOutcome(int year, int month, String zhangben) {
        // Sums only bills of the given book, year and month; any bill_type other than "收入" counts
        // as expense.
        double income = 0;
        double outcome = 0;
        for (Bill bill : allData) {
            if (bill.bill_zhangben.equals(zhangben) && bill.billtimeOfYear == year) {
                if (bill.billtimeOfMonth == month) {
                    if (bill.bill_type.equals("收入")) {
                        income += bill.bill_money;
                    } else {
                        outcome += bill.bill_money;
                    }
                }
            }
        }
        // Doubles are printed as they are, so an expense total of 120 shows "-¥120.0".
        thisMonthOutcome.setText("-¥" + outcome);
        thisMonthIncome.setText("本月收入：+¥" + income);
        // The budget key is the year, "-" and the month without padding, the same string passed as
        // "time" to the budget screen. An empty map or a missing key shows "--".
        if (Config.YUSUAN_MAP.size() != 0) {
            // With no expense the budget itself is shown; otherwise the text shows budget minus
            // expense.
            if (outcome == 0) {
                if (Config.YUSUAN_MAP.get(year + "-" + month) == null) {
                    yusuanText.setText("预算支出：¥" + "--");
                } else {
                    yusuanText.setText("预算支出：¥" + String.valueOf(Config.YUSUAN_MAP.get(year + "-" + month)));
                }
            } else {
                if (Config.YUSUAN_MAP.get(year + "-" + month) == null) {
                    yusuanText.setText("预算支出：¥" + "--");
                } else {
                    // Example: budget 500 and expense 620 give "预算超支：¥-120.0", since the negative
                    // difference is printed as it is; expense 300 gives "预算剩余：¥200.0".
                    if (outcome > Config.YUSUAN_MAP.get(year + "-" + month)) {
                        yusuanText.setText("预算超支：¥" + (Config.YUSUAN_MAP.get(year + "-" + month) - outcome));
                    } else {
                        yusuanText.setText("预算剩余：¥" + (Config.YUSUAN_MAP.get(year + "-" + month) - outcome));
                    }
                }
            }

        } else {
            yusuanText.setText("预算支出：¥" + "--");
        }
    }

    /**
     * 初始化控件
     */

    private void initView() {
        // Every call resets the selection to the current month, including the call made after the
        // login broadcast.
        selectMonth = Config.NOWMONTH;
        selectYear = Config.NOWYEAR;
        more = findViewById(R.id.more);
        dateTimeSelect = findViewById(R.id.date_time_select);
        more.setOnClickListener(this);
        dateTimeSelect.setOnClickListener(this);
        zhangbenTitle = findViewById(R.id.zhangben_name);
        // The title starts with the four-character book name, which the date and switch handlers
        // read back with substring(0, 4). A book name of any other length would break them.
        zhangbenTitle.setText("日常账本(" + Config.NOWYEAR + "-" + Config.NOWMONTH + ")");
        datapickDialog = new VarietyDialog(this, R.layout.dialog_datapick, new int[]{R.id.dialog_sure, R.id.dialog_delete, R.id.datapick, R.id.dialog_datetime_tips}, 1, 1);
        // Clicks in both dialogs come back to onCHangeZhangbenClick, which switches on the view
        // IDs passed in the arrays above.
        datapickDialog.setOnCenterItemClickListener(this);
        moreOperationDialog = new VarietyDialog(this, R.layout.dialog_mailbill_more, new int[]{R.id.switch_zhangben, R.id.setting_yusuan, R.id.exit}, 0, 0);
        moreOperationDialog.setOnCenterItemClickListener(this);
        thisMonthIncome = findViewById(R.id.this_month_income);
        thisMonthOutcome = findViewById(R.id.this_month_outcome);

        yusuanText = findViewById(R.id.yusuan);
    }

    /**
     * @function : 初始化
     */

    private void initRecyclerView() {
        rvStickyExample = findViewById(R.id.bill_list_view);
        tvStickyHeaderView = findViewById(R.id.tv_sticky_header_view);
        rvStickyExample.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the data list itself. A first call with an empty list sets
        // rvStickyExample, so refreshData can replace the adapter even when the load fails.
        rvStickyExample.setAdapter(new BillAdapter(this, data));
        rvStickyExample.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The row 5px below the top of the list, under the header's centre, is the one the
                // header covers; its content description gives the header text.
                View stickyInfoView = recyclerView.findChildViewUnder(tvStickyHeaderView.getMeasuredWidth() / 2, 5);
                if (stickyInfoView != null && stickyInfoView.getContentDescription() != null) {
                    tvStickyHeaderView.setText(String.valueOf(stickyInfoView.getContentDescription()));
                }
                // The row just below the header's bottom edge; its tag tells whether that row
                // starts with its own day header.
                View transInfoView = recyclerView.findChildViewUnder(tvStickyHeaderView.getMeasuredWidth() / 2, tvStickyHeaderView.getMeasuredHeight() + 1);
                if (transInfoView != null && transInfoView.getTag() != null) {
                    int transViewStatus = (int) transInfoView.getTag();
                    // Example: header 60px tall and row top 40 give dealtY -20, so the header
                    // moves up 20px as the next day's header pushes it out. Once the row's top is
                    // at or above 0, the offset goes back to 0.
                    int dealtY = transInfoView.getTop() - tvStickyHeaderView.getMeasuredHeight();
                    //  2：该项带吸顶标题，3：该项不带吸顶标题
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
     * Copies the map's values in iteration order; the map is raw, so each value is cast to
     * List<Bill> without a check.
     */
    public static List<List<Bill>> maptoList(Map map) {
        List<List<Bill>> list = new ArrayList<>();
        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            list.add((List<Bill>) entry.getValue());
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 选择日期
            case R.id.date_time_select:
                datapickDialog.show();
                break;
            // 更多操作，包括切换账本，设置预算以及退出
            case R.id.more:
                moreOperationDialog.show();
                break;
        }
    }

    @Override
    public void onCHangeZhangbenClick(VarietyDialog dialog, View view) {
        switch (view.getId()) {
            //  点击了日期选择对话框的确定按钮
            case R.id.dialog_sure:
                // The year and month come from VarietyDialog's static getters, not from the dialog
                // argument.
                selectMonth = VarietyDialog.getDataTimeOfMonth();
                selectYear = VarietyDialog.getDataTimeOfYear();
                // Keeps the current book name before the title is rewritten, so the title and the
                // totals use the same book.
                String zhangben = zhangbenTitle.getText().toString().substring(0, 4);
                zhangbenTitle.setText(zhangben + "(" + VarietyDialog.getDataTimeOfYear() + "-" + VarietyDialog.getDataTimeOfMonth() + ")");
                if (Config.getCachedUserID(this) != null) {
                    // refreshData reads the book again from the title, which has already been
                    // updated above.
                    refreshData(selectMonth, selectYear);
                    initThisMonthIncomeOutcome(selectYear, selectMonth, zhangben);
                } else {
                    Toast.makeText(BillActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                }
                break;

            //  点击了更多操作对话框的退出按钮
            case R.id.exit:
                moreOperationDialog.dismiss();
                break;

            //  点击了更多操作对话框的设置预算按钮
            case R.id.setting_yusuan:
                if (Config.getCachedUserID(this) != null) {
                    Intent yusanIntent = new Intent(this, SettingYusuanActivity.class);
                    // "time" uses the same year-month format as the keys looked up in
                    // Config.YUSUAN_MAP.
                    yusanIntent.putExtra("time", selectYear + "-" + selectMonth);
                    startActivity(yusanIntent);
                } else {
                    Toast.makeText(BillActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                }
                break;

            //  点击了更多操作对话框的切换账本按钮
            case R.id.switch_zhangben:
                // Toggles between the two books. The title is set before refreshData because
                // refreshData reads the book from it; with no cached user, only the title changes.
                String zhangbenName = zhangbenTitle.getText().toString().substring(0, 4);
                if (zhangbenName.equals("日常账本")) {
                    zhangbenTitle.setText("宝宝账本(" + selectYear + "-" + selectMonth + ")");
                    if (Config.getCachedUserID(this) != null) {
                        refreshData(selectMonth, selectYear);
                        initThisMonthIncomeOutcome(selectYear, selectMonth, "宝宝账本");
                    }
                } else {
                    zhangbenTitle.setText("日常账本(" + selectYear + "-" + selectMonth + ")");
                    if (Config.getCachedUserID(this) != null) {
                        refreshData(selectMonth, selectYear);
                        initThisMonthIncomeOutcome(selectYear, selectMonth, "日常账本");
                    }
                }
                break;
        }
    }

    /**
     * 切换账本
     *
     * @param month
     * @param year
     */
    public void refreshData(int month, int year) {
        // Builds a new filtered list and a new adapter on each call; data is left unchanged, and
        // an empty result shows a toast.
        String zhangben = zhangbenTitle.getText().toString().substring(0, 4);
        List<Bill> newData = new ArrayList<>();
        for (Bill bill : allData) {
            if (bill.billtimeOfYear == year && bill.billtimeOfMonth == month && bill.bill_zhangben.equals(zhangben)) {
                newData.add(bill);
            }
        }
        rvStickyExample.setAdapter(new BillAdapter(this, newData));
        if (newData.size() == 0) {
            Toast.makeText(BillActivity.this, month + "月暂无数据", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 对List进行按天排序
     *
     * @param list
     */
    public void sortList(List<Bill> list) {
        // The pattern "yyyy-M-d" also accepts months and days without leading zeros.
        final Format f = new SimpleDateFormat("yyyy-M-d");
        // Collections.sort is stable, so bills of the same day keep the grouped order they had
        // before sorting.
        Collections.sort(list, new Comparator<Bill>() {
            public int compare(Bill o1, Bill o2) {
                int result = 0;
                try {
                    Date d1 = (Date) f.parseObject(o1.billTime);
                    Date d2 = (Date) f.parseObject(o2.billTime);
                    result = d1.compareTo(d2);
                } catch (Exception e) {
                    // If either billTime fails to parse, the trace is printed and that comparison
                    // returns 0.
                    e.printStackTrace();
                }
                return result;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(loginReceiver);
    }

    public class BillReceiver extends BroadcastReceiver {
        public BillReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the views and reloads the bills; the budget map is not fetched again here.
            initView();
            if (Config.getCachedUserID(BillActivity.this) != null) {
                initData();
            }
        }
    }
}
