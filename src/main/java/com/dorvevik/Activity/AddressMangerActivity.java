/*
 * Lists the user's saved delivery addresses from Member/UserAddrList and also lets a calling
 * screen pick one. Tapping a row returns that PeopleInfoBean under "UserAddress" with RESULT_OK
 * right away. Set-default also stores that result, but the screen closes only after the server
 * confirms. Edit and add open AddAddressActivity for a result, and RESULT_OK from either one
 * reloads the whole list. Delete asks for confirmation, calls DelMemberAddr and drops the row
 * locally on "1"; a "0" answer to delete or set-default calls BaseApp's reLogin.
 */
package com.dorvevik.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.Base.BaseActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Bean.PeopleInfoBean;
import com.dorvevik.Bean.ResultSimpleBean;
import com.dorvevik.R;
import com.dorvevik.Utils.DialogUtils;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.dorvevik.adapter.AddressAdapter;
import com.apkfuns.logutils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 地址管理
 */

public class AddressMangerActivity extends BaseActivity {

    @ViewInject(R.id.common_title_tv)
    private TextView titleView;

    @ViewInject(R.id.address_manager_rv_list)
    private RecyclerView recyclerView;

    /**
     * The same list instance is handed to AddressAdapter, so removing items and calling
     * notifyDataSetChanged updates the rows on screen.
     */
    private List<PeopleInfoBean> addresses;
    private AddressAdapter adapter;

    /**
     * Custom result code sent back when the user leaves with no addresses. The two request codes
     * tell the add and edit returns apart in onActivityResult.
     */
    private static final int resultNoAddress = 9001;
    private static final int requestAddAddress = 1005;
    private static final int requestEditAddress = 1006;

    @Override
    protected int getLayoutId() {
        getSupportActionBar().hide();
        return R.layout.activity_address_manger;
    }

    @Override
    protected void initViews() {
        titleView.setText("收货地址");
        addresses = new ArrayList<>();
        loadAddressList();
    }

    private void loadAddressList() {
        DialogUtils.showLoading(this);
        String path = BaseApp.getInstance().getBaseUrl();
        String url = path + "Member/UserAddrList/" + TimeCodeGenerator.generateCode();
        RequestParams params = new RequestParams(url);
        // The user id goes in the query string and the time code goes in the path.
        params.addQueryStringParameter("UID", BaseApp.uid);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(final String result) {
                LogUtils.json(result);
                showAddressList(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                DialogUtils.dismissLoading();
            }
        });
    }

    private void showAddressList(String result) {
        // The list is cleared before parsing, so a reload that returns nothing leaves it empty.
        addresses.clear();
        List<PeopleInfoBean> peopleInfos = gson.fromJson(result, new TypeToken<ArrayList<PeopleInfoBean>>() {
        }.getType());
        if (null != peopleInfos && peopleInfos.size() > 0) {
            addresses.addAll(peopleInfos);
            // Each non-empty load builds a new adapter and layout manager in place of the old
            // ones; an empty load only refreshes any existing adapter, which then shows no rows.
            adapter = new AddressAdapter(AddressMangerActivity.this, addresses);
            adapter.setAddressActionListener(new AddressAdapter.AddressActionListener() {
                @Override
                public void onSetDefaultClick(int position) {
                    // Positions index the same addresses list the adapter shows, so the tapped row
                    // and its bean match.
                    final PeopleInfoBean people = addresses.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("UserAddress", people);
                    // The result is set before the request. If the server call fails, the screen
                    // stays open, and this RESULT_OK still applies if the user later presses back.
                    setResult(RESULT_OK, intent);
                    setDefaultAddress(people);
                }

                @Override
                public void OnEditClick(int position) {
                    final PeopleInfoBean people = addresses.get(position);
                    final Intent intent = new Intent(AddressMangerActivity.this, AddAddressActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EditAddress", people);
                    intent.putExtras(bundle);
                    // Editing is answered in onActivityResult under requestEditAddress, which
                    // reloads the list.
                    startActivityForResult(intent, requestEditAddress);

                }

                @Override
                public void OnDeleteClick(final int position) {
                    new AlertDialog.Builder(AddressMangerActivity.this).setTitle("确定删除地址么？")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The bean is read when the user confirms, and the
                                            // same position is passed on so that deleteAddress can
                                            // remove that index on success.
                                            final PeopleInfoBean people = addresses.get(position);
                                            deleteAddress(people, position);
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();

                }

                @Override
                public void OnItemClick(int position) {
                    final PeopleInfoBean people = addresses.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("UserAddress", people);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            recyclerView.setAdapter(adapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void deleteAddress(PeopleInfoBean people, final int position) {
        String path = BaseApp.getInstance().getBaseUrl();
        String url = path + "Member/DelMemberAddr/" + TimeCodeGenerator.generateCode();
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("UID", BaseApp.uid);
        params.addQueryStringParameter("Id", people.getId());
        // Besides UID and Id, the delete request also sends the address's Flag value.
        params.addQueryStringParameter("Flag", people.getFlag());
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtils.json(result);
                List<ResultSimpleBean> list = gson.fromJson(result, new TypeToken<ArrayList<ResultSimpleBean>>() {
                }.getType());
                if (null != list && list.size() > 0) {
                    ResultSimpleBean rb = list.get(0);
                    String status = rb.getResult();
                    if ("1".equals(status)) {
                        // Removes by the position captured when the dialog was opened, then
                        // refreshes the adapter.
                        addresses.remove(position);
                        adapter.notifyDataSetChanged();
                    } else if ("0".equals(status)) {
                        BaseApp.getInstance().reLogin();
                    } else {
                        Toast.makeText(AddressMangerActivity.this, rb.getTip(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void setDefaultAddress(PeopleInfoBean people) {
        String path = BaseApp.getInstance().getBaseUrl();
        String url = path + "Member/SetDefaultMemberAddr/" + TimeCodeGenerator.generateCode();
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("UID", BaseApp.uid);
        params.addQueryStringParameter("Id", people.getId());
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtils.json(result);
                List<ResultSimpleBean> list = gson.fromJson(result, new TypeToken<ArrayList<ResultSimpleBean>>() {
                }.getType());
                if (null != list && list.size() > 0) {
                    ResultSimpleBean rb = list.get(0);
                    String status = rb.getResult();
                    if ("1".equals(status)) {
                        // Closes the screen only once the server confirms, and returns the result
                        // set in onSetDefaultClick.
                        finish();
                    } else if ("0".equals(status)) {
                        BaseApp.getInstance().reLogin();
                    } else {
                        Toast.makeText(AddressMangerActivity.this, rb.getTip(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Event({R.id.common_title_goback, R.id.address_manager_add})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_goback:
                // Leaving with an empty list reports resultNoAddress so the caller can tell that
                // no address exists. Otherwise any result set earlier stands, or the default
                // cancel result if none was set.
                if (addresses.size() == 0) {
                    setResult(resultNoAddress);
                }
                finish();
                break;
            case R.id.address_manager_add:
                // Opens the add screen without a bundle, so AddAddressActivity starts in add mode.
                startActivityForResult(AddAddressActivity.class, null, requestAddAddress);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK counts, and both request codes reload the full list from the server
        // instead of using the returned bean.
        if (resultCode == RESULT_OK) {
            if (requestCode == requestAddAddress) {
                loadAddressList();
            }
            if (requestCode == requestEditAddress) {
                loadAddressList();
            }
        }
    }
}
