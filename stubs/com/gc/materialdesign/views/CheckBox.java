/*
 * Stand-in for the CheckBox widget of the "MaterialDesign" library (com.gc.materialdesign), which
 * no registry serves: the platform CheckBox, with the library's check listener.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class CheckBox extends android.widget.CheckBox {

    public interface OnCheckListener {
        void onCheck(boolean check);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOncheckListener(final OnCheckListener listener) {
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheck(isChecked);
            }
        });
    }
}
