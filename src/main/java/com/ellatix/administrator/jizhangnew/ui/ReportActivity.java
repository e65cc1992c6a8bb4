/*
 * Shows the signed-in user's bills for one month as a per-day line chart and as a ranked list of
 * categories, for outflow or for income. init builds the date labels and zeroed value arrays, then
 * queries that user's bills through Bmob. It groups the bills by a "year-month-day" key and fills
 * the arrays, then draws the chart and builds a ranking for every range. The range tabs, the
 * outflow/income toggle and the month picker either re-render from these stored arrays and maps or
 * call init again. A login broadcast also calls init. The fields type and nowWeek carry the
 * current selection between all these paths.
 */
package com.ellatix.administrator.jizhangnew.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.ellatix.administrator.jizhangnew.R;
import com.ellatix.administrator.jizhangnew.adapter.ReportListAdapter;
import com.ellatix.administrator.jizhangnew.bean.Bill;
import com.ellatix.administrator.jizhangnew.bean.ReportPaihang;
import com.ellatix.administrator.jizhangnew.util.Config;
import com.ellatix.administrator.jizhangnew.util.TimeTools;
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

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * This one class listens for its own button clicks, for the choices in both VarietyDialog
 * instances and for taps on chart points, so every user action passes through the handlers below.
 */
public class ReportActivity extends Activity implements View.OnClickListener, VarietyDialog.OnChangeZhangbenItemClickListener,LineChartOnValueSelectListener {
    public Button firetWeek, secondWeek, threeWeek, fourWeek, thisMonth, thisYear;
    public LinearLayout linearLayout;
    public RecyclerView listView;//排行榜
    /**
     * Points at one of the lists stored in the ranking maps, so it is the list that the adapter
     * shows.
     */
    public List<ReportPaihang> reportPaihangs;
    public ReportListAdapter reportListAdapter;
    public ImageView dataselect, changeBillType;
    public VarietyDialog datapickDialog, changeBillTypeDialog;
    public TextView actionTitle, paihangTitleMoney;
    /**
     * The month and year of the report; init reads them and the title shows them.
     */
    public int selectMonth, selectYear;
    /**
     * Date labels for each range: rows 0 to 2 hold seven days each, row 3 holds the rest of the
     * month, row 4 holds the whole month and row 5 holds the twelve month numbers. The row index
     * is the "week" index used by every method.
     */
    public String[][] mLabels;
    private final String[] mnewLabels = new String[]{"Jan", "Fev", "Mar", "Apr", "Jun", "May", "Jul", "Aug", "Sep"};
    private final String[] mnewLabels2 = new String[]{"Jan1", "Fev1", "Mar1", "Apr", "Jun", "May", "Jul", "Aug", "Sep"};
    /**
     * Same shape as mLabels; cell [i][j] holds the outflow total for the date mLabels[i][j], and
     * inComeValues holds the same for income.
     */
    public double outComeValues[][];
    public double inComeValues[][];
    /**
     * The bills grouped by a key made as year + "-" + month + "-" + day, with no zero padding.
     * Each successful query rebuilds it, and initPaihang reads it.
     */
    public Map<String, List<Bill>> allDataltMap;
    /**
     * "支出" selects the outflow data; any other value selects income. onCHangeZhangbenClick
     * switches it between "支出" and "收入".
     */
    public String type;
    /**
     * The range index currently shown. onValueSelected uses it to turn a tapped point back into
     * its date label.
     */
    public int nowWeek;
    /**
     * Both lists are cleared and refilled on every render, not replaced.
     */
    private List<PointValue> mPointValues = new ArrayList<PointValue>();
    private List<AxisValue> mAxisXValues = new ArrayList<AxisValue>();
    public LineChartView lineChart;
    /**
     * These chart model objects are kept across renders, so refreshLineChart can change the labels
     * and points without building a new chart.
     */
    List<Line> lines = new ArrayList<Line>();
    LineChartData lineChartData = new LineChartData();
    Axis axisX = new Axis();
    Axis axisY = new Axis();
    /**
     * Keyed by range 0 to 4: each range's sorted ranking list and its total. initPaihang fills
     * them and refreshPaihang reads them.
     */
    public Map<Integer, List<ReportPaihang>> paihangTotalInComeMap;
    public Map<Integer, List<ReportPaihang>> paihangTotalOutComeMap;
    public Map<Integer, Double> paihangintcomeTitleMap;
    public Map<Integer, Double> paihangoutcomeTitleMap;
    Line line;
    public List<Bill> billData;
    public List<Bill> allBillData;
    /**
     * Per-day totals, keyed in the same unpadded format as allDataltMap.
     */
    public Map<String, Double> incomeMoneyMap;
    public Map<String, Double> outcomeMoneyMap;
    public IntentFilter intentFilter;
    public ReportReceiver loginReceiver;
    /**
     * The progress dialog of the latest load, dismissed in onDestroy.
     */
    private ProgressDialog loadProgress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        //注册广播
        loginReceiver = new ReportReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("action.report_AFTERLOGIN");
        registerReceiver(loginReceiver, intentFilter);

        initView();
    }

    /**
     * Builds the whole chart for one range from the value arrays. init's query callback calls it
     * after the arrays are filled.
     */
    private void initLineChartView(int week, String type) {
        lineChart = findViewById(R.id.chart);
        lineChart.setOnValueTouchListener(this);
        // lines.add(line) appends further down, so without this clear each reload would add one
        // more Line to the chart.
        lines.clear();
        lineChartData.setLines(null);
        //数据
        mPointValues.clear();
        mAxisXValues.clear();
        //填充数据
        String[] date = mLabels[week];
        for (int i = 0; i < date.length; i++) {
            mAxisXValues.add(new AxisValue(i).setLabel(TimeTools.getMonth(date[i]) + "-" + TimeTools.getMonthOfDay(date[i])));
        }

        if (type.equals("支出")) {
            float score[] = new float[outComeValues[week].length];
            //图表的数据点
            for (int i = 0; i < outComeValues[week].length; i++) {
                score[i] = (float) outComeValues[week][i];
            }
            for (int i = 0; i < score.length; i++) {
                mPointValues.add(new PointValue(i, score[i]));
            }
        } else {
            float score[] = new float[inComeValues[week].length];
            //图表的数据点
            for (int i = 0; i < inComeValues[week].length; i++) {
                score[i] = (float) inComeValues[week][i];
            }
            for (int i = 0; i < score.length; i++) {
                mPointValues.add(new PointValue(i, score[i]));
            }
        }


        // initLine makes a new Line over mPointValues; refreshLineChart later refills that same
        // list instead of building a new Line.
        initLine();
        lines.add(line);
        lineChartData.setLines(lines);
        //坐标轴
        axisX.setHasTiltedLabels(false);  //X轴下面坐标轴字体是斜的显示还是直的，true是斜的显示
        axisX.setTextColor(Color.parseColor("#FF888888"));  //设置字体颜色
        axisX.setTextSize(10);//设置字体大小
        // Two characters for week ranges. refreshLineChart raises this to 5 for the whole-month
        // range, and it stays at 5 until this method runs again.
        axisX.setMaxLabelChars(2); //X轴标签的最大字符数
        axisX.setValues(mAxisXValues);  //填充X轴的坐标名称
        lineChartData.setAxisXBottom(axisX); //x 轴在底部

        axisX.setHasLines(false); //x 轴分割线
        axisY.setName("");////自定义Y轴数据
        axisY.setTextSize(7);
        lineChartData.setAxisYLeft(axisY);

        // 设置行为属性，支持缩放、滑动以及平移
        lineChart.setInteractive(true);
        lineChart.setZoomType(ZoomType.HORIZONTAL);
        lineChart.setMaxZoom(0);//缩放比例
        lineChart.setLineChartData(lineChartData);
        lineChart.setVisibility(View.VISIBLE);
        // 设置视图窗口
        Viewport v = new Viewport(lineChart.getMaximumViewport());
        v.left = 0;
        v.right = 2;
        lineChart.setCurrentViewport(v);
        // Resets the tabs to range 0 and renders it again. In the load callback this runs before
        // initPaihang, so the ranking maps still hold their earlier contents at that moment.
        firstWeekClick();
    }

    /**
     * Sets the style of the single series. Only a selected point shows its value label.
     */
    public void initLine() {
        line = new Line(mPointValues).setColor(Color.BLACK);  //折线的颜色
        line.setShape(ValueShape.CIRCLE);//折线图上每个数据点的形状，这里是圆形
        line.setCubic(false);//曲线是否平滑
        line.setStrokeWidth(3);//线条的粗细
        line.setFilled(true);//是否填充曲线的面积
        line.setPointRadius(1);//数据点的半径
        line.setHasLabels(true);//曲线的数据坐标是否加上备注
        line.setHasLabelsOnlyForSelected(true);//点击数据坐标提示数据
        line.setHasLines(true);  //是否用线显示。如果为false 则没有曲线只有点显示
        line.setHasPoints(true);//是否用形状显示点,如果为false 则没有圆点只有点显示
    }

    /**
     * Binds the views and listeners and creates the two dialogs. It sets the starting selection to
     * Config's current month and year, outflow and range 0, and loads data only when a user ID is
     * cached.
     */
    private void initView() {
        firetWeek = findViewById(R.id.firstWeek);
        secondWeek = findViewById(R.id.secondWeek);
        threeWeek = findViewById(R.id.threeWeek);
        fourWeek = findViewById(R.id.fourWeek);
        thisMonth = findViewById(R.id.thismonth);
        thisYear = findViewById(R.id.thisyear);
        firetWeekLine = findViewById(R.id.firstWeekLine);
        secondWeekLine = findViewById(R.id.secondWeekLine);
        threeWeekLine = findViewById(R.id.threeWeekLine);
        fourWeekLine = findViewById(R.id.fourWeekLine);
        thisMonthLine = findViewById(R.id.thismonthLine);
        thisYearLine = findViewById(R.id.thisyearLine);
        firetWeek.setOnClickListener(this);
        secondWeek.setOnClickListener(this);
        threeWeek.setOnClickListener(this);
        fourWeek.setOnClickListener(this);
        thisMonth.setOnClickListener(this);
        thisYear.setOnClickListener(this);
        linearLayout = findViewById(R.id.chart_card);
        listView = findViewById(R.id.report_list);
        dataselect = findViewById(R.id.date_time_select);
        changeBillType = findViewById(R.id.change_billtype);
        actionTitle = findViewById(R.id.actionTitle);
        paihangTitleMoney = findViewById(R.id.paihang_title_money);
        dataselect.setOnClickListener(this);
        changeBillType.setOnClickListener(this);
        allBillData = new ArrayList<>();
        billData = new ArrayList<>();
        // Both dialogs send their clicks to onCHangeZhangbenClick, which tells them apart by view
        // id.
        datapickDialog = new VarietyDialog(this, R.layout.dialog_datapick, new int[]{R.id.dialog_sure, R.id.dialog_delete, R.id.datapick, R.id.dialog_datetime_tips}, 1, 1);
        datapickDialog.setOnCenterItemClickListener(this);
        changeBillTypeDialog = new VarietyDialog(this, R.layout.dialog_incom_outcom, new int[]{R.id.income_outcome_exit, R.id.outcome_dialog_layout, R.id.income_dialog_layout}, 0, 0);
        changeBillTypeDialog.setOnCenterItemClickListener(this);
        selectMonth = Config.NOWMONTH;
        selectYear = Config.NOWYEAR;
        type = "支出";
        nowWeek = Config.FIRST_WEEK;

        paihangTotalInComeMap = new HashMap<>();
        paihangTotalOutComeMap = new HashMap<>();
        paihangoutcomeTitleMap = new HashMap<>();
        paihangintcomeTitleMap = new HashMap<>();
        actionTitle.setText(type + "(" + selectYear + "-" + selectMonth + "月)");
        // 已登录时加载报表数据
        if (Config.getCachedUserID(this) != null)
            init(selectMonth, selectYear, type, nowWeek);
    }

    //初始化排行榜数据
    private void initPaihang(int week, String bill_type) {
        // Builds rankings for ranges 0 to 4 only; the year row 5 gets none. Each pass starts fresh
        // maps and totals, so a range counts only the bills on its own dates.
        for (int i = 0; i < 5; i++) {
            Map<Integer, Double> yongtuOutcomeMoneyMap = new HashMap<>();
            Map<Integer, Double> yongtuincomeMoneyMap = new HashMap<>();
            yongtuincomeMoneyMap.clear();
            yongtuOutcomeMoneyMap.clear();
            double totalOutComeMoney = 0;
            double totalIncomeMoney = 0;
            for (int j = 0; j < mLabels[i].length; j++) {
                if (allDataltMap.containsKey(mLabels[i][j])) {
                    List<Bill> bills = allDataltMap.get(mLabels[i][j]);
                    for (Bill bill : bills) {
                        if (bill.bill_type.equals("支出")) {
                            totalOutComeMoney += bill.bill_money;
                            // A bill's amount is split evenly across its categories. For example,
                            // a 90 bill with 3 categories adds 30 to each. A bill with no
                            // categories still adds to the total but to no category.
                            for (int k = 0; k < bill.billYongtu.size(); k++) {
                                //如果map中存在这个值，就将这两个值相加
                                if (yongtuOutcomeMoneyMap.containsKey(bill.billYongtu.get(k))) {
                                    double result = yongtuOutcomeMoneyMap.get(bill.billYongtu.get(k));
                                    yongtuOutcomeMoneyMap.put(bill.billYongtu.get(k), bill.bill_money / bill.billYongtu.size() + result);
                                } else {
                                    yongtuOutcomeMoneyMap.put(bill.billYongtu.get(k), bill.bill_money / bill.billYongtu.size());
                                }
                            }
                        } else {
                            totalIncomeMoney += bill.bill_money;
                            for (int k = 0; k < bill.billYongtu.size(); k++) {
                                //如果map中存在这个值，就将这两个值相加
                                if (yongtuincomeMoneyMap.containsKey(bill.billYongtu.get(k))) {
                                    double result = yongtuincomeMoneyMap.get(bill.billYongtu.get(k));
                                    yongtuincomeMoneyMap.put(bill.billYongtu.get(k), bill.bill_money / bill.billYongtu.size() + result);
                                } else {
                                    yongtuincomeMoneyMap.put(bill.billYongtu.get(k), bill.bill_money / bill.billYongtu.size());
                                }
                            }
                        }
                    }
                }
            }

            List<ReportPaihang> outcomePaihang = new ArrayList<>();
            List<ReportPaihang> incomePaihang = new ArrayList<>();
            for (Map.Entry<Integer, Double> entry : yongtuOutcomeMoneyMap.entrySet()) {
                ReportPaihang reportPaihang = new ReportPaihang();
                reportPaihang.setYongTu(entry.getKey());
                // The share is truncated to a whole percent. For example, 30 out of a 120 total
                // gives 25, and 1 out of 3 gives 33, so the shares can sum to less than 100.
                reportPaihang.setZhangbi((int) (entry.getValue() / totalOutComeMoney * 100));
                reportPaihang.setTotalMoney(entry.getValue());
                outcomePaihang.add(reportPaihang);
            }
            for (Map.Entry<Integer, Double> entry : yongtuincomeMoneyMap.entrySet()) {
                ReportPaihang reportPaihang = new ReportPaihang();
                reportPaihang.setYongTu(entry.getKey());
                reportPaihang.setZhangbi((int) (entry.getValue() / totalIncomeMoney * 100));
                reportPaihang.setTotalMoney(entry.getValue());
                incomePaihang.add(reportPaihang);
            }
            //对排行进行排序
            sortPaihangList(outcomePaihang);
            sortPaihangList(incomePaihang);

            // Stored per range, so that switching tabs later needs no recomputation.
            paihangTotalOutComeMap.put(i, outcomePaihang);
            paihangTotalInComeMap.put(i, incomePaihang);
            paihangintcomeTitleMap.put(i, totalIncomeMoney);
            paihangoutcomeTitleMap.put(i, totalOutComeMoney);
        }

        //刷新排行榜
        if (bill_type.equals("支出")) {
            // The new empty list is replaced at once by the stored list for this range and type.
            reportPaihangs = new ArrayList<>();
            reportPaihangs = paihangTotalOutComeMap.get(week);
            reportListAdapter = new ReportListAdapter(ReportActivity.this, reportPaihangs);
            listView.setLayoutManager(new LinearLayoutManager(this));
            listView.setAdapter(reportListAdapter);
            paihangTitleMoney.setText("排行榜   |  " + "总支出: ¥" + String.valueOf(paihangoutcomeTitleMap.get(week)));
        } else {
            reportPaihangs = new ArrayList<>();
            reportPaihangs = paihangTotalInComeMap.get(week);
            reportListAdapter = new ReportListAdapter(ReportActivity.this, reportPaihangs);
            listView.setLayoutManager(new LinearLayoutManager(this));
            listView.setAdapter(reportListAdapter);
            paihangTitleMoney.setText("排行榜   |  " + "总收入: ¥" + String.valueOf(paihangintcomeTitleMap.get(week)));
        }
    }

    /**
     * Rebuilds the labels and arrays for the chosen month, then loads bills asynchronously. The
     * chart and ranking are drawn only in the callback. It uses the field type, not the billtype
     * argument, when it draws.
     */
    private void init(final int selectMonth, final int selectYear, String billtype, final int week) {
        // Runs before any read of Config.XLABLEMAP below.
        Config.initReportlable(selectYear);
        mLabels = new String[6][];
        outComeValues = new double[6][];
        inComeValues = new double[6][];
        for (int i = 0; i < 4; i++) {
            if (i != 3) {
                mLabels[i] = new String[7];
            } else {
                // Row 3 takes every label from index 21 on. For example, 31 labels give 10 entries
                // at indices 21 to 30.
                mLabels[i] = new String[Config.XLABLEMAP.get(selectMonth).size() - 21];
            }
            for (int j = 0; j < mLabels[i].length; j++) {
                // Row i starts at label i*7; for example, row 1 column 0 reads index 7.
                mLabels[i][j] = Config.XLABLEMAP.get(selectMonth).get(i * 7 + j);
            }
        }
        mLabels[4] = new String[Config.XLABLEMAP.get(selectMonth).size()];
        for (int l = 0; l < mLabels[4].length; l++) {
            mLabels[4][l] = Config.XLABLEMAP.get(selectMonth).get(l);
        }
        mLabels[5] = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};

        for (int i = 0; i < 4; i++) {
            if (i != 3) {
                outComeValues[i] = new double[7];
            } else {
                // Each value row gets the same length as its label row, so [i][j] lines up with
                // mLabels[i][j].
                outComeValues[i] = new double[Config.XLABLEMAP.get(selectMonth).size() - 21];
            }
            for (int j = 0; j < outComeValues[i].length; j++) {
                outComeValues[i][j] = 0;
            }
        }
        outComeValues[4] = new double[Config.XLABLEMAP.get(selectMonth).size()];
        for (int j = 0; j < outComeValues[4].length; j++) {
            outComeValues[4][j] = 0;
        }
        outComeValues[5] = new double[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};


        for (int i = 0; i < 4; i++) {
            if (i != 3) {
                inComeValues[i] = new double[7];
            } else {
                inComeValues[i] = new double[Config.XLABLEMAP.get(selectMonth).size() - 21];
            }
            for (int j = 0; j < inComeValues[i].length; j++) {
                inComeValues[i][j] = 0;
            }
        }
        inComeValues[4] = new double[Config.XLABLEMAP.get(selectMonth).size()];
        for (int j = 0; j < inComeValues[4].length; j++) {
            inComeValues[4][j] = 0;
        }
        inComeValues[5] = new double[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // 已登录时从服务端查询账单
        if (Config.getCachedUserID(this) != null) {
            // The dialog cannot be dismissed by touching outside it. Both branches of the callback
            // dismiss it, and onDestroy does if the screen closes first.
            final ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage("正在加载报表...");
            progress.setCanceledOnTouchOutside(false);
            progress.show();
            loadProgress = progress;
            BmobQuery<Bill> query = new BmobQuery<Bill>();
            // Only bills whose userID matches the cached user are fetched.
            query.addWhereEqualTo("userID", Config.getCachedUserID(this));
            query.findObjects(new FindListener<Bill>() {
                @Override
                public void done(List<Bill> list, BmobException e) {
                    // On failure the dialog is dismissed and nothing else changes, so the chart
                    // and ranking keep what they showed before.
                    if (e == null) {
                        allDataltMap = new HashMap<>();
                        //计算出每天的收支
                        incomeMoneyMap = new HashMap<>();
                        outcomeMoneyMap = new HashMap<>();
                        for (int i = 0; i < list.size(); i++) {
                            Bill bill1 = list.get(i);
                            int year = bill1.getBilltimeOfYear();
                            int month = bill1.getBilltimeOfMonth();
                            int day = bill1.getBilltimeOfDay();
                            // For example, month 3 and day 7 give a key ending "-3-7". Labels only
                            // pick up totals when they use exactly this format.
                            String time = year + "-" + month + "-" + day;
                            //判断这个日期的bill是否已经存在，如果存在就进行操作
                            if (allDataltMap.containsKey(time)) {
                                allDataltMap.get(time).add(bill1);
                            } else {
                                List<Bill> billOne = new ArrayList<Bill>();
                                billOne.add(bill1);
                                allDataltMap.put(time, billOne);
                            }
                        }
                        // HashMap order does not matter here, because each group is keyed again by
                        // its own date.
                        List<List<Bill>> resultList = maptoList(allDataltMap);
                        for (int i = 0; i < resultList.size(); i++) {
                            double outMoney = 0, inMoney = 0;
                            List<Bill> middleList = resultList.get(i);
                            for (int j = 0; j < middleList.size(); j++) {
                                if (middleList.get(j).bill_type.equals("支出")) {
                                    outMoney += middleList.get(j).getBill_money();
                                } else {
                                    inMoney += middleList.get(j).getBill_money();
                                }
                            }

                            // Every group is non-empty and all its bills share one date, so the
                            // first bill gives the key.
                            int year = middleList.get(0).getBilltimeOfYear();
                            int month = middleList.get(0).getBilltimeOfMonth();
                            int day = middleList.get(0).getBilltimeOfDay();
                            String time = year + "-" + month + "-" + day;
                            outcomeMoneyMap.put(time, outMoney);
                            incomeMoneyMap.put(time, inMoney);
                        }
                        // Each cell is filled by exact string match on the label. Dates with no
                        // bills keep the 0 set in the arrays.
                        for (int i = 0; i < 5; i++) {
                            for (int j = 0; j < mLabels[i].length; j++) {
                                if (outcomeMoneyMap.containsKey(mLabels[i][j])) {
                                    outComeValues[i][j] = outcomeMoneyMap.get(mLabels[i][j]);
                                }
                                if (incomeMoneyMap.containsKey(mLabels[i][j])) {
                                    inComeValues[i][j] = incomeMoneyMap.get(mLabels[i][j]);
                                }
                            }
                        }
                        // The chart is drawn first, and its firstWeekClick call runs before the
                        // rankings are rebuilt. initPaihang then replaces the list for this range.
                        initLineChartView(week, type);
                        initPaihang(week, type);

                        progress.dismiss();
                    } else {
                        progress.dismiss();
                    }
                }
            });

        }
    }


    /**
     * Returns the map's values, each a list of bills, in the map's iteration order.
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

    //按账单日期排序
    public void sortList(List<Bill> list) {
        // The pattern "yyyy-M-d" parses unpadded dates. If either date fails to parse, compare
        // returns 0 and treats the two bills as equal.
        final Format f = new SimpleDateFormat("yyyy-M-d");
        Collections.sort(list, new Comparator<Bill>() {
            @Override
            public int compare(Bill o1, Bill o2) {
                int flag = 0;
                try {
                    Date d1 = (Date) f.parseObject(o1.billTime);
                    Date d2 = (Date) f.parseObject(o2.billTime);
                    flag = d1.compareTo(d2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return flag;
            }
        });
    }

    //对排行榜进行排序
    public void sortPaihangList(List<ReportPaihang> list) {
        // Compares o2 with o1, so larger totals come first.
        Collections.sort(list, new Comparator<ReportPaihang>() {
            @Override
            public int compare(ReportPaihang o1, ReportPaihang o2) {
                return new Double(o2.totalMoney).compareTo(new Double(o1.totalMoney));
            }
        });
    }

    //再次刷新排行
    public void refreshPaihang(int week, String bill_type) {
        if (bill_type.equals("支出")) {
            reportPaihangs = new ArrayList<>();
            reportPaihangs = paihangTotalOutComeMap.get(week);
            reportListAdapter = new ReportListAdapter(ReportActivity.this, reportPaihangs);
            listView.setLayoutManager(new LinearLayoutManager(this));
            listView.setAdapter(reportListAdapter);
            paihangTitleMoney.setText("排行榜   |  " + "总支出: ¥" + String.valueOf(paihangoutcomeTitleMap.get(week)));
        } else {
            reportPaihangs = new ArrayList<>();
            reportPaihangs = paihangTotalInComeMap.get(week);
            reportListAdapter = new ReportListAdapter(ReportActivity.this, reportPaihangs);
            listView.setLayoutManager(new LinearLayoutManager(this));
            listView.setAdapter(reportListAdapter);
            paihangTitleMoney.setText("排行榜   |  " + "总收入: ¥" + String.valueOf(paihangintcomeTitleMap.get(week)));
        }
    }


    /**
     * Refills the shared label and point lists for the given range and passes the same chart data
     * to the chart again, so the existing Line picks up the new values.
     */
    public void refreshLineChart(int week, String type) {
        // Before the first load has drawn the chart (signed out, pending or failed) there is
        // nothing to refresh.
        if (lineChart == null) {
            return;
        }
        String[] newdate = mLabels[week];

        //填充数据
        mAxisXValues.clear();
        for (int i = 0; i < newdate.length; i++) {
            mAxisXValues.add(new AxisValue(i).setLabel(TimeTools.getMonth(newdate[i]) + "-" + TimeTools.getMonthOfDay(newdate[i])));
        }

        mPointValues.clear();
        if (type.equals("支出")) {
            float score[] = new float[outComeValues[week].length];
            //图表的数据点
            for (int i = 0; i < outComeValues[week].length; i++) {
                score[i] = (float) outComeValues[week][i];
            }

            for (int i = 0; i < score.length; i++) {
                mPointValues.add(new PointValue(i, score[i]));
            }
        } else {
            float score[] = new float[inComeValues[week].length];
            //图表的数据点
            for (int i = 0; i < inComeValues[week].length; i++) {
                score[i] = (float) inComeValues[week][i];
            }

            for (int i = 0; i < score.length; i++) {
                mPointValues.add(new PointValue(i, score[i]));
            }
        }
        //整月显示时放宽标签字符数，避免标签重叠
        if (week == Config.THIS_MONTH) {
            // A whole month has up to 31 labels, so more characters are allowed per label.
            axisX.setMaxLabelChars(5);
        }
        axisX.setValues(mAxisXValues);

        lineChartData.setAxisXBottom(axisX);
        lineChart.setLineChartData(lineChartData);
        // 数据更新动画
        lineChart.startDataAnimation();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_time_select:
                datapickDialog.show();
                break;
            case R.id.change_billtype:
                changeBillTypeDialog.show();
                break;
            case R.id.firstWeek:
                firstWeekClick();
                break;
            case R.id.secondWeek:
                secondWeekClick();
                break;
            case R.id.threeWeek:
                threeWeekClick();
                break;
            case R.id.fourWeek:
                fourWeekClick();
                break;
            case R.id.thismonth:
                thisMonthClick();
                break;
            case R.id.thisyear:
                thisYearClick();
                break;
            default:
                break;
        }
    }

    /**
     * The underline views under each range tab; the click methods show only the selected tab's
     * line.
     */
    public View firetWeekLine, secondWeekLine, threeWeekLine, fourWeekLine, thisMonthLine, thisYearLine;

    /**
     * Only restyles the tabs. The chart, the ranking and nowWeek stay as they were, so a tapped
     * point still maps through the previous range.
     */
    private void thisYearClick() {
        firetWeekLine.setVisibility(View.GONE);
        firetWeek.setTextColor(Color.GRAY);
        secondWeek.setTextColor(Color.GRAY);
        secondWeekLine.setVisibility(View.GONE);
        threeWeek.setTextColor(Color.GRAY);
        threeWeekLine.setVisibility(View.GONE);
        fourWeek.setTextColor(Color.GRAY);
        fourWeekLine.setVisibility(View.GONE);
        thisMonth.setTextColor(Color.GRAY);
        thisMonthLine.setVisibility(View.GONE);
        thisYear.setTextColor(Color.BLACK);
        thisYearLine.setVisibility(View.VISIBLE);
    }

    /**
     * Every tab method follows the same pattern: restyle all six tabs, render the range from
     * stored data, then record it in nowWeek. This one uses range 4, the whole month.
     */
    private void thisMonthClick() {
        firetWeekLine.setVisibility(View.GONE);
        firetWeek.setTextColor(Color.GRAY);
        secondWeek.setTextColor(Color.GRAY);
        secondWeekLine.setVisibility(View.GONE);
        threeWeek.setTextColor(Color.GRAY);
        threeWeekLine.setVisibility(View.GONE);
        fourWeek.setTextColor(Color.GRAY);
        fourWeekLine.setVisibility(View.GONE);
        thisMonth.setTextColor(Color.BLACK);
        thisMonthLine.setVisibility(View.VISIBLE);
        thisYear.setTextColor(Color.GRAY);
        thisYearLine.setVisibility(View.GONE);
        refreshPaihang(Config.THIS_MONTH, type);
        refreshLineChart(Config.THIS_MONTH, type);
        nowWeek = Config.THIS_MONTH;
    }

    private void fourWeekClick() {
        firetWeekLine.setVisibility(View.GONE);
        firetWeek.setTextColor(Color.GRAY);
        secondWeek.setTextColor(Color.GRAY);
        secondWeekLine.setVisibility(View.GONE);
        threeWeek.setTextColor(Color.GRAY);
        threeWeekLine.setVisibility(View.GONE);
        fourWeek.setTextColor(Color.BLACK);
        fourWeekLine.setVisibility(View.VISIBLE);
        thisMonth.setTextColor(Color.GRAY);
        thisMonthLine.setVisibility(View.GONE);
        thisYear.setTextColor(Color.GRAY);
        thisYearLine.setVisibility(View.GONE);
        refreshPaihang(Config.FOUR_WEEK, type);
        refreshLineChart(Config.FOUR_WEEK, type);
        nowWeek = Config.FOUR_WEEK;
    }

    private void threeWeekClick() {
        firetWeekLine.setVisibility(View.GONE);
        firetWeek.setTextColor(Color.GRAY);
        secondWeek.setTextColor(Color.GRAY);
        secondWeekLine.setVisibility(View.GONE);
        threeWeek.setTextColor(Color.BLACK);
        threeWeekLine.setVisibility(View.VISIBLE);
        fourWeek.setTextColor(Color.GRAY);
        fourWeekLine.setVisibility(View.GONE);
        thisMonth.setTextColor(Color.GRAY);
        thisMonthLine.setVisibility(View.GONE);
        thisYear.setTextColor(Color.GRAY);
        thisYearLine.setVisibility(View.GONE);
        refreshPaihang(Config.THREE_WEEK, type);
        refreshLineChart(Config.THREE_WEEK, type);
        nowWeek = Config.THREE_WEEK;
    }

    /**
     * Public because initLineChartView and onCHangeZhangbenClick also call it to reset the view to
     * range 0.
     */
    public void firstWeekClick() {
        firetWeekLine.setVisibility(View.VISIBLE);
        firetWeek.setTextColor(Color.BLACK);
        secondWeek.setTextColor(Color.GRAY);
        secondWeekLine.setVisibility(View.GONE);
        threeWeek.setTextColor(Color.GRAY);
        threeWeekLine.setVisibility(View.GONE);
        fourWeek.setTextColor(Color.GRAY);
        fourWeekLine.setVisibility(View.GONE);
        thisMonth.setTextColor(Color.GRAY);
        thisMonthLine.setVisibility(View.GONE);
        thisYear.setTextColor(Color.GRAY);
        thisYearLine.setVisibility(View.GONE);
        refreshPaihang(Config.FIRST_WEEK, type);
        refreshLineChart(Config.FIRST_WEEK, type);
        nowWeek = Config.FIRST_WEEK;
    }

    private void secondWeekClick() {
        firetWeekLine.setVisibility(View.GONE);
        firetWeek.setTextColor(Color.GRAY);
        secondWeek.setTextColor(Color.BLACK);
        secondWeekLine.setVisibility(View.VISIBLE);
        threeWeek.setTextColor(Color.GRAY);
        threeWeekLine.setVisibility(View.GONE);
        fourWeek.setTextColor(Color.GRAY);
        fourWeekLine.setVisibility(View.GONE);
        thisMonth.setTextColor(Color.GRAY);
        thisMonthLine.setVisibility(View.GONE);
        thisYear.setTextColor(Color.GRAY);
        thisYearLine.setVisibility(View.GONE);
        refreshPaihang(Config.SECOND_WEEK, type);
        refreshLineChart(Config.SECOND_WEEK, type);
        nowWeek = Config.SECOND_WEEK;
    }

    /**
     * Handles both dialogs. The two type choices re-render stored data, and dialog_sure reloads
     * for a new month. Each needs a cached user ID; otherwise it shows a sign-in toast.
     */
    @Override
    public void onCHangeZhangbenClick(VarietyDialog dialog, View view) {
        switch (view.getId()) {
            case R.id.income_dialog_layout:
                if (Config.getCachedUserID(this) != null) {
                    // Only acts when the type actually changes, and then goes back to range 0.
                    if (!type.equals("收入")) {
                        type = "收入";
                        actionTitle.setText(type + "(" + selectYear + "-" + selectMonth + "月)");
                        firstWeekClick();
                    }
                } else
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                break;
            case R.id.outcome_dialog_layout:
                if (Config.getCachedUserID(this) != null) {
                    if (!type.equals("支出")) {
                        type = "支出";
                        actionTitle.setText(type + "(" + selectYear + "-" + selectMonth + "月)");
                        firstWeekClick();
                    }
                } else
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                break;
            case R.id.dialog_sure:
                //按所选年月重新加载报表
                if (Config.getCachedUserID(this) != null) {
                    // The picked month and year come from static getters on VarietyDialog, not
                    // from the dialog argument.
                    selectMonth = VarietyDialog.getDataTimeOfMonth();
                    selectYear = VarietyDialog.getDataTimeOfYear();
                    actionTitle.setText(type + "(" + selectYear + "-" + selectMonth + "月)");
                    init(selectMonth, selectYear, type, Config.FIRST_WEEK);
                    // Runs before the query returns, so it first draws the freshly zeroed arrays
                    // for the new month. The callback then redraws with the real totals.
                    firstWeekClick();
                } else
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
        // A zero point opens nothing. This includes days whose bills are all of the other type.
        if (value.getY() != 0) {
            Intent intent = new Intent(this, ReportDetailActivity.class);
            // The x value was set to the point index, so casting it gives the column in
            // mLabels[nowWeek].
            intent.putExtra("time", mLabels[nowWeek][(int) value.getX()]);
            startActivity(intent);
        } else {
            Toast.makeText(this, "暂无账单", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onValueDeselected() {

    }

    //接收登录后的广播，重新加载所选月份的报表
    public class ReportReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the selected month and type after a login broadcast.
            init(selectMonth, selectYear, type, Config.FIRST_WEEK);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(loginReceiver);
        if (loadProgress != null) {
            loadProgress.dismiss();
        }
    }
}
