/*
 * Smoke test of the main screen with no user logged in. It checks that the cached user id is null
 * and XLABLEMAP has twelve entries. It then clicks each tab and the add button, opens whichever
 * screen was started, and checks a few texts on the bill and add-note screens.
 */
package com.ellatix.administrator.jizhangnew;

import android.app.Activity;

import com.ellatix.administrator.jizhangnew.ui.AccountListActivity;
import com.ellatix.administrator.jizhangnew.ui.AddNoteActivity;
import com.ellatix.administrator.jizhangnew.ui.BillActivity;
import com.ellatix.administrator.jizhangnew.ui.MainActivity;
import com.ellatix.administrator.jizhangnew.ui.ReportActivity;
import com.ellatix.administrator.jizhangnew.ui.UserInfoActivity;
import com.ellatix.administrator.jizhangnew.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ellatix.administrator.jizhangnew.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensEveryTabWhileNobodyIsLoggedIn() {
        // Each click starts a screen from main only; main stays the clicked screen throughout,
        // because follow opens the new screen separately.
        MainActivity main = open(MainActivity.class);
        assertNull(Config.getCachedUserID(main));
        assertEquals(12, Config.XLABLEMAP.size());

        click(main, R.id.tab_bill);
        BillActivity bill = follow(main, BillActivity.class);
        assertTrue(text(bill, R.id.zhangben_name).startsWith("日常账本("));
        click(main, R.id.tab_report);
        follow(main, ReportActivity.class);
        click(main, R.id.tab_account);
        follow(main, AccountListActivity.class);
        click(main, R.id.tab_info);
        follow(main, UserInfoActivity.class);

        click(main, R.id.add_note);
        // Peeking leaves the intent queued, so follow can still take it on the next line.
        assertEquals(Config.MAINACT, shadowOf(main).peekNextStartedActivity().getStringExtra("tag"));
        Activity addNote = follow(main, AddNoteActivity.class);
        // With no login, the add-note screen shows Config.NOACCOUNT as its account.
        assertEquals(Config.NOACCOUNT, text(addNote, R.id.bill_account));
    }
}
