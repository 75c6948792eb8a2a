/*
 * Wraps a Dialog holding a title and a single-column list of strings. setup inflates the layout
 * and creates the dialog and adapter. setTitle, setItems, show and dismiss all use fields that
 * setup assigns, so setup must run first or they fail with a NullPointerException. A tap on a row
 * passes its position to the listener and leaves the dialog open, so the caller closes it.
 */
package com.ralmerex.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.R;
import com.ralmerex.model.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选列表对话框：new OptionPickerDialog(context).setup().setTitle(..)，
 * setItems 给出选项，点击某项时把它的位置交给 setOnItemClickListener 设置的监听。
 */
public class OptionPickerDialog {
    private final Context context;
    private Dialog dialog;
    private TextView titleText;
    private ArrayAdapter<String> itemAdapter;
    private ItemClickListener listener;

    public OptionPickerDialog(Context context) {
        this.context = context;
    }

    public OptionPickerDialog setup() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_option_picker, null);
        titleText = (TextView) view.findViewById(R.id.tvTitle);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        // A growable ArrayList backs the adapter, so clear and addAll in setItems can change it.
        itemAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(itemAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read at tap time; with no listener a tap does nothing.
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        return this;
    }

    public OptionPickerDialog setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    /**
     * Returns void, so it cannot be chained like setTitle.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<String> items) {
        // Replaces the whole list; the positions passed to the listener index the newest items.
        itemAdapter.clear();
        itemAdapter.addAll(items);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
