/*
 * Covers registering, logging in, the profile screen, settings and logout, and name and password
 * changes. Results are checked through Config's cached values, shared preferences, toasts, alerts
 * and what an already open UserInfoActivity shows. login opens a new LoginActivity, types, taps
 * login and returns it, so callers judge success by isFinishing. Users are created with
 * Screens.register or with User.signUp followed by idle.
 */
package com.ellatix.administrator.jizhangnew.ui;

import android.app.Activity;
import android.content.Intent;

import com.ellatix.administrator.jizhangnew.R;
import com.ellatix.administrator.jizhangnew.bean.User;
import com.ellatix.administrator.jizhangnew.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import static com.ellatix.administrator.jizhangnew.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    private static Activity login(String name, String password) {
        Activity login = open(LoginActivity.class);
        type(login, R.id.login_name, name);
        type(login, R.id.login_password, password);
        click(login, R.id.login);
        return login;
    }

    @Test
    public void registerAndLoginFillTheCachesAndTheProfile() {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.tab_info);
        UserInfoActivity info = follow(main, UserInfoActivity.class);
        // Tapping the portrait opens LoginActivity, which also offers registration.
        click(info, R.id.myinfo_portrait);
        Activity register = follow(info, LoginActivity.class);
        String name = newName();
        type(register, R.id.login_name, name);
        type(register, R.id.login_password, "pw1");
        click(register, R.id.register);
        assertTrue(register.isFinishing());
        assertNotNull(Config.getCachedUserID(main));
        assertFalse(main.getSharedPreferences(Config.APP_ID, 0).getAll().containsValue("pw1")); // only a hash
        // The first day is cached as today's date in yyyy-MM-dd form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), Config.getCachedFisrtDay(main));
        assertNull(Config.getCachedFarmerImage(main));
        assertEquals(name, text(info, R.id.myinfo_name));
        assertEquals("0", text(info, R.id.addnote_days));
        assertEquals("0", text(info, R.id.addnote_count));

        // an existing user with bills, an avatar and a budget logs in
        User u = new User();
        // This second user is signed up directly with a bill count, an avatar URL and a budget for
        // 2024-1. Logging in must copy each of these into the caches and YUSUAN_MAP.
        String other = newName();
        u.setUsername(other);
        u.setPassword("pw2");
        u.ellatixCount = 3;
        u.userAvatarUrl = "file:///nowhere/a.png";
        u.yusuan.put("2024-1", 500.0);
        // The sign-up callback is ignored. idle runs before logging in.
        u.signUp(new SaveListener<User>() { public void done(User s, BmobException e) { } });
        idle();
        Activity login = login(other, "pw2");
        assertTrue(login.isFinishing());
        assertEquals(u.getObjectId(), Config.getCachedUserID(main));
        assertEquals(other, Config.getcachedUserName(main));
        assertEquals(3, Config.getCachedUserEllatixCount(main));
        assertEquals(u.userAvatarUrl, Config.getCachedFarmerImage(main));
        assertEquals(500.0, Config.YUSUAN_MAP.get("2024-1"), 0);
        // The profile opened earlier shows the new user without being reopened.
        assertEquals(other, text(info, R.id.myinfo_name));
        assertEquals("3", text(info, R.id.addnote_count));

        click(info, R.id.myinfo_contact_us);
        follow(info, ContactUsActivity.class);
        click(info, R.id.myinfo_buy);
        // The buy item starts no screen and only shows this toast.
        assertEquals("下载链接已复制到剪贴板，可分享", toast());
    }

    @Test
    public void settingsOpenTheChangeScreensAndLogOut() {
        UserInfoActivity info = open(UserInfoActivity.class);
        click(info, R.id.myinfo_setting);
        // Before anyone is registered, settings only toasts and starts nothing.
        assertEquals("请先登录", toast());
        assertNull(shadowOf(info).getNextStartedActivity());
        register(newName(), "pw");
        click(info, R.id.myinfo_setting);
        Activity settings = follow(info, SettingInfoActivity.class);
        click(settings, R.id.change_name);
        follow(settings, ChangeUserNameActivity.class);
        click(settings, R.id.change_password);
        follow(settings, ChangeUserPasswordActivity.class);

        // Broadcasts are cleared first so that only the ones sent by logout are inspected.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        click(settings, R.id.logout);
        assertNull(Config.getCachedUserID(info));
        assertTrue(settings.isFinishing());
        List<String> sent = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) sent.add(i.getAction());
        // containsAll lets other broadcasts be sent as well, but all four of these receivers'
        // actions must be among them.
        assertTrue(sent.containsAll(Arrays.asList(Config.LOGIIN_IN_USERIFNO_RECEIVER, Config.LOGIND_IN_BILLACT_RECEVIER,
                Config.LOGIND_IN_ACCOUNTLIST_RECEVIER, Config.LOGIND_IN_REPORT_RECEVIER)));
        // After logout, the portrait leads to the login screen again.
        click(info, R.id.myinfo_portrait);
        follow(info, LoginActivity.class);
    }

    @Test
    public void changeNameRenamesTheStoredUser() {
        String uid = register(newName(), "pw");
        // The profile is opened before the rename so the test can check that it updates.
        UserInfoActivity info = open(UserInfoActivity.class);
        Activity change = open(ChangeUserNameActivity.class);
        String renamed = newName();
        type(change, R.id.changeNick, renamed);
        click(change, R.id.save);
        assertEquals("修改成功", toast());
        assertTrue(change.isFinishing());
        assertEquals(renamed, Config.getcachedUserName(change));
        assertEquals(renamed, text(info, R.id.myinfo_name));
        // Clearing the cached id makes the next login a real login under the new name, which must
        // give back the same user id.
        Config.cacheUserID(change, null);
        assertTrue(login(renamed, "pw").isFinishing());
        assertEquals(uid, Config.getCachedUserID(change));
    }

    @Test
    public void changePasswordReplacesTheStoredOne() {
        String name = newName();
        register(name, "old");
        // In the second round, the first round's new password is typed as the old one, so the
        // old-password check must use the updated value.
        for (String[] pw : new String[][]{{"old", "new"}, {"new", "newer"}}) {
            Activity change = open(ChangeUserPasswordActivity.class);
            type(change, R.id.raw_password, pw[0]);
            type(change, R.id.new_password, pw[1]);
            type(change, R.id.new_password_again, pw[1]);
            click(change, R.id.save);
            assertEquals("修改成功", toast());
            assertTrue(change.isFinishing());
            // Only the raw typed password is checked for in preferences. It must not be stored
            // there.
            assertFalse(change.getSharedPreferences(Config.APP_ID, 0).getAll().containsValue(pw[1]));
        }
        // The intermediate password is refused after the second change.
        assertFalse(login(name, "new").isFinishing());
        assertTrue(login(name, "newer").isFinishing());
    }

    @Test
    public void badInputIsRefused() {
        String name = newName();
        register(name, "pw");
        // Both an empty name and an empty password give the same alert.
        for (String[] in : new String[][]{{"", "pw"}, {name, ""}}) {
            Activity login = open(LoginActivity.class);
            type(login, R.id.login_name, in[0]);
            type(login, R.id.login_password, in[1]);
            click(login, R.id.login);
            assertEquals("用户名和密码不能为空", alert());
            assertFalse(login.isFinishing());
        }
        // The cached id is cleared so that a failed login can be seen as the id staying null.
        Config.cacheUserID(RuntimeEnvironment.getApplication(), null);
        assertFalse(login(name, "wrong").isFinishing());
        assertTrue(toast().startsWith("登录失败"));
        assertNull(Config.getCachedUserID(RuntimeEnvironment.getApplication()));
        // Registering a name that is already taken must fail and keep the screen open.
        Activity taken = open(LoginActivity.class);
        type(taken, R.id.login_name, name);
        type(taken, R.id.login_password, "pw");
        click(taken, R.id.register);
        assertFalse(taken.isFinishing());
        assertTrue(toast().startsWith("注册失败"));

        Activity rename = open(ChangeUserNameActivity.class);
        click(rename, R.id.save);
        assertEquals("新名字不能为空", alert());
        assertFalse(rename.isFinishing());

        // raw, new, again -> message; the cached password is "pw"
        String[][] cases = {{"", "a", "a", "原密码不能为空"}, {"pw", "a", "", "需要确认新密码"},
                {"pw", "", "a", "新密码不能为空"}, {"bad", "a", "a", "原密码不正确"}, {"pw", "a", "b", "两次输入密码不匹配"}};
        // The order of the cases matters, because each one fills the fields earlier checks look
        // at. An empty old password is reported first, and a mismatch only once everything else
        // passes.
        Activity change = open(ChangeUserPasswordActivity.class);
        for (String[] c : cases) {
            type(change, R.id.raw_password, c[0]);
            type(change, R.id.new_password, c[1]);
            type(change, R.id.new_password_again, c[2]);
            click(change, R.id.save);
            assertEquals(c[3], alert());
            // Confirming dismisses each alert so that the next case reads a new one.
            confirm();
        }
        assertFalse(change.isFinishing());
    }
}
