/*
 * Binds a list of address entries to RecyclerView rows showing name with phone, the area, range
 * and address line, and a default-address checkbox. Clicks on the checkbox, the row, and the edit
 * and delete buttons are reported by adapter position to one AddressActionListener. Handling, such
 * as changing the list, is left to the caller.
 */
package com.dorvevik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvevik.Bean.PeopleInfoBean;
import com.dorvevik.R;

import java.util.List;

import org.xutils.x;

/**
 *收货地址管理页RecycleView的适配器
 */

public class AddressAdapter extends RecyclerView.Adapter<AddressHolder> {
    /**
     * The constructor stores the caller's list itself, so after the caller changes it the adapter
     * must be notified for the rows to update.
     */
    private List<PeopleInfoBean> addressList;
    private Context context;
    private LayoutInflater inflater;
    private AddressActionListener listener;

    private int pendingIndex=0;

    public AddressAdapter(Context context,List<PeopleInfoBean> addressList) {
        this.addressList=addressList;
        this.context=context;
        inflater=LayoutInflater.from(context);
    }

    /**
     * 内部回调接口，对外暴露一个接口类，需要给什么参数就什么参数
     */
    public interface AddressActionListener{
        /**
         * Each callback receives the adapter position the row was bound at.
         */
        void onSetDefaultClick(int currentPosition);
        void OnEditClick(int currentPosition);
        void OnDeleteClick(int currentPosition);
        void OnItemClick(int currentPosition);
    }
    /**
     * Set this before rows are bound, because onBindViewHolder attaches the click handlers only
     * when a listener exists.
     */
    public void setAddressActionListener(AddressActionListener listener){
        this.listener=listener;
    }

    @Override
    public AddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = inflater.inflate(R.layout.item_address_manager, parent, false);
        AddressHolder holder=new AddressHolder(inflate);
        // Fills the holder's annotated view fields from the inflated row.
        x.view().inject(holder, inflate);
        return holder;
    }

    @Override
    public void onBindViewHolder(AddressHolder holder, int position) {
        final PeopleInfoBean bean = addressList.get(position);

        holder.nameText.setText(bean.getName()+"        "+bean.getTel());
        holder.address.setText(bean.getArea()+"  "+ bean.getRange()+"  "+ bean.getAddr());
        //CheckBox的状态
        if(bean.getFlag().equals("1")){
            // Only the flag "1" checks the box; every other value unchecks it, which also clears
            // the state a recycled holder carried.
            holder.defaultCheck.setChecked(true);
        }else {
            holder.defaultCheck.setChecked(false);
        }
        //添加监听器
        if(listener!=null){
            //复选框点击后的状态
            holder.defaultCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured at bind time, so the row must be rebound after
                    // the list changes for this index to match.
                    listener.onSetDefaultClick(position);
                }
            });
            //条目点击后的状态
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnItemClick(position);
                }
            });
            //编辑按钮点击后的状态
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnEditClick(position);
                }
            });
            //删除按钮点击后的状态
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnDeleteClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the current size of the list passed in.
        return addressList.size();
    }




}
