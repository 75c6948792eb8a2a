package com.example.online;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 首页：打开各个功能页面
 */
public class MainActivity extends AppCompatActivity {
    private LinearLayout entries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        entries = (LinearLayout) findViewById(R.id.entries);
        // 每个功能一行：标题，页面
        addEntry(R.string.login, LoginActivity.class);
    }

    private void addEntry(int titleRes, final Class<?> screen) {
        Button button = new Button(this);
        button.setText(titleRes);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
        entries.addView(button);
    }
}
