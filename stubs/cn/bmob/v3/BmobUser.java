/*
 * Local stand-in for Bmob's cloud SDK (no server is reachable here): a user of the one user table
 * kept in this process's memory, shared by every subclass.
 */
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

public class BmobUser extends BmobObject {
    // Set by signUp and login, cleared by logOut.
    private static BmobUser currentUser;

    String username;
    String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** Saves this user unless the username is taken, and answers this object. */
    @SuppressWarnings("unchecked")
    public <T> void signUp(SaveListener<T> listener) {
        try {
            LocalStore.signUp(this);
            currentUser = this;
            answer(listener, (T) this, null);
        } catch (BmobException e) {
            answer(listener, null, e);
        }
    }

    /**
     * Answers a copy of the stored user of the listener's type argument whose username and
     * password match this object's.
     */
    @SuppressWarnings("unchecked")
    public <T> void login(SaveListener<T> listener) {
        Class<?> type = LocalStore.typeArgument(listener, SaveListener.class);
        try {
            BmobUser user = LocalStore.login(type != null ? type : getClass(), username, password);
            currentUser = user;
            answer(listener, (T) user, null);
        } catch (BmobException e) {
            answer(listener, null, e);
        }
    }

    public static void logOut() {
        currentUser = null;
    }

    private static <T> void answer(final SaveListener<T> listener, final T user,
            final BmobException error) {
        LocalStore.post(new Runnable() {
            @Override
            public void run() {
                listener.done(user, error);
            }
        });
    }
}
