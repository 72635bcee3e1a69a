/*
 * Backs the saved-accounts drop-down of the login form. Each row is a TextView built in code
 * showing one user name. Tapping a row copies that account's name and password into the two
 * EditTexts and closes the popup. The popup can be passed in later through setPopView.
 */
package com.obvivan.sdk.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvivan.framework.util.UserData;

import java.util.ArrayList;

/**
 * 登录框账号下拉列表：每行一个保存过的账号，点击后填入账号和密码并收起列表。
 */
public class LoginAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<UserData> mUsers;
    private final EditText mEtUsername;
    private final EditText mEtPassword;
    private final ImageView mIvMore;
    /**
     * Not final, because setPopView may set it after construction. While it is null, a tap still
     * fills the fields but closes nothing.
     */
    private PopupWindow mPopView;

    public LoginAdapter(Context context, ArrayList<UserData> users, EditText etUsername, EditText etPassword,
                        ImageView ivMore, PopupWindow popView) {
        mContext = context;
        // A null list becomes an empty one, so getCount is 0 and no rows appear. A given list is
        // kept by reference, so later changes to it show after notifyDataSetChanged.
        mUsers = users == null ? new ArrayList<UserData>() : users;
        mEtUsername = etUsername;
        mEtPassword = etPassword;
        mIvMore = ivMore;
        mPopView = popView;
    }

    public void setPopView(PopupWindow popView) {
        mPopView = popView;
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public UserData getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id no longer matches its account once the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only TextViews made below come back as convertView, so the cast holds. Styling runs
        // once, when a row is first created.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(mContext);
            // Example: 10 dp at density 2.0 gives 20 px of padding; the int cast drops any
            // fraction.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
            row.setPadding(padding, padding, padding, padding);
            row.setTextColor(Color.parseColor("#333333"));
            row.setBackgroundColor(Color.WHITE);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        final UserData user = getItem(position);
        row.setText(user.getUsername());
        // The listener is set again on every bind, so a recycled row always fills the account it
        // now shows.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtUsername.setText(user.getUsername());
                // A null password clears the field instead of leaving the previous account's
                // password in it.
                mEtPassword.setText(user.getPassword() == null ? "" : user.getPassword());
                mEtUsername.setSelection(mEtUsername.length());
                if (mPopView != null) {
                    mPopView.dismiss();
                }
            }
        });
        return row;
    }
}
