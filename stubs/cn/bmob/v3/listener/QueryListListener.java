/*
 * Local stand-in for Bmob's cloud SDK (no server is reachable here): answers the results of a
 * batch.
 */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

import java.util.List;

public abstract class QueryListListener<T> {
    public abstract void done(List<T> list, BmobException e);
}
