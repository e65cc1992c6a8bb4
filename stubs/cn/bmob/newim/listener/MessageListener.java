/*
 * Local stand-in for Bmob's IM client (no IM server here): the result callback of IM calls.
 */
package cn.bmob.newim.listener;

import cn.bmob.v3.exception.BmobException;

/**
 * Result of an IM call: done(null) on success, done(error) otherwise.
 */
public abstract class MessageListener {

    public abstract void done(BmobException e);
}
