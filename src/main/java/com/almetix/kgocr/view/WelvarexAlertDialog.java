/*
 * Dialog subclass that adds nothing beyond the platform Dialog built with the given context.
 */
package com.almetix.kgocr.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 活体检测界面上的提示对话框
 */
public class WelvarexAlertDialog extends Dialog {
    public WelvarexAlertDialog(Context context) {
        super(context);
    }
}
