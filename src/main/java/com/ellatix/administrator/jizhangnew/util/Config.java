/*
 * Holds app-wide constants and a static cache layer over one SharedPreferences file named by
 * APP_ID. Pairs of getter and cache methods read and write per-user values: user id, nickname,
 * avatar URL, a count, the first day and a salted password hash. Screens check getCachedUserID for
 * null to tell whether a user is logged in. init fills the static NOWYEAR, NOWMONTH, YONGTUMAP and
 * XLABLEMAP for the current year, so it must run before code reads them. sendBroacastAllAct fans
 * one login event out to four broadcast actions that screens register for.
 */
package com.ellatix.administrator.jizhangnew.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.ellatix.administrator.jizhangnew.R;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class Config {

    /**
     * Used as the SharedPreferences file name, so every cache method below shares one store.
     * Changing it, or any key below, hides values saved earlier.
     */
    public static final String APP_ID = "com.quanta.farmerfarmer";
    public static final String FARMER_IMAGE = "avatar";
    public static final String FARMER_NIKENAME = "nickname";
    public static final String FARMER_TRUENAME = "truename";
    public static final String FARMER_PHONE = "phone";
    public static final String FARMER_ADDRESS = "address";
    public static final String USER_ID = "userid";
    public static final String ELLATIX_COUNT = "ellatixCount";
    public static final String FIRST_DAY="firstDay";
    /**
     * Broadcast actions. UserInfoActivity registers for LOGIIN_IN_USERIFNO_RECEIVER and reloads
     * its views when it arrives.
     */
    public static final String LOGIIN_IN_USERIFNO_RECEIVER="action.AFTERLOGIN";
    public static final String LOGIND_IN_BILLACT_RECEVIER="action.bill_AFTERLOGIN";
    public static final String LOGIND_IN_ACCOUNTLIST_RECEVIER="action.accountlist_AFTERLOGIN";
    public static final String LOGIND_IN_REPORT_RECEVIER="action.report_AFTERLOGIN";
    public static final String LOGIND_IN_ACCOUNDETAIL_RECEVIER="action.accountdetail_AFTERLOGIN";
    public static final String BILLLIST="billlist";
    public static final String ACCOUNTLIST="accountlistActivity";
    public static final String MAINACT="mainActivity";
    public static final String ACCCOUNTDETAIL="accountdetailActivity";
    public static final String PASSWORD = "password";
    public static final String DAILYZHANGBEN="日常账本";
    public static final String BABYZHAGNBEN="宝宝账本";
    //表明是否第一次运行
    public static final String ISFIRSTRUN="isfirstrun";
    public static final int YES=1;
    public static final int NO=0;
    public static final String NOACCOUNT="暂无账户";
    public static final String YUSUAN="预算";
    public static  final String BANK="储蓄卡";
    public static  final String WECHAT="微信";
    public static  final String ZHIFUBAO="支付宝";
    /**
     * Period selectors: 0 to 3 pick the weeks, 4 the month and 5 the year, so no two values
     * collide.
     */
    public static final int THIS_MONTH=4;
    public static final int FIRST_WEEK=0;
    public static final int SECOND_WEEK=1;
    public static final int THREE_WEEK=2;
    public static final int FOUR_WEEK=3;
    public static final int THIS_YEAR=5;
    public static final String PAIHANG_TITLE_INTCOME_MONEY="排行榜   |  总收入: ¥";
    public static final String PAIHANG_TITLE_OUTCOME_MONEY="排行榜   |  总支出: ¥";
    public static final String INCOME="收入";
    public static final String OUTCOME="支出";
    /**
     * Mutable static state shared across the app. It lasts only as long as the process.
     */
    public static HashMap<String,Double> YUSUAN_MAP=new HashMap<>();
    /**
     * Both stay 0 until init runs.
     */
    public static int NOWYEAR=0;
    public static int NOWMONTH=0;
    public static void init(){
        // The pattern has no zero padding and a trailing space, so a date such as March 5 formats
        // as "2024-3-5 " before TimeTools reads the year and month from it.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-M-d ");
        String date = sDateFormat.format(new Date());
        NOWYEAR=TimeTools.getYear(date);
        NOWMONTH=TimeTools.getMonth(date);
        initYongtuMap(NOWYEAR);
        initReportlable(NOWYEAR);
    }
    /**
     * Maps month numbers 1 to 12 to that month's dates as "yyyy-M-d" strings. It is null until
     * initReportlable runs, and each call replaces it as a whole.
     */
    public static Map<Integer, ArrayList<String>>XLABLEMAP;
    /**
     * Walks every day of the year in 24-hour steps and files each date under its month. For 2024,
     * January gets "2024-1-1" to "2024-1-31" and February gets 29 entries, 366 in all.
     */
    public static  void initReportlable(int year){
        XLABLEMAP=new HashMap<>();
        Calendar start=Calendar.getInstance();
        // Calendar months are zero-based, so 0 is January and 11 below is December. The start is
        // at noon and the end at the last second of the year.
        start.set( year,0,1,12,0,0);
        Long startTIme=start.getTimeInMillis();
        Calendar end=Calendar.getInstance();
        end.set(year,11,31,23,59,59);
        Long endTime=end.getTimeInMillis();
        // The trailing l makes the product a long. The value, 86400000, also fits an int.
        Long oneDay=1000*60*60*24l;
        ArrayList<String>list1=new ArrayList<>();
        ArrayList<String>list2=new ArrayList<>();
        ArrayList<String>list3=new ArrayList<>();
        ArrayList<String>list4=new ArrayList<>();
        ArrayList<String>list5=new ArrayList<>();
        ArrayList<String>list6=new ArrayList<>();
        ArrayList<String>list7=new ArrayList<>();
        ArrayList<String>list8=new ArrayList<>();
        ArrayList<String>list9=new ArrayList<>();
        ArrayList<String>list10=new ArrayList<>();
        ArrayList<String>list11=new ArrayList<>();
        ArrayList<String>list12=new ArrayList<>();
        // The loop steps by exactly 24 hours. Across a daylight-saving change the clock time
        // shifts by an hour from noon, so every step still lands on the next calendar date.
        for(Long time=startTIme;time<=endTime;time+=oneDay){
            Date d=new Date(time);
            // Formats in the default time zone, the same one Calendar used, so month and day agree
            // with the start and end set above.
            DateFormat df = new SimpleDateFormat("yyyy-M-d");//设置日期格式
            // getMonth is zero-based, hence the +1. Exactly one of the twelve checks matches each
            // date.
            if(d.getMonth()+1==1){
                list1.add(df.format(d));
            }
            if(d.getMonth()+1==2){
                list2.add(df.format(d));
            }
            if(d.getMonth()+1==3){
                list3.add(df.format(d));
            }
            if(d.getMonth()+1==4){
                list4.add(df.format(d));
            }
            if(d.getMonth()+1==5){
                list5.add(df.format(d));
            }
            if(d.getMonth()+1==6){
                list6.add(df.format(d));
            }
            if(d.getMonth()+1==7){
                list7.add(df.format(d));
            }
            if(d.getMonth()+1==8){
                list8.add(df.format(d));
            }
            if(d.getMonth()+1==9){
                list9.add(df.format(d));
            }
            if(d.getMonth()+1==10){
                list10.add(df.format(d));
            }
            if(d.getMonth()+1==11){
                list11.add(df.format(d));
            }
            if(d.getMonth()+1==12){
                list12.add(df.format(d));
            }
        }
        // Keys are 1 to 12, matching the month numbers after the +1.
        XLABLEMAP.put(1,list1);
        XLABLEMAP.put(2,list2);
        XLABLEMAP.put(3,list3);
        XLABLEMAP.put(4,list4);
        XLABLEMAP.put(5,list5);
        XLABLEMAP.put(6,list6);
        XLABLEMAP.put(7,list7);
        XLABLEMAP.put(8,list8);
        XLABLEMAP.put(9,list9);
        XLABLEMAP.put(10,list10);
        XLABLEMAP.put(11,list11);
        XLABLEMAP.put(12,list12);
    }
    public static  Map<Integer, String>YONGTUMAP;
    /**
     * Maps category indexes 0 to 27 to names. Keys 15, 22 and 27 share the same name text, and
     * their entries in the arrays below differ only in view id: other_daily, other_baby and other.
     */
    public static void initYongtuMap(int year){
        // Rebuilt from scratch on each call, so repeated init calls leave the same 28 entries.
        YONGTUMAP=new HashMap<>();
        YONGTUMAP.put(0,"餐饮");
        YONGTUMAP.put(1,"零食烟酒");
        YONGTUMAP.put(2,"购物");
        YONGTUMAP.put(3,"住房");
        YONGTUMAP.put(4,"交通");
        YONGTUMAP.put(5,"娱乐");
        YONGTUMAP.put(6,"汽车");
        YONGTUMAP.put(7,"医疗");
        YONGTUMAP.put(8,"旅行");
        YONGTUMAP.put(9,"书籍");
        YONGTUMAP.put(10,"数码");
        YONGTUMAP.put(11,"还款");
        YONGTUMAP.put(12,"捐赠");
        YONGTUMAP.put(13,"宠物");
        YONGTUMAP.put(14,"礼物");
        YONGTUMAP.put(15,"其他");
        YONGTUMAP.put(16,"宝宝服饰");
        YONGTUMAP.put(17,"玩具");
        YONGTUMAP.put(18,"宝宝奶粉");
        YONGTUMAP.put(19,"尿不湿");
        YONGTUMAP.put(20,"月子用品");
        YONGTUMAP.put(21,"保姆");
        YONGTUMAP.put(22,"其他");
        YONGTUMAP.put(23,"工资");
        YONGTUMAP.put(24,"兼职");
        YONGTUMAP.put(25,"礼金");
        YONGTUMAP.put(26,"理财");
        YONGTUMAP.put(27,"其他");

    }

    /**
     * Holds 28 drawables in the same order as YONGTUMAP keys 0 to 27, so index i here, in
     * IMGBACPRESSID and in IMGID all refer to category i. A new category must go into all four at
     * the same position.
     */
    public static  final int [] IMGBACNOTMALID=new int[]{R.drawable.canying_normal,R.drawable.lingshi_normal,R.drawable.shop_normal
            ,R.drawable.zhufang,R.drawable.jiaotong_normal,R.drawable.yule_normal,R.drawable.qiche_normal,R.drawable.yisheng_normal
            ,R.drawable.lvxing_normal,R.drawable.book_normal,R.drawable.shuma_normal,R.drawable.huankuan_normal,R.drawable.juanzen_normal
            ,R.drawable.chongwu_normal,R.drawable.liwu_normal,R.drawable.other_normal,R.drawable.clothes_normal,R.drawable.wanju_nromal,
R.drawable.naifen_normal,R.drawable.niaobushi_normal,R.drawable.yuezi_normal,R.drawable.baomu_nromal,R.drawable.other_normal,
R.drawable.gongzi_normal,R.drawable.jianzhi_normal,R.drawable.lijin_normal,R.drawable.licai_normal,R.drawable.other_normal};
/**
 * Pressed-state images, in the same 28-entry order.
 */
public static final int [] IMGBACPRESSID=new int[]{R.drawable.canying_press,R.drawable.lingshi_press,R.drawable.shop_press
        ,R.drawable.home_press,R.drawable.jiaotong_press,R.drawable.yule_press,R.drawable.qiche_press,R.drawable.yiliao_press
        ,R.drawable.lvxing_press,R.drawable.book_press,R.drawable.shuma_press,R.drawable.huankuan_press,R.drawable.juanzeng_press
        ,R.drawable.chongwu_press,R.drawable.liwu_press,R.drawable.other_press,R.drawable.clothes_press,R.drawable.wanju_press,
        R.drawable.naifen_press,R.drawable.niaobushi_press,R.drawable.yuezi_press,R.drawable.baomu_press,R.drawable.other_press,
        R.drawable.gongzi_press,R.drawable.jianzhi_press,R.drawable.lijing_press,R.drawable.licai_press,R.drawable.other_press};
/**
 * View ids of the category buttons, in the same order, so a clicked view's id can be looked up
 * here to get its category index.
 */
public static final int []IMGID=new int[]{R.id.canying,R.id.lingshi,R.id.shop
        ,R.id.zhufang,R.id.jiaotong,R.id.yule,R.id.qiche,R.id.yiliao
        ,R.id.lvxing,R.id.book,R.id.shuma,R.id.huankuan,R.id.juanzeng
        ,R.id.chongwu,R.id.liwu,R.id.other_daily,R.id.clothes,R.id.wanju,
        R.id.naifen,R.id.niaobushi,R.id.yuezi,R.id.baomu,R.id.other_baby,
        R.id.gongzi,R.id.jianzhi,R.id.lijin,R.id.licai,R.id.other};
    public static String applicationId="YOUR_BMOB_APPLICATION_ID";
    /**
     * Sends four implicit broadcasts, one per action, and any receiver registered for one of them
     * refreshes, such as UserInfoActivity's. The account-detail action is not among them.
     */
    public static void sendBroacastAllAct(Context context) {
        Intent userInfoIntent = new Intent();
        userInfoIntent.setAction(LOGIIN_IN_USERIFNO_RECEIVER);
        Intent billIntent = new Intent();
        billIntent.setAction(LOGIND_IN_BILLACT_RECEVIER);
        Intent accountListIntent = new Intent();
        accountListIntent.setAction(LOGIND_IN_ACCOUNTLIST_RECEVIER);
        Intent reportIntent = new Intent();
        reportIntent.setAction(LOGIND_IN_REPORT_RECEVIER);
        context.sendBroadcast(userInfoIntent);
        context.sendBroadcast(billIntent);
        context.sendBroadcast(accountListIntent);
        context.sendBroadcast(reportIntent);
    }
    /**
     * Returns null when no first day is saved. UserInfoActivity parses the value as yyyy-MM-dd, so
     * cacheFirstDay must be given that form.
     */
    public static String getCachedFisrtDay(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_ID, Context.MODE_PRIVATE);
        return sharedPreferences.getString(FIRST_DAY, null);
    }
    public static void cacheFirstDay(Context context, String token) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putString(FIRST_DAY, token);
        // commit writes synchronously before it returns, so a read right after it sees the new
        // value.
        e.commit();
    }
    /**
     * null means no user is logged in, and the screens branch on this.
     */
    public static String getCachedUserID(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_ID, Context.MODE_PRIVATE);
        return sharedPreferences.getString(USER_ID, null);
    }

    /**
     * Passing null removes the key in SharedPreferences, so it then reads back as logged out.
     */
    public static void cacheUserID(Context context, String token) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putString(USER_ID, token);
        e.commit();
    }
    public static String getCachedFarmerImage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_ID, Context.MODE_PRIVATE);
        return sharedPreferences.getString(FARMER_IMAGE, null);
    }

    public static void cacheFarmerImage(Context context, String token) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putString(FARMER_IMAGE, token);
        e.commit();
    }
    /**
     * Returns 0 when nothing has been cached.
     */
    public static int getCachedUserEllatixCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_ID, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(ELLATIX_COUNT, 0);
    }

    public static void cacheUserEllatixCount(Context context, int token) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putInt(ELLATIX_COUNT, token);
        e.commit();
    }

    public static String getcachedUserName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_ID, Context.MODE_PRIVATE);
        return sharedPreferences.getString(FARMER_NIKENAME, null);
    }

    public static void cacheUserName(Context context, String token) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putString(FARMER_NIKENAME, token);
        e.commit();
    }

    /**
     * Returns the stored salt:hash text, not a plain password. Use isCachedUserPassword to check
     * an input against it.
     */
    public static String getcacheUserPassword(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_ID, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PASSWORD, null);
    }

    public static void cacheUserPassword(Context context, String token) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        // Only a salted hash is stored, never the password itself.
        byte[] salt = new byte[16];
        // A fresh 16-byte salt on each save means saving the same password twice gives different
        // stored strings. That is why a check must reuse the stored salt.
        new SecureRandom().nextBytes(salt);
        e.putString(PASSWORD, hashPassword(token, salt));
        e.commit();
    }

    /** Whether Double.parseDouble reads the amount text, so a lone "." or "-" is refused. */
    public static boolean isAmount(String text) {
        try {
            // parseDouble trims surrounding whitespace and also accepts forms like "1e3", "NaN"
            // and "Infinity", so these count as amounts.
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Whether the password matches the one cached at login. */
    public static boolean isCachedUserPassword(Context context, String password) {
        // This is null when no password is cached, which makes the result false.
        String cached = getcacheUserPassword(context);
        // The text before the first ':' is the Base64 salt. Rehashing the given password with that
        // salt and comparing whole strings matches only when both agree. The Base64 alphabet has
        // no ':', so the split is exact.
        return cached != null && cached.equals(hashPassword(password,
                Base64.decode(cached.substring(0, cached.indexOf(':')), Base64.NO_WRAP)));
    }

    // "salt:hash", both Base64, the hash PBKDF2 with HMAC-SHA1.
    private static String hashPassword(String password, byte[] salt) {
        try {
            // 10000 PBKDF2 iterations and a 256-bit key give a 32-byte hash. With the 16-byte
            // salt, the result is 24 Base64 characters, a colon and 44 more: 69 in all.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // A failed algorithm lookup becomes an unchecked exception, so callers need no checked
            // handling.
            throw new IllegalStateException(e);
        }
    }

}
