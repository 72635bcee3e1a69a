/*
 * Gathers dialog texts and the right-button intercept flag, then applies them to a new
 * CommonDialog in build. CommonDialog's constructor is package-private, so code outside this
 * package gets dialogs only through build. Listeners are attached afterwards on the returned
 * dialog.
 */
package com.zg.sdk.dialog;

import android.app.Activity;

/**
 * 通用弹窗的构建工具
 */
public class DialogHelper {

    /**
     * "确定" is only a starting value that a later right() call replaces. left stays null, so build
     * hides the left button.
     */
    public static Builder defaultBuilder() {
        return new Builder().right("确定");
    }

    public static class Builder {
        private String title;
        private String msg;
        private String left;
        private String right;
        private boolean rightIntercept;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder msg(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder left(String left) {
            this.left = left;
            return this;
        }

        public Builder right(String right) {
            this.right = right;
            return this;
        }

        public Builder rightIntercept(boolean intercept) {
            this.rightIntercept = intercept;
            return this;
        }

        public CommonDialog build(Activity activity) {
            return new CommonDialog(activity)
                    .setTitleText(title)
                    .setMsg(msg)
                    .setLeft(left)
                    .setRight(right, rightIntercept);
        }
    }

    private DialogHelper() {
    }
}
