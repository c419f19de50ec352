/*
 * Shows the shopping cart by placing a ShopCarFragment in the layout's container, with the action
 * bar hidden.
 */
package com.dorvevik.Activity;

import android.view.View;

import com.dorvevik.Base.BaseActivity;
import com.dorvevik.R;
import com.dorvevik.fragment.ShopCarFragment;

import org.xutils.view.annotation.Event;

public class ShopCarActivity extends BaseActivity {

    @Override
    protected int getLayoutId(){
        // The action bar is hidden when the layout id is requested.
        getSupportActionBar().hide();
        return R.layout.activity_shop_car;
    }

    @Override
    protected void initViews() {
        ShopCarFragment shopCarFragment = new ShopCarFragment();
        // replace leaves a single ShopCarFragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_shop_car_content, shopCarFragment).commit();
    }


    @Event(R.id.shop_car_goback)
    private void OnClick(View v){
        // The back button just finishes this activity.
        switch (v.getId()){
            case R.id.shop_car_goback:
                finish();
                break;
        }
    }
}
