/*
 * Shows one checkbox per widget from DataUtil.getAllWidgetList, checked when its key is in the
 * incoming "list" extra, placed as the header of the shared list screen. setResultList rebuilds
 * the chosen order, saves it through SharedPreferencesUtil and sets it as the result. It runs in
 * onCreate and again in finish, so the confirm button, the back control and the system back key
 * all return the current choices.
 */
package net.caltador.smartwater.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import net.caltador.smartwater.util.DataUtil;
import net.caltador.smartwater.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑首页微件：勾选要显示的微件，离开时保存并以 "list" 返回
 */
public class EditWidgetActivity extends BaseActivity {
    private final List<CheckBox> boxes = new ArrayList<>();
    /**
     * boxes gets one CheckBox per key at the same index, which setResultList relies on.
     */
    private final List<String> keys = DataUtil.getAllWidgetList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> current = getIntent().getStringArrayListExtra("list");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String key : keys) {
            CheckBox box = new CheckBox(this);
            box.setText(DataUtil.getWidgetChineseName(key));
            box.setChecked(current != null && current.contains(key));
            boxes.add(box);
            layout.addView(box);
        }
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(confirm);
        ListView listView = setListScreen("编辑微件");
        // The checkboxes form a non-selectable header; an adapter, even an empty one, is what
        // makes the ListView show it.
        listView.addHeaderView(layout, null, false);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1));
        // Sets a result at once so one exists even before any box changes.
        setResultList();
    }

    @Override
    public void finish() {
        setResultList();
        super.finish();
    }

    //保留原顺序中仍勾选的微件，新勾选的排在后面
    private void setResultList() {
        // E.g. incoming [B, A], all keys [A, B, C], with all three checked, gives [B, A, C];
        // unchecking B gives [A, C].
        List<String> current = getIntent().getStringArrayListExtra("list");
        ArrayList<String> list = new ArrayList<>();
        if (current != null) {
            for (String key : current) {
                int i = keys.indexOf(key);
                if (i >= 0 && boxes.get(i).isChecked()) list.add(key);
            }
        }
        for (int i = 0; i < keys.size(); i++) {
            // contains skips keys already kept from the old order, so none is added twice.
            if (boxes.get(i).isChecked() && !list.contains(keys.get(i))) list.add(keys.get(i));
        }
        SharedPreferencesUtil.setWidgetList(list);
        Intent data = new Intent();
        data.putStringArrayListExtra("list", list);
        setResult(RESULT_OK, data);
    }
}
