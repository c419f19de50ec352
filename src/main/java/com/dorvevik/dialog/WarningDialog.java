/*
 * A confirm/cancel dialog with a title and a message, given either as plain text or as a Spanned.
 * The constructors store the texts and build the views at once through initViews. showDialog then
 * wires the buttons to the WarningListener, decides whether cancel is offered and installs the
 * content on the window. show() is the cancellable form of showDialog.
 */
package com.dorvevik.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dorvevik.R;

public class WarningDialog extends AlertDialog {
    private WarningListener listener;
    private View contentView;
    private String info;
    private String title;
    /**
     * Set only by the Spanned constructors; the String constructors set info instead and leave
     * this null.
     */
    private Spanned infoSpanned;
    private String confirmText = "确定";
    private String cancelText = "取消";
    private TextView titleView;
    private TextView infoView;
    private TextView cancelButton;
    private TextView sureButton;

    public void setListener(WarningListener listener) {
        this.listener = listener;
    }

    /**
     * The four-argument forms pass a fixed default cancel label to the five-argument forms.
     */
    public WarningDialog(Context context, String title, String info, String confirmText) {
        this(context, title, info, confirmText, "取消");
    }

    public WarningDialog(Context context, String title, Spanned info, String confirmText) {
        this(context, title, info, confirmText, "取消");
    }

    public WarningDialog(Context context, String title, String info, String confirmText, String cancelText) {
        super(context);
        this.title = title;
        this.info = info;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        initViews(context);
    }

    public WarningDialog(Context context, String title, Spanned info, String confirmText, String cancelText) {
        super(context);
        this.title = title;
        this.infoSpanned = info;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        initViews(context);
    }

    /**
     * Fills the views straight away, so the texts passed to the constructor are the ones shown;
     * the fields are not read again at show time.
     */
    private void initViews(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_warin_aleart_amyj, null);
        titleView = (TextView) contentView.findViewById(R.id.tv_warning_amyj_title);
        infoView = (TextView) contentView.findViewById(R.id.tv_warning_amyj_info);
        cancelButton = (TextView) contentView.findViewById(R.id.bt_warning_amyj_cancel);
        sureButton = (TextView) contentView.findViewById(R.id.bt_warning_amyj_sure);

        titleView.setText(title);
        // Plain text wins; otherwise fall back to the styled message
        if (TextUtils.isEmpty(info)) {
            infoView.append(infoSpanned);
        } else {
            infoView.setText(info);
        }
        cancelButton.setText(cancelText);
        sureButton.setText(confirmText);
    }

    /**
     * With cancle true, the cancel button shows and outside touches cancel the dialog. With false,
     * the button is hidden and outside touches are ignored, though setCancelable is not called
     * here, so the back key is unaffected.
     */
    public void showDialog(boolean cancle) {
        super.show();
        // The buttons are wired only if a listener was set before this call; one set afterwards
        // gets no taps until showDialog runs again. Neither handler dismisses the dialog itself.
        if (null != listener) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.OnNegativewButtonClick();
                }
            });
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.OnPositiveButtonClick();
                }
            });
        }
        if (!cancle) {
            cancelButton.setVisibility(View.GONE);
        }
        Window window = getWindow();
        // Installed after super.show() so it takes the place of the layout the AlertDialog sets up
        // when shown.
        window.setContentView(contentView);
        this.setCanceledOnTouchOutside(cancle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public void show() {
        // Plain show() always offers the cancel button and dismissal by outside touch.
        showDialog(true);
    }

    public interface WarningListener {
        void OnPositiveButtonClick();

        void OnNegativewButtonClick();
    }

}
