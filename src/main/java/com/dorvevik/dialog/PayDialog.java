/*
 * A dialog offering two payment choices, WeChat and Alipay, that passes each tap to a PayListener.
 * The content view is inflated and its buttons wired in the constructor. It is only installed on
 * the window in show(), which also lets outside touches cancel the dialog and stretches it to full
 * width.
 */
package com.dorvevik.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dorvevik.R;

public class PayDialog extends AlertDialog implements View.OnClickListener {

    private TextView wechatButton;
    private TextView alipayButton;
    /**
     * Must be set before either button is tapped, because onClick calls it without a null check.
     */
    private PayListener payListener;
    private View contentView;
    private Context context;

    public void setPayListener(PayListener payListener) {
        this.payListener = payListener;
    }

    public PayDialog(Context context) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_topay, null);
        wechatButton = (TextView) contentView.findViewById(R.id.topay_wechat);
        alipayButton = (TextView) contentView.findViewById(R.id.topay_alipay);
        wechatButton.setOnClickListener(this);
        alipayButton.setOnClickListener(this);
    }


    @Override
    public void show() {
        // The content goes in after super.show() so it replaces the layout the AlertDialog sets up
        // when it is first shown.
        super.show();
        Window window = getWindow();
        window.setContentView(contentView);
        this.setCanceledOnTouchOutside(true);
        // Full screen width, with height only as tall as the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View view) {
        // Only the two payment buttons register this listener. Nothing here dismisses the dialog
        // after a tap; that is left to the listener or the user.
        switch (view.getId()) {
            case R.id.topay_wechat:
                payListener.OnWeChatPayClick();
                break;
            case R.id.topay_alipay:
                payListener.OnAliPayClick();
                break;
        }
    }

    public interface PayListener {
        void OnWeChatPayClick();

        void OnAliPayClick();
    }
}
