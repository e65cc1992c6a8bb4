/*
 * Cloud-stored budget record built on BmobObject: a String-to-Double amount map tied to one
 * userId.
 */
package com.ellatix.administrator.jizhangnew.bean;

import cn.bmob.v3.BmobObject;

import java.util.HashMap;

public class Yusuan extends BmobObject{
    /**
     * Initialised empty, so getYusuanMoney on a new object returns a map rather than null until
     * setYusuanMoney replaces it.
     */
    public HashMap<String, Double> yusuanMoney = new HashMap<String, Double>();
    public String userId;

    public HashMap<String, Double> getYusuanMoney() {
        return yusuanMoney;
    }

    public void setYusuanMoney(HashMap<String, Double> yusuanMoney) {
        this.yusuanMoney = yusuanMoney;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
