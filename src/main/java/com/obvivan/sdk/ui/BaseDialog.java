/*
 * Gives the account dialogs shared wiring for input rows: a clear button that follows whether its
 * field has text, and drop-down PopupWindows anchored under a view. Each helper returns without
 * wiring anything when a view it needs is null. The two popup helpers toggle, so a second tap on
 * the trigger closes the open list. Both open their list through showPopBelow, which sizes the
 * window just before showing. setEditTextWithPop also hides the clear button while its list is
 * open and brings it back on dismiss.
 */
package com.obvivan.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * 平台账号弹窗的基类：输入框清除按钮和下拉列表的公共处理。
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 输入框有内容时显示删除按钮，点击删除按钮清空输入框。
     */
    public void setEditTextWithDelete(final EditText editText, final ImageView deleteBtn) {
        if (editText == null || deleteBtn == null) {
            return;
        }
        // Sets the starting state for text already in the field, since the watcher only reacts to
        // later edits. INVISIBLE keeps the button's space, so the row does not shift as it appears
        // and disappears.
        deleteBtn.setVisibility(editText.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                deleteBtn.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
    }

    /**
     * 点击下拉按钮时在 anchor 下方弹出列表（如已保存的账号）；列表打开时隐藏删除按钮。
     */
    public void setEditTextWithPop(final EditText editText, final ImageView moreBtn, final PopupWindow popupWindow,
                                   final View anchor, final ImageView deleteBtn) {
        if (moreBtn == null || popupWindow == null || anchor == null) {
            return;
        }
        // Replaces any earlier dismiss listener on this popup. When the list closes, the clear
        // button is shown again only if the field still has text.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (deleteBtn != null && editText != null) {
                    deleteBtn.setVisibility(editText.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the list is open only closes it, and the dismiss listener above then
                // restores the clear button.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return;
                }
                if (deleteBtn != null) {
                    deleteBtn.setVisibility(View.INVISIBLE);
                }
                showPopBelow(popupWindow, anchor);
            }
        });
    }

    /**
     * 点击文字（如区号）时在 anchor 下方弹出选择列表。
     */
    public void setTextViewWithPop(View clickView, View arrowView, final PopupWindow popupWindow, final View anchor) {
        if (popupWindow == null || anchor == null) {
            return;
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    showPopBelow(popupWindow, anchor);
                }
            }
        };
        if (clickView != null) {
            clickView.setOnClickListener(listener);
        }
        // When both arguments are the same view, the listener is attached only once.
        if (arrowView != null && arrowView != clickView) {
            arrowView.setOnClickListener(listener);
        }
    }

    /**
     * 弹窗在 onCreate 里按尚未布局的控件尺寸创建，宽高可能为 0：显示前按 anchor 的实际宽度补上。
     */
    private static void showPopBelow(PopupWindow popupWindow, View anchor) {
        if (popupWindow.getWidth() <= 0) {
            // An anchor that has not been laid out also reports width 0. In that case WRAP_CONTENT
            // is used. For example, a popup created at 0 under a 300px anchor opens 300px wide.
            popupWindow.setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (popupWindow.getHeight() <= 0) {
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        popupWindow.showAsDropDown(anchor);
    }
}
