/*
 * Cloud-stored record of one bookkeeping entry, built on BmobObject. BillAdapter reads it to build
 * list rows and passes the whole object as an Intent extra when a row is clicked. billYongtu holds
 * category indices used against Config arrays, bill_type decides the sign shown, billTime groups
 * rows into days, and the separate month, day and week fields form the header text.
 */
package com.ellatix.administrator.jizhangnew.bean;

import cn.bmob.v3.BmobObject;

import java.util.List;

public class Bill extends BmobObject{
    public double accountYuer;
    public String billTime,userID,bill_zhangben;
    public String bill_beizhu,bill_type,bill_account_id;
    public double bill_money;
    /**
     * Category indices. BillAdapter reads index 0 when there is a single entry, and up to the
     * first three as images when there are more.
     */
    public List<Integer> billYongtu ;
    /**
     * Date parts kept apart from billTime. BillAdapter compares billTime to group rows but prints
     * these fields in the header, so both must describe the same day for headers to match their
     * sections.
     */
    public int billtimeOfDay,billtimeOfYear,billtimeOfMonth;
    public String billtimeOfWeek,bill_account_type;
    public Bill(){}
    /**
     * Sets only time, categories, note, amount, account id and type. Date parts, week, account
     * type, user id, bill_zhangben and accountYuer stay at null or zero until their setters run,
     * and the category list is stored by reference.
     */
    public Bill(String time,List<Integer> yongtu,String beizhu,double money,String accountid,String type){
        this.billTime = time;
        this.billYongtu = yongtu;
        this.bill_beizhu = beizhu;
        this.bill_money = money;
        this.bill_account_id = accountid;
        this.bill_type = type;
    }

    public double getAccountYuer() {
        return accountYuer;
    }

    public void setAccountYuer(double accountYuer) {
        this.accountYuer = accountYuer;
    }

    public int getBilltimeOfDay() {
        return billtimeOfDay;
    }

    public void setBilltimeOfDay(int billtimeOfDay) {
        this.billtimeOfDay = billtimeOfDay;
    }

    public String getBilltimeOfWeek() {
        return billtimeOfWeek;
    }

    public void setBilltimeOfWeek(String billtimeOfWeek) {
        this.billtimeOfWeek = billtimeOfWeek;
    }

    public int getBilltimeOfMonth() {
        return billtimeOfMonth;
    }

    public void setBilltimeOfMonth(int billtimeOfMonth) {
        this.billtimeOfMonth = billtimeOfMonth;
    }

    public int getBilltimeOfYear() {
        return billtimeOfYear;
    }

    public void setBilltimeOfYear(int billtimeOfYear) {
        this.billtimeOfYear = billtimeOfYear;
    }

    public String getBill_account_type() {
        return bill_account_type;
    }

    public void setBill_account_type(String bill_account_type) {
        this.bill_account_type = bill_account_type;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setBill_zhangben(String bill_zhangben) {
        this.bill_zhangben = bill_zhangben;
    }

    public String getBill_zhangben() {
        return bill_zhangben;
    }

    public void setBillTime(String billTime) {
        this.billTime = billTime;
    }

    public void setBillYongtu(List<Integer> billYongtu) {
        this.billYongtu = billYongtu;
    }

    public void setBill_beizhu(String bill_beizhu) {
        this.bill_beizhu = bill_beizhu;
    }

    public void setBill_money(double bill_money) {
        this.bill_money = bill_money;
    }

    public void setBill_type(String bill_type) {
        this.bill_type = bill_type;
    }

    public void setBill_account_id(String bill_account_id) {
        this.bill_account_id = bill_account_id;
    }

    public String getBillTime() {
        return billTime;
    }

    public List<Integer> getBillYongtu() {
        return billYongtu;
    }

    public String getBill_beizhu() {
        return bill_beizhu;
    }

    public double getBill_money() {
        return bill_money;
    }

    public String getBill_type() {
        return bill_type;
    }

    public String getBill_account_id() {
        return bill_account_id;
    }
}
