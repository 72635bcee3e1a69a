/*
 * Shares the area-code and SMS logic of the bind-phone and find-password dialogs. The area-code
 * label is the shared state: load fills it with the first zone and attaches the list popup to it.
 * phoneWithCode reads the label back to build the number, and sendCode sends to that number and
 * then runs a one-second countdown on the send button. load answers asynchronously, so the label
 * keeps its layout text until the zone list arrives.
 */
package com.obvivan.sdk.ui;

import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdk.bean.CountryCodeBean;
import com.obvivan.sdk.ui.adapter.SmsConfigAdapter;
import com.obvivan.sdk.utils.NetworkUtils;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 绑定手机和找回密码弹窗共用的区号选择与发送验证码：从 Api.smsConfig 取区号列表，第一个为默认值，点击区号标签弹出列表；
 * 手机号的拼法与注册时相同（86 或空为纯号码，其余为 "区号+号码"）。
 */
class CountryCodePicker {

    /**
     * Parses the "zones" object of the response into one CountryCodeBean per key, in the order
     * zones.keys() yields them. Entries that are not objects are skipped. If there is no zones
     * object, or no usable entry, nothing changes: the label keeps its text and gets no popup.
     */
    static void load(final BaseDialog dialog, final Context context, final TextView tvLabel) {
        Api.smsConfig(new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONObject zones = jsonObject.optJSONObject("zones");
                if (zones == null) {
                    return;
                }
                final ArrayList<CountryCodeBean> list = new ArrayList<>();
                Iterator<String> keys = zones.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject zone = zones.optJSONObject(key);
                    if (zone == null) {
                        continue;
                    }
                    CountryCodeBean bean = new CountryCodeBean();
                    bean.setCountryIdKey(key);
                    bean.setCountryNameEng(zone.optString("english"));
                    bean.setCountryNameCn(zone.optString("chinese"));
                    bean.setCountryCode(zone.optString("code"));
                    bean.setCountryNum(zone.optInt("num"));
                    bean.setLength(zone.optInt("length"));
                    list.add(bean);
                }
                if (list.isEmpty()) {
                    return;
                }
                // Views are created and changed only on the main thread, so building the list and
                // popup is posted there from the network callback.
                GFSDKPlugin.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is built first because the ListView needs it. The popup then
                        // needs the ListView, so the popup can only be handed to the adapter
                        // afterwards through setPopView.
                        SmsConfigAdapter adapter = new SmsConfigAdapter(context, list, tvLabel, null);
                        ListView listView = new ListView(context);
                        listView.setDivider(null);
                        listView.setDividerHeight(0);
                        listView.setAdapter(adapter);
                        listView.setBackgroundResource(ResourcesUtil.getDrawableId(context, "obvivan_new_login_edittext_bg"));
                        // The size comes from the label's current measurements. The height is
                        // three label heights, for example 3 × 40px = 120px. If the label has not
                        // been laid out yet, either size may be 0, and BaseDialog.showPopBelow
                        // fills it in before showing.
                        PopupWindow popupWindow = new PopupWindow(listView, tvLabel.getWidth(), tvLabel.getHeight() * 3, true);
                        popupWindow.setOutsideTouchable(true);
                        adapter.setPopView(popupWindow);
                        // The first zone becomes the default selection. Its key is the text that
                        // phoneWithCode later reads.
                        tvLabel.setText(list.get(0).getCountryIdKey());
                        // The same label is passed as the click view and the arrow view, so
                        // setTextViewWithPop attaches its listener only once. The label is also
                        // the anchor.
                        dialog.setTextViewWithPop(tvLabel, tvLabel, popupWindow, tvLabel);
                    }
                });
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onResponse() {
            }
        });
    }

    /**
     * 86 或没有区号时返回纯号码，其余返回 "区号+号码"，如 "852+12345678"。
     */
    static String phoneWithCode(TextView tvLabel, String phone) {
        // Any "+" is stripped before comparing. For example, a label of "+852" with "12345678"
        // gives "852+12345678", while "+86" or "86" gives "12345678" unchanged.
        String code = tvLabel.getText().toString().replace("+", "");
        if (!StringUtil.isEmpty(code) && !"86".equals(code)) {
            return code + "+" + phone;
        }
        return phone;
    }

    /**
     * 发送验证码到区号加号码，随后按钮倒数 60 秒（"重发(n)"，不可点），归零后恢复为"发送验证码"。
     */
    static void sendCode(final Context context, TextView tvLabel, EditText etPhone, final TextView tvSendCode) {
        // Only emptiness and network state are checked before sending. The request callbacks are
        // all empty, so a failed send gives the user no message from this code.
        if (etPhone.length() == 0) {
            ToastUtil.showToast(context, "请输入手机号");
            return;
        }
        if (!NetworkUtils.isNetConnected(context)) {
            ToastUtil.showToast(context, "当前没有可用的网络连接");
            return;
        }
        Api.sms(phoneWithCode(tvLabel, etPhone.getText().toString()), new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
            }

            @Override
            public void onSuccess(JSONArray data) {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onResponse() {
            }
        });
        // The countdown starts right after the request is issued, without waiting for its result.
        countDown(tvSendCode, 60);
    }

    /**
     * Counts down recursively, one postDelayed step per second. With timeCount 60 the button shows
     * "重发(59)", then "重发(58)", and so on down to "重发(0)". The call with 0 then re-enables it and
     * restores the text, 60 seconds after the start. Each step runs through the button's own
     * handler.
     */
    private static void countDown(final TextView tvSendCode, final int timeCount) {
        if (timeCount == 0) {
            tvSendCode.setEnabled(true);
            tvSendCode.setText("发送验证码");
            return;
        }
        tvSendCode.setText(String.format("重发(%s)", timeCount - 1));
        tvSendCode.setEnabled(false);
        tvSendCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                countDown(tvSendCode, timeCount - 1);
            }
        }, 1000L);
    }
}
