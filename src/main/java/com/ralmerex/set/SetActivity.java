/*
 * Settings screen: it inflates the aty_set layout as its content, then shows the inherited back
 * view and sets the title text.
 */
package com.ralmerex.set;

import android.view.View;

import com.example.online.BaseFragmentActivity;
import com.example.online.R;

public class SetActivity extends BaseFragmentActivity {

    @Override
    protected void initContentView() {
        setContentView(R.layout.aty_set);
    }

    @Override
    protected void initViews() {
        backView.setVisibility(View.VISIBLE);
        titleView.setText("设置");
    }

}
