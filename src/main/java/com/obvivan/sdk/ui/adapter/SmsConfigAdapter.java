/*
 * Backs the area-code drop-down. Each row is a TextView built in code showing the bean's code key
 * and Chinese name. Tapping a row writes only the code key into the label view and closes the
 * popup.
 */
package com.obvivan.sdk.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvivan.sdk.bean.CountryCodeBean;

import java.util.ArrayList;

/**
 * 区号下拉列表：每行显示 "+区号 国家/地区"，点击后把区号标签（如 "+852"）写入输入框左侧并收起列表。
 */
public class SmsConfigAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<CountryCodeBean> mList;
    private final TextView mTvLabel;
    /**
     * May stay null until setPopView is called. In that case a tap updates the label but leaves
     * the list open.
     */
    private PopupWindow mPopView;

    public SmsConfigAdapter(Context context, ArrayList<CountryCodeBean> list, TextView tvLabel, PopupWindow popView) {
        mContext = context;
        // A null list gives zero rows. A given list is used by reference, not copied.
        mList = list == null ? new ArrayList<CountryCodeBean>() : list;
        mTvLabel = tvLabel;
        mPopView = popView;
    }

    public void setPopView(PopupWindow popView) {
        mPopView = popView;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CountryCodeBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only TextViews built in this method are recycled here, so the cast holds. Styling runs
        // only for new rows.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(mContext);
            // Rows here use 8 dp padding and 13 sp text, slightly tighter than the account list's
            // 10 dp and 14 sp.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics());
            row.setPadding(padding, padding, padding, padding);
            row.setTextColor(Color.parseColor("#333333"));
            row.setBackgroundColor(Color.WHITE);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }
        final CountryCodeBean bean = getItem(position);
        // Example: key "+852" shows as "+852" plus a space and the name, while the click below
        // writes just "+852" to the label.
        row.setText(bean.getCountryIdKey() + " " + bean.getCountryNameCn());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvLabel.setText(bean.getCountryIdKey());
                if (mPopView != null) {
                    mPopView.dismiss();
                }
            }
        });
        return row;
    }
}
