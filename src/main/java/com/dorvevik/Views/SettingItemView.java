/*
 * Builds a settings row in code as a horizontal LinearLayout: an icon from the si_icon attribute,
 * a caption from si_caption, and a fixed arrow image at the end. The caption takes all the width
 * left over by the two wrap-content images.
 */
package com.dorvevik.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.R;

public class SettingItemView extends LinearLayout{

    private View placeholderView;
    private ImageView leftIconView;
    private TextView titleView;
    private ImageView arrowView;
    private String titleText;
    private Drawable leftIconDrawable;

    private Drawable arrowDrawable;


    public SettingItemView(Context context,AttributeSet attributeSet) {
        super(context,attributeSet);
        // Both attributes are read before the TypedArray is recycled, so any further attribute
        // must also be read before recycle.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.setting_item);
        titleText= typedArray.getString(R.styleable.setting_item_si_caption);
        leftIconDrawable = typedArray.getDrawable(R.styleable.setting_item_si_icon);
        typedArray.recycle();
        arrowDrawable=context.getResources().getDrawable(R.mipmap.iv_arrow_gonext);

        //添加子view
        leftIconView = new ImageView(context);
        leftIconView.setImageDrawable(leftIconDrawable);
        addView(leftIconView,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT));

        titleView = new TextView(context);
        titleView.setText(titleText);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        // Width 0 with weight 1 lets the title fill the space between icon and arrow, which pushes
        // the arrow to the far edge.
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams.weight=1;
        addView(titleView,layoutParams);

        arrowView = new ImageView(context);
        arrowView.setImageDrawable(arrowDrawable);
        addView(arrowView,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT));

    }
}
