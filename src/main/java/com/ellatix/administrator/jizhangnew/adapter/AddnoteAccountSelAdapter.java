/*
 * Adapter for picking an account while adding a note. Each row shows a white icon and a label
 * joining the type with the user name, or with the bank name for savings cards. The adapter itself
 * listens for clicks on each row's select layout. It stores the row's Account as that layout's tag
 * and forwards each click to the AccountSelectListener given at construction. That listener can
 * read the Account back with getTag.
 */
package com.ellatix.administrator.jizhangnew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellatix.administrator.jizhangnew.R;
import com.ellatix.administrator.jizhangnew.bean.Account;

import java.util.List;

public class AddnoteAccountSelAdapter extends BaseAdapter implements View.OnClickListener {

    private Context ct;
    private List<Account> data;

    private AccountSelectListener mListener;

    public AddnoteAccountSelAdapter(Context ct, List<Account> datas,AccountSelectListener listener){
        this.ct = ct;
        this.data = datas;
        mListener = listener;
    }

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
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // The Account is fetched once, so every branch and the tag below use the same object.
        final Account account = data.get(position);
        final ViewHolder viewHolder;
        if(view == null){
            view = LayoutInflater.from(ct).inflate(R.layout.addnote_account_list_item,null);
            viewHolder = new ViewHolder();
            viewHolder.account_name = view.findViewById(R.id.account_name);
            // The ImageView is found by the id account_type, while the label uses account_name.
            viewHolder.account_img = view.findViewById(R.id.account_type);
            viewHolder.account_select_layout = view.findViewById(R.id.account_list__select_layout);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }

        //设置account_name和account_img
        if(account.accountType.equals("微信")){
            viewHolder.account_img.setBackgroundResource(R.drawable.wechat_white);
            // Example: a user name of abc gives the type label followed by "(abc)".
            viewHolder.account_name.setText(account.accountType + "(" +account.accountUserName+")");
        }else if(account.accountType.equals("支付宝")){
            viewHolder.account_img.setBackgroundResource(R.drawable.zhifubao_white);
            viewHolder.account_name.setText(account.accountType + "(" +account.accountUserName+")");
        }else if(account.accountType.equals("储蓄卡")){
            viewHolder.account_img.setBackgroundResource(R.drawable.bank_white);
            viewHolder.account_name.setText(account.accountType + "(" +account.bankName+")");
        }

        // Both are set on every bind, so a recycled row always reports the Account it currently
        // shows.
        viewHolder.account_select_layout.setOnClickListener(this);
        viewHolder.account_select_layout.setTag(account);
        return view;
    }

    static class ViewHolder{
        TextView account_name;
        ImageView account_img;
        LinearLayout account_select_layout;
    }

    @Override
    public void onClick(View v) {
        // mListener is called without a null check, so the constructor must be given a listener.
        mListener.clickListener(v);
    }

    //自定义接口AccountSelectListener，控件被点击时回调clickListener（传入被点击的控件）。
    public interface AccountSelectListener{
        /**
         * Receives the clicked select layout, whose tag holds the chosen Account.
         */
        void clickListener(View v);
    }
}
