package com.google.android.material.timepicker;

import T.t_2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import n1.j_2;

public abstract class e_2 extends ConstraintLayout {
    public final n1.g_2 u;
    public int t;
    public final t_2 s;

    public e_2(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 2130903751);
        LayoutInflater.from(context).inflate(2131427389, this);
        n1.g_2 materialShapeDrawable = new n1.g_2();
        this.u = materialShapeDrawable;
        n1.h baseRoundedCorner = new n1.h(0.5F);

        j_2 builder = materialShapeDrawable.d.a.e();
        builder.e = baseRoundedCorner;
        builder.f = baseRoundedCorner;
        builder.g = baseRoundedCorner;
        builder.h = baseRoundedCorner;
        materialShapeDrawable.setShapeAppearanceModel(builder.a());
        materialShapeDrawable.j(ColorStateList.valueOf(-1));
        setBackground(materialShapeDrawable);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, T0.a_2.t, 2130903751, 0);
        this.t = obtainStyledAttributes.getDimensionPixelSize(0, 0);
        this.s = new t_2(5, this);
        obtainStyledAttributes.recycle();
    }

    @Override
    public final void addView(View view, int n, ViewGroup.LayoutParams layoutParams) {
        super.addView(view, n, layoutParams);
        if (view.getId() == -1) {
            view.setId(View.generateViewId());
        }
        Handler handler = getHandler();
        if (handler != null) {
            t_2 layoutUpdater = this.s;
            handler.removeCallbacks(layoutUpdater);
            handler.post(layoutUpdater);
        }
    }

    public abstract void e();

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        e();
    }

    @Override
    public final void onViewRemoved(View view) {
        super.onViewRemoved(view);
        Handler handler = getHandler();
        if (handler != null) {
            t_2 layoutUpdater = this.s;
            handler.removeCallbacks(layoutUpdater);
            handler.post(layoutUpdater);
        }
    }

    @Override
    public final void setBackgroundColor(int n) {
        this.u.j(ColorStateList.valueOf(n));
    }
}
