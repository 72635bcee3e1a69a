/*
 * Account-and-password login screen that prefills the first cached account, checks input and the
 * agreement, optionally asks for storage permissions, and then asks the presenter to log in. A
 * dropdown popup, backed by AccountAdapter, lists the cached accounts: picking one fills both
 * fields, and deleting one removes it from the adapter and the presenter and clears the fields if
 * it was the one shown. Whether the agreement views appear follows the init config. Back returns
 * to the login-type chooser instead of cancelling login.
 */
package com.zg.sdk.user.login.account;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zg.common.base.utils.initable.FusionResUtil;
import com.zg.sdk.bean.init.ZgInitConfigInfo;
import com.zg.sdk.bean.user.ZgUserAccountInfo;
import com.zg.sdk.init.ZgInitManager;
import com.zg.sdk.user.login.BaseSubLoginFragment;
import com.zg.sdk.user.login.ILoginConstant;

import java.util.ArrayList;
import java.util.List;

public class AccountLoginFragment extends BaseSubLoginFragment {
    /**
     * Request code that onRequestPermissionsResult matches to resume login after the storage
     * permission dialog.
     */
    private static final int CODE_REQ_PERMISSION_RW = 1001;
    private EditText etAccount;
    private EditText etPwd;
    private ImageView ivPwd;
    private View accountContainer;
    private ImageView ivSelectAccount;
    /**
     * Starts false to match the hidePwd call in initView; togglePwdVisible flips it and the field
     * together.
     */
    private boolean pwdVisible = false;
    /**
     * Created on the first dropdown click and reused afterwards, so it shows the account list as
     * it was at that moment.
     */
    private PopupWindow popupWindow;


    @Override
    protected void initView() {
        super.initView();
        // Records the account-login page type each time the view is built.
        recordLog(ILoginConstant.RECORD_LOG_PAGE_TYPE.ACCOUNT_LOGIN);
        accountContainer = findViewById(FusionResUtil.getInstance().getIdByName("ll_account_container"));
        etAccount = findViewById(FusionResUtil.getInstance().getIdByName("et_account"));
        etPwd = findViewById(FusionResUtil.getInstance().getIdByName("et_pwd"));
        ivPwd = findViewById(FusionResUtil.getInstance().getIdByName("iv_pass_eye"));
        ivSelectAccount = findViewById(FusionResUtil.getInstance().getIdByName("iv_select_account"));
        ImageView ivAccountDot = findViewById(FusionResUtil.getInstance().getIdByName("iv_account_dot"));
        ImageView ivPwdDot = findViewById(FusionResUtil.getInstance().getIdByName("iv_pwd_dot"));
        // Each field's dot is visible only while that field has focus.
        etAccount.setOnFocusChangeListener((v, hasFocus) -> ivAccountDot.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE));
        etPwd.setOnFocusChangeListener((v, hasFocus) -> ivPwdDot.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE));
        // Starts masked, in line with pwdVisible being false.
        hidePwd();
        ivSelectAccount.setOnClickListener(v -> toggleAccountListPup());
        findViewById(FusionResUtil.getInstance().getIdByName("iv_pass_eye")).setOnClickListener(v -> togglePwdVisible());
        findViewById(FusionResUtil.getInstance().getIdByName("btn_login_now")).setOnClickListener(v -> loginWithPermission());
        findViewById(FusionResUtil.getInstance().getIdByName("tv_find_back_pwd")).setOnClickListener(v -> getLoginHost().showFindBackPwd());
        findViewById(FusionResUtil.getInstance().getIdByName("tv_account_register")).setOnClickListener(v -> {
            getPresenter().handleAccountRegisterType();
        });
        findViewById(FusionResUtil.getInstance().getIdByName("tv_phone_login")).setOnClickListener(v -> {
            getPresenter().handlePhoneLoginType();
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Only the first cached account is used; its password is filled only when its account is
        // non-empty. For a list of [a, b] with account a and an empty password, only the account
        // field is set.
        List<ZgUserAccountInfo> accountInfoList = getPresenter().getCacheAccountList();
        ZgUserAccountInfo firstAccount = null;
        if (accountInfoList != null && !accountInfoList.isEmpty()) {
            firstAccount = accountInfoList.get(0);
        }
        String account = null;
        String pw = null;
        if (firstAccount != null) {
            account = firstAccount.getAccount();
            pw = firstAccount.getPassword();
        }
        if (!TextUtils.isEmpty(account)) {
            etAccount.setText(account);
            if (!TextUtils.isEmpty(pw)) {
                etPwd.setText(pw);
            }
        }
        // cbAgreement and tvAgreementText come from the base class and are null-checked before
        // their visibility is set to VISIBLE or GONE.
        int visibility = showProtocol() ? View.VISIBLE : View.GONE;
        if (cbAgreement != null) {
            cbAgreement.setVisibility(visibility);
        }
        if (tvAgreementText != null) {
            tvAgreementText.setVisibility(visibility);
        }
    }

    private boolean showProtocol() {
        ZgInitConfigInfo initConfig = ZgInitManager.getInstance().getInitConfig();
        // A missing init config counts as NOT_SHOW, so the agreement appears only when the config
        // exists and its flag equals SHOW.
        int agreementStatus = initConfig != null ? initConfig.getAccountLoginShowUserAgreementProtocol() : ILoginConstant.ACCOUNT_LOGIN_SHOW_PROTOCOL.NOT_SHOW;
        return agreementStatus == ILoginConstant.ACCOUNT_LOGIN_SHOW_PROTOCOL.SHOW;
    }

    @Override
    protected int getLayoutResId() {
        return FusionResUtil.getInstance().getLayoutByName("zg_sdk_frag_account_login");
    }

    private void loginWithPermission() {
        // The account is trimmed but the password is not, so spaces in a password are kept. The
        // order is presenter validation, then the agreement check, then the permission step; a
        // failed check stops login.
        String account = etAccount.getText().toString().trim();
        String pwd = etPwd.getText().toString();
        if (!getPresenter().verifyAccountLogin(account, pwd)) {
            return;
        }
        if (!checkAndToastAgreement()) {
            return;
        }


        // When skipping applies, login goes ahead at once; otherwise it resumes in
        // onRequestPermissionsResult after the user answers.
        if (shouldSkipRequestRWPermission()) {
            loginAfterPermission();
            return;
        }
        String[] permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestPermissions(permission, CODE_REQ_PERMISSION_RW);
    }

    private void loginAfterPermission() {
        // Reads the fields again at call time, so any edits made while the permission dialog was
        // open are used.
        String account = etAccount.getText().toString().trim();
        String pwd = etPwd.getText().toString();
        getPresenter().accountLogin(account, pwd);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request code leads to login; other request codes are handled by super
        // alone.
        if (requestCode == CODE_REQ_PERMISSION_RW) {
            //不论是否通过都进行登录
            loginAfterPermission();
            int length = grantResults.length;
            for (int i = 0; i < length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                }
            }
        }
    }

    private void togglePwdVisible() {
        // Flips the flag first, then applies the state it now holds.
        pwdVisible = !pwdVisible;
        if (pwdVisible) {
            showPwd();
        } else {
            hidePwd();
        }
    }

    private void hidePwd() {
        etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        ivPwd.setImageResource(FusionResUtil.getInstance().getDrawableId("zg_sdk_eye_close"));
    }

    private void showPwd() {
        // HideReturnsTransformationMethod shows the password as plain text;
        // PasswordTransformationMethod in hidePwd masks it again.
        etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        ivPwd.setImageResource(FusionResUtil.getInstance().getDrawableId("zg_sdk_eye_open"));
    }

    private void toggleAccountListPup() {
        // The cache list is fetched only when the popup is first built; later changes appear only
        // through the adapter's own removals.
        if (popupWindow == null) {
            popupWindow = createPopUpWindow(getPresenter().getCacheAccountList());
        }
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            ivSelectAccount.setImageResource(FusionResUtil.getInstance().getDrawableId("zg_sdk_login_register_arrow_down"));
        } else {
            ivSelectAccount.setImageResource(FusionResUtil.getInstance().getDrawableId("zg_sdk_login_register_arrow_up"));
            // The arrow points up while the popup is open; it drops just below the account row.
            popupWindow.showAsDropDown(accountContainer);
        }
    }

    private PopupWindow createPopUpWindow(List<ZgUserAccountInfo> accountInfoList) {
        View popContent = createPopContent(accountInfoList);
        // Read on the first click, after layout, so the popup is as wide as the account row. The
        // true flag makes the popup focusable, and the dismiss listener resets the arrow however
        // the popup closes.
        int width = accountContainer.getWidth();
        PopupWindow popupWindow = new PopupWindow(popContent, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOnDismissListener(() -> ivSelectAccount.setImageResource(FusionResUtil.getInstance().getDrawableId("zg_sdk_login_register_arrow_down")));
        return popupWindow;
    }


    private View createPopContent(List<ZgUserAccountInfo> accountInfoList) {
        View root = getLayoutInflater().inflate(FusionResUtil.getInstance().getLayoutByName("zg_sdk_zg_pop_account_lsit"), null);
        TextView tvNoData = root.findViewById(FusionResUtil.getInstance().getIdByName("tv_nod_data"));
        ListView listView = root.findViewById(FusionResUtil.getInstance().getIdByName("rv_content"));
        // A null or empty list shows the no-data text instead of the list.
        if (accountInfoList == null || accountInfoList.isEmpty()) {
            tvNoData.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            tvNoData.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            AccountAdapter adapter = new AccountAdapter(accountInfoList, requireContext());
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AccountAdapter adapter, View clickView, ZgUserAccountInfo accountInfo, int positon) {
                    //选中账户
                    popupWindow.dismiss();
                    etAccount.setText(accountInfo.getAccount());
                    etPwd.setText(accountInfo.getPassword());

                }

                @Override
                public void onItemCloseClick(AccountAdapter adapter, View clickView, ZgUserAccountInfo accountInfo, int positon) {
                    //删除接口
                    adapter.remove(positon);
                    getPresenter().removeAccountInfo(accountInfo);
                    String accountFiled = etAccount.getText().toString();
                    if (!TextUtils.isEmpty(accountFiled) && accountFiled.trim().equals(accountInfo.getAccount())) {
                        etAccount.setText("");
                        etPwd.setText("");
                    }
                }
            });
            listView.setAdapter(adapter);
        }
        return root;
    }

    @Override
    public boolean handleBackPress() {
        getLoginHost().showLoginType();
        return true;

    }

    /**
     * Callbacks from adapter rows, one for selecting the row and one for its delete icon.
     */
    private interface OnItemClickListener {
        void onItemClick(AccountAdapter adapter, View clickView, ZgUserAccountInfo accountInfo, int positon);

        void onItemCloseClick(AccountAdapter adapter, View clickView, ZgUserAccountInfo accountInfo, int positon);

    }

    /**
     * Caches a row's views in the convertView tag so recycled rows skip lookups by name; onBind
     * hides the divider on each row and shows the account name.
     */
    private static class AccountHolder {
        private final View itemView;
        private final TextView tvAccount;
        private final ImageView ivClose;
        private final View vLine;

        public AccountHolder(View root) {
            itemView = root;
            tvAccount = itemView.findViewById(FusionResUtil.getInstance().getIdByName("tv_account_name"));
            ivClose = itemView.findViewById(FusionResUtil.getInstance().getIdByName("iv_delete"));
            vLine = itemView.findViewById(FusionResUtil.getInstance().getIdByName("v_line"));
        }

        private void onBind(List<ZgUserAccountInfo> accountInfoList, ZgUserAccountInfo accountInfo, int position) {
            vLine.setVisibility(View.GONE);
            tvAccount.setText(accountInfo.getAccount());
        }
    }

    /**
     * A null list is replaced by an empty ArrayList; otherwise the given list is used directly, so
     * remove changes that same list.
     */
    private static class AccountAdapter extends BaseAdapter {

        private final List<ZgUserAccountInfo> accountInfoList;

        private final Context context;

        private OnItemClickListener onItemClickListener;


        public AccountAdapter(List<ZgUserAccountInfo> accountInfoList, Context context) {
            this.context = context;
            this.accountInfoList = accountInfoList == null ? new ArrayList<>() : accountInfoList;
        }

        @Override
        public int getCount() {
            return accountInfoList.size();
        }

        @Override
        public ZgUserAccountInfo getItem(int position) {
            return accountInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the holder tag. Click listeners are set again on every
            // call so the captured item and position match the row now shown, and the listener
            // field is read at click time, so a listener set after binding still works.
            final ZgUserAccountInfo item = getItem(position);
            AccountHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(FusionResUtil.getInstance().getLayoutByName("zg_sdk_zg_item_account_lit"), parent, false);
                holder = new AccountHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (AccountHolder) convertView.getTag();
            }
            holder.onBind(accountInfoList, item, position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final OnItemClickListener listener = onItemClickListener;
                    if (listener != null) {
                        listener.onItemClick(AccountAdapter.this, v, item, position);
                    }
                }
            });
            holder.ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final OnItemClickListener listener = onItemClickListener;
                    if (listener != null) {
                        listener.onItemCloseClick(AccountAdapter.this, v, item, position);
                    }
                }
            });
            return convertView;
        }


        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public void remove(int position) {
            // Out-of-range positions are ignored, but the adapter still notifies, which redraws
            // the list.
            if (position >= 0 && position < accountInfoList.size()) {
                accountInfoList.remove(position);
            }
            notifyDataSetChanged();
        }

    }

}
