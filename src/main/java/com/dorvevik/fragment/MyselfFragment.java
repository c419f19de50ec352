/*
 * Renders the personal-account tab. On each resume it shows either the stored phone number and
 * head image or a login prompt, depending on BaseApp's login state. On lazy load it sets the
 * message icon to red or plain from the shared BaseApp.hasNewMessage flag. A single click handler
 * registered through xUtils covers every entry on the page: the service entry opens a dialog, and
 * each other entry builds an Intent whose target depends on login state, so most destinations lead
 * to LoginActivity until the user logs in.
 */
package com.dorvevik.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.Activity.AboutUsActivity;
import com.dorvevik.Activity.LoginActivity;
import com.dorvevik.Activity.MessageActivity;
import com.dorvevik.Activity.MyCollectionActivity;
import com.dorvevik.Activity.MyInfoActivity;
import com.dorvevik.Activity.OrderListActivity;
import com.dorvevik.Activity.WebviewActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Base.BaseFragment;
import com.dorvevik.R;
import com.dorvevik.Utils.DialogUtils;
import com.dorvevik.Utils.PrefsUtils;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.dorvevik.Views.RoundImageView;
import com.squareup.picasso.Picasso;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * xUtils inflates this layout and fills the ViewInject fields, so the methods below can use the
 * views without findViewById.
 */
@ContentView(R.layout.fragment_myself)
public class MyselfFragment extends BaseFragment {

    /**
     * Left empty because the views are filled in by onResume and onLazyLoad instead.
     */
    @Override
    protected void initView() {
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // hasNewMessage is a static on BaseApp, so it holds whatever other code last set. It is
        // read only here, so a later change needs an explicit updateMessageIcon call to show.
        if (BaseApp.hasNewMessage) {
            updateMessageIcon(true);
        } else {
            updateMessageIcon(false);
        }
    }

    /**
     * Public so other code can push the unread state in; true picks the red icon, false the plain
     * one. It needs messageIcon to be injected first.
     */
    public void updateMessageIcon(boolean isNew) {
        if (isNew) {
            messageIcon.setImageResource(R.mipmap.iv_message_red);
        } else {
            messageIcon.setImageResource(R.mipmap.iv_message);
        }
    }

    /**
     * After onResume exactly one of loginHint and userInfoLayout is visible, chosen by login
     * state.
     */
    @ViewInject(R.id.tv_myself_login)
    private TextView loginHint;
    @ViewInject(R.id.lly_myself_userinfo)
    private LinearLayout userInfoLayout;
    @ViewInject(R.id.tv_myself_tel)
    private TextView telText;
    @ViewInject(R.id.iv_myself_headima)
    private RoundImageView headImage;
    @ViewInject(R.id.iv_myself_message)
    private ImageView messageIcon;


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the header follows a login or logout done in another activity.
        if (BaseApp.getInstance().isLogin()) {
            userInfoLayout.setVisibility(View.VISIBLE);
            loginHint.setVisibility(View.GONE);
            // The second argument is the value shown when no "Tel" entry is stored.
            telText.setText((String) PrefsUtils.get(context, "Tel", "13888888888"));
            // Picasso refuses an empty path, so no stored head image loads null: the default head.
            String headImg = (String) PrefsUtils.get(context, "HeadImg", "");
            Picasso.with(context)
                    .load(TextUtils.isEmpty(headImg) ? null : headImg)
                    .placeholder(R.mipmap.iv_head_default)
                    .error(R.mipmap.iv_head_default)
                    .into(headImage);
        } else {
            // The head image is reset explicitly so a photo loaded on an earlier logged-in resume
            // does not stay on screen after logout.
            loginHint.setVisibility(View.VISIBLE);
            userInfoLayout.setVisibility(View.GONE);
            headImage.setImageResource(R.mipmap.iv_head_default);
        }
    }

    /**
     * Each id listed here must also be handled below. An id added only here would reach
     * startActivity with an Intent that names no activity.
     */
    @Event(value = {R.id.lly_myself_login, R.id.iv_myself_message, R.id.tv_myself_all, R.id.lly_myself_daifukuan,
            R.id.lly_myself_daijiaoyi, R.id.lly_myself_daishouhuo, R.id.tv_myself_yiwancheng, R.id.lly_myself_myactivity,
            R.id.lly_myself_dzwj, R.id.lly_myself_mydesigner, R.id.lly_myself_vouchers, R.id.lly_myself_mycollection,
            R.id.lly_myself_jianjie, R.id.lly_myself_setting, R.id.lly_myself_myorder_new, R.id.lly_myself_kefu
    }, type = View.OnClickListener.class)
    private void onClick(View view) {
        // The service entry is checked before login state and opens a dialog instead of an
        // activity, so it behaves the same whether or not the user is logged in.
        if (view.getId() == R.id.lly_myself_kefu) {
            DialogUtils.showServiceDialog(context);
        } else {
            Intent intent = new Intent();
            // Login state is read at click time, so the same button can open different screens on
            // different clicks.
            if (BaseApp.getInstance().isLogin()) {
                switch (view.getId()) {
                    case R.id.lly_myself_setting:
                    // The header and the settings entry both lead to MyInfoActivity.
                    case R.id.lly_myself_login:
                        intent.setClass(context, MyInfoActivity.class);
                        break;
                    case R.id.iv_myself_message:
                        intent.setClass(context, MessageActivity.class);
                        break;
                    case R.id.tv_myself_all:////全部订单
                        intent.setClass(context, OrderListActivity.class);
                        // OrderListActivity receives "Ordertype_id" to choose the order list. The
                        // all-orders and my-orders entries both pass 0, and each other order entry
                        // passes its own code.
                        intent.putExtra("Ordertype_id", 0);
                        break;
                    case R.id.lly_myself_daifukuan://代付款
                        intent.setClass(context, OrderListActivity.class);
                        intent.putExtra("Ordertype_id", 1000000);
                        break;
                    case R.id.lly_myself_daijiaoyi://待交易
                        intent.setClass(context, OrderListActivity.class);
                        intent.putExtra("Ordertype_id", 1000002);
                        break;
                    case R.id.lly_myself_daishouhuo://待收货
                        intent.setClass(context, OrderListActivity.class);
                        intent.putExtra("Ordertype_id", 1000003);
                        break;
                    case R.id.tv_myself_yiwancheng://已完成
                        intent.setClass(context, OrderListActivity.class);
                        intent.putExtra("Ordertype_id", 1000005);
                        break;
                    case R.id.lly_myself_myorder_new:////我的订单
                        intent.setClass(context, OrderListActivity.class);
                        intent.putExtra("Ordertype_id", 0);
                        break;
                    case R.id.lly_myself_myactivity:
                        intent.setClass(context, WebviewActivity.class);
                        // A fresh code from TimeCodeGenerator is made on each click and appended
                        // as the authcode query value.
                        intent.putExtra("Url", BaseApp.publicUrl + "redbag.aspx?authcode=" + TimeCodeGenerator.generateCode());
                        break;
                    case R.id.lly_myself_dzwj:
                        intent.setClass(context, WebviewActivity.class);
                        // The URL is built as BaseApp.wxPageUrl, then a string resource, then
                        // BaseApp.uid appended directly. The resource text is therefore expected
                        // to end where the uid value goes, as the vouchers path ends with uid=.
                        intent.putExtra("Url", BaseApp.wxPageUrl + getResources().getString(R.string.MY_DINGZHI) + BaseApp.uid);
                        break;
                    case R.id.lly_myself_mydesigner:

                        intent.setClass(context, WebviewActivity.class);
                        intent.putExtra("Url", BaseApp.wxPageUrl + getString(R.string.MY_DESIGNER) + BaseApp.uid);
                        break;
                    case R.id.lly_myself_vouchers:
                        intent.setClass(context, WebviewActivity.class);
                        intent.putExtra("Url", BaseApp.wxPageUrl + "Quan/CQuanList?uid=" + BaseApp.uid);
                        break;
                    case R.id.lly_myself_mycollection:
                        intent.setClass(context, MyCollectionActivity.class);
                        break;
                    case R.id.lly_myself_jianjie:
                        intent.setClass(context, AboutUsActivity.class);
                        break;
                }
            } else {
                // When logged out, the account-specific entries go to LoginActivity, and only
                // messages and the about page open directly.
                switch (view.getId()) {
                    case R.id.lly_myself_login:
                    case R.id.tv_myself_all:
                    case R.id.lly_myself_daifukuan:
                    case R.id.lly_myself_daijiaoyi:
                    case R.id.lly_myself_daishouhuo:
                    case R.id.tv_myself_yiwancheng:
                    case R.id.lly_myself_myorder_new:
                    case R.id.lly_myself_myactivity:
                    case R.id.lly_myself_dzwj:
                    case R.id.lly_myself_mydesigner:
                    case R.id.lly_myself_vouchers:
                    case R.id.lly_myself_mycollection:
                    case R.id.lly_myself_setting:
                        intent.setClass(context, LoginActivity.class);
                        break;
                    case R.id.iv_myself_message:
                        intent.setClass(context, MessageActivity.class);
                        break;
                    case R.id.lly_myself_jianjie:
                        intent.setClass(context, AboutUsActivity.class);
                        break;
                }
            }
            // Together with the service check, the two switches cover every id the handler is
            // registered for, so the intent has a target class when it gets here.
            startActivity(intent);
        }
    }
}
