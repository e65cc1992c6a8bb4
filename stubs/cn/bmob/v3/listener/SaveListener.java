/*
 * Local stand-in for Bmob's cloud SDK (no server is reachable here): answers a saved object's
 * id, or the signed-up or logged-in user.
 */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class SaveListener<T> {
    public abstract void done(T result, BmobException e);
}
