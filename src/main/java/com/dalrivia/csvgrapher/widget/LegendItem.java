/*
 * Builds one legend row by inflating a layout into itself and keeping its line view and name text,
 * which callers then fill through setName and setLineColor. Every constructor ends in init, so
 * both views exist before any setter can run.
 */
package com.dalrivia.csvgrapher.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrivia.csvgrapher.R;
import com.dalrivia.libs.base.utils.ViewUtils;

public class LegendItem extends RelativeLayout {
    View mLine;
    TextView mName;

    public LegendItem(Context context) {
        super(context);

        init();
    }

    public LegendItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public LegendItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LegendItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    void init() {
        LayoutInflater inflater = ViewUtils.layoutInflater(this);
        // Passing this as the root attaches the inflated views directly under this layout, which
        // is why findViewById on this finds them.
        inflater.inflate(R.layout.csvg_legend_item, this);

        mLine = findViewById(R.id.line);
        mName = (TextView) findViewById(R.id.name);
    }

    public void setName(String text) {
        mName.setText(text);
    }

    public void setLineColor(int color) {
        mLine.setBackgroundColor(color);
    }

}
