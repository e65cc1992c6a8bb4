/*
 * Builds a fixed list of MODEL_COUNT sample Bill objects in four date groups for display without
 * real data. Each group passes one of three single-entry Integer lists, a type string, and an
 * amount of 899 plus the loop index.
 */
package com.ellatix.administrator.jizhangnew.util;

import com.ellatix.administrator.jizhangnew.bean.Bill;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建假数据
 */

public class DataUtils {
    public static final int MODEL_COUNT = 27;
    public static List<Bill> getData(){
        List<Bill> bills = new ArrayList<>();
        List<Integer> zhifujieyanglist=new ArrayList<>();
        List<Integer> jiaotonglist =new ArrayList<>();
        List<Integer> bullist=new ArrayList<>();

        zhifujieyanglist.add(0);
        jiaotonglist.add(1);
        bullist.add(2);

        // Index ranges pick the group: 0–4, 5–14, 15–24, then 25–26. For example, i = 26 gives
        // "billBeizhu26" with amount 925 under "01-19星期四".
        for(int i = 0; i< MODEL_COUNT; i++){
            if(i<5){
           // The same list object is passed to every bill that uses it, and the last group reuses
           // the first group's list.
           Bill bill = new Bill("01-16星期一",zhifujieyanglist,"UC餐厅"+i,899+i,"23","收入");
                bills.add(bill);}else
                if(i < 15)
                {
                    Bill bill=new Bill("01-17星期二",jiaotonglist,"billBeizhu" + i,899+i,"23","收入");
                    bills.add(bill);
                }
                else if(i<25)

                {
                    Bill bill=new Bill("01-18星期三",bullist,"billBeizhu" + i,899+i,"23","支出");
                    bills.add(bill);
                }
                else{
                    Bill bill=new Bill("01-19星期四",zhifujieyanglist,"billBeizhu" + i,899+i,"23","支出");
                    bills.add(bill);
                }


        }

        return bills;
    }
}
