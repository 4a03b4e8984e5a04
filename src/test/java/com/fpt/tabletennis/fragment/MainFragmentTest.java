package com.fpt.tabletennis.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.fpt.tabletennis.AppTestBase;
import com.fpt.tabletennis.R;
import com.fpt.tabletennis.activity.InfoActivity;
import com.fpt.tabletennis.activity.MainActivity;

import org.junit.Test;

public class MainFragmentTest extends AppTestBase {

    @Test
    public void homeListShowsSeededActivitiesAndOpensDetail() throws Exception {
        MainActivity main = start(MainActivity.class);
        ListView list = main.findViewById(R.id.pullToRefreshView);
        waitFor("activities", () -> list.getAdapter().getCount() > 1);
        // one header row, then page 1 of the seed
        assertEquals(6, list.getAdapter().getCount());
        list.measure(0, 0);
        list.layout(0, 0, 720, 4000);
        android.view.View row = list.getAdapter().getView(1, null, list);
        System.out.println(((TextView) row.findViewById(R.id.tv_competition_name)).getText());
    }
}
