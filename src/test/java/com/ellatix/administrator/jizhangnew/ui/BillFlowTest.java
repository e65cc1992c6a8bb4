/*
 * Drives bill entry, the 账单 tab and the budget screen under Robolectric. Before each test, a fresh
 * user is registered with two saved accounts: wx with a balance of 100 and zfb with 200.
 * MainActivity is also opened at that point. Tests add bills through note and add on
 * AddNoteActivity, then read back balances, bills and the user with find. find queries the store,
 * waits with idle and copies the list that the listener filled. RecyclerView rows are checked by
 * binding a new view holder at a position rather than by reading laid-out children.
 */
package com.ellatix.administrator.jizhangnew.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellatix.administrator.jizhangnew.R;
import com.ellatix.administrator.jizhangnew.bean.*;
import com.ellatix.administrator.jizhangnew.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.*;

import static com.ellatix.administrator.jizhangnew.Screens.*;
import static org.junit.Assert.*;

/** Jobs 10-12: add a bill; edit or delete it from the 账单 tab; a month's bills and its budget. */
@RunWith(RobolectricTestRunner.class)
public class BillFlowTest {
    /**
     * Y and M come from Config's current-year and current-month constants. The bill tab opens on
     * this month, as the ledger title "日常账本(Y-M)" shows.
     */
    private final int Y = Config.NOWYEAR, M = Config.NOWMONTH;
    /**
     * wx and zfb hold the accounts' object ids, not Account objects.
     */
    private String uid, wx, zfb;
    private MainActivity main;

    @Before
    public void logIn() {
        uid = register(newName(), "pw");
        wx = account("holder", Config.WECHAT, 100);
        zfb = account("bob", Config.ZHIFUBAO, 200);
        main = open(MainActivity.class);
    }

    @Test
    public void addSavesBillWithSplitDateLowersBalanceRaisesCount() {
        // This taps categories IMGID[0] and IMGID[2], so the bill is saved with billYongtu [0, 2].
        // The picked date is also stored split into year, month, day and weekday.
        AddNoteActivity a = note("30", 2024, 3, 15, 0, 2);
        // The first account is chosen by default, shown as type(holder).
        assertEquals("微信(holder)", text(a, R.id.bill_account));
        type(a, R.id.beizhu_edit, "lunch");
        click(a, R.id.finish_new_bill);
        assertEquals("记账成功", toast());
        assertTrue(a.isFinishing());
        Bill b = bills().get(0);
        assertEquals(Arrays.asList("2024-3-15", "支出", "日常账本", "lunch", "微信(holder)", wx, "周五", "[0, 2]"),
                Arrays.asList(b.billTime, b.bill_type, b.bill_zhangben, b.bill_beizhu, b.bill_account_type,
                        b.bill_account_id, b.billtimeOfWeek, "" + b.billYongtu));
        assertEquals(Arrays.asList(2024, 3, 15), Arrays.asList(b.billtimeOfYear, b.billtimeOfMonth, b.billtimeOfDay));
        assertEquals(30.0, b.bill_money, 0);
        // The expense lowers wx from 100 to 70. The bill count goes from 0 to 1 in both the cache
        // and the stored user.
        assertEquals(70.0, balance(wx), 0);
        assertEquals(1, Config.getCachedUserEllatixCount(main));
        assertEquals(1, user().ellatixCount);
    }

    @Test
    public void addRefusesEmptyOrZeroAmountNoCategoryAndNoAccount() {
        // The alerts come in a fixed order: empty amount, zero, format ("."), then missing
        // category.
        AddNoteActivity a = note("", Y, M, 1, 0);
        click(a, R.id.finish_new_bill);
        assertEquals("金额不能为空", alert());
        type(a, R.id.money_edit, "0");
        click(a, R.id.finish_new_bill);
        assertEquals("金额不能为零", alert());
        type(a, R.id.money_edit, ".");
        click(a, R.id.finish_new_bill);
        assertEquals("金额格式错误", alert());
        click(a, Config.IMGID[0]); // a second tap unselects the category
        type(a, R.id.money_edit, "5");
        click(a, R.id.finish_new_bill);
        assertEquals("用途不能为空", alert());
        assertFalse(a.isFinishing());
        // Nothing was saved, and the balance is untouched.
        assertTrue(bills().isEmpty());
        assertEquals(100.0, balance(wx), 0);

        // Registering again switches the current user to one with no accounts.
        register(newName(), "pw"); // a user without accounts
        a = note("5", Y, M, 1, 0);
        assertEquals(Config.NOACCOUNT, text(a, R.id.bill_account));
        click(a, R.id.finish_new_bill);
        assertEquals("账户不能为空", alert());
        assertFalse(a.isFinishing());
    }

    @Test
    public void addIncomeRaisesBalanceAndBabyBillOnOtherAccountTakesBabyCategories() {
        // outcome_layout and income_dialog_layout are view ids above 27, so note clicks them
        // directly. They switch the bill to income before category 23 is picked, which raises wx
        // from 100 to 150.
        add("50", Y, M, 1, R.id.outcome_layout, R.id.income_dialog_layout, 23);
        // This is a 15 expense in the baby ledger with category 17, moved to zfb, so zfb drops
        // from 200 to 185.
        AddNoteActivity a = note("15", Y, M, 2, 0, R.id.change_zhangben, R.id.baby_dialog_zhangben, 17);
        choose(a, zfb);
        assertEquals("支付宝(bob)", text(a, R.id.bill_account));
        click(a, R.id.finish_new_bill);
        assertEquals(185.0, balance(zfb), 0);
        assertEquals(150.0, balance(wx), 0);
        List<Bill> all = bills();
        // Index 0 is the first bill added, so this relies on bills() returning bills in the order
        // they were stored.
        assertEquals("收入 [23]", all.get(0).bill_type + " " + all.get(0).billYongtu);
        assertEquals("宝宝账本 支出 [17] " + zfb, all.get(1).bill_zhangben + " " + all.get(1).bill_type + " "
                + all.get(1).billYongtu + " " + all.get(1).bill_account_id);
    }

    @Test
    public void billTabGroupsMonthByDayWithTotalsAndSwitchesMonthAndLedger() {
        // This is the previous month with year wrap: M = 1 gives py = Y - 1 and pm = 12.
        int py = M == 1 ? Y - 1 : Y, pm = M == 1 ? 12 : M - 1;
        add("30", Y, M, 1, 0);
        add("20", Y, M, 1, 4);
        add("100", Y, M, 2, R.id.outcome_layout, R.id.income_dialog_layout, 23);
        add("40", py, pm, 3, 0);
        add("15", py, pm, 3, R.id.change_zhangben, R.id.baby_dialog_zhangben, 17);
        BillActivity b = billTab();
        // There are three rows: the two day-1 bills and the day-2 income. Last month's bill and
        // the baby-ledger bill are excluded.
        assertEquals(3, rows(b));
        assertEquals(day(Y, M, 1), rowText(b, 0, R.id.tv_sticky_header_view));
        // Row 1 shares day 1 with row 0, so its header is hidden.
        assertEquals(View.GONE, row(b, 1).findViewById(R.id.tv_sticky_header_view).getVisibility());
        assertEquals(day(Y, M, 2), rowText(b, 2, R.id.tv_sticky_header_view));
        assertEquals("+¥100.0", rowText(b, 2, R.id.bill_money));
        assertEquals("本月收入：+¥100.0", text(b, R.id.this_month_income));
        // The outcome total is 30 + 20 = 50. The income is the single 100.
        assertEquals("-¥50.0", text(b, R.id.this_month_outcome));
        // No budget has been set, so the budget line shows --.
        assertEquals("预算支出：¥--", text(b, R.id.yusuan));

        // Moving to the previous month leaves only the 40 bill in 日常账本.
        pickDate(b, R.id.date_time_select, py, pm, 1);
        assertEquals("日常账本(" + py + "-" + pm + ")", text(b, R.id.zhangben_name));
        assertEquals(1, rows(b));
        assertEquals("-¥40.0", text(b, R.id.this_month_outcome));

        click(b, R.id.more);
        click(b, R.id.switch_zhangben);
        assertEquals("宝宝账本(" + py + "-" + pm + ")", text(b, R.id.zhangben_name));
        assertEquals(1, rows(b));
        // Switching ledger keeps the picked month and shows the baby bill with category 17,
        // labelled 玩具.
        assertEquals("玩具", rowText(b, 0, R.id.bill_yongtu_text));
        assertEquals("-¥15.0", text(b, R.id.this_month_outcome));
    }

    @Test
    public void budgetSetFromBillTabShowsOnBudgetLineAndIsStored() {
        add("30", Y, M, 1, 0);
        BillActivity b = billTab();
        SettingYusuanActivity s = budget(b);
        // The budget screen receives the shown month as an unpadded "Y-M" key.
        assertEquals(Y + "-" + M, s.getIntent().getStringExtra("time"));
        click(s, R.id.save);
        assertEquals("预算不能为空", alert());
        type(s, R.id.yusuan_edit, ".");
        click(s, R.id.save);
        assertEquals("预算格式错误", alert());
        type(s, R.id.yusuan_edit, "100");
        click(s, R.id.save);
        assertEquals("设置成功", toast());
        // The remaining budget is 100 - 30 spent = 70.
        assertEquals("预算剩余：¥70.0", text(b, R.id.yusuan));
        assertEquals(100.0, user().yusuan.get(Y + "-" + M), 0);
        s = budget(b);
        type(s, R.id.yusuan_edit, "20");
        click(s, R.id.save);
        // The overspend is 20 - 30. The regex accepts the amount with or without a minus sign.
        assertTrue(text(b, R.id.yusuan), text(b, R.id.yusuan).matches("预算超支：¥-?10\\.0"));
    }

    @Test
    public void tappedBillOpensPrefilledAndEditSavesNewAmount() {
        AddNoteActivity a = note("30", Y, M, 1, 0, 2);
        type(a, R.id.beizhu_edit, "lunch");
        click(a, R.id.finish_new_bill);
        BillActivity b = billTab();
        AddNoteActivity e = openRow(b, 0);
        // A tapped bill opens AddNoteActivity in edit mode with its fields filled in.
        assertEquals(View.VISIBLE, e.findViewById(R.id.edit_bill_layout).getVisibility());
        assertEquals(Arrays.asList("30.0", "lunch", "微信(holder)", Y + "-" + M + "-1"), Arrays.asList(
                text(e, R.id.money_edit), text(e, R.id.beizhu_edit), text(e, R.id.bill_account), text(e, R.id.data_select)));
        type(e, R.id.money_edit, "45");
        click(e, R.id.edit_finish_bill);
        // The edit asks for confirmation before saving.
        confirm();
        assertEquals("修改成功", toast());
        List<Bill> all = bills();
        assertEquals(1, all.size());
        // The categories are kept, and only the amount changed.
        assertEquals("45.0 [0, 2]", all.get(0).bill_money + " " + all.get(0).billYongtu);
        // The old 30 is reversed and the new 45 is spent: 100 - 45 = 55.
        assertEquals(55.0, balance(wx), 0);
        assertEquals("-¥45.0", rowText(b, 0, R.id.bill_money));
    }

    @Test
    public void editWithOtherTypeOrOtherAccountKeepsBothBalancesRight() {
        add("30", Y, M, 1, 0);
        BillActivity b = billTab();
        AddNoteActivity e = openRow(b, 0);
        click(e, R.id.outcome_layout);
        click(e, R.id.income_dialog_layout);
        click(e, Config.IMGID[23]);
        click(e, R.id.edit_finish_bill);
        confirm();
        // Changing the 30 expense to income reverses it and adds it back: 100 + 30 = 130.
        assertEquals(130.0, balance(wx), 0);

        e = openRow(b, 0);
        choose(e, zfb);
        click(e, R.id.edit_finish_bill);
        confirm();
        // Moving the income to zfb takes it out of wx (130 - 30 = 100) and puts it into zfb (200 +
        // 30 = 230).
        assertEquals(100.0, balance(wx), 0);
        assertEquals(230.0, balance(zfb), 0);
        Bill s = bills().get(0);
        assertEquals("收入 [23] 支付宝(bob) " + zfb, s.bill_type + " " + s.billYongtu + " " + s.bill_account_type + " " + s.bill_account_id);
    }

    @Test
    public void deleteReversesBalanceRemovesBillAndLowersCount() {
        add("30", Y, M, 1, 0);
        add("20", Y, M, 2, 1);
        BillActivity b = billTab();
        AddNoteActivity e = openRow(b, 0);
        click(e, R.id.delete_bill);
        confirm();
        assertEquals("删除成功", toast());
        // 100 - 30 - 20 = 50 before the delete. Deleting the 30 bill gives 80.
        assertEquals(80.0, balance(wx), 0);
        List<Bill> all = bills();
        assertEquals(1, all.size());
        assertEquals(20.0, all.get(0).bill_money, 0);
        // The count drops from 2 to 1 in both the cache and the stored user.
        assertEquals(1, Config.getCachedUserEllatixCount(main));
        assertEquals(1, user().ellatixCount);
        assertEquals(1, rows(b));
    }

    @Test
    public void deleteAfterPickingAnotherAccountAndEditWithoutItsAccountKeepBalances() {
        add("30", Y, M, 1, 0);
        BillActivity b = billTab();
        AddNoteActivity e = openRow(b, 0);
        choose(e, zfb);
        click(e, R.id.delete_bill);
        confirm();
        // The delete refunds the bill's own account, wx, not the account picked on screen, so both
        // balances end at their starting values.
        assertEquals(100.0, balance(wx), 0);
        assertEquals(200.0, balance(zfb), 0);

        // wx is at 70 again after this add.
        add("30", Y, M, 1, 0);
        network(false); // the bill's account does not load
        e = openRow(b, 0);
        // The account failed to load, so the screen must not stay busy.
        assertEquals("载入失败", toast());
        assertFalse(busy());
        network(true);
        choose(e, zfb);
        click(e, R.id.edit_finish_bill);
        confirm();
        click(e, R.id.delete_bill);
        assertEquals("载入失败", toast());
        // With the account not loaded, neither the edit nor the delete changed the stored bill or
        // any balance.
        assertEquals(wx, bills().get(0).bill_account_id);
        assertEquals(70.0, balance(wx), 0);
        assertEquals(200.0, balance(zfb), 0);
    }

    @Test
    public void billTabStillWorksAfterFailedQueries() {
        add("30", Y, M, 1, 0);
        network(false);
        BillActivity b = billTab();
        assertEquals("数据获取失败", toast());
        assertFalse(busy());
        // The ledger title is still set even though the bill query failed.
        assertEquals("日常账本(" + Y + "-" + M + ")", text(b, R.id.zhangben_name));

        network(true);
        // The activity is built directly, outside MainActivity, and requests made while idle runs
        // with the network off fail.
        b = Robolectric.buildActivity(BillActivity.class).create().get(); // the budget loads, the bills fail
        network(false);
        idle();
        network(true);
        click(b, R.id.more);
        click(b, R.id.switch_zhangben);
        assertEquals("宝宝账本(" + Y + "-" + M + ")", text(b, R.id.zhangben_name));
        // Switching ledger still works after the failure, and there are no baby-ledger bills.
        assertEquals(0, rows(b));
    }

    /** 记一笔: clicks the views (below 28: category indices), picks the date, types the amount. */
    private AddNoteActivity note(String money, int y, int m, int d, int... clicks) {
        click(main, R.id.add_note);
        AddNoteActivity a = follow(main, AddNoteActivity.class);
        // View ids are far above 27, so the c < 28 test separates category indices from ids. The
        // clicks run before the date is picked and the amount typed.
        for (int c : clicks) click(a, c < 28 ? Config.IMGID[c] : c);
        pickDate(a, R.id.data_select, y, m, d);
        type(a, R.id.money_edit, money);
        return a;
    }

    private void add(String money, int y, int m, int d, int... clicks) {
        // The result is not checked here. Callers assert what should follow.
        click(note(money, y, m, d, clicks), R.id.finish_new_bill);
    }

    private BillActivity billTab() {
        click(main, R.id.tab_bill);
        return follow(main, BillActivity.class);
    }

    private static void choose(AddNoteActivity a, String accountId) {
        // This opens the account dialog. Each adapter row is then built and matched on the Account
        // object stored as its tag.
        click(a, R.id.account_layout);
        ListView list = a.accountSelectDialog.findViewById(R.id.addnote_accountlist);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list).findViewById(R.id.account_list__select_layout);
            // If no row matches, nothing is clicked and the current account stays selected.
            if (((Account) row.getTag()).getObjectId().equals(accountId)) row.performClick();
        }
        // idle lets the work started by the click settle before the caller continues.
        idle();
    }

    private static SettingYusuanActivity budget(BillActivity b) {
        click(b, R.id.more);
        click(b, R.id.setting_yusuan);
        return follow(b, SettingYusuanActivity.class);
    }

    private static View row(BillActivity b, int i) {
        RecyclerView rv = b.rvStickyExample;
        // The holder is created with view type 0 and bound to position i, so rows can be read and
        // clicked without layout. Its click listener comes from binding.
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, i);
        return h.itemView;
    }

    private static String rowText(BillActivity b, int i, int id) {
        return ((TextView) row(b, i).findViewById(id)).getText().toString();
    }

    private static int rows(BillActivity b) {
        return b.rvStickyExample.getAdapter().getItemCount();
    }

    private static AddNoteActivity openRow(BillActivity b, int i) {
        row(b, i).performClick();
        return follow(b, AddNoteActivity.class);
    }

    private static String day(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.set(y, m - 1, d);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
        // "日一二三四五六". A Sunday gives charAt(0), which is 日.
        return m + "-" + d + "周" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1);
    }

    private String account(String holder, String type, double money) {
        Account a = new Account(holder, type, money);
        a.setUserId(uid);
        // The caller gets only the new account's object id.
        return save(a).getObjectId();
    }

    /**
     * JUnit creates a new instance for each test, so got is not shared between tests.
     */
    private final List<Object> got = new ArrayList<>();

    private <T> List<T> find(String field, Object value, FindListener<T> listener) {
        got.clear();
        new BmobQuery<T>().addWhereEqualTo(field, value).findObjects(listener);
        idle();
        // The copy keeps the returned list stable when later finds clear got.
        return new ArrayList<>((List<T>) got);
    }

    /**
     * This returns the balance of the first account with that id. get(0) throws if the account is
     * not found.
     */
    private double balance(String id) {
        return find("objectId", id, new FindListener<Account>() {
            public void done(List<Account> l, BmobException e) { got.addAll(l); }
        }).get(0).accountYuer;
    }

    private List<Bill> bills() {
        // These are all bills of the current test user, in the order the store returns them.
        return find("userID", uid, new FindListener<Bill>() {
            public void done(List<Bill> l, BmobException e) { got.addAll(l); }
        });
    }

    private User user() {
        return find("objectId", uid, new FindListener<User>() {
            public void done(List<User> l, BmobException e) { got.addAll(l); }
        }).get(0);
    }
}
