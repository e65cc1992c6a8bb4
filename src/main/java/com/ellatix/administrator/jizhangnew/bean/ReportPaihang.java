/*
 * Plain in-memory row for the report ranking, not a Bmob object, holding a category index, its
 * share as a whole-number percent and its total amount; ReportListAdapter reads all three.
 */
package com.ellatix.administrator.jizhangnew.bean;

public class ReportPaihang {
    /**
     * zhangbi is an int percent drawn against a progress maximum of 100, and a value of 0 gets the
     * minimal bar and fixed label in ReportListAdapter.
     */
    public int yongTu,zhangbi;
    public double totalMoney;
    public ReportPaihang(){}
    public ReportPaihang(int yongTu,int zhanbi,double money){
        this.yongTu = yongTu;
        this.zhangbi = zhanbi;
        this.totalMoney = money;
    }

    public int getYongTu() {
        return yongTu;
    }

    public void setYongTu(int yongTu) {
        this.yongTu = yongTu;
    }

    public int getZhangbi() {
        return zhangbi;
    }

    public void setZhangbi(int zhangbi) {
        this.zhangbi = zhangbi;
    }

    public double getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(double totalMoney) {
        this.totalMoney = totalMoney;
    }
}
