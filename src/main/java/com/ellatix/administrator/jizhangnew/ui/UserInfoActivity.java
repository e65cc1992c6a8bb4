/*
 * Shows the user's profile page: name, avatar, a cached count and the number of days since a
 * cached first day, plus entry points to contact, settings and login. initViews binds the views
 * and fills them from Config's SharedPreferences cache. It runs once from onCreate and again each
 * time LoginReceiver gets the LOGIIN_IN_USERIFNO_RECEIVER broadcast, which
 * Config.sendBroacastAllAct sends. Without a cached user id the page falls back to placeholder
 * texts and a login image, and a portrait click opens the login screen.
 */
package com.ellatix.administrator.jizhangnew.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellatix.administrator.jizhangnew.R;
import com.ellatix.administrator.jizhangnew.util.Config;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserInfoActivity extends Activity implements View.OnClickListener {

    /**
     * Filter and receiver stay null until the first onResume creates them, and are then kept for
     * the activity's life.
     */
    public IntentFilter intentFilter;
    public LoginReceiver loginReceiver;
    private ImageView myphoto;
    private ImageView mysettintg;
    private TextView myname;
    private TextView ellatixCount;
    private TextView addnoteDays;
    private LinearLayout shop_buy;
    private LinearLayout contact_us;
    public String filePath="";
    PopupWindow avatorPop;
    LinearLayout layout_all;
    RelativeLayout layout_choose;
    RelativeLayout layout_photo;
    String path;
    boolean isFromCamera = false;
    int degree = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        try {
            initViews();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs more than once, from onCreate and from the receiver. Each run looks the views up again,
     * resets every listener and text, and reads Config's cache afresh instead of holding values,
     * so repeat calls leave the same state.
     */
    private void initViews() throws ParseException {
        myphoto= findViewById(R.id.myinfo_portrait);
        mysettintg= findViewById(R.id.myinfo_setting);
        myname= findViewById(R.id.myinfo_name);
        ellatixCount= findViewById(R.id.addnote_count);
        addnoteDays= findViewById(R.id.addnote_days);
        shop_buy=findViewById(R.id.myinfo_buy);
        contact_us=findViewById(R.id.myinfo_contact_us);
        layout_all = findViewById(R.id.layout_all);


        myphoto.setOnClickListener(this);
        mysettintg.setOnClickListener(this);
        shop_buy.setOnClickListener(this);
        contact_us.setOnClickListener(this);
        // The name and day count are set only while a user id is cached. After logout the views
        // go back to the layout's texts and image.
        if (Config.getCachedUserID(this) != null) {
            myname.setText(Config.getcachedUserName(this));
            // Today's date is formatted and parsed with the same pattern as the cached one, so
            // both are reduced to midnight in the default time zone.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
            String destr = df.format(new Date());
            try {

                // The cached first day must be in yyyy-MM-dd form. Text that does not parse throws
                // ParseException, which is caught below and leaves the day view showing whatever
                // it had before.
                Date begindate = df.parse(Config.getCachedFisrtDay(this));
                Date enddate = df.parse(destr);
                // Whole days between the cached first day and today, both parsed at midnight. For
                // example, 2024-01-01 to 2024-01-11 gives 864000000 ms / 86400000 = 10. Rounding
                // keeps an hour lost or gained to a daylight-saving change from moving the count.
                int betweendate = (int) Math.round((enddate.getTime() - begindate.getTime()) / (1000 * 3600 * 24.0));
                addnoteDays.setText(betweendate+"");

            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // Placeholders for the logged-out state. The count view is reset here because the
            // count branch further down runs only when a user id is cached.
            myname.setText("未登录");
            addnoteDays.setText("0");
            ellatixCount.setText("0");
            myphoto.setImageResource(R.drawable.btn_login);
        }
        // The avatar is loaded only when a user is logged in and a URL is cached. Otherwise the
        // image view keeps its layout default or the image it last showed.
        if (Config.getCachedUserID(this) != null && Config.getCachedFarmerImage(this) != null) {
            ImageLoader.getInstance().displayImage(Config.getCachedFarmerImage(this), myphoto);
        }
        if (Config.getCachedUserID(this) != null) {
            // The count reads back as 0 when none is cached. Concatenating the empty string turns
            // the int into text.
            ellatixCount.setText(Config.getCachedUserEllatixCount(this)+"");
        }


    }

    public void getdata(){}

    @Override
    public void onClick(View view) {
        // Each case matches a view that initViews registered with this listener.
        switch (view.getId()) {
            case R.id.myinfo_buy:
                // Shows a fixed toast and starts nothing.
                Toast.makeText(UserInfoActivity.this, "下载链接已复制到剪贴板，可分享", Toast.LENGTH_SHORT).show();
                break;
            case R.id.myinfo_contact_us:
                Intent contactIntent=new Intent(UserInfoActivity.this,ContactUsActivity.class);
                startActivity(contactIntent);
                break;
            case R.id.myinfo_portrait:
                // When a user is logged in, a portrait click does nothing. It opens login only
                // when no user id is cached.
                if(Config.getCachedUserID(UserInfoActivity.this)==null) {
                    Intent intent = new Intent(UserInfoActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.myinfo_setting:
                // Settings open only when a user id is cached; otherwise a short toast is shown.
                if(Config.getCachedUserID(UserInfoActivity.this)!=null) {
                    Intent intent = new Intent(UserInfoActivity.this, SettingInfoActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(UserInfoActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register only once; onDestroy unregisters this single receiver
        if (loginReceiver == null) {
            loginReceiver = new LoginReceiver();
            intentFilter = new IntentFilter();
            intentFilter.addAction(Config.LOGIIN_IN_USERIFNO_RECEIVER);

            registerReceiver(loginReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(loginReceiver);
    }

    /**
     * Inner, non-static class so it can call initViews on this activity. Registered receivers run
     * onReceive on the main thread, so the views can be updated directly.
     */
    public class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                initViews();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
}
