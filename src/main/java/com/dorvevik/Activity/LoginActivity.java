/*
 * Phone-and-password login screen. The login button first checks that both fields are filled;
 * login then posts them as a JSON body with a time code, and handleLoginResult acts on the first
 * element of the reply array. A "1" result hands the bean to BaseApp.login, sets RESULT_OK and
 * closes the screen, which callers waiting with a request code use to refresh their state. Any
 * other result shows the server's tip, and Back closes the screen without setting a result.
 */
package com.dorvevik.Activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.Base.BaseActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Bean.LoginBean;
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

/**
 * 登录页：手机号 + 密码登录，成功后保存登录信息并返回 RESULT_OK
 */
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.common_title_tv)
    private TextView titleView;
    @ViewInject(R.id.login_et_tel)
    private EditText telView;
    @ViewInject(R.id.login_et_password)
    private EditText passwordView;

    @Override
    protected int getLayoutId() {
        getSupportActionBar().hide();
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        titleView.setText(R.string.login_title);
    }

    @Event({R.id.common_title_goback, R.id.login_bt_login})
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.common_title_goback:
                finish();
                break;
            case R.id.login_bt_login:
                // The phone number is trimmed but the password is sent exactly as typed, so a
                // phone field holding only spaces counts as empty, while a password of spaces does
                // not.
                String tel = telView.getText().toString().trim();
                String password = passwordView.getText().toString();
                if (TextUtils.isEmpty(tel) || TextUtils.isEmpty(password)) {
                    Toast.makeText(this, R.string.login_empty, Toast.LENGTH_SHORT).show();
                } else {
                    login(tel, password);
                }
                break;
        }
    }

    //登录
    private void login(String tel, String password) {
        DialogUtils.showLoading(this);
        // The JSON body carries a fresh time code as authcode on every attempt.
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "Member/Login");
        params.addBodyParameter("authcode", TimeCodeGenerator.generateCode());
        params.addBodyParameter("Tel", tel);
        params.addBodyParameter("Password", password);
        params.setAsJsonContent(true);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.json(result);
                List<LoginBean> list = gson.fromJson(result, new TypeToken<ArrayList<LoginBean>>() {
                }.getType());
                // A null or empty array is reported as server busy, not as a wrong password.
                if (list != null && list.size() > 0) {
                    handleLoginResult(list.get(0));
                } else {
                    Toast.makeText(x.app(), getString(R.string.error_network_server_busy), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d(ex);
                Toast.makeText(x.app(), getString(R.string.error_network_time_out), Toast.LENGTH_LONG).show();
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

    /**
     * "1" 登录成功：保存 uid、手机号、头像，返回 RESULT_OK；其它显示提示信息
     */
    private void handleLoginResult(LoginBean bean) {
        if ("1".equals(bean.getResult())) {
            // setResult runs before finish, so the caller's onActivityResult receives RESULT_OK.
            BaseApp.getInstance().login(this, bean);
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, bean.getTip(), Toast.LENGTH_SHORT).show();
        }
    }
}
