package com.dorvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.dorvevik.Activity.SimpleScannerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;

/** J74: a scanned product code goes into the cart. */
public class ScannerTest extends ShopTest {

    private static final String CODE = "00000000-0000-0000-0000-000000000001";

    /** The Result as ZBarScannerView builds it from a decoded QR symbol. */
    private static Result scanned(String contents) {
        Result result = new Result();
        result.setContents(contents);
        result.setBarcodeFormat(BarcodeFormat.QRCODE);
        return result;
    }

    @Test
    public void scannedProductCodeIsAddedToTheCartOnce() throws Exception {
        login();
        SimpleScannerActivity scanner = start(SimpleScannerActivity.class, null);
        // the camera thread hands the preview to the main thread; let it land in this test, not a later one
        ViewGroup camera = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(until(() -> camera.getChildCount() > 0));
        scanner.handleResult(scanned(CODE));
        assertTrue(until(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(server.data.getAsJsonArray("carts").toString()
                .contains("\"UID\":\"1234567\",\"ProjectCode\":\"0\",\"LayoutSpaceCode\":\"0\",\"Count\":\"1\",\"ProductCode\":\"" + CODE + "\""));

        scanner.handleResult(scanned(CODE));
        assertEquals("请不要重复添加", ShadowToast.getTextOfLatestToast());
        scanner.handleResult(scanned("https://example.com/p/1"));
        assertEquals("请到合作商家扫描星河家居单品二维码！", ShadowToast.getTextOfLatestToast());
    }
}
