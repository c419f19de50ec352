/*
 * Holds the views of one address-list row for a RecyclerView: a container layout, a
 * default-address checkbox, name and address text, and delete and edit buttons, each tied to a
 * layout id by an xUtils @ViewInject annotation.
 */
package com.dorvevik.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.R;

import org.xutils.view.annotation.ViewInject;

    class AddressHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.itme_tv_address_manager)
        LinearLayout container;
        @ViewInject(R.id.itme_cb_address_manager_moren)
        CheckBox defaultCheck;
        @ViewInject(R.id.itme_tv_address_manager_name)
        TextView nameText;
        @ViewInject(R.id.itme_tv_address_manager_address)
        TextView address;
        @ViewInject(R.id.itme_tv_address_delete)
        TextView deleteButton;
        @ViewInject(R.id.itme_tv_address_edit)
        TextView editButton;

        /**
         * This constructor only passes the row to RecyclerView.ViewHolder and does not run xUtils
         * injection itself, unlike ProductHolder, so the annotated fields are not set here.
         */
        public AddressHolder(View itemView) {
            super(itemView);

        }
    }
