/*
 * Drives the account screens end to end under Robolectric, using the shared Screens helpers to
 * register users, save accounts and bills, and tap, type and pick dates. Most tests seed data
 * first, open the 账户 tab from a new MainActivity, and then move through the list, detail and
 * create screens. Results are checked against the flattened visible text from shown, against
 * toasts and alerts, and against stored objects read back through find. Y, M and M2 are computed
 * once from the current calendar, so every seeded bill date is relative to the month the tests run
 * in.
 */
package com.ellatix.administrator.jizhangnew.ui;

import android.app.Activity;
import android.view.*;
import android.widget.TextView;

import com.ellatix.administrator.jizhangnew.R;
import com.ellatix.administrator.jizhangnew.bean.*;
import com.ellatix.administrator.jizhangnew.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.*;

import static com.ellatix.administrator.jizhangnew.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
    /**
     * Calendar.MONTH is 0-based, so M is the 1-based month. M2 is the next month, wrapping
     * December to January: M = 12 gives 12 % 12 + 1 = 1, and M = 5 gives 6.
     */
    private static final int Y = Calendar.getInstance().get(Calendar.YEAR),
            M = Calendar.getInstance().get(Calendar.MONTH) + 1, M2 = M % 12 + 1;
    /**
     * This list is shared by find and the anonymous listeners that fill it. find clears it at the
     * start of each call, so a returned list is only valid until the next find.
     */
    private static final List<Object> found = new ArrayList<>();

    @Test
    public void tabListsOwnAccountsAndCreatesEachType() {
        // This account belongs to a different user id, and the final text assertion shows it never
        // reaches this user's list.
        save(account("other", "微信", "eve", 9));
        register(newName(), "pw");
        AccountListActivity list = accountTab();
        // types and icons are index-aligned: tapping the i-th type button must give row i the i-th
        // icon drawable.
        int[] types = {R.id.wechat_select_layout, R.id.zhifubao_select_layout, R.id.bank_select_layout};
        int[] icons = {R.drawable.wechat_nomal, R.drawable.zhifubao_normal, R.drawable.bank_normal};
        for (int i = 0; i < 3; i++) {
            click(list, R.id.jump);
            assertEquals("accountlistActivity", shadowOf(list).peekNextStartedActivity().getStringExtra("tag"));
            AccountCreateActivity create = follow(list, AccountCreateActivity.class);
            type(create, R.id.money_edit, "10" + i);
            type(create, R.id.user_edit, "amy" + i);
            click(create, types[i]);
            // The bank name is typed on every pass, but the expected text shows it only for the
            // bank-type row (工商银行 amy2). The other rows show their type name.
            type(create, R.id.bank_name_edit, "工商银行");
            click(create, R.id.finish_new_account);
            assertTrue(create.isFinishing());
            // row(list, i) expects the list to refresh after each create, with the new account
            // placed at position i.
            assertEquals(icons[i], shadowOf(row(list, i).findViewById(R.id.account_img).getBackground()).getCreatedFromResId());
        }
        assertEquals("账户 微信 amy0 ¥100.0 支付宝 amy1 ¥101.0 工商银行 amy2 ¥102.0", shown(list));
    }

    @Test
    public void detailShowsThisMonthsBillsAndOtherMonths() {
        String uid = register(newName(), "pw");
        Account a = save(account(uid, "微信", "amy", 100));
        // The two bills in this month are deliberately entered out of day order. The expected text
        // lists day 3 before day 5, and each row reads date, category, note, signed amount,
        // account. [0] is shown as 餐饮, 收入 gets "+" and 支出 gets "-".
        save(bill(a, Y, M, 5, "收入", 30, "工资"));
        save(bill(a, Y, M, 3, "支出", 12.5, "午饭"));
        save(bill(a, Y - 1, M2, 1, "支出", 7, "去年"));
        // This bill is in the same month but on a different account of the same user, so it must
        // not appear in amy's detail.
        save(bill(save(account(uid, "支付宝", "bob", 1)), Y, M, 3, "支出", 99, "别的户"));
        AccountDetailActivity detail = detail(accountTab(), 0);
        // The weekday is always 周一 because bill() hardcodes billtimeOfWeek, whatever the real date
        // is.
        assertEquals(Y + "-" + M + "月 微信 amy ¥100.0 " + M + "-3周一 餐饮 午饭 -¥12.5 微信 "
                + M + "-5周一 餐饮 工资 +¥30.0 微信 " + M + "-3周一", shown(detail)); // + the sticky day header

        // Picking last year's M2 switches the header to (Y-1)-M2月 and shows only the one bill
        // seeded for that month.
        pickDate(detail, R.id.account_detail_date_select, Y - 1, M2, 1);
        assertEquals((Y - 1) + "-" + M2 + "月 微信 amy ¥100.0 " + M2 + "-1周一 餐饮 去年 -¥7.0 微信 "
                + M2 + "-1周一", shown(detail));
        // This year's M2 has no bills for this account, so the list is empty and a toast names the
        // month.
        pickDate(detail, R.id.account_detail_date_select, Y, M2, 1);
        assertTrue(shown(detail).startsWith(Y + "-" + M2 + "月 微信 amy ¥100.0")); // + a stale sticky header
        assertEquals(0, ((ViewGroup) detail.findViewById(R.id.bill_list_view)).getChildCount());
        assertEquals(M2 + "月暂无数据", toast());
    }

    @Test
    public void editPrefillsAndUpdatesAccountAndOpenDetail() {
        String uid = register(newName(), "pw");
        save(account(uid, "储蓄卡", "amy", 100));
        AccountListActivity list = accountTab();
        // The detail's more menu is opened and its edit item tapped. The create screen then opens
        // in edit mode.
        AccountDetailActivity detail = detail(list, R.id.edit_account_layout);
        AccountCreateActivity edit = follow(detail, AccountCreateActivity.class);
        // 建设银行 appears because account() gives every seeded account that bank name. The prefilled
        // amount is formatted as a double.
        assertEquals("修改账户 确认修改 微信 支付宝 储蓄卡 建设银行 100.0 amy", shown(edit));
        // "-" is not empty, so it passes the empty check and fails as a number, which gives the
        // format alert.
        type(edit, R.id.money_edit, "-");
        click(edit, R.id.finish_new_account);
        assertEquals("金额格式错误", alert());
        type(edit, R.id.money_edit, "200.5");
        type(edit, R.id.user_edit, "bob");
        click(edit, R.id.wechat_select_layout);
        click(edit, R.id.finish_new_account);
        assertEquals(Y + "-" + M + "月 微信 bob ¥200.5", shown(detail));
        assertEquals("账户 微信 bob ¥200.5", shown(list)); // reloaded from the store
    }

    @Test
    public void deleteRemovesAccountWithItsBillsAndLowersBillCount() {
        String uid = register(newName(), "pw");
        Account a = save(account(uid, "微信", "amy", 100));
        save(account(uid, "支付宝", "bob", 1));
        save(bill(a, Y, M, 3, "支出", 1, "x"));
        save(bill(a, Y - 1, M, 3, "支出", 2, "y"));
        AccountListActivity list = accountTab();
        // The expected value after deletion is 3, which is the cached 5 minus the account's two
        // bills. Both the cache and the stored User are expected to hold that result.
        Config.cacheUserEllatixCount(list, 5); // the stored count is 0, so a write of 3 shows

        deleteFirstRow(list);
        assertEquals("删除成功", toast());
        assertEquals("账户 支付宝 bob ¥1.0", shown(list));
        // This checks both of a's bills, including last year's one, so deletion is not limited to
        // the shown month.
        assertTrue(find("bill_account_id", a.getObjectId(), new FindListener<Bill>() {
            public void done(List<Bill> l, BmobException e) { found.addAll(l); } }).isEmpty());
        assertEquals(3, Config.getCachedUserEllatixCount(list));
        assertEquals(3, ((User) find("objectId", uid, new FindListener<User>() {
            public void done(List<User> l, BmobException e) { found.addAll(l); } }).get(0)).ellatixCount);

        // bob's account has no bills. It gets a different toast (已删除), and the count stays at 3.
        deleteFirstRow(list);
        assertEquals("已删除", toast());
        assertEquals("账户", shown(list));
        assertEquals(3, Config.getCachedUserEllatixCount(list));
    }

    @Test
    public void createRefusesMissingInputAndLoggedOutUser() {
        // This test does not register before the first tap, so the jump button only toasts and
        // starts no activity.
        AccountListActivity list = accountTab();
        click(list, R.id.jump);
        assertEquals("请先登录", toast());
        assertNull(shadowOf(list).getNextStartedActivity());

        register(newName(), "pw");
        click(list, R.id.jump);
        AccountCreateActivity create = follow(list, AccountCreateActivity.class);
        click(create, R.id.finish_new_account);
        // The alerts come in a fixed order: amount empty, holder empty, type empty, then amount
        // format. Each field is filled only after its alert has been seen.
        assertEquals("金额不能为空", alert());
        type(create, R.id.money_edit, "50");
        click(create, R.id.finish_new_account);
        assertEquals("户主不能为空", alert());
        type(create, R.id.user_edit, "amy");
        click(create, R.id.finish_new_account);
        assertEquals("类型不能为空", alert());
        click(create, R.id.wechat_select_layout);
        // "." is non-empty, so only the format check rejects it.
        type(create, R.id.money_edit, ".");
        click(create, R.id.finish_new_account);
        assertEquals("金额格式错误", alert());
        assertFalse(create.isFinishing());
        // A freshly opened tab still lists no accounts, so none of the refused attempts was saved.
        assertEquals("账户", shown(accountTab()));
    }

    @Test
    public void failedRequestsShowAMessageAndFreeTheScreen() {
        String uid = register(newName(), "pw");
        Account a = save(account(uid, "微信", "amy", 100));
        save(bill(a, Y, M, 3, "支出", 1, "x"));
        save(bill(save(account(uid, "支付宝", "bob", 1)), Y, M, 3, "支出", 2, "y"));
        // Requests fail while network(false) is in effect. The list load must show an error toast
        // and leave the screen not busy.
        network(false);
        accountTab();
        assertEquals("数据获取失败", toast());
        assertFalse(busy());

        network(true);
        AccountListActivity list = accountTab();
        network(false);
        AccountDetailActivity detail = detail(list, 0);
        assertEquals("数据获取失败", toast());
        network(true);
        pickDate(detail, R.id.account_detail_date_select, Y, M, 1);
        assertEquals(M + "月暂无数据", toast());

        // Network is cut only after the confirm tap and after deliverOneAnswer has run answers
        // times, so the idle call makes the next pending request fail. Each pass must end with the
        // 删除失败 toast and a free screen.
        for (int answers = 0; answers < 2; answers++) { // the bill query fails, then the batch delete
            detail(list = accountTab(), R.id.delete_account_layout);
            // The SweetAlert confirm button is looked up by id on the latest dialog and clicked
            // directly.
            ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
            for (int i = 0; i < answers; i++) deliverOneAnswer();
            network(false);
            idle();
            network(true);
            assertEquals("删除失败", toast());
            assertFalse(busy());
        }
    }

    /**
     * Each call opens a new MainActivity, so every call returns a freshly loaded list.
     */
    private static AccountListActivity accountTab() {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.tab_account);
        return follow(main, AccountListActivity.class);
    }

    /** Taps the first account row, then the given item of the detail's more menu (if not 0). */
    private static AccountDetailActivity detail(AccountListActivity list, int item) {
        row(list, 0).performClick();
        AccountDetailActivity detail = follow(list, AccountDetailActivity.class);
        // Resource ids are never 0, so 0 is free to mean "no menu item".
        if (item != 0) {
            click(detail, R.id.more);
            click(detail, item);
        }
        return detail;
    }

    /**
     * The caller checks the toast, because the message differs depending on whether the account
     * had bills.
     */
    private static void deleteFirstRow(AccountListActivity list) {
        AccountDetailActivity detail = detail(list, R.id.delete_account_layout);
        assertEquals("你确定删除该户和账单？", alert());
        confirm();
        assertTrue(detail.isFinishing());
    }

    private static View row(AccountListActivity list, int i) {
        // The child index equals the row position only for rows that are laid out, which holds for
        // the few rows these tests create.
        return ((ViewGroup) list.findViewById(R.id.account_listview)).getChildAt(i);
    }

    /** The screen's visible non-empty texts in layout order, joined by spaces. */
    private static String shown(Activity screen) {
        // Blank TextViews add only a space, and replaceAll collapses the run of spaces, so empty
        // texts vanish. For example, "账户  微信 " becomes "账户 微信".
        return texts(screen.getWindow().getDecorView()).trim().replaceAll(" +", " ");
    }

    private static String texts(View v) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Buttons and EditTexts extend TextView, so their labels and typed values count as leaves
        // too. That is why "确认修改" and "100.0" show up in the edit screen's text.
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        String s = "";
        // The walk is depth-first with children in index order. Views that are neither TextView
        // nor ViewGroup add nothing.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    private static Account account(String uid, String type, String holder, double money) {
        Account a = new Account(holder, type, money);
        a.userId = uid;
        a.bankName = "建设银行";
        return a;
    }

    private static Bill bill(Account a, int y, int m, int d, String type, double money, String note) {
        // The date string is unpadded (Y-M-D) and the category list is [0]. The bill takes the
        // account's object id, so the tests pass it an account returned by save.
        Bill b = new Bill(y + "-" + m + "-" + d, Arrays.asList(0), note, money, a.getObjectId(), type);
        b.userID = a.userId;
        b.billtimeOfYear = y; b.billtimeOfMonth = m; b.billtimeOfDay = d; b.billtimeOfWeek = "周一";
        b.bill_zhangben = "日常账本"; b.bill_account_type = a.accountType;
        return b;
    }

    /** The stored objects whose field equals the value; the listener adds them to found. */
    private static List<Object> find(String field, Object value, FindListener<?> listener) {
        found.clear();
        // The query is untyped. The listener decides the element type by adding its results to
        // found.
        new BmobQuery().addWhereEqualTo(field, value).findObjects(listener);
        // idle lets the listener run before found is returned. The shared list itself is returned,
        // not a copy.
        idle();
        return found;
    }
}
