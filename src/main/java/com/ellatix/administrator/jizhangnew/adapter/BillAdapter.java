/*
 * Binds a list of Bill records to RecyclerView rows and groups the rows into day sections. Every
 * row inflates the same layout. onBindViewHolder fills the category text and one, two or three
 * images by looking up each bill's billYongtu indices in Config, signs the amount by bill_type,
 * and shows a date header only on position 0 and on rows whose billTime differs from the row
 * above. Each row is tagged with one of the three sticky constants, and a click opens
 * AddNoteActivity with the bill at that position.
 */
package com.ellatix.administrator.jizhangnew.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellatix.administrator.jizhangnew.R;
import com.ellatix.administrator.jizhangnew.bean.Bill;
import com.ellatix.administrator.jizhangnew.ui.AddNoteActivity;
import com.ellatix.administrator.jizhangnew.util.Config;

import java.util.List;

public class BillAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Values stored as each row's view tag: FIRST_STICKY_VIEW for position 0, HAS_STICKY_VIEW for
     * a later row that starts a new billTime, and NONE_STICKY_VIEW for a row that continues the
     * previous row's day.
     */
    public static final int FIRST_STICKY_VIEW = 1;
    public static final int HAS_STICKY_VIEW = 2;
    public static final int NONE_STICKY_VIEW = 3;
    private Context context;
    /**
     * Held by reference, not copied, so getItemCount and the click handler read whatever the
     * caller's list holds at that moment.
     */
    private List<Bill> bills;

    public BillAdapter(Context context, List<Bill> recyclerViewModels) {
        this.context = context;
        this.bills = recyclerViewModels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored: every row uses bill_list_item, and binding switches views on and
        // off with visibility instead of using separate view types.
        View view = LayoutInflater.from(context).inflate(R.layout.bill_list_item, parent, false);
        RecyclerViewHolder viewHolder = new RecyclerViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof RecyclerViewHolder) {
            RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) viewHolder;
            Bill bill = bills.get(position);
            // Any count other than one takes this branch. Names from YONGTUMAP are appended with
            // no separator, so indices [2, 5] give the name for 2 followed directly by the name
            // for 5, and the single image is hidden.
            if(bill.billYongtu.size()!=1){
                StringBuilder yongtuName = new StringBuilder();
                for(int i = 0;i<bill.billYongtu.size();i++){
                    yongtuName.append(Config.YONGTUMAP.get(bill.billYongtu.get(i)));
                }
                recyclerViewHolder.yongtu.setText(yongtuName.toString());
                recyclerViewHolder.yongtuImg.setVisibility(View.GONE);
                // Two indices fill the two-image layout, index 0 into secondOneImg and index 1
                // into secongSecImg. More than two fill the three-image layout with only the first
                // three indices, so a fourth category appears in the text but not as an image.
                // Each branch hides the other layout because holders are reused.
                if(bill.billYongtu.size()==2){
                    recyclerViewHolder.threeImgLayout.setVisibility(View.GONE);
                    recyclerViewHolder.twoImgLayout.setVisibility(View.VISIBLE);
                    recyclerViewHolder.secongSecImg.setBackgroundResource(Config.IMGBACPRESSID[bill.billYongtu.get(1)]);
                    recyclerViewHolder.secondOneImg.setBackgroundResource(Config.IMGBACPRESSID[bill.billYongtu.get(0)]);
                }else if(bill.billYongtu.size()>2){
                    recyclerViewHolder.twoImgLayout.setVisibility(View.GONE);
                    recyclerViewHolder.threeImgLayout.setVisibility(View.VISIBLE);
                    recyclerViewHolder.oneImg.setBackgroundResource(Config.IMGBACPRESSID[bill.billYongtu.get(0)]);
                    recyclerViewHolder.twoImg.setBackgroundResource(Config.IMGBACPRESSID[bill.billYongtu.get(1)]);
                    recyclerViewHolder.threeImg.setBackgroundResource(Config.IMGBACPRESSID[bill.billYongtu.get(2)]);
                }
            }else{
                // recycled holders may still show the multi-image layouts
                recyclerViewHolder.yongtuImg.setVisibility(View.VISIBLE);
                recyclerViewHolder.twoImgLayout.setVisibility(View.GONE);
                recyclerViewHolder.threeImgLayout.setVisibility(View.GONE);
                recyclerViewHolder.yongtuImg.setBackgroundResource(Config.IMGBACPRESSID[bill.billYongtu.get(0)]);
                recyclerViewHolder.yongtu.setText(Config.YONGTUMAP.get(bill.billYongtu.get(0)));
            }
            recyclerViewHolder.biezhu.setText(bill.bill_beizhu);
            // Only an exact match with this literal gets a plus sign; every other value is shown
            // as a minus, e.g. bill_money 12.5 gives "-¥12.5".
            if (bill.bill_type.equals("收入")) {
                recyclerViewHolder.money.setText("+¥" + bill.bill_money);
            } else {
                recyclerViewHolder.money.setText("-¥" + bill.bill_money);
            }
            // the tag tells the sticky header logic whether this item starts a new day
            if (position == 0) {
                recyclerViewHolder.tvStickyHeader.setVisibility(View.VISIBLE);
                recyclerViewHolder.listTip.setVisibility(View.VISIBLE);
                recyclerViewHolder.listdivider.setVisibility(View.VISIBLE);
                // The header reads month, a dash, then day, with the week string appended
                // directly, e.g. month 3 and day 7 give "3-7" followed by billtimeOfWeek.
                recyclerViewHolder.tvStickyHeader.setText(bill.billtimeOfMonth + "-" + bill.billtimeOfDay + bill.billtimeOfWeek);
                recyclerViewHolder.itemView.setTag(FIRST_STICKY_VIEW);
            } else {
                // Sections depend on list order: a header appears only where billTime changes from
                // the row above, so bills of one day must be adjacent or that day gets several
                // headers. TextUtils.equals treats two null times as equal.
                if (!TextUtils.equals(bill.billTime, bills.get(position - 1).billTime)) {
                    recyclerViewHolder.tvStickyHeader.setVisibility(View.VISIBLE);
                    recyclerViewHolder.listTip.setVisibility(View.VISIBLE);
                    recyclerViewHolder.listdivider.setVisibility(View.VISIBLE);
                    recyclerViewHolder.tvStickyHeader.setText(bill.billtimeOfMonth + "-" + bill.billtimeOfDay + bill.billtimeOfWeek);
                    recyclerViewHolder.itemView.setTag(HAS_STICKY_VIEW);
                } else {
                    // All three header views are hidden here because a recycled holder may still
                    // be showing a header from an earlier row.
                    recyclerViewHolder.tvStickyHeader.setVisibility(View.GONE);
                    recyclerViewHolder.listTip.setVisibility(View.GONE);
                    recyclerViewHolder.listdivider.setVisibility(View.GONE);
                    recyclerViewHolder.itemView.setTag(NONE_STICKY_VIEW);
                }
            }
            // A null account type clears the text a recycled holder last showed.
            if(bill.bill_account_type!=null){
                recyclerViewHolder.billAccount.setText(bill.bill_account_type);
            } else {
                recyclerViewHolder.billAccount.setText("");
            }
            // The content description carries the same date string as the header, even on rows
            // whose header is hidden.
            recyclerViewHolder.itemView.setContentDescription(bill.billtimeOfMonth + "-" + bill.billtimeOfDay + bill.billtimeOfWeek);
            // A new listener is set on every bind. It uses the position captured at bind time but
            // reads bills again when clicked.
            recyclerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,AddNoteActivity.class);
                    // The "billlist" tag and the bill itself are the two extras AddNoteActivity
                    // receives from this list.
                    intent.putExtra("tag","billlist");
                    intent.putExtra("bill",bills.get(position));
                    context.startActivity(intent);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        if (bills != null) {
            return bills.size();
        } else {
            return 0;

        }
    }


    /**
     * Looks up each child view once per inflated row; onBindViewHolder only changes text,
     * backgrounds and visibility through these references.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlContentWrapper;
        public TextView tvStickyHeader,yongtu,biezhu,money,billAccount;
        public ImageView yongtuImg,oneImg,twoImg,threeImg,secongSecImg,secondOneImg;
        public View listTip;
        public RelativeLayout threeImgLayout,twoImgLayout;
        public LinearLayout listdivider;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            tvStickyHeader = itemView.findViewById(R.id.tv_sticky_header_view);
            rlContentWrapper = itemView.findViewById(R.id.rl_content_wrapper);
            yongtu = itemView.findViewById(R.id.bill_yongtu_text);
            biezhu = itemView.findViewById(R.id.bill_beizhu);
            money = itemView.findViewById(R.id.bill_money);
            yongtuImg = itemView.findViewById(R.id.yongtu_img);
            billAccount = itemView.findViewById(R.id.bill_account);
            threeImgLayout = itemView.findViewById(R.id.three_img_layout);
            oneImg = itemView.findViewById(R.id.img1);
            twoImg = itemView.findViewById(R.id.img2);
            threeImg = itemView.findViewById(R.id.img3);
            twoImgLayout = itemView.findViewById(R.id.two_img_layout);
            secondOneImg = itemView.findViewById(R.id.img2_1);
            secongSecImg = itemView.findViewById(R.id.img2_2);
            listTip = itemView.findViewById(R.id.list_tip);
            listdivider = itemView.findViewById(R.id.listdivider);
        }
    }
}
