/*
 * Shows a ranking list of ReportPaihang entries, one row per category, with the category image and
 * name from Config, the total amount and a progress bar. The bar's maximum is 100, so zhangbi
 * works as a whole-number percentage: a value of 25 fills a quarter of the bar and the label ends
 * in "25%".
 */
package com.ellatix.administrator.jizhangnew.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellatix.administrator.jizhangnew.R;
import com.ellatix.administrator.jizhangnew.bean.ReportPaihang;
import com.ellatix.administrator.jizhangnew.util.Config;

import java.util.List;

public class ReportListAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    /**
     * Held by reference; a null list gives zero rows through getItemCount.
     */
    private List<ReportPaihang> data;

    public ReportListAdapter(Context ct,List<ReportPaihang> datas){
        context = ct;
        data = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses report_listi_item.
        View view = LayoutInflater.from(context).inflate(R.layout.report_listi_item,parent,false);
        RecyclerViewHolder viewHolder = new RecyclerViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof RecyclerViewHolder){
            RecyclerViewHolder viewHolder = (RecyclerViewHolder)holder;
            ReportPaihang reportPaihang = data.get(position);
            // yongTu is used directly as an index into IMGBACPRESSID and as a key into YONGTUMAP,
            // so it must fall within that array's bounds.
            viewHolder.yongtuImg.setBackgroundResource(Config.IMGBACPRESSID[reportPaihang.yongTu]);
            viewHolder.paihangMoney.setText("¥"+reportPaihang.totalMoney);
            // The maximum is set on every bind, before the progress, so the progress value is
            // always measured against 100.
            viewHolder.progressBar.setMax(100);
            // a share that rounds to zero still gets a minimal bar and label
            if(reportPaihang.zhangbi==0){
                // A progress of 1 out of 100 keeps the bar visibly non-empty. The label shows the
                // fixed text 0.1 rather than the stored zero.
                viewHolder.progressBar.setProgress(1);
                viewHolder.yongtuText.setText(Config.YONGTUMAP.get(reportPaihang.yongTu)+"     "+0.1+"%");
            }else{
                viewHolder.progressBar.setProgress(reportPaihang.zhangbi);
                viewHolder.yongtuText.setText(Config.YONGTUMAP.get(reportPaihang.yongTu)+"    "+reportPaihang.zhangbi+"%");
            }


        }
    }



    @Override
    public int getItemCount() {
        if (data != null) {
            return data.size();
        } else {
            return 0;

        }
    }

    /**
     * Fields are package-private and looked up once per inflated row.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView yongtuImg;
        TextView yongtuText,paihangMoney;
        ProgressBar progressBar;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            yongtuImg = itemView.findViewById(R.id.yongtu_img);
            yongtuText = itemView.findViewById(R.id.yongtu_zhanbi);
            progressBar = itemView.findViewById(R.id.progressbar);
            paihangMoney = itemView.findViewById(R.id.paihang_money);
        }
    }
}
