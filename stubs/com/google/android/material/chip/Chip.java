// Stand-in for Material's Chip: a check box whose drawable h holds its text.
package com.google.android.material.chip;

import android.content.Context;
import android.widget.CheckBox;

import app.font.f_2;

public class Chip extends CheckBox {
    public final f_2 h = new f_2();

    public Chip(Context context) {
        super(context);
    }
}
