/*
 * Cloud-stored record of one money account, built on the Bmob SDK's BmobObject base, holding owner
 * name, owner id, account type, bank name and balance. The three-argument constructor sets name,
 * type and balance, while userId and bankName stay null until their setters run.
 */
package com.ellatix.administrator.jizhangnew.bean;

import cn.bmob.v3.BmobObject;

public class Account extends BmobObject{
    public String accountUserName;
    public String userId;
    public String accountType,bankName;
    public double accountYuer;

    /**
     * The no-argument constructor leaves every field at null or zero.
     */
    public Account(){}
    public Account(String userName ,String type,double yuer){
        this.accountUserName = userName;
        this.accountType = type;
        this.accountYuer = yuer;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAccountUserName(String accountUserName) {
        this.accountUserName = accountUserName;
    }


    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public double getAccountYuer() {
        return accountYuer;
    }

    public void setAccountYuer(double accountYuer) {
        this.accountYuer = accountYuer;
    }
}
