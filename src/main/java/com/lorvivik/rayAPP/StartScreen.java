package com.lorvivik.rayAPP;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

public class StartScreen extends SherlockListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.start_titles)));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // start_screens and start_titles must have the same length and order; one position indexes
        // both.
        ActivityLauncher.launchActivity(this, getResources().getStringArray(R.array.start_screens)[position],
                (String) getListAdapter().getItem(position));
    }
}
