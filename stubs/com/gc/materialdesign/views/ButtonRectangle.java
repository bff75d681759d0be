/*
 * Stand-in for the ButtonRectangle widget of the "MaterialDesign" library (com.gc.materialdesign),
 * which no registry serves: a plain platform Button; its label comes from the layout.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonRectangle extends Button {

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
