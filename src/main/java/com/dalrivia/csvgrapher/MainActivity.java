/*
 * Lays out the selector pane, the line graph and the legend, and registers itself as the
 * selector's delegate. When the selector hands over data sets and their names, the graph takes the
 * data, and the legend is rebuilt with one row per name in the graph's colour for that index. The
 * sliding pane then closes to reveal the graph.
 */
package com.dalrivia.csvgrapher;

import android.os.Bundle;
import android.support.v4.widget.SlidingPaneLayout;

import com.dalrivia.csvgrapher.graph.LineGraphView;
import com.dalrivia.csvgrapher.graph.XYData;
import com.dalrivia.csvgrapher.panes.GraphSelectorView;
import com.dalrivia.csvgrapher.widget.LegendView;
import com.dalrivia.libs.base.eventactivity.EventActivity;

/**
 * The launcher: the selector pane beside the graph and its legend; graphs what the selector hands
 * over.
 */
public class MainActivity extends EventActivity implements GraphSelectorView.Delegate {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventActivity.registerViews(this);
        ((GraphSelectorView) findViewById(R.id.graphSelector)).delegate = this;
    }

    @Override
    public void dataDidSelect(XYData[] datas, String[] names) {
        LineGraphView graph = (LineGraphView) findViewById(R.id.graph);
        graph.setData(datas);
        LegendView legend = (LegendView) findViewById(R.id.legend);
        // Cleared first so that rows from an earlier selection do not linger beside the new lines.
        legend.clear();
        for (int i = 0; i < names.length; i++) {
            legend.addItem(graph.getLineColor(i), names[i]);
        }
        ((SlidingPaneLayout) findViewById(R.id.slidingPane)).closePane();
    }
}
