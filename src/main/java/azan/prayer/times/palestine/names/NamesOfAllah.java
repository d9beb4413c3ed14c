/*
 * Shows the names screen. onCreate loads the rows once through
 * RootApplication.DB.getNamesOfAllah() and hands them to a NamesAdapter bound to the list view, so
 * the list is rebuilt only when the activity is created again.
 */
package azan.prayer.times.palestine.names;

import android.os.Bundle;
import android.widget.ListView;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.RootApplication;
import azan.prayer.times.palestine.ui.settings.activities.ActivityLocale;

import java.util.ArrayList;
import java.util.Map;

public class NamesOfAllah extends ActivityLocale {
    private ArrayList<Map<String, String>> namesOfAllahList;
    private ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_names_of_allah);

        namesOfAllahList = RootApplication.DB.getNamesOfAllah();
        lv = (ListView) findViewById(R.id.list_names);
        NamesAdapter adapter = new NamesAdapter(this, namesOfAllahList);
        lv.setAdapter(adapter);


    }

}
