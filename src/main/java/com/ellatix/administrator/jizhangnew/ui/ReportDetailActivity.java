/*
 * Lists one day's bills for the cached user. The "time" extra is shown as the title and is also
 * split by TimeTools into year, month and day. Those three parts become equality filters in a
 * single Bmob query, alongside the user id. The result list goes straight into a BillAdapter; a
 * failed query only shows a toast and leaves the list empty.
 */
package com.ellatix.administrator.jizhangnew.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.ellatix.administrator.jizhangnew.R;
import com.ellatix.administrator.jizhangnew.adapter.BillAdapter;
import com.ellatix.administrator.jizhangnew.bean.Bill;
import com.ellatix.administrator.jizhangnew.util.Config;
import com.ellatix.administrator.jizhangnew.util.TimeTools;

import java.util.List;

/**
 * 报表某一天的账单; the "time" extra is the day's label ("yyyy-M-d").
 */
public class ReportDetailActivity extends BaseActivity {
    public RecyclerView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        // If this label does not parse, the TimeTools calls below throw IllegalArgumentException
        // before the query is sent.
        String time = getIntent().getStringExtra("time");
        ((TextView) findViewById(R.id.actionbar_title)).setText(time);
        listView = findViewById(R.id.bill_list_view);
        // The layout manager is set now, because the adapter arrives later from the asynchronous
        // query.
        listView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.ellatix_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReportDetailActivity.this.finish();
            }
        });
        BmobQuery<Bill> query = new BmobQuery<Bill>();
        query.addWhereEqualTo("userID", Config.getCachedUserID(this));
        // For example, a label with month 3 and day 5 filters billtimeOfMonth = 3 and
        // billtimeOfDay = 5. The month is 1-based because TimeTools adds one.
        query.addWhereEqualTo("billtimeOfYear", TimeTools.getYear(time));
        query.addWhereEqualTo("billtimeOfMonth", TimeTools.getMonth(time));
        query.addWhereEqualTo("billtimeOfDay", TimeTools.getMonthOfDay(time));
        query.findObjects(new FindListener<Bill>() {
            @Override
            public void done(List<Bill> list, BmobException e) {
                if (e == null) {
                    // An empty result still gets an adapter, which shows an empty list.
                    listView.setAdapter(new BillAdapter(ReportDetailActivity.this, list));
                } else {
                    Toast.makeText(ReportDetailActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
