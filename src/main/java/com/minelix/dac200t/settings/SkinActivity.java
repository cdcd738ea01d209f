/*
 * Shows the skin names from R.array.skinitem as a single-choice list and checks the index stored
 * in AppConfig. Tapping a row writes its index to AppConfig at once, with no separate save step,
 * and back simply closes the screen.
 */
package com.minelix.dac200t.settings;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.dac200t.AppConfig;
import com.minelix.dac200t.R;

import java.util.ArrayList;
import java.util.List;

public class SkinActivity extends Activity {
    protected static final String LOG_TAG = "SkinActivity";
    private Button back_btn;
    private TextView txt_model;

    private ListAdapter listadpter;
    private ListView list;

    private int model;

    private AppConfig mAppConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin);

        // Defaults to 0 when absent, which leaves the title text from the layout.
        model = this.getIntent().getIntExtra("model",0);

        mAppConfig = AppConfig.getAppConfig(this);

        txt_model = (TextView)findViewById(R.id.model);
        if (model == 1) {
            txt_model.setText(R.string.dac200ts);
        } else if (model == 2) {
            txt_model.setText(R.string.tl300d);
        } else if (model == 3) {
            txt_model.setText(R.string.si300d);
        }

        list = (ListView) findViewById(R.id.list);
        String [] items = this.getResources().getStringArray(R.array.skinitem);
        List<String> groups = new ArrayList<String>();
        for(int i=0;i<items.length;i++) {
            groups.add(items[i]);
        }

        listadpter = new ListAdapter(this, groups);
        list.setAdapter(listadpter);

        // The stored skin value is used as a row index into R.array.skinitem.
        listadpter.SetCheckValue(mAppConfig.getSkin());

        back_btn = (Button)findViewById(R.id.backbtn);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.d(LOG_TAG, "position = " + position);
                listadpter.SetCheckValue(position);
                // Each tap stores the zero-based position, which is the same index getSkin feeds
                // back to SetCheckValue when the screen next opens.
                mAppConfig.setSkin(position);
            }
        });
    }
}
