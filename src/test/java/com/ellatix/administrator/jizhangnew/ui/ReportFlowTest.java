/*
 * Drives the report screen under Robolectric: seed stores bills for a new user, openReport reaches
 * ReportActivity through the main screen's report tab, and each test then clicks range tabs, the
 * bill-type switch or the date picker before reading results back. chart flattens the first line's
 * point heights, and pts builds the expected string in the same shape; board and rows read the
 * ranking title and the laid-out list rows into text, so every check is a plain string comparison.
 * Point i of a range stands for that range's (i+1)th day, which is also how tap maps a point to a
 * date.
 */
package com.ellatix.administrator.jizhangnew.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ellatix.administrator.jizhangnew.R;
import com.ellatix.administrator.jizhangnew.bean.Bill;
import com.ellatix.administrator.jizhangnew.util.TimeTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lecho.lib.hellocharts.model.PointValue;

import static com.ellatix.administrator.jizhangnew.Screens.*;
import static com.ellatix.administrator.jizhangnew.util.Config.NOWMONTH;
import static com.ellatix.administrator.jizhangnew.util.Config.NOWYEAR;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportFlowTest {
    /**
     * Ranking title prefixes for spending and income; the total follows, e.g. OUT + "62.0", and
     * board appends the rows after one space.
     */
    private static final String OUT = "排行榜   |  总支出: ¥", IN = "排行榜   |  总收入: ¥";
    /**
     * other is a second month of the same year: m = 12 gives 11 and m = 3 gives 4, so the year
     * never has to roll over.
     */
    private final int y = NOWYEAR, m = NOWMONTH, other = m == 12 ? 11 : m + 1;

    @Test
    public void reportDrawsEachRangeWithItsRanking() {
        seed();
        ReportActivity r = openReport();
        assertEquals("支出(" + y + "-" + m + "月)", text(r, R.id.actionTitle));
        // The first range has seven points for days 1 to 7; day 2 holds 30 + 20 = 50 of spending
        // at index 1 and day 5 holds 12 at index 4, while the 500 income on day 2 is left out.
        assertEquals(pts(7, 1, 50, 4, 12), chart(r));
        // Category 1 sums 20 + 12 = 32 and category 0 sums 30; shares are cut, not rounded, so
        // 32/62 = 51.6 shows 51% and 30/62 = 48.4 shows 48%.
        assertEquals(OUT + "62.0 零食烟酒 51% ¥32.0;餐饮 48% ¥30.0;", board(r));

        click(r, R.id.secondWeek);
        // The second week covers days 8 to 14, so the 7 on day 10 sits at index 2.
        assertEquals(pts(7, 2, 7), chart(r));
        assertEquals(OUT + "7.0 住房 100% ¥7.0;", board(r));
        click(r, R.id.threeWeek);
        // The third week starts at day 15, putting day 16 at index 1.
        assertEquals(pts(7, 1, 8), chart(r));
        assertEquals(OUT + "8.0 交通 100% ¥8.0;", board(r));
        int days = YearMonth.of(y, m).lengthOfMonth();
        click(r, R.id.fourWeek);
        // The last range runs from day 22 to the month's end, days - 21 points (10 for a 31-day
        // month): day 22 is at index 0 with 40 and day 28 at index 6 with 5, and 40/45 = 88.9
        // shows 88%.
        assertEquals(pts(days - 21, 0, 40, 6, 5), chart(r));
        assertEquals(OUT + "45.0 购物 88% ¥40.0;餐饮 11% ¥5.0;", board(r));
        click(r, R.id.thismonth);
        // The whole month has one point per day at index day - 1 and totals 50 + 12 + 7 + 8 + 40 +
        // 5 = 122; the bills of the other month, the previous year and the other user id add
        // nothing.
        assertEquals(pts(days, 1, 50, 4, 12, 9, 7, 15, 8, 21, 40, 27, 5), chart(r));
        // Category 0 now also takes day 28's 5, giving 35, and 35/122 = 28.7 shows 28%.
        assertEquals(OUT + "122.0 购物 32% ¥40.0;餐饮 28% ¥35.0;零食烟酒 26% ¥32.0;交通 6% ¥8.0;住房 5% ¥7.0;",
                board(r));
    }

    @Test
    public void incomeAndAnotherMonth() {
        seed();
        ReportActivity r = openReport();
        // Opens the type switch, then picks income from it; after this the chart and ranking count
        // only 收入 bills.
        click(r, R.id.change_billtype);
        click(r, R.id.income_dialog_layout);
        assertEquals("收入(" + y + "-" + m + "月)", text(r, R.id.actionTitle));
        // Only the 500 salary on day 2 is income, so point 1 alone is raised.
        assertEquals(pts(7, 1, 500), chart(r));
        assertEquals(IN + "500.0 工资 100% ¥500.0;", board(r));

        click(r, R.id.change_billtype);
        click(r, R.id.outcome_dialog_layout);
        // Picking day 1 of month other shows the first week of that month, where the single 99
        // bill of day 2 sits at index 1; spending was chosen again just before, so these checks
        // read spending.
        pickDate(r, R.id.date_time_select, y, other, 1);
        assertEquals("支出(" + y + "-" + other + "月)", text(r, R.id.actionTitle));
        assertEquals(pts(7, 1, 99), chart(r));
        assertEquals(OUT + "99.0 书籍 100% ¥99.0;", board(r));
    }

    @Test
    public void tappingADayListsThatDaysBillsOnly() {
        seed();
        ReportActivity r = openReport();
        // Tapping point 1 opens the detail screen for day 2, listing all three day-2 bills of both
        // types, spending marked - and income +, but none of the 77, 99 or 66 bills dated day 2
        // under another user, month or year.
        ReportDetailActivity d = tap(r, 1);
        assertEquals(y + "-" + m + "-2", d.getIntent().getStringExtra("time"));
        assertEquals("-¥30.0;-¥20.0;+¥500.0;", rows(d.listView, R.id.bill_money));

        // Day 3 has no bills, so the tap only shows a toast and starts no activity; tap then
        // returns null.
        tap(r, 2);
        assertEquals("暂无账单", toast());
        assertNull(shadowOf(r).getNextStartedActivity());

        click(r, R.id.fourWeek);
        // After the last-range tab, index 0 stands for day 22, not day 1.
        d = tap(r, 0);
        assertEquals(y + "-" + m + "-22", d.getIntent().getStringExtra("time"));
        assertEquals("-¥40.0;", rows(d.listView, R.id.bill_money));
    }

    @Test
    public void rankingSplitsBillsAcrossCategoriesAndSortsByAmount() {
        // A fresh user is registered here so that only the four bills below are counted.
        String uid = register(newName(), "pw1234");
        bill(uid, y, m, 3, "支出", 90, 5, 2, 7); // 30 to each of 娱乐, 购物, 医疗
        // This 45 goes wholly to category 2, which with its 30 share above reaches 75.
        bill(uid, y, m, 3, "支出", 45, 2);
        // Category 7 gets 20 more, 50 in all; the four bills total 90 + 45 + 20 + 1 = 156.
        bill(uid, y, m, 6, "支出", 20, 7);
        bill(uid, y, m, 6, "支出", 1, 9);
        ReportActivity r = openReport();
        // shares truncated: 75/156 -> 48, 50/156 -> 32, 30/156 -> 19, 1/156 -> 0 shown as 0.1%
        assertEquals(OUT + "156.0 购物 48% ¥75.0;医疗 32% ¥50.0;娱乐 19% ¥30.0;书籍 0.1% ¥1.0;", board(r));
    }

    @Test
    public void tabsBeforeTheFirstLoadAndLeavingDuringALoad() {
        ReportActivity r = openReport(); // signed out
        // A tab clicked before any data has loaded must not throw.
        click(r, R.id.secondWeek);
        seed();
        // Built straight from the controller rather than through the main screen.
        r = Robolectric.buildActivity(ReportActivity.class).create().start().resume().get();
        click(r, R.id.thismonth); // while the load is pending
        // The finished load still draws the first week, so the tab clicked while loading did not
        // switch the range.
        assertEquals(pts(7, 1, 50, 4, 12), chart(r));

        ActivityController<ReportActivity> c = Robolectric.buildActivity(ReportActivity.class).create().start().resume();
        // Right after resume a load is in flight, and destroying the activity mid-load must bring
        // busy() back to false.
        assertTrue(busy());
        c.pause().stop().destroy();
        assertFalse(busy());
        idle();
    }

    /**
     * Bills of the registered user fall on days 2 and 5 (first week), 10 (second), 16 (third), and
     * 22 and 28 (last range); the last three bills are decoys in another month, the previous year
     * and under an unregistered id, and no test counts them.
     */
    private void seed() {
        String uid = register(newName(), "pw1234");
        bill(uid, y, m, 2, "支出", 30, 0);
        bill(uid, y, m, 2, "支出", 20, 1);
        bill(uid, y, m, 2, "收入", 500, 23);
        bill(uid, y, m, 5, "支出", 12, 1);
        bill(uid, y, m, 10, "支出", 7, 3);
        bill(uid, y, m, 16, "支出", 8, 4);
        bill(uid, y, m, 22, "支出", 40, 2);
        bill(uid, y, m, 28, "支出", 5, 0);
        bill(uid, y, other, 2, "支出", 99, 9);
        bill(uid, y - 1, m, 2, "支出", 66, 6);
        bill(newName(), y, m, 2, "支出", 77, 8);
    }

    /**
     * Fills a Bill as the app stores it and saves it: billTime has no zero padding and ends in a
     * space, so month 3, day 2 of year y is written y + "-3-2 ", and the week field is worked out
     * from that string.
     */
    private static void bill(String uid, int y, int m, int d, String type, double money, Integer... cats) {
        Bill b = new Bill();
        b.userID = uid;
        b.billTime = y + "-" + m + "-" + d + " ";
        b.billtimeOfYear = y;
        b.billtimeOfMonth = m;
        b.billtimeOfDay = d;
        b.billtimeOfWeek = TimeTools.getWeek(b.billTime);
        b.bill_type = type;
        b.bill_money = money;
        b.bill_zhangben = "日常账本";
        // cats is copied into a new ArrayList, so each bill gets its own growable category list;
        // several cats split the amount across categories in the ranking test.
        b.billYongtu = new ArrayList<>(Arrays.asList(cats));
        b.bill_account_id = "acc";
        b.bill_account_type = "微信(amy)";
        save(b);
    }

    private static ReportActivity openReport() {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.tab_report);
        return follow(main, ReportActivity.class);
    }

    private static ReportDetailActivity tap(ReportActivity r, int i) {
        r.lineChart.getOnValueTouchListener().onValueSelected(0, i, values(r).get(i));
        // peek leaves the started intent in place for follow to use; with nothing started, tap
        // returns null.
        return shadowOf(r).peekNextStartedActivity() == null ? null : follow(r, ReportDetailActivity.class);
    }

    /** The ranking title, then the ranking rows. */
    private static String board(ReportActivity r) {
        return text(r, R.id.paihang_title_money) + " " + rows(r.listView, R.id.yongtu_zhanbi, R.id.paihang_money);
    }

    private static List<PointValue> values(ReportActivity r) {
        return r.lineChart.getLineChartData().getLines().get(0).getValues();
    }

    private static String chart(ReportActivity r) {
        StringBuilder s = new StringBuilder();
        // Y is cut to an int, so 50.0 reads 50; the seeded amounts are all whole.
        for (PointValue p : values(r)) s.append((int) p.getY()).append(',');
        return s.toString();
    }

    /** A chart of len points, zero except the given index/value pairs. */
    private static String pts(int len, int... at) {
        int[] v = new int[len];
        // at holds index, value pairs: pts(7, 1, 50, 4, 12) gives "0,50,0,0,12,0,0,", with the
        // same trailing comma as chart.
        for (int i = 0; i < at.length; i += 2) v[at[i]] = at[i + 1];
        StringBuilder s = new StringBuilder();
        for (int x : v) s.append(x).append(',');
        return s.toString();
    }

    /** The texts of the given views in each laid-out row, space separated, rows ended by ';'. */
    private static String rows(RecyclerView list, int... ids) {
        // The list is measured and laid out by hand at 1080 by 5000 pixels so its rows exist as
        // child views to read; rows beyond that height would not be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : ids) {
                // The last id in ids ends a row with ';', and the others are followed by a space.
                s.append(((TextView) list.getChildAt(i).findViewById(id)).getText()).append(id == ids[ids.length - 1] ? ";" : " ");
            }
        }
        // Runs of spaces, including any inside the view texts, collapse to one; the ranking title
        // is added in board outside this call and keeps its own spacing, which is why OUT and IN
        // keep three spaces.
        return s.toString().replaceAll(" +", " ");
    }
}
