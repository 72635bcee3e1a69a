/*
 * Shared int codes and argument key strings for the login flow, grouped into nested interfaces so
 * that each group names one setting or message type. Values in different groups overlap, and many
 * start at 0 or 1, so a value means something only within the group it came from. An int parameter
 * does not enforce which group is meant.
 */
package com.zg.sdk.user.login;

public interface ILoginConstant {
    /**
     * Keep these strings distinct, since two constants with the same string would read and write
     * the same entry.
     */
    String KEY_TAG = "key_tag";
    String ARGS_KEY_BIND_PHONE_MODE = "args_key_bind_phone_mode";
    String ARGS_KEY_ACT_ENTER_TYPE = "args_key_enter_type";
    String ARGS_KEY_FORCE = "args_key_force";
    String ARGS_KEY_USER_ID = "args_key_user_id";
    String ARGS_KEY_QUICK_LOGIN_FAILED_TARGET_PAGE = "args_key_quick_login_failed_target_page";
    String ARGS_KEY_ACCOUNT_INFO = "args_key_account_info";
    String ARGS_KEY_REAL_NAME_TYPE = "args_key_real_name_type";
    String ARGS_KEY_REAL_NAME_ENTER_TYPE = "args_key_real_name_enter_type";

    /**
     * 登录实名配置类型：0 不显示，1 强制实名，2 非强制显示
     */
    interface LOGIN_REAL_NAME_CONFIG_TYPE {
        /**
         * NO_FORCE_SHOW is 2 here but 1 in LOGIN_RISK_TIP_MOD, so the two groups cannot share a
         * value check.
         */
        int NOT_SHOW = 0;
        int FORCE = 1;
        int NO_FORCE_SHOW = 2;
    }

    /***
     *记录日志所需的页面类型
     ***/
    interface RECORD_LOG_PAGE_TYPE {
        /**
         * Page codes for recordLog, which BaseLoginFragment passes on to the presenter.
         */
        int ACCOUNT_LOGIN = 1;
        int ACCOUNT_REGISTER = 2;
        int PHONE_LOGIN = 3;
        int PHONE_REGISTER = 4;
        int FIND_BACK_PWD = 5;
        int HELP = 6;
        int AGREEMENT = 7;
    }

    /***
     * 发送短信验证码类型，1登录 2注册 3绑定手机 4解绑手机 5修改密码
     ***/
    interface SEND_SMS_TYPE {
        int LOGIN = 1;
        int REGISTER = 2;
        int BIND_PHONE = 3;
        int UN_BIND_PHONE = 4;
        int MODIFY_PWD = 5;
    }

    /***
     * 实名类型
     ***/
    interface REAL_NAME_TYPE {
        /**
         * Declared out of numeric order: PERSONAL_CENTER is 0 and WHEN_REGISTER is 3, while
         * REGISTER_REAL_NAME_TYPE uses 1 for real name while registering, so values from the two
         * groups do not map one to one.
         */
        int AFTER_LOGIN = 2;
        int AFTER_REGISTER = 1;
        int PERSONAL_CENTER = 0;
        int WHEN_REGISTER = 3;
    }

    /***
     * act enter type
     ***/
    interface REAL_NAME_ENTER_TYPE {
        int FROM_LOGIN_REGISTER = 0;
        int FROM_OUT_SIDE = 1;
    }

    /***
     * 防沉迷限制提示类型
     ***/
    interface USER_ANTI_ADDICTION_LIMIT_TIP_TYPE {
        int NO_TIP_AND_NOTICE_LIMIT = 0;
        int NO_TIP_AND_NOTICE_USER_LOGOUT = 1;
        int NOTICE_LIMIT_AND_TIP = 2;
        int NOTICE_USER_LOGOUT_AND_TIP = 3;
        int TIP_AND_NOTICE_LIMIT = 4;
        int TIP_ADN_NOTICE_USER_LOGOUT = 5;
    }

    /***
     * 登录页进入类型 1：重新登录  2：实名
     ***/
    interface LOGIN_ENTER_TYPE {
        int TYPE_RE_LOGIN = 1;
        int TYPE_REAL_NAME = 2;
    }


    /***
     * 登录注册类型
     * 0：账号  1：手机 2：快速认证  3：微信
     ***/
    interface LOGIN_REGISTER_TYPE {
        int ACCOUNT = 0;
        int PHONE = 1;
        int QUICK_AUTH = 2;
        int WEIXIN = 3;
    }


    /***
     * 登录风险提示模式
     * 风险信息弹窗启用标示 0：未开启 1：非强制弹窗 2：强制弹窗
     ***/
    interface LOGIN_RISK_TIP_MOD {
        int MODE_UN_OPEN = 0;
        int NO_FORCE_SHOW = 1;
        int FORCE_SHOW = 2;
    }


    /***
     * 登录风险提示频率 0：每天一次 1：每次
     ***/
    interface LOGIN_RISK_TIP_SHOW_TYPE {
        int ONCE_A_DAY = 0;
        int EACH_TIME = 1;
    }

    /***
     * 注册需要实名
     * 0：不实名 1：在注册的时候实名 2：注册后实名
     ***/
    interface REGISTER_REAL_NAME_TYPE {
        int NO_REAL_NAME = 0;
        int REAL_NAME_WHEN_REGISTER = 1;
        int REAL_NAME_AFTER_REGISTER = 2;
    }


    /***
     * 上报登录日志的类型  1：开始登录 2：注册成功 3：登录成功
     ***/
    interface REPORT_LOGIN_TYPE {
        int START_LOGIN = 1;
        int REGISTER_SUCCESS = 2;
        int LOGIN_SUCCESS = 3;
    }

    /***
     * 手机号一键登录失败后应该跳转的页面  0-选择登录类型 1-手机登录 2-手机注册
     ***/
    interface PHONE_QUICK_LOGIN_FAILED_TARGET_PAGE {
        /**
         * Passed as the argument of ILoginView.showPhoneQuickLogin to pick the page shown after
         * one-tap login fails.
         */
        int PAGE_CHOOSE_LOGIN_TYPE = 0;
        int PAGE_PHONE_LOGIN = 1;
        int PAGE_PHONE_REGISTER = 2;
    }

    interface LOGIN_REGISTER_RW_PERMISSION_MODE {
        /**
         * 0 is also the value BaseLoginFragment.shouldSkipRequestRWPermission falls back to when
         * no init config is loaded.
         */
        int MODE_NO_REQUEST_RW_PERMISSION = 0;
        int MODE_REQUEST_RW_PERMISSION = 1;
    }

    /***
     * 手机号登录是否显示协议
     ***/
    interface PHONE_LOGIN_SHOW_PROTOCOL {
        /**
         * Uses the same 0/1 values as ACCOUNT_LOGIN_SHOW_PROTOCOL but is a separate setting that
         * applies to phone login.
         */
        int NOT_SHOW = 0;
        int SHOW = 1;
    }

    /***
     * 账号登录是否显示协议
     ***/
    interface ACCOUNT_LOGIN_SHOW_PROTOCOL {
        int NOT_SHOW = 0;
        int SHOW = 1;
    }
}
