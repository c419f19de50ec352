/*
 * Scans barcodes with a full-screen ZBar camera view and adds each accepted code to the shopping
 * cart through a JSON POST. The camera runs between onResume and onPause. Each decoded result goes
 * through handleResult, which filters it by length and against lastResult. addToCart then sends
 * the request, and onAddToCartResult turns the server's reply into a toast or an auth-error
 * hand-off. lastResult is shared by the scan handler and the request callback; the callback clears
 * it on a network error so the same code can be retried.
 */
package com.dorvevik.Activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.dorvevik.Base.BaseApp;
import com.dorvevik.Bean.ResultSimpleBean;
import com.dorvevik.R;
import com.dorvevik.Utils.DialogUtils;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SimpleScannerActivity extends AppCompatActivity implements ZBarScannerView.ResultHandler {

    private static final String TAG = "SimpleScannerActivity";
    private ZBarScannerView scannerView;
    private MediaPlayer mediaPlayer;
    private boolean scanning;
    /**
     * Holds the last code sent; only a code identical to it is rejected, so scanning A, then B,
     * then A sends all three.
     */
    private String lastResult = "";

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        getSupportActionBar().hide();
        scannerView = new ZBarScannerView(this);
        setContentView(scannerView);
    }

    @Override
    public void onResume() {
        // The handler is registered and the camera started on every resume because onPause stops
        // the camera; each session starts with flash off and autofocus on.
        super.onResume();
        // Register ourselves as a handler for scan results.
        scannerView.setResultHandler(this);
        scannerView.startCamera(-1);
        scannerView.setFlash(false);

        scannerView.setAutoFocus(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        // Contents and format name are logged for every decode, whether or not it is accepted.
        Log.i(TAG,rawResult.getContents());
        Log.i(TAG,rawResult.getBarcodeFormat().getName());


        // 只接受36位的单品码
        if (rawResult.getContents().length() == 36){
            if(!rawResult.getContents().equals(lastResult)){
                addToCart(rawResult.getContents());
                // This is set when the request is sent, not when the server accepts it. A network
                // error clears it again, so the same code can be scanned once more.
                lastResult = rawResult.getContents();
            }else {
                Toast.makeText(SimpleScannerActivity.this,"请不要重复添加", Toast.LENGTH_SHORT).show();

            }
        }else {
            Toast.makeText(SimpleScannerActivity.this,"请到合作商家扫描星河家居单品二维码！", Toast.LENGTH_SHORT).show();

        }

        // Called on every branch so the view keeps delivering results after this one.
        scannerView.resumeCameraPreview(SimpleScannerActivity.this);
    }


    //添加到购物车
    private void addToCart(String code) {
        // The loading dialog shown here is dismissed in onFinished, which xUtils calls after
        // success, error or cancel.
        DialogUtils.showLoading(this);
        RequestParams params = new RequestParams(BaseApp.getInstance().getBaseUrl() + "Cart/Add");
        params.addBodyParameter("authcode",TimeCodeGenerator.generateCode());
        params.addBodyParameter("UID", BaseApp.uid);
        params.addBodyParameter("ProjectCode","0");
        params.addBodyParameter("LayoutSpaceCode","0");
        params.addBodyParameter("ProductCode",code);
        params.addBodyParameter("Count", "1");
        // The body goes as JSON; ProjectCode and LayoutSpaceCode are sent as "0" and Count as "1",
        // so each accepted scan adds one unit.
        params.setAsJsonContent(true);

        x.http().post(params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                onAddToCartResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Clears only if no newer code has replaced lastResult: if A is scanned, then B
                // before A's request fails, A's error leaves B in place and B stays blocked.
                if (code.equals(lastResult)) {
                    lastResult = "";
                }
                Toast.makeText(x.app(),getString(R.string.error_network_time_out), Toast.LENGTH_LONG).show();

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

    private void onAddToCartResult(String result) {
        Gson gson = new Gson();
        // The reply is parsed as a JSON array of result beans, and only its first element is read.
        List<ResultSimpleBean> resultSimpleBeens = gson.fromJson(result,new com.google.gson.reflect.TypeToken<ArrayList<ResultSimpleBean>>(){}.getType());

        // A null or empty array shows nothing to the user.
        if (resultSimpleBeens != null && resultSimpleBeens.size() > 0) {
            ResultSimpleBean simpleBean = resultSimpleBeens.get(0);

            String simpleResult = simpleBean.getResult();

            // Result "1" and any value other than "0" both show the server's tip; "0" hands the
            // activity to BaseApp's auth error handling.
            if ("1".equals(simpleResult)) {
                Toast.makeText(SimpleScannerActivity.this,simpleBean.getTip(), Toast.LENGTH_SHORT).show();

            } else if ("0".equals(simpleResult)) {
                BaseApp.getInstance().handleAuthError(SimpleScannerActivity.this);
            } else {
                Toast.makeText(SimpleScannerActivity.this,simpleBean.getTip(), Toast.LENGTH_SHORT).show();
            }
        }

    }
}
