/*
 * Compound input field: a caption TextView beside an EditText, both inflated from a layout and set
 * up from XML attributes for caption, hint, maximum lines and maximum characters. Callers read the
 * trimmed input and can replace the title or the text afterwards.
 */
package com.dorvevik.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.R;

/**
 *自定义控件
 * 左边 TextViw 右边 EditText
 *
 */
public class TvAndETV extends LinearLayout {

    private TextView titleView;
    private EditText inputView;

    public TvAndETV(Context context) {
        super(context);
    }

    public TvAndETV(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.tv_and_etv);
        // Inflating with attachToRoot true adds the layout's children to this LinearLayout and
        // returns this view, so the lookups below search inside it. Only this constructor sets
        // titleView and inputView; the one- and three-argument constructors leave them null, and
        // the setter and getter methods rely on them.
        View view=LayoutInflater.from(context).inflate(R.layout.view_k_textview_edittextview,this,true);
        //初始化视图
        titleView = (TextView) view.findViewById(R.id.tv_etv_title);
        inputView = (EditText) view.findViewById(R.id.tv_etv_input);

        //输入的标题 文字
        CharSequence titleText = typedArray.getText(R.styleable.tv_and_etv_etv_caption);
        if (titleText != null) {
            titleView.setText(titleText);
        }

        //输入框内容为空时的hint文字
        CharSequence itemHint = typedArray.getText(R.styleable.tv_and_etv_etv_hint);
        if (itemHint != null) {
            inputView.setHint(itemHint);
        }

        //输入的行数
        inputView.setMaxLines(typedArray.getInt(R.styleable.tv_and_etv_etv_lines,2));
        //输入的最大长度
        int itemMaxCharactersNum = typedArray.getInt(R.styleable.tv_and_etv_etv_max_chars, -1);
        // Lines default to 2 when etv_lines is absent; the array is recycled only after its last
        // read.
        typedArray.recycle();
        // etv_max_chars defaults to -1. A value of 0 or more installs a LengthFilter, where 0
        // allows no characters, and any negative value installs an empty filter array, which
        // leaves the length unlimited.
        if(itemMaxCharactersNum>=0){
            inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemMaxCharactersNum)});
        }else{
            inputView.setFilters(new InputFilter[]{});
        }
    }

    public TvAndETV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    public String getInputInfo(){
        // Leading and trailing whitespace is dropped, so an input of only spaces comes back as an
        // empty string.
        return inputView.getText().toString().trim();
    }

    public void setInputInfoText(String text){
        inputView.setText(text);
    }

}
