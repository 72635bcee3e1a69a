/*
 * Full-screen launch screen that runs the agreement flow before handing off to the entry activity
 * named in the manifest. onCreate builds a FusionAgreement from the default builder, starts it,
 * and then draws a background chosen from manifest meta-data. Permission results and destruction
 * are forwarded to the agreement. When the flow reaches its next step, the activity notifies
 * ZgFusionAgreementGlobal, launches the configured class and finishes. Refusing the agreement
 * simply finishes the activity.
 */
package com.zg.fusion.agreement;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.zg.common.base.global.FusionGlobalLifecycleManager;
import com.zg.common.base.utils.ZgNavigationBarUtil;
import com.zg.common.base.utils.initable.FusionLog;
import com.zg.common.base.utils.initable.FusionManifestUtil;
import com.zg.common.base.utils.initable.FusionResUtil;
import com.zg.fusion.base.ZgFusionBaseAct;

/**
 * @Description : 融合 : 中间启动页
 */
public class ZgFusionAgreementActivity extends ZgFusionBaseAct {
    private static final String TAG = "ZgFusionAgreementActivity";
    private FusionAgreement agreement;

    // ----------------------- 设置启动页背景 -----------------------
    // 背景颜色 黑色
    private static final int BG_STYLE_COLOR_BLACK = 0;

    // 背景样式-图片
    private static final int BG_STYLE_IMG_CUSTOM = 1;

    // 背景颜色 白色
    private static final int BG_STYLE_COLOR_WHITE = 2;

    // 背景颜色 自定义
    private static final int BG_STYLE_COLOR_CUSTOM = 3;

    /**
     * requestWindowFeature must run before any content is set, so it comes before super.onCreate
     * and setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 取消标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // 不是任务栈根页面时直接关闭
        if (!isTaskRoot()) {
            // A launch that is not the task root closes at once, so no second agreement flow or
            // entry activity is started; agreement stays null in that case.
            finish();
            return;
        }

        // 强制全屏
        hideSysUI();
        // 隐藏虚拟按键 / 全面屏
        ZgNavigationBarUtil.hideNavigation(this);
        // 添加自定义布局
        setContentView(FusionResUtil.getInstance().getLayoutByName("activity_zg_fusion_agreement"));

        // 启动合规流程校验
        startAgreementCheck();

        // Runs after the flow has started; if the status proxy answers synchronously, onNextStep
        // may already have called finish, and the background is still set up afterwards.
        initBg();
    }

    /**
     * 启动页背景初始化
     */
    private void initBg() {
        // 背景
        ImageView ivBg = findViewById(FusionResUtil.getInstance().getIdByName("fusion_zg_iv_bg"));

        // Style 1 selects an image and style 2 plain white; 0, 3 or any other value, or a failed
        // read, takes the color path, which reads a single color key.
        int bgStyle = BG_STYLE_COLOR_BLACK;
        try {
            bgStyle = FusionManifestUtil.getInstance().getMetaInt("zg_fusion_privacy_policy_style", BG_STYLE_COLOR_BLACK);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (bgStyle == BG_STYLE_IMG_CUSTOM) {
            // 图片
            setImageBgWithDrawable(ivBg);
        } else if (bgStyle == BG_STYLE_COLOR_WHITE && ivBg != null) {
            ivBg.setImageDrawable(null);
            ivBg.setBackgroundColor(Color.WHITE);
        } else {
            // 颜色
            setImageBgWithColor(ivBg);
        }

    }

    /**
     * 使用drawable 设置背景, 目前只支持本地的srcImg
     */
    protected void setImageBgWithDrawable(ImageView ivBg) {
        if (ivBg == null) {
            return;
        }

        Drawable drawable = null;
        try {
            // 本地图片
            final String localDrawableName = FusionManifestUtil.getInstance().getAsString("zg_fusion_privacy_policy_bg_img");

            final int localDrawableId = FusionResUtil.getInstance().getDrawableId(localDrawableName);

            // An id of 0 means no drawable was resolved, and the color fallback below is used.
            if (localDrawableId != 0) {
                drawable = ContextCompat.getDrawable(this, localDrawableId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (drawable != null) {
            ivBg.setImageDrawable(drawable);
        } else {
            // 如果失败, 使用设定的背景色
            setImageBgWithColor(ivBg);
        }
    }

    /**
     * 使用设置的颜色配置作为启动页背景
     */
    protected void setImageBgWithColor(ImageView ivBg) {
        if (ivBg == null) {
            return;
        }

        // Clears any image so the background color shows through; the color defaults to opaque
        // black when the key is missing or the read throws.
        ivBg.setImageDrawable(null);

        int color = Color.BLACK;
        try {
            color = FusionManifestUtil.getInstance().getMetaInt("zg_fusion_privacy_policy_bg_color", Color.BLACK);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        ivBg.setBackgroundColor(color);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Full screen and hidden navigation are applied again each time focus returns, since
        // leaving the window can bring the system bars back.
        if (hasFocus) {
            hideSysUI();
            ZgNavigationBarUtil.hideNavigation(this);
        }
    }

    /**
     * 开始合规流程
     */
    protected void startAgreementCheck() {
        // Kept in a field so permission results and onDestroy can reach the running flow.
        agreement = createFusionAgreement();
        agreement.start();
    }

    /**
     * 构建合规流程
     */
    protected FusionAgreement createFusionAgreement() {
        return FusionAgreementBuilder.defaultBuilder(this)
                .onAgreeCallback(() -> {
                    // 可以在这里处理同意后的逻辑
                })
                .onDeniedCallback(() -> {
                    // Refusal closes the launch screen without moving on.
                    finish();
                    return false;
                })
                .onNextStep(() -> {
                    // The global agreement notification is sent before navigation starts.
                    ZgFusionAgreementGlobal.getInstance().dispatchAgreementAgree();
                    onNextStep();
                })
                .build();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // agreement is null when onCreate returned early, so forwarding is skipped.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (agreement != null) {
            agreement.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FusionGlobalLifecycleManager.getInstance().dispatchOnConfigureChange(this, newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the agreement release its proxies along with the activity.
        if (agreement != null) {
            agreement.onDestroy();
        }
    }

    /**
     * 合规流程通过, 进入下一步
     */
    protected void onNextStep() {
        Class<?> clazz;
        try {
            // Both a failed class lookup and an intent that resolves to no activity throw
            // IllegalArgumentException, which propagates out of the next-step callback.
            clazz = Class.forName(FusionManifestUtil.getInstance().getMetaString("zg_fusion_enter_act"));
        } catch (Throwable e) {
            e.printStackTrace();
            throw new IllegalArgumentException("获取游戏首页失败, 请检查清单文件位置 :zg_fusion_enter_act 字段是否成功配置");
        }
        final Intent intent = new Intent(this, clazz);
        ComponentName componentName = intent.resolveActivity(getPackageManager());
        if (componentName == null) {
            throw new IllegalArgumentException("获取游戏首页失败, 请检查清单文件位置 :zg_fusion_enter_act 字段是否成功配置");
        }

        // Transition values of 0 turn off the switch animation, and finish removes the launch
        // screen from the back stack.
        startActivity(intent);
        // 进入游戏页直接进入, 不需要过渡动画
        overridePendingTransition(0, 0);
        finish();
    }

    private void hideSysUI() {
        // 去掉状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void logD(String log) {
        FusionLog.d(TAG, log);
    }

}
