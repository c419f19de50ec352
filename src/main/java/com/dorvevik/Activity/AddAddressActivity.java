/*
 * One screen both creates and edits a delivery address. If it is launched with extras, it reads
 * the PeopleInfoBean stored under "EditAddress", fills the fields and works in edit mode;
 * otherwise it starts from an empty bean in add mode. Area and range are picked in two chained
 * list dialogs built from the Member/AreaRange list, which is fetched at start and fetched again
 * if the picker is opened while the list is still empty. Saving copies the trimmed text fields
 * into peopleInfo and posts it as JSON to AddMemberAddr or ModifyMemberAddr. A "1" result hands
 * the bean back to the caller under "UserAddress" with RESULT_OK.
 */
package com.dorvevik.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.Base.BaseActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Bean.AreaRangeBean;
import com.dorvevik.Bean.PeopleInfoBean;
import com.dorvevik.Bean.ResultSimpleBean;
import com.dorvevik.R;
import com.dorvevik.Utils.DialogUtils;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.apkfuns.logutils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AddAddressActivity extends BaseActivity {

    @ViewInject(R.id.common_title_tv)
    private TextView titleView;

    @ViewInject(R.id.edit_shpeople_name)
    private TextView nameView;

    @ViewInject(R.id.edit_shpeople_phone)
    private TextView phoneView;

    @ViewInject(R.id.edit_shpeople_detail_address)
    private TextView detailAddressView;

    @ViewInject(R.id.tv_shpeople_quyu)
    private TextView areaView;

    @ViewInject(R.id.tv_shpeople_weizhi)
    private TextView rangeView;

    /**
     * Areas with their nested ranges. Empty until the first successful load, and replaced as a
     * whole on each later one.
     */
    private List<AreaRangeBean> areaRanges;
    /**
     * The one bean shared by the dialogs, validation and save. The dialogs write area and range,
     * and validateInput writes name, tel and address, so it is complete only after validation
     * passes.
     */
    private PeopleInfoBean peopleInfo;
    /**
     * Chooses which endpoint the save button posts to: AddMemberAddr when true, ModifyMemberAddr
     * when false.
     */
    private boolean isAddMode = true;

    @Override
    protected int getLayoutId() {
        getSupportActionBar().hide();
        return R.layout.activity_add_address;
    }

    @Override
    protected void initViews() {
        Bundle bundle = getIntent().getExtras();
        // Any extras bundle switches to edit mode. AddressMangerActivity's edit action supplies
        // the bean under "EditAddress", and its fields fill the form.
        if (null != bundle) {
            isAddMode = false;
            peopleInfo = (PeopleInfoBean) bundle.getSerializable("EditAddress");
            nameView.setText(peopleInfo.getName());
            phoneView.setText(peopleInfo.getTel());
            detailAddressView.setText(peopleInfo.getAddr());
            areaView.setText(peopleInfo.getArea());
            rangeView.setText(peopleInfo.getRange());
            titleView.setText("修改收货地址");
        } else {
            peopleInfo = new PeopleInfoBean();
            isAddMode = true;
            titleView.setText("添加收货地址");
        }
        areaRanges = new ArrayList<>();
        loadAreaRanges();
    }

    private void loadAreaRanges() {
        String path = BaseApp.getInstance().getBaseUrl();
        // The time code is appended as a path segment; the request sends no other parameters.
        String url = path + "Member/AreaRange/" + TimeCodeGenerator.generateCode();
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtils.json(result);
                List<AreaRangeBean> list = gson.fromJson(result, new TypeToken<ArrayList<AreaRangeBean>>() {
                }.getType());
                // A null or empty response keeps the previous list, so a failed refresh does not
                // wipe choices that were already loaded.
                if (list != null && list.size() > 0) {
                    areaRanges.clear();
                    areaRanges.addAll(list);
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

    @Event({R.id.common_title_goback, R.id.tv_shpeople_quyu,
            R.id.tv_shpeople_weizhi, R.id.edit_shpeople_save})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_goback:
                finish();
                break;
            // The area label and the range label both open the area dialog first, so a range can
            // only be chosen after an area has been chosen.
            case R.id.tv_shpeople_quyu:
                showAreaDialog();
                break;
            case R.id.tv_shpeople_weizhi:
                showAreaDialog();
                break;
            case R.id.edit_shpeople_save:
                // validateInput both checks the form and copies the text fields into peopleInfo,
                // so it has to run before addAddress or modifyAddress reads the bean.
                if (validateInput()) {
                    if (isAddMode) {
                        addAddress();
                    } else {
                        modifyAddress();
                    }
                } else {
                    Toast.makeText(this, R.string.please_enter_completed, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void modifyAddress() {
        DialogUtils.showLoading(this);
        String url = BaseApp.getInstance().getBaseUrl() + "Member/ModifyMemberAddr";
        RequestParams params = new RequestParams(url);
        // Each save sends a fresh authcode from TimeCodeGenerator together with the logged-in UID
        // from BaseApp.
        params.addBodyParameter("authcode", TimeCodeGenerator.generateCode());
        params.addBodyParameter("UID", BaseApp.uid);
        // Only the modify request sends Id, which picks the stored record to overwrite; the add
        // request leaves it out.
        params.addBodyParameter("Id", peopleInfo.getId());
        params.addBodyParameter("Name", peopleInfo.getName());
        params.addBodyParameter("Tel", peopleInfo.getTel());
        params.addBodyParameter("Area", peopleInfo.getArea());
        params.addBodyParameter("Range", peopleInfo.getRange());
        params.addBodyParameter("Addr", peopleInfo.getAddr());
        // Sends the body parameters as one JSON object instead of form fields.
        params.setAsJsonContent(true);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.json(result);
                handleSaveResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every failure shows the same network timeout message, whatever the actual cause.
                Toast.makeText(x.app(), getString(R.string.error_network_time_out), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancellation, so the loading dialog
                // opened in modifyAddress is always closed.
                DialogUtils.dismissLoading();
            }
        });
    }

    private void addAddress() {
        DialogUtils.showLoading(this);
        String url = BaseApp.getInstance().getBaseUrl() + "Member/AddMemberAddr";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("authcode", TimeCodeGenerator.generateCode());
        params.addBodyParameter("UID", BaseApp.uid);
        params.addBodyParameter("Name", peopleInfo.getName());
        params.addBodyParameter("Tel", peopleInfo.getTel());
        params.addBodyParameter("Area", peopleInfo.getArea());
        params.addBodyParameter("Range", peopleInfo.getRange());
        params.addBodyParameter("Addr", peopleInfo.getAddr());
        params.setAsJsonContent(true);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.json(result);
                handleSaveResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), getString(R.string.error_network_time_out), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                // Closes the loading dialog opened at the start of addAddress, whichever callback
                // ran before.
                DialogUtils.dismissLoading();
            }
        });
    }

    private void handleSaveResult(String result) {
        // Reads the first element of the JSON array. "1" returns peopleInfo to the caller and
        // closes the screen, any other result shows the server's tip, and an empty or null array
        // does nothing, so the form stays open.
        List<ResultSimpleBean> list = gson.fromJson(result, new TypeToken<ArrayList<ResultSimpleBean>>() {
        }.getType());
        if (null != list && list.size() > 0) {
            ResultSimpleBean rb = list.get(0);
            if ("1".equals(rb.getResult())) {
                Intent intent = new Intent();
                // In edit mode the returned bean keeps the Id it arrived with; in add mode nothing
                // here sets its Id.
                intent.putExtra("UserAddress", peopleInfo);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(AddAddressActivity.this, rb.getTip(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showAreaDialog() {
        // With no areas loaded yet, this starts another fetch instead of showing a dialog, and the
        // user must tap again once the data arrives.
        if (null != areaRanges && areaRanges.size() > 0) {
            List<String> areaList = new ArrayList<>();
            for (AreaRangeBean ar : areaRanges) {
                areaList.add(ar.getAreaName());
            }
            final String[] names = areaList.toArray(new String[areaList.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(AddAddressActivity.this);
            builder.setTitle("选择区域");
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The names array was built in the same order as areaRanges, so which maps
                    // straight onto it; for example, tapping the third name gives which = 2 and
                    // areaRanges.get(2).
                    AreaRangeBean area = areaRanges.get(which);
                    showRangeDialog(area);
                    areaView.setText(names[which]);
                    // A new area clears the old range, both on the label and in peopleInfo, so
                    // validation fails until a range is picked from the new area's list.
                    rangeView.setText("范围");
                    peopleInfo.setArea(names[which]);
                    peopleInfo.setRange("");
                }
            });
            builder.create().show();
        } else {
            loadAreaRanges();
        }
    }

    private void showRangeDialog(AreaRangeBean area) {
        // The ranges for the chosen area come from its getOt list, and each range's name becomes
        // one dialog entry.
        List<AreaRangeBean.Range> ranges = area.getOt();
        List<String> rangeList = new ArrayList<>();
        for (AreaRangeBean.Range r : ranges) {
            rangeList.add(r.getRangeName());
        }
        final String[] names = rangeList.toArray(new String[rangeList.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(AddAddressActivity.this);
        builder.setTitle("选择范围");
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the range is written here; the area was already stored when the area dialog
                // item was tapped.
                rangeView.setText(names[which]);
                peopleInfo.setRange(names[which]);
            }
        });
        builder.create().show();
    }

    /**
     * Passes only when name, phone and address are non-empty after trimming and both area and
     * range are set. For example, a name of "  " trims to "", the method returns false and nothing
     * is copied. Only on success are the three text values stored in peopleInfo.
     */
    private boolean validateInput() {
        boolean inputComplate = true;
        String name = nameView.getText().toString().trim();
        String phone = phoneView.getText().toString().trim();
        String detailAddress = detailAddressView.getText().toString().trim();
        if (TextUtils.isEmpty(name)
                || TextUtils.isEmpty(phone)
                || TextUtils.isEmpty(detailAddress)
                || TextUtils.isEmpty(peopleInfo.getArea())
                || TextUtils.isEmpty(peopleInfo.getRange())) {
            inputComplate = false;
        } else {
            peopleInfo.setName(name);
            peopleInfo.setTel(phone);
            peopleInfo.setAddr(detailAddress);
            inputComplate = true;
        }

        return inputComplate;
    }


}
