package com.zg.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;

import com.zg.common.base.bean.http.FusionBaseResponse;
import com.zg.common.base.bean.order.CommonMakeOrderResult;
import com.zg.common.base.bean.order.CommonPayParamInfo;
import com.zg.common.base.bean.order.FusionCheckOrderResult;
import com.zg.common.base.bean.user.ZgRealNameInfo;
import com.zg.common.base.business.worker.IFusionBusinessWorker;
import com.zg.fusion.http.base.IFusionNetClient;
import com.zg.fusion.work.base.IFusionWorkClient;
import com.zg.fusion.work.base.worker.IFusionFunction;
import com.zg.fusion.work.base.worker.IFusionWorker;
import com.zg.sdk.bean.pay.ZgPayResultInfo;
import com.zg.sdk.bean.user.ZgUserInfo;
import com.zg.sdk.pay.IGetPayUrlWorkerCallback;
import com.zg.sdk.user.logout.IZgLogoutListener;

import java.util.Map;

/**
 * SDK对外接口，一款根据框架要求提供各种服务的完整方案的SDK
 * <p>
 * 宿主在使用本SDK前，需要在自己的Application中进行初始化，调用
 * {@link #onApplicationCreate(Application, IFusionNetClient, IFusionWorkClient)}
 * <p>
 * 默认会全局初始化下列组件：
 * 1. 工具方法
 * <p>
 * 需要提供网络请求的实现框架，以便组件使用时能够使用统一的请求实现
 * <p>
 * 需要提供Work执行框架的实现，用于在组件中使用统一的Work执行框架进行框架的执行调度
 */
public interface IZgSdk {

    //region 生命周期相关回调

    /**
     * 回调，各个组件可以根据自己的需求在该回调中进行统一的初始化，组件需要全局使用的对象也应该在这里注册
     *
     * @param app        自己的宿主Application，全局级别
     * @param netClient  网络请求的客户端，可以理解为具体的网络请求的实现方案，比如okhttp
     * @param workClient Work框架的实现客户端，可以理解为各种各样的work任务的执行实现方案
     */
    void onApplicationCreate(Application app, IFusionNetClient netClient, IFusionWorkClient workClient);

    /**
     * 用户同意隐私协议时，可能需要去初始化某些操作，函数可以在此处去进行初始化动作
     *
     * @param application 全局级别的Application
     */
    void onAgreementAccept(Application application);

    /**
     * 游戏Activity的创建通知
     *
     * @param activity Activity
     */
    void onGameActivityCreate(Activity activity);

    /**
     * 游戏Activity的启动通知
     *
     * @param activity Activity
     */
    void onGameActivityStart(Activity activity);

    /**
     * 游戏Activity的继续通知
     *
     * @param activity Activity
     */
    void onGameActivityResume(Activity activity);

    /**
     * 游戏Activity的暂停通知
     *
     * @param activity Activity
     */
    void onGameActivityPause(Activity activity);

    /**
     * 游戏Activity的停止通知
     *
     * @param activity Activity
     */
    void onGameActivityStop(Activity activity);

    /**
     * 游戏Activity的销毁通知
     *
     * @param activity Activity
     */
    void onGameActivityDestroy(Activity activity);

    /**
     * 游戏Activity的配置变更通知。
     * 请在Activity里面配置：android:configChanges="orientation|screenSize|keyboard"
     * 会设计的函数调用：{@link Activity#onConfigurationChanged}
     *
     * @param activity      Activity
     * @param configuration 配置变更信息
     */
    void onConfigurationChanged(Activity activity, Configuration configuration);

    //endregion

    //region 各种Worker的创建方法，永远返回一个全新的实例

    /**
     * 初始化Worker
     *
     * @param activity 当发生异常错误时，弹出弹窗的参照Activity
     * @return Worker
     */
    IFusionBusinessWorker<Void> initWorker(Activity activity);

    /**
     * 登录Worker
     *
     * @param activity 当发生异常错误时，弹出弹窗的参照Activity
     * @return Worker
     */
    IFusionBusinessWorker<ZgUserInfo> loginWorker(Activity activity);

    /**
     * 退出Worker（点击注销后，退出到登录界面）
     *
     * @param activity 当发生异常错误时，弹出弹窗的参照Activity
     * @return Worker
     */
    IFusionBusinessWorker<Void> logoutWorker(Activity activity);

    /**
     * 退出Worker（不会自动跳转到登录界面）
     *
     * @return Worker
     */
    IFusionBusinessWorker<Void> logoutSilentWorker();

    /**
     * 实名认证Worker
     *
     * @param activity 当发生异常错误时，弹出弹窗的参照Activity
     * @return Worker
     */
    IFusionBusinessWorker<ZgRealNameInfo> realNameInfoWorker(Activity activity);

    /**
     * 支付Worker
     *
     * @param activity     当发生异常错误时，弹出弹窗的参照Activity
     * @param payParamInfo 支付参数的信息
     * @param orderInfo    创单返回的结果信息
     * @param notifyUrl    创单返回的通知信息
     * @return Worker
     */
    IFusionBusinessWorker<ZgPayResultInfo> payWorker(
            Activity activity,
            CommonPayParamInfo payParamInfo,
            CommonMakeOrderResult orderInfo,
            String notifyUrl
    );

    /**
     * 退出游戏的Worker
     *
     * @return Worker
     */
    IFusionBusinessWorker<Void> exitWorker(Activity activity);

    //endregion

    //region 各种对外可访问的扩展字段

    /**
     * 设置检查订单状态的Worker映射
     *
     * @param mapper 映射回调
     */
    void setCheckOrderWorkerMapper(IFusionFunction<Map<String, String>, IFusionWorker<FusionBaseResponse<FusionCheckOrderResult>>> mapper);

    /**
     * 设置创建支付链接的Worker映射
     *
     * @param mapper 映射回调
     */
    void setCreatePayUrlWorkerMapper(IGetPayUrlWorkerCallback mapper);

    /**
     * 检查订单状态Worker的映射回调
     *
     * @return 映射
     */
    IFusionFunction<Map<String, String>, IFusionWorker<FusionBaseResponse<FusionCheckOrderResult>>> getCheckOrderWorkerMapper();


    /**
     * 创建支付链接Worker的映射回调
     *
     * @return 映射
     */
    IGetPayUrlWorkerCallback getCreatePayUrlWorkerMapper();

    /**
     * 注册登出监听器
     *
     * @param listener 登出监听器
     */
    void setLogoutListener(IZgLogoutListener listener);

    //endregion

    /**
     * 设置额外的参数
     *
     * @param exParams 额外的参数
     */
    void setExParams(Map<String, String> exParams);

    /**
     * 获取渠道SDK版本
     *
     * @return 版本名
     */
    String getChannelVersion();


    /**
     * 获取渠道SDK版本的Code,和getChannelVersion对应
     *
     * @return 版本号
     */
    int getChannelVersionInt();
}
