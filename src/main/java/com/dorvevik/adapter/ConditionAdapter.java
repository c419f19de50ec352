/*
 * Lists filter condition choices as text cells and highlights the selected one.
 * setItemsWithSelection replaces the items through the base class and records the selection that
 * getView compares against.
 */
package com.dorvevik.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvevik.Bean.ConditionBean;
import com.dorvevik.R;

import java.util.List;

public class ConditionAdapter extends com.dorvevik.Base.BaseListAdapter<ConditionBean.OtEntity> {
    private ConditionBean.OtEntity selectedEntity;
    public void setItemsWithSelection(List<ConditionBean.OtEntity> items,ConditionBean.OtEntity selectedEntity){
        super.setData(items);
        // getView reads selectedEntity for every cell, so this must be called before the adapter
        // is shown.
        this.selectedEntity = selectedEntity;

    }

    public ConditionAdapter(Context context, List<ConditionBean.OtEntity> list) {
        super(context, list);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh cell is inflated on every call instead of recycling convertView, so unselected
        // cells start from the layout's default style and never need resetting.
        View view = inflater.inflate(R.layout.item_textview_gridview_center_kk, null);
        TextView textView = (TextView) view.findViewById(R.id.item_textview_kk_01);
        ConditionBean.OtEntity otentity = list.get(position);
        textView.setText(otentity.getTypeName());
        // A selection whose type name is "-1" highlights the first cell. Otherwise the cell whose
        // entity equals the selection, by that class's equals, is highlighted. Both checks can
        // apply to the same cell.
        if(selectedEntity.getTypeName().equals("-1")&&position==0){
            textView.setTextColor(context.getResources().getColor(R.color.colorBlack));
            view.setBackgroundResource(R.drawable.shape_backgr_all_house_f2_selected);
        }
        if(otentity.equals(selectedEntity)){
            textView.setTextColor(context.getResources().getColor(R.color.colorBlack));
            view.setBackgroundResource(R.drawable.shape_backgr_all_house_f2_selected);
        }
        return view;
    }
}
