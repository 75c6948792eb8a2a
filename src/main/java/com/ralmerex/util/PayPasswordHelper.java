/*
 * Builds in code a panel for entering a six-digit numeric payment password: a title, a masked
 * number field, and a row of two equal-width text buttons. All user actions are forwarded to the
 * single Callback passed to create. The helper keeps only the root view, which callers place in a
 * dialog such as PayPasswordDialog through getView.
 */
package com.ralmerex.util;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 支付密码输入面板：输满 6 位数字即交给 Callback.onInputFinish；另有“取消”和“忘记密码”
 */
public class PayPasswordHelper {
    private static final int PASSWORD_LENGTH = 6;

    /**
     * onInputFinish receives the digits exactly as typed; onCancel and onForgetPassword simply
     * forward the two button taps.
     */
    public interface Callback {
        void onInputFinish(String pwd);

        void onCancel();

        void onForgetPassword();
    }

    private final LinearLayout view;

    private PayPasswordHelper(Activity activity, final Callback callback) {
        // 16 dp converted to pixels with the screen density; for example, 48 px at density 3.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);
        view.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(activity);
        title.setText("请输入支付密码");
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        view.addView(title);

        final EditText passwordInput = new EditText(activity);
        passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // LengthFilter stops input at six characters, so the text can reach the length checked
        // below but never go past it.
        passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        passwordInput.setGravity(Gravity.CENTER);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires every time the text becomes six characters long, including after a digit
                // is deleted and retyped. The field is not cleared, so the same value can be
                // reported more than once.
                if (s.length() == PASSWORD_LENGTH) {
                    callback.onInputFinish(s.toString());
                }
            }
        });
        view.addView(passwordInput);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.addView(button(activity, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancel();
            }
        }));
        buttons.addView(button(activity, "忘记密码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onForgetPassword();
            }
        }));
        view.addView(buttons);
    }

    private static TextView button(Activity activity, String text, View.OnClickListener listener) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextColor(Color.rgb(0x1E, 0x88, 0xE5));
        button.setGravity(Gravity.CENTER);
        // The minimum height is 40 dp, converted with the same density as the padding.
        button.setMinHeight((int) (40 * activity.getResources().getDisplayMetrics().density));
        // Zero width with weight 1 gives each button an equal share of the row's width.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        button.setOnClickListener(listener);
        return button;
    }

    public static PayPasswordHelper create(Activity activity, Callback callback) {
        return new PayPasswordHelper(activity, callback);
    }

    public View getView() {
        return view;
    }
}
