/*
 * User record extending BmobUser with a String-to-Double budget map, two int counters and an
 * avatar URL.
 */
package com.ellatix.administrator.jizhangnew.bean;

import cn.bmob.v3.BmobUser;

import java.util.HashMap;

public class User extends BmobUser {
    /**
     * Starts as an empty map rather than null, so getYusuan on a new User returns a usable map
     * until setYusuan replaces it.
     */
    public HashMap<String, Double> yusuan = new HashMap<String, Double>();
    public int ellatixDay, ellatixCount;
    public String userAvatarUrl;

    public HashMap<String, Double> getYusuan() {
        return yusuan;
    }

    public void setYusuan(HashMap<String, Double> yusuan) {
        this.yusuan = yusuan;
    }

    public int getEllatixDay() {
        return ellatixDay;
    }

    public void setEllatixDay(int ellatixDay) {
        this.ellatixDay = ellatixDay;
    }

    public int getEllatixCount() {
        return ellatixCount;
    }

    public void setEllatixCount(int ellatixCount) {
        this.ellatixCount = ellatixCount;
    }

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public void setUserAvatarUrl(String userAvatarUrl) {
        this.userAvatarUrl = userAvatarUrl;
    }
}
