/*
 * Local stand-in for Bmob's cloud SDK (no server is reachable here): answers an update or a
 * delete; e is null on success.
 */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UpdateListener {
    public abstract void done(BmobException e);
}
