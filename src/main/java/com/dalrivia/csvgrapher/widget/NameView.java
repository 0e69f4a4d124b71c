/*
 * Shows one selectable name row that works either as a radio choice or as a checkbox, depending on
 * useRadio. A click on the row goes through setChecked. In radio mode, checking one row first
 * unchecks every NameView that shares its parent, so at most one of them stays checked. The radio
 * and the checkbox are always set together, so isChecked can read whichever one is visible.
 */
package com.dalrivia.csvgrapher.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrivia.csvgrapher.R;
import com.dalrivia.csvgrapher.drawable.ButtonDrawable;

public class NameView extends RelativeLayout {
    TextView nameText;
    RadioButton radio;
    CheckBox mCheckBox;
    public int choiceNumber = -1;

    public NameView(Context context) {
        super(context);
        init();
    }

    private void setOff() {
        radio.setChecked(false);
        mCheckBox.setChecked(false);
    }

    private void setThis() {
        // This runs only in radio mode and needs the view to have a ViewGroup parent; the loop
        // also unchecks this row, which is then checked again below.
        if (radio.getVisibility() != View.GONE) {
            ViewGroup parent = (ViewGroup) getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View v = parent.getChildAt(i);
                if (v instanceof NameView) {
                    NameView who = (NameView) v;
                    who.setOff();
                }
            }
        }
        radio.setChecked(true);
        mCheckBox.setChecked(true);
    }

    void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.nameview, this);

        nameText = (TextView) findViewById(R.id.name);
        nameText.setText("???");

        radio = (RadioButton) findViewById(R.id.selectbtn);
        // The radio ignores taps on itself, so radio rows change only through the row click.
        radio.setClickable(false);

        mCheckBox = (CheckBox) findViewById(R.id.checkBox);
        // The checkbox keeps its own clicks, so tapping it toggles it directly.
        mCheckBox.setClickable(true);

        setBackgroundDrawable(new ButtonDrawable());
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A radio row only ever checks; a checkbox row toggles.
                setChecked(radio.getVisibility() != View.GONE || !isChecked());
            }
        });
    }

    public void setChecked(boolean to) {
        if (to) {
            setThis();
        } else {
            setOff();
        }
    }

    public boolean isChecked() {
        // Reads only the visible control; useRadio always leaves exactly one of the two visible.
        if (radio.getVisibility() == View.VISIBLE) {
            return radio.isChecked();
        } else {
            return mCheckBox.isChecked();
        }
    }

    public void setText(String text) {
        nameText.setText(text);
    }

    public void useRadio(boolean useRadio) {
        radio.setVisibility(useRadio ? View.VISIBLE : View.GONE);
        mCheckBox.setVisibility(!useRadio ? View.VISIBLE : View.GONE);
    }
}
