/*
 * Adapter for a ListView that shows one row per Account, with its type, user name and a balance
 * prefixed by ¥. The icon is picked by the type label. Rows reuse inflated views through a
 * ViewHolder kept as each view's tag. Tapping a row opens AccountDetailActivity with that Account
 * in the "account" extra.
 */
package com.ellatix.administrator.jizhangnew.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellatix.administrator.jizhangnew.R;
import com.ellatix.administrator.jizhangnew.bean.Account;
import com.ellatix.administrator.jizhangnew.ui.AccountDetailActivity;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {

    private Context ct;
    private List<Account> data;

    public AccountListAdapter(Context ct, List<Account> datas){
        this.ct = ct;
        this.data = datas;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so it must be non-null because
     * getCount calls size on it.
     */
    public void updateListView(List<Account> list){
        this.data = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if(view == null){
            view = LayoutInflater.from(ct).inflate(R.layout.account_list_item,null);
            viewHolder = new ViewHolder();
            viewHolder.account_type = view.findViewById(R.id.account_type);
            viewHolder.account_img = view.findViewById(R.id.account_img);
            viewHolder.account_user_name = view.findViewById(R.id.account_user_name);
            viewHolder.account_yuer = view.findViewById(R.id.account_yuer);
            // The holder is kept as the tag so a recycled view skips the findViewById lookups.
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.account_type.setText(data.get(position).accountType);
        // The balance is turned into text by concatenation, so a balance of 12.5 shows as "¥12.5".
        viewHolder.account_yuer.setText("¥"+data.get(position).accountYuer+"");
        viewHolder.account_user_name.setText(data.get(position).accountUserName);

        // The check reads the type text set just above, so it must come after that setText. For a
        // savings-card row, the type text is then replaced by the bank name.
        if(viewHolder.account_type.getText().toString().equals("微信"))
            viewHolder.account_img.setBackgroundResource(R.drawable.wechat_nomal);
        else if(viewHolder.account_type.getText().toString().equals("支付宝"))
            viewHolder.account_img.setBackgroundResource(R.drawable.zhifubao_normal);
        else if(viewHolder.account_type.getText().toString().equals("储蓄卡")){
            viewHolder.account_img.setBackgroundResource(R.drawable.bank_normal);
            viewHolder.account_type.setText(data.get(position).bankName);
        }

        //添加监听
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //传递参数
                Intent intent = new Intent(ct,AccountDetailActivity.class);
                // Passing an Account as an extra requires Account to be Serializable or
                // Parcelable.
                intent.putExtra("account",data.get(position));
                ct.startActivity(intent);
            }
        });
        return view;
    }

    static class ViewHolder{
        TextView account_type;
        ImageView account_img;
        TextView account_user_name;
        TextView account_yuer;
    }
}
