/*
 * Local stand-in for Bmob's cloud SDK (no server is reachable here): answers the objects a
 * query found.
 */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

import java.util.List;

public abstract class FindListener<T> {
    public abstract void done(List<T> list, BmobException e);
}
