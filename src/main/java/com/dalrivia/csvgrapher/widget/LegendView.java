/*
 * Stacks legend rows vertically: addItem builds a LegendItem with a colour and a name, appends it
 * and spaces it from the row above, and clear removes every row.
 */
package com.dalrivia.csvgrapher.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalrivia.libs.base.utils.SizeUtils;

public class LegendView extends LinearLayout {

    public LegendView(Context context) {
        super(context);

        init();
    }

    public LegendView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public LegendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LegendView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    void init() {
        setOrientation(VERTICAL);
    }

    public void addItem(int color, String name) {
        LegendItem item = new LegendItem(getContext());

        item.setLineColor(color);
        item.setName(name);

        addView(item);

        // Margins are set only after addView, because the item has no layout params until it is
        // added; the LinearLayout then supplies its own params, so this cast holds.
        LinearLayout.LayoutParams layout = (LayoutParams) item.getLayoutParams();
        // A child count of 1 means this is the first row, which gets no top gap; three rows get
        // gaps of 0, 5dp and 5dp, and after clear the next row counts as first again.
        layout.setMargins(0, getChildCount() == 1 ? 0 : SizeUtils.dpToPixelsInt(5.0), 0, 0);
    }

    public void clear() {
        removeAllViews();
    }

}
