/*
 * Shows two grids of filter options taken from the first two entries of a condition list, with
 * each entry's Ot list feeding one grid. A tap in the first grid records firstSelection, redraws
 * that grid and passes the item to the listener. A tap in the second grid only passes its item on.
 * Each adapter highlights the cell equal to its stored selection, and the two update methods swap
 * in new lists, either keeping or replacing those selections.
 */
package com.dorvevik.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevik.Base.BaseListAdapter;
import com.dorvevik.Base.BasePopupWindow;
import com.dorvevik.Bean.ConditionBean;
import com.dorvevik.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class DoubleGridPopup extends BasePopupWindow {


    @ViewInject(R.id.pop_double_grview_01)
    private GridView gv01;
    @ViewInject(R.id.pop_double_grview_02)
    private GridView gv02;

    private List<ConditionBean> conditions;
    private OnConditionSelectListener listener;
    private List<ConditionBean.OtEntity> list01;
    private List<ConditionBean.OtEntity> list02;

    private GrAdapter01 gradapter01;
    private GrAdapter02 gradapter02;
    /**
     * Highlight state for each grid, where null means nothing is picked. Taps set only
     * firstSelection, so secondSelection changes only through updateDataWithSelection.
     */
    private ConditionBean.OtEntity firstSelection;
    private ConditionBean.OtEntity secondSelection;
    private Context context;

    public void setListener(OnConditionSelectListener listener) {
        this.listener = listener;
    }

    /**
     * conditions must hold at least two entries, since indexes 0 and 1 are read without a check.
     * gv01 and gv02 are used right after super returns, so they must already be bound by then.
     */
    public DoubleGridPopup(Context context, List<ConditionBean> conditions) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_all_house_double_gridview, null)
                , RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.conditions = conditions;
        list01 = conditions.get(0).getOt();
        list02 = conditions.get(1).getOt();
        gradapter01 = new GrAdapter01(context, list01);
        gradapter02 = new GrAdapter02(context, list02);

        gv01.setAdapter(gradapter01);
        gv02.setAdapter(gradapter02);
        gv01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped cell is styled at once; setData then redraws every cell with firstSelection as
                // the highlight.
                view.setBackgroundResource(R.drawable.shape_backgr_all_house_f2_selected);
                ((TextView) view.findViewById(R.id.item_textview_kk_01))
                        .setTextColor(context.getResources().getColor(R.color.colorBlack));
                firstSelection = list01.get(position);
                gradapter01.setData(list01);

                // setListener must be called before the first tap in either grid, because both
                // click handlers call listener without a null check.
                listener.onFirstSelected(list01.get(position));
            }
        });

        gv02.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped item on without recording secondSelection or restyling the
                // cell.
                listener.onSecondSelected(list02.get(position));
            }
        });
    }

    @Override
    public void initView() {

    }

    /**
     * 更新数据
     *
     * @param conditions
     */
    public void updateData(List<ConditionBean> conditions) {

        // The selections are kept. The click handlers read list01 and list02, so they get the
        // new lists too.
        this.conditions = conditions;
        list01 = conditions.get(0).getOt();
        list02 = conditions.get(1).getOt();
        gradapter01.setData(list01);
        gradapter02.setData(list02);
    }

    /**
     * 更新数据。并同时更新选择记录
     *
     * @param conditions
     * @param selectedFirst
     * @param selectedSecond
     */
    public void updateDataWithSelection(List<ConditionBean> conditions,
                                        ConditionBean.OtEntity selectedFirst,
                                        ConditionBean.OtEntity selectedSecond) {
        // Selections are assigned before setData so the refreshed grids are drawn against the new
        // values; passing null clears a grid's highlight.
        this.conditions = conditions;
        this.firstSelection = selectedFirst;
        this.secondSelection = selectedSecond;

        list01 = conditions.get(0).getOt();
        list02 = conditions.get(1).getOt();
        gradapter01.setData(list01);
        gradapter02.setData(list02);
    }

    private class GrAdapter02 extends BaseListAdapter<ConditionBean.OtEntity> {

        public GrAdapter02(Context context, List<ConditionBean.OtEntity> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated on each call and convertView is ignored, so styling from a
            // recycled cell cannot carry over.
            View view = inflater.inflate(R.layout.item_textview_gridview_center_kk, null);
            TextView textView = (TextView) view.findViewById(R.id.item_textview_kk_01);
            // With no secondSelection yet (null) no cell is highlighted.
            ConditionBean.OtEntity bean = list.get(position);
            textView.setText(bean.getTypeName());
            // a selection with id "0" highlights the first item
            if (secondSelection != null && secondSelection.getId().equals("0") && position == 0) {
                textView.setTextColor(context.getResources().getColor(R.color.colorBlack));
                view.setBackgroundResource(R.drawable.shape_backgr_all_house_f2_selected);
            }
            // Matching uses OtEntity's equals against the stored selection.
            if (bean.equals(secondSelection)) {
                textView.setTextColor(context.getResources().getColor(R.color.colorBlack));
                view.setBackgroundResource(R.drawable.shape_backgr_all_house_f2_selected);
            }
            return view;
        }
    }

    private class GrAdapter01 extends BaseListAdapter<ConditionBean.OtEntity> {

        public GrAdapter01(Context context, List<ConditionBean.OtEntity> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_textview_gridview_center_kk, null);
            TextView textView = (TextView) view.findViewById(R.id.item_textview_kk_01);
            // With no firstSelection yet (null) no cell is highlighted.
            ConditionBean.OtEntity bean = list.get(position);
            textView.setText(bean.getTypeName());
            // a selection with id "0" highlights the first item
            if (firstSelection != null && firstSelection.getId().equals("0") && position == 0) {
                textView.setTextColor(context.getResources().getColor(R.color.colorBlack));
                view.setBackgroundResource(R.drawable.shape_backgr_all_house_f2_selected);
            }
            // Both tests can match the same cell and apply identical styling. For example, with
            // firstSelection being item 0 with id "0", cell 0 is styled twice and no other cell
            // is.
            if (bean.equals(firstSelection)) {
                textView.setTextColor(context.getResources().getColor(R.color.colorBlack));
                view.setBackgroundResource(R.drawable.shape_backgr_all_house_f2_selected);
            }
            return view;
        }
    }

    /**
     * Host callback: onFirstSelected fires on each tap in the first grid and onSecondSelected on
     * each tap in the second, even when the same item is tapped again.
     */
    public static interface OnConditionSelectListener {
        void onFirstSelected(ConditionBean.OtEntity bean);

        void onSecondSelected(ConditionBean.OtEntity bean);
    }
}
