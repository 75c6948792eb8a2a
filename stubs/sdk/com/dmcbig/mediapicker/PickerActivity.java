// Stand-in for the dmcbig media picker's screen (the library is not served): lists the image files
// of the device's Pictures folder, lets the user tick up to "max_select_count" of them, and on
// "完成" returns them as an ArrayList<Media> under "select_result" with result code 19901026.
package com.dmcbig.mediapicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dmcbig.mediapicker.entity.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PickerActivity extends Activity {
    private final List<File> images = new ArrayList<File>();
    private ListView listView;
    private int maxSelectCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxSelectCount = getIntent().getIntExtra("max_select_count", 40);
        // Only image files directly in the public Pictures folder are listed, sorted by path; the
        // dmcbig picker instead queries the device's media store.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        List<String> names = new ArrayList<String>();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|webp|bmp)")) {
                    images.add(file);
                    names.add(file.getName());
                }
            }
        }
        listView = new ListView(this);
        listView.setId(android.R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        Button doneButton = new Button(this);
        doneButton.setId(android.R.id.button1);
        doneButton.setText("完成");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(doneButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }

    private void done() {
        ArrayList<Media> selected = new ArrayList<Media>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < images.size(); i++) {
            if (checked.get(i)) {
                selected.add(new Media(images.get(i).getAbsolutePath()));
            }
        }
        if (selected.size() > maxSelectCount) {
            Toast.makeText(this, "最多只能选择" + maxSelectCount + "张", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(19901026, new Intent().putParcelableArrayListExtra("select_result", selected));
        finish();
    }
}
