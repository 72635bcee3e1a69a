package com.zg.sdk.dialog;

import android.view.View;

/**
 * 弹窗按钮点击监听; dialog 和 view 可能为空(弹窗不可用时直接回调)
 */
public interface IOnClickListener {

    void onClick(CommonDialog dialog, View view);
}
