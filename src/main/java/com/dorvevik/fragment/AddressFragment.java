/*
 * Holds an address form with name, telephone, area and detail fields. Starting values travel in
 * the fragment arguments from newInstance to onCreate and are pushed into the injected views in
 * initView. The area is picked in two dialogs: first the area list, fetched from the server on
 * first use and kept in areaRanges, then the ranges of the chosen area. The two names are joined
 * in areaBuilder and shown in areaView. The getters and setters read and write the live views, so
 * they work only once the views have been injected.
 */
package com.dorvevik.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.Base.BaseApp;
import com.dorvevik.Base.BaseFragment;
import com.dorvevik.Bean.AreaRangeBean;
import com.dorvevik.R;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.dorvevik.Views.TvAndETV;
import com.apkfuns.logutils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_order_sure_address)
public class AddressFragment extends BaseFragment {

    @ViewInject(R.id.fragment_addres_name)
    private TvAndETV nameView;
    @ViewInject(R.id.fragment_addres_telephone)
    private TvAndETV telephoneView;
    @ViewInject(R.id.fragment_addres_choose_areas)
    private TextView areaView;
    @ViewInject(R.id.fragment_addres_details)
    private TvAndETV detailsView;
    /**
     * Stay empty when the fragment has no arguments; a value passed to newInstance as null arrives
     * here as null.
     */
    private String nameText = "";
    private String telephoneText = "";
    private String areaText = "";
    private String detailsText = "";
    private static final String KEY_NAME = "name";
    private static final String KEY_TELEPHONE = "telephone";
    private static final String KEY_ADDRESS = "addres";
    private static final String KEY_ADDRESS_DETAILS = "addresDetails";

    /**
     * Holds the chosen area name followed by the range name, and is cleared at each new area pick.
     */
    private StringBuffer areaBuilder = new StringBuffer();
    /**
     * Filled only by a successful, non-empty response; once filled, later picks reuse it without
     * another request.
     */
    private List<AreaRangeBean> areaRanges = new ArrayList<AreaRangeBean>();

    /**
     * These keys must match the ones read back in onCreate().
     */
    public static AddressFragment newInstance(String name, String telephone, String addres, String address_details) {
        AddressFragment fragment = new AddressFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_NAME, name);
        bundle.putString(KEY_TELEPHONE, telephone);
        bundle.putString(KEY_ADDRESS, addres);
        bundle.putString(KEY_ADDRESS_DETAILS, address_details);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            nameText = getArguments().getString(KEY_NAME);
            telephoneText = getArguments().getString(KEY_TELEPHONE);
            areaText = getArguments().getString(KEY_ADDRESS);
            detailsText = getArguments().getString(KEY_ADDRESS_DETAILS);
        }
    }

    /**
     * Returns the view's current input, not the starting value passed to newInstance.
     */
    public String getName() {
        return nameView.getInputInfo();
    }

    public void setName(String name) {
        nameView.setInputInfoText(name);
    }

    public String getAddressDetails() {
        return detailsView.getInputInfo();
    }

    public void setAddressDetails(String address) {
        detailsView.setInputInfoText(address);
    }


    public String getTelephone() {
        return telephoneView.getInputInfo();
    }

    public void setTelephone(String telephone) {
        telephoneView.setInputInfoText(telephone);
    }

    /**
     * Trimmed text of the area view, which only initView or a range pick sets.
     */
    public String getAreaText() {
        return areaView.getText().toString().trim();
    }

    @Override
    protected void initView() {
        // Runs after onCreate(), so the fields show the values given to newInstance.
        nameView.setInputInfoText(nameText);
        telephoneView.setInputInfoText(telephoneText);
        areaView.setText(areaText);
        detailsView.setInputInfoText(detailsText);
    }

    /**
     * Bound by xUtils through the resource id; only the area view triggers it.
     */
    @Event(value = {R.id.fragment_addres_choose_areas})
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_addres_choose_areas:
                showAreaDialog();
                break;
        }
    }

    private void requestAreaRanges() {
        // The URL is the app's API base URL, a fixed path and a code from TimeCodeGenerator.
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Member/AreaRange/"
                + TimeCodeGenerator.generateCode());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.json(s);
                // The body is parsed as a JSON array of AreaRangeBean with the inherited gson
                // instance.
                List<AreaRangeBean> areaRangeBeans = gson.fromJson(s,
                        new TypeToken<ArrayList<AreaRangeBean>>() {
                        }.getType());
                // A null or empty result leaves areaRanges unchanged and opens no dialog, so the
                // tap shows nothing. On success, the call to showAreaDialog takes the filled
                // branch, so it cannot loop into another request.
                if (null != areaRangeBeans && areaRangeBeans.size() > 0) {
                    areaRanges.clear();
                    areaRanges.addAll(areaRangeBeans);
                    showAreaDialog();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failure only shows the exception message. areaRanges stays empty, so the next
                // tap requests again.
                Toast.makeText(x.app(), throwable.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException e) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    // Loads the areas first if they are not there yet, then lets the user pick one
    private void showAreaDialog() {
        if (null != areaRanges && areaRanges.size() > 0) {
            List<String> areaNames = new ArrayList<>();
            for (AreaRangeBean rangeBean : areaRanges) {
                areaNames.add(rangeBean.getAreaName());
            }
            final String[] areas = areaNames.toArray(new String[areaNames.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("选择区域");
            builder.setItems(areas, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Order matters here. The buffer is cleared first, and the range dialog is
                    // only shown, not answered, before the area name is appended. So by the time a
                    // range is tapped, the buffer holds the area and then the range: area "North"
                    // then range "Zone 1" gives "NorthZone 1", with no separator.
                    areaBuilder.delete(0, areaBuilder.length());
                    showRangeDialog(areaRanges.get(i));
                    areaBuilder.append(areaRanges.get(i).getAreaName());
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        } else {
            requestAreaRanges();
        }
    }

    private void showRangeDialog(AreaRangeBean areaRangeBean) {
        // getOt() must be non-null. The range names become the dialog items in the same order, so
        // the tapped index i maps straight to rangeItems[i].
        List<AreaRangeBean.Range> ranges = areaRangeBean.getOt();
        List<String> rangeNames = new ArrayList<>();
        for (AreaRangeBean.Range range : ranges) {
            rangeNames.add(range.getRangeName());
        }
        final String[] rangeItems = rangeNames.toArray(new String[rangeNames.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("选择范围");
        builder.setItems(rangeItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Closing the range dialog without a pick leaves the buffer holding only the area
                // name and the view unchanged; the next area pick clears the buffer.
                areaBuilder.append(rangeItems[i]);
                areaView.setText(areaBuilder.toString());
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
