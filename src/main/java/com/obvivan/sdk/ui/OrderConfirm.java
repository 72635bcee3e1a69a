/*
 * Shows a dialog for confirming a pending payment order. It lists the user's coupons and lets the
 * user pick at most one, then sends the order number and the chosen coupon to the server. A single
 * shared instance comes from getInstance. The caller must pass it the coupon JSON array and the
 * GFPayInfo before the dialog is shown, because onCreate reads both while building the views. On a
 * successful confirm, it starts an order-state check, closes itself and, when the server asks for
 * payment, opens either the emulator pay dialog or the app payment dialog.
 */
package com.obvivan.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.plugin.GfStatistics;
import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdk.api.CheckOrderStateTask;
import com.obvivan.sdk.bean.Coupon;
import com.obvivan.sdk.pay.PayTools;
import com.obvivan.sdk.utils.CheckSimulator;
import com.obvivan.sdk.utils.ResourceUtil;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderConfirm extends BaseDialog {

    /**
     * Holds the shared dialog between getInstance and DestoryInstance; it is set back to null so
     * that the next request builds a fresh dialog and runs onCreate again.
     */
    private static OrderConfirm sDialog;
    public Context mContext;

    TextView mTvUsername;
    TextView mTvAmount;
    TextView mTvFinalAmount;
    TextView mTvDiscount;

    LinearLayout mLayoutContiner;
    RelativeLayout mRlCouponConfirmBtn;

    View mBtnOrderConfirmClose;
    /**
     * Raw coupon list supplied by the caller through setmCouponsJsonArr; it is parsed into
     * mCoupons in initView, so it must not be null by then.
     */
    private JSONArray mCouponsJsonArr;
    /**
     * Parsed coupons, in JSON order. Each Coupon also carries its row button and a checked flag,
     * which the selection listener and the confirm button both read.
     */
    private List<Coupon> mCoupons;
    private int mCurrentSelectCouponType = 0;
    /**
     * Order being confirmed; its amount fills the price labels and its order number is sent to the
     * server, so it must be set before the dialog is shown.
     */
    private GFPayInfo gfPayInfo;



    public OrderConfirm(Context context) {
        super(context, ResourceUtil.getStyleId(context, "ObviVanDialog"));
        this.mContext = context;
    }

    public OrderConfirm(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    public void setmCouponsJsonArr(JSONArray couponsJsonArr) {
        this.mCouponsJsonArr = couponsJsonArr;
    }

    public void setGfPayInfo(GFPayInfo gfPayInfo) {
        this.gfPayInfo = gfPayInfo;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, whose findViewById lookups resolve against it;
        // setListener in turn needs the views that initView found.
        setContentView(ResourceUtil.getLayoutId(mContext, "obvivan_dialog_order_confirm"));
        initView();
        setListener();
    }

    /**
     * Double-checked creation: the context is used only when no instance exists yet, so later
     * calls with a different context return the existing dialog. A null context with no existing
     * instance returns null.
     */
    public static OrderConfirm getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (BaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new OrderConfirm(context);
                }
            }
        }
        return sDialog;
    }

    /**
     * Hides the dialog but keeps the instance, so its coupon state and views survive for the next
     * show.
     */
    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    /**
     * Dismisses the dialog and drops the shared reference, so the next getInstance call starts
     * with a new dialog and re-parses coupons.
     */
    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    @SuppressLint("WrongViewCast")
    protected void initView() {
        mTvUsername = findViewById(ResourceUtil.getId(mContext, "text_username"));
        mTvAmount = findViewById(ResourceUtil.getId(mContext, "text_amount"));
        mTvFinalAmount = findViewById(ResourceUtil.getId(mContext, "text_final_amount"));
        mTvDiscount = findViewById(ResourceUtil.getId(mContext, "text_discount"));
        mLayoutContiner = findViewById(ResourceUtil.getId(mContext, "layoutcontiner"));
        mRlCouponConfirmBtn = findViewById(ResourceUtil.getId(mContext, "rl_coupon_confirm"));

        // The original amount and the final amount both start as the full order amount with no
        // discount. initLandDiscounts overwrites them when it preselects the first coupon.
        mTvUsername.setText("充值账号："+GfSDKConfig.sUserName);
        mTvAmount.setText("¥"+gfPayInfo.getAmount());
        mTvFinalAmount.setText("¥"+gfPayInfo.getAmount());
        mTvDiscount.setText("无");

        mBtnOrderConfirmClose = findViewById(ResourceUtil.getId(mContext, "btn_order_confirm_close"));

        // Must run before the coupon views are built, since initLandDiscounts iterates mCoupons.
        initCouponBean(mCouponsJsonArr);


        //判断横竖屏
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            initLandDiscounts();
        }else{
            initLandDiscounts();
        }
    }

    public void setListener() {
        mBtnOrderConfirmClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing destroys the shared instance rather than just hiding it, so reopening
                // rebuilds the dialog from the caller's current data.
                OrderConfirm.DestoryInstance();
            }
        });

        mRlCouponConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the id of the first coupon whose checked flag is set. The selection
                // listener keeps at most one coupon checked. When nothing is checked, or there are
                // no coupons, the order is confirmed with coupon id -1.
                if (mCoupons != null && mCoupons.size() > 0){
                    for (int i=0 ;i<mCoupons.size() ;i++){
                        if (mCoupons.get(i).isCouponBtnCheck()){
                            confirmOrder(gfPayInfo.getOrderNo(),mCoupons.get(i).getId());
                            return;
                        }
                    }
                    confirmOrder(gfPayInfo.getOrderNo(),-1);
                }else {
                    confirmOrder(gfPayInfo.getOrderNo(),-1);
                }


            }
        });
    }


    private void confirmOrder(final String orderNo, int couponId) {

        // The loading dialog is attached to the plugin's activity rather than to this dialog, so
        // it stays usable after this dialog is destroyed in onSuccess; onResponse is where it is
        // dismissed.
        final LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "加载中...");
        loadingDialog.show();

        Api.confirmOrder(orderNo, couponId, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // optInt yields 0 when "is_payment" is absent, which takes the no-payment path
                // below. Only the value 1 opens a payment screen.
                int isPayment = jsonObject.optInt("is_payment");
                //查询订单状态
                new CheckOrderStateTask().execute(orderNo);

                // Payment start is reported with an empty map before the dialog is torn down.
                TreeMap<String, String> statisticsMap = new TreeMap<>();
                GfStatistics.getInstance().setPaymentStart(statisticsMap);
                OrderConfirm.DestoryInstance();

                if (isPayment == 1) {

                    // The payment UI is posted to the activity's UI thread, so the dialog is
                    // created on the main thread whichever thread delivered this callback.
                    GFSDKPlugin.getInstance().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //判断是否是模拟器，如果是模拟器支付
                            if (CheckSimulator.isSimulator(GFSDKPlugin.getInstance().getApplicationContext())){
                                new PayDialog(GFSDKPlugin.getInstance().getActivity(), orderNo).show();
                            }else{

                                PayTools.getInstance().showAppPayDialog(GFSDKPlugin.getInstance().getActivity(), orderNo);
                            }
                        }
                    });
                }
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onFail() {

            }

            @Override
            public void onResponse() {
                // onResponse is the one place the loading dialog is dismissed, so it closes
                // whether the request ends in onSuccess or onFail.
                loadingDialog.dismiss();
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Backing out also clears the shared instance, matching the close button.
        DestoryInstance();
    }


    private void initCouponBean(JSONArray couponsJsonArr) {


        // A new list is made on every call, so coupons from an earlier dialog never carry over.
        mCoupons = new ArrayList<Coupon>();
        mCoupons.clear();

        // Each entry is parsed inside its own try block. A bad entry only skips that coupon: for
        // example, a missing "value" leaves batch_value as "", Float.parseFloat throws, and the
        // catch drops the coupon. Entries without a "batch" object are skipped silently.
        for (int i=0 ;i<couponsJsonArr.length() ;i++){
            try {
                JSONObject jsonObject = couponsJsonArr.getJSONObject(i);
                int couponId = jsonObject.optInt("id");
                String discount = "";
                if (jsonObject.has("discount")){
                    discount = jsonObject.optString("discount");
                }
                JSONObject batch = jsonObject.optJSONObject("batch");

                if (batch != null){

                    String name = "";
                    if (batch.has("name")){
                        name =  batch.optString("name");
                    }

                    String valid_at = "";
                    // optString turns a JSON null into the text "null", so that text is treated as
                    // no date. An empty invalid_at later shows as "永久".
                    if (!"null".equals(batch.optString("valid_at"))){
                        valid_at =  batch.optString("valid_at");
                    }


                    String invalid_at = "";
                    if (!"null".equals(batch.optString("invalid_at"))){
                        invalid_at =  batch.optString("invalid_at");
                    }

                    int batch_type = 0;
                    if (batch.has("type")){
                        batch_type = batch.optInt("type");
                    }

                    String batch_value = "";
                    if (batch.has("value")){
                        batch_value = batch.optString("value");
                    }

                    String batch_amount = "";
                    if (batch.has("amount")){
                        batch_amount = batch.optString("amount");
                    }

                    String max_discount = "";
                    if (batch.has("max_discount")){
                        max_discount = batch.optString("max_discount");
                    }

                    Coupon coupon = new Coupon();
                    coupon.setId(couponId);
                    coupon.setDiscount(Float.parseFloat(discount));
                    coupon.setBatchName(name);
                    coupon.setBatchValidAt(valid_at);
                    coupon.setBatchInValidAt(invalid_at);
                    coupon.setBatchType(batch_type);
                    coupon.setBatchValue(Float.parseFloat(batch_value));
                    coupon.setBatchAmount(Float.parseFloat(batch_amount));
                    coupon.setBatchMaxDiscount(Float.parseFloat(max_discount));

                    mCoupons.add(coupon);

                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }




    /**
     * 横屏代金券视图
     */
    @SuppressLint("SimpleDateFormat")
    private void initLandDiscounts(){

        // The rows are collected in a wrapper layout that is added to mLayoutContiner in a single
        // step at the end.
        LinearLayout layout = new LinearLayout(mContext);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Calendar calendar = Calendar.getInstance();
        // The parser and calendar are created once and reused for every row. Expiry strings must
        // match this exact pattern, or the row shows an empty expiry.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        for (int i = 0 ;i <mCoupons.size() ; i++){
            View itemView = View.inflate(mContext, ResourcesUtil.getLayoutId(mContext,"obvivan_layout_coupon_item"), null);

            Coupon coupon = mCoupons.get(i);

            // 金额获取
            TextView tvItemBatchValue = itemView.findViewById(ResourcesUtil.getViewID(mContext,"tv_batch_item_value"));
            // Batch type 1 shows the value as a discount rate with "折". Any other type shows it as
            // a currency amount with "¥".
            if (coupon.getBatchType() == 1) {
                tvItemBatchValue.setText(coupon.getBatchValue()+"折");
            }else{
                tvItemBatchValue.setText("¥"+coupon.getBatchValue());
            }

            TextView tvItemBatchAmount = itemView.findViewById(ResourcesUtil.getViewID(mContext,"tv_batch_item_amount"));
            tvItemBatchAmount.setText("满"+coupon.getBatchAmount()+"可用");

            TextView tvItemInvalidAt = itemView.findViewById(ResourcesUtil.getViewID(mContext,"tv_invalid_item_at"));
            if (StringUtil.isEmpty(coupon.getBatchInValidAt())){
                tvItemInvalidAt.setText("永久");
            }else{
                try{
                    Date date = sdf.parse(coupon.getBatchInValidAt());
                    calendar.setTime(date);
                    // Calendar.MONTH is zero-based, hence the +1. A parsed month index of 2 with
                    // day 5 displays as "3月5日前".
                    tvItemInvalidAt.setText((calendar.get(Calendar.MONTH) + 1)+"月"+calendar.get(Calendar.DAY_OF_MONTH)+"日前");
                }catch (Exception e){
                    e.printStackTrace();
                    tvItemInvalidAt.setText("");
                }
            }


            Button btn = itemView.findViewById(ResourcesUtil.getViewID(mContext,"rb_discount_btn"));
            // The row button is stored on its coupon, so the click listener can find the coupon by
            // comparing button identity.
            coupon.setCouponBtn(btn);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Works like a radio group that can also be emptied. The clicked coupon
                    // toggles its checked state, and every other coupon is unchecked. Unchecking
                    // the current choice restores the full amount and "无". Checking a coupon shows
                    // the amount minus its discount: an amount of 100 with a discount of 10 shows
                    // 90 after ¥, in floating-point form.
                    for (int i=0 ;i<mCoupons.size() ;i++){

                        Button couponBtn = mCoupons.get(i).getCouponBtn();
                        boolean isCouponBtnCheck = mCoupons.get(i).isCouponBtnCheck();

                        if (couponBtn == v){
                            if (isCouponBtnCheck){
                                couponBtn.setBackgroundResource(ResourcesUtil.getDrawableId(mContext,"obvivan_discount_item_unselect"));
                                mCoupons.get(i).setCouponBtnCheck(false);
                                mTvFinalAmount.setText("¥"+gfPayInfo.getAmount());
                                mTvDiscount.setText("无");
                            }else{
                                couponBtn.setBackgroundResource(ResourcesUtil.getDrawableId(mContext,"obvivan_discount_item_select"));
                                mCoupons.get(i).setCouponBtnCheck(true);
                                mTvFinalAmount.setText("¥"+(gfPayInfo.getAmount() - mCoupons.get(i).getDiscount()));
                                mTvDiscount.setText("¥"+mCoupons.get(i).getDiscount());
                            }
                        }else{
                            couponBtn.setBackgroundResource(ResourcesUtil.getDrawableId(mContext,"obvivan_discount_item_unselect"));
                            mCoupons.get(i).setCouponBtnCheck(false);
                        }
                    }
                }
            });

            layout.addView(itemView);
        }

        // The first coupon starts out selected, and the totals are set to match, so confirming
        // without touching the list applies that coupon. A list with no coupons leaves the
        // full-amount labels from initView in place.
        if (mCoupons != null && mCoupons.size() != 0){
            Button firstBtn = mCoupons.get(0).getCouponBtn();

            if (firstBtn  != null){
                firstBtn.setBackgroundResource(ResourcesUtil.getDrawableId(mContext,"obvivan_discount_item_select"));
                mCoupons.get(0).setCouponBtnCheck(true);
            }

            mTvFinalAmount.setText("¥"+(gfPayInfo.getAmount() - mCoupons.get(0).getDiscount()));
            mTvDiscount.setText("¥"+mCoupons.get(0).getDiscount());
        }

        mLayoutContiner.addView(layout);
    }


    /**
     * Caches the four row views that getView looks up, so a recycled row skips findViewById.
     */
    private class ViewHolder {
        TextView tvItemBatchValue = null;
        TextView tvItemBatchAmount = null;
        TextView tvItemInvalidAt = null;
        Button btnCoupon = null;
    }

    /**
     * Adapter over mCoupons whose item ids are simply the list positions.
     */
    private class CouponAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mCoupons.size();
        }

        @Override
        public Object getItem(int position) {
            return mCoupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // A new row is inflated only when no view is offered for recycling. Otherwise the
            // holder stored in the tag is reused, and every field below is reset so that no text
            // from the row's earlier coupon stays behind.
            if (convertView == null){
                viewHolder = new ViewHolder();
                convertView = View.inflate(mContext, ResourcesUtil.getLayoutId(mContext,"obvivan_layout_coupon_item"), null);

                viewHolder.tvItemBatchValue = convertView.findViewById(ResourcesUtil.getViewID(mContext,"tv_batch_item_value"));
                viewHolder.tvItemBatchAmount = convertView.findViewById(ResourcesUtil.getViewID(mContext,"tv_batch_item_amount"));
                viewHolder.tvItemInvalidAt = convertView.findViewById(ResourcesUtil.getViewID(mContext,"tv_invalid_item_at"));
                viewHolder.btnCoupon = convertView.findViewById(ResourcesUtil.getViewID(mContext,"rb_discount_btn"));


                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The row background is reset to the unselected drawable on every bind, since recycled
            // rows may come with any earlier state.
            convertView.setBackgroundResource(ResourcesUtil.getDrawableId(mContext,"obvivan_discount_item_unselect"));

            Coupon coupon = mCoupons.get(position);

            // 金额获取
            if (coupon.getBatchType() == 1) {
                 viewHolder.tvItemBatchValue.setText(coupon.getBatchValue()+"折");
            }else{
                viewHolder.tvItemBatchValue.setText("¥"+coupon.getBatchValue());
            }

            viewHolder.tvItemBatchAmount.setText("满"+coupon.getBatchAmount()+"可用");

            // Expiry formatting follows the same rules as initLandDiscounts: an empty date shows
            // "永久", a parsed date shows as month plus day, and a parse failure shows an empty
            // label.
            if (StringUtil.isEmpty(coupon.getBatchInValidAt())){
                viewHolder.tvItemInvalidAt.setText("永久");
            }else{
                try{
                    Date date = sdf.parse(coupon.getBatchInValidAt());
                    calendar.setTime(date);
                    viewHolder.tvItemInvalidAt.setText((calendar.get(Calendar.MONTH) + 1)+"月"+calendar.get(Calendar.DAY_OF_MONTH)+"日前");
                }catch (Exception e){
                    e.printStackTrace();
                    viewHolder.tvItemInvalidAt.setText("");
                }
            }


            viewHolder.btnCoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.showToast(mContext,"vvv"+position);
                }
            });


            return convertView;
        }
    }


}
