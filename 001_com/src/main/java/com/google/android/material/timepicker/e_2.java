/*
 * A ConstraintLayout base that inflates a fixed layout into itself, paints a fully rounded shape
 * as its background and asks the subclass, through e(), to lay out its children again. e() runs
 * once when inflation finishes and is then posted to the view's handler after each child is added
 * or removed. The shape drawable u stays the background, so setBackgroundColor recolors that shape
 * instead of replacing it.
 */
package com.google.android.material.timepicker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RelativeCornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;

public abstract class e_2 extends ConstraintLayout {
    /**
     * Kept so later color changes reach the same drawable that setBackground installed.
     */
    public final MaterialShapeDrawable u;
    /**
     * Pixel size read from index 0 of the RadialViewGroup attributes, or 0 when that attribute is
     * not set.
     */
    public int t;
    /**
     * One shared Runnable for e(), so removeCallbacks can find and drop a run that is already
     * queued before a new one is posted.
     */
    public final Runnable s;

    public e_2(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 2130903751);
        LayoutInflater.from(context).inflate(2131427389, this);
        MaterialShapeDrawable materialShapeDrawable = new MaterialShapeDrawable();
        this.u = materialShapeDrawable;
        // A relative size of 0.5 makes each corner radius half the shorter side, so a square
        // becomes a circle and a wide view becomes a pill.
        RelativeCornerSize baseRoundedCorner = new RelativeCornerSize(0.5F);

        ShapeAppearanceModel.Builder builder = materialShapeDrawable.getShapeAppearanceModel().toBuilder();
        builder.setAllCornerSizes(baseRoundedCorner);
        materialShapeDrawable.setShapeAppearanceModel(builder.build());
        materialShapeDrawable.setFillColor(ColorStateList.valueOf(-1));
        setBackground(materialShapeDrawable);
        // The same default style attribute is passed here and to the super constructor, so the
        // attribute values come from the same style.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, com.google.android.material.R.styleable.RadialViewGroup, 2130903751, 0);
        this.t = obtainStyledAttributes.getDimensionPixelSize(0, 0);
        this.s = this::e;
        obtainStyledAttributes.recycle();
    }

    @Override
    public final void addView(View view, int n, ViewGroup.LayoutParams layoutParams) {
        super.addView(view, n, layoutParams);
        // ConstraintLayout keys its constraints by view ID, so a child that has no ID gets a
        // unique generated one.
        if (view.getId() == -1) {
            view.setId(View.generateViewId());
        }
        Handler handler = getHandler();
        // getHandler is null while the view is detached; nothing is posted then, and the layout
        // waits for onFinishInflate or a later change. Removing the queued run first means several
        // adds in one pass lead to a single e() call.
        if (handler != null) {
            Runnable layoutUpdater = this.s;
            handler.removeCallbacks(layoutUpdater);
            handler.post(layoutUpdater);
        }
    }

    public abstract void e();

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // Children declared in XML are all present by now, so this first pass sees the full set.
        e();
    }

    @Override
    public final void onViewRemoved(View view) {
        super.onViewRemoved(view);
        // Same coalescing as in addView, so removing several children in one pass also runs e()
        // only once.
        Handler handler = getHandler();
        if (handler != null) {
            Runnable layoutUpdater = this.s;
            handler.removeCallbacks(layoutUpdater);
            handler.post(layoutUpdater);
        }
    }

    @Override
    public final void setBackgroundColor(int n) {
        // Only the fill of the rounded shape changes; the corner shape stays in place.
        this.u.setFillColor(ColorStateList.valueOf(n));
    }
}
