/*
 * Wraps an Android Dialog built from the dialog_confirm layout. The title, message, button text
 * and positive listener are set through chained calls before show. Both buttons close the dialog.
 * The positive button then calls the listener stored at the moment of the click.
 */
package com.ralmerex.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.online.R;

/**
 * 确认对话框：new ConfirmDialog(context).builder().setTitle(..).setMessage(..)
 * .setPositiveText(..).setPositiveButton(listener).show()。
 * 点击任一按钮都会关闭对话框，确定按钮随后调用监听。
 */
public class ConfirmDialog {
    private final Dialog dialog;
    private final TextView titleText;
    private final TextView messageText;
    private final TextView negativeButton;
    private final TextView positiveButton;
    private View.OnClickListener positiveListener;

    public ConfirmDialog(Context context) {
        // Inflates with no parent, so the dialog's content view gets the layout's root as is.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        titleText = (TextView) view.findViewById(R.id.tvTitle);
        messageText = (TextView) view.findViewById(R.id.tvMessage);
        negativeButton = (TextView) view.findViewById(R.id.btnNegative);
        positiveButton = (TextView) view.findViewById(R.id.btnPositive);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, so the listener works after it is
                // gone.
                dialog.dismiss();
                // A null listener makes the positive button only close the dialog.
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
            }
        });
    }

    /**
     * Does no work; it returns the same object only to start a call chain.
     */
    public ConfirmDialog builder() {
        return this;
    }

    public ConfirmDialog setTitle(String title) {
        titleText.setText(title);
        // Makes the title visible whatever its starting visibility in the layout. setMessage does
        // the same for the message.
        titleText.setVisibility(View.VISIBLE);
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        messageText.setText(message);
        messageText.setVisibility(View.VISIBLE);
        return this;
    }

    public ConfirmDialog setPositiveText(String text) {
        positiveButton.setText(text);
        return this;
    }

    public ConfirmDialog setNegativeText(String text) {
        negativeButton.setText(text);
        return this;
    }

    public ConfirmDialog setPositiveButton(View.OnClickListener listener) {
        // Read at click time, so the listener may be set or changed after show.
        positiveListener = listener;
        return this;
    }

    /** 只留确定按钮 */
    public ConfirmDialog hideNegative() {
        negativeButton.setVisibility(View.GONE);
        return this;
    }

    /** 返回键和点外部都不能关闭 */
    public void disableCancel() {
        // Returns void, so it must end a call chain.
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }
}
