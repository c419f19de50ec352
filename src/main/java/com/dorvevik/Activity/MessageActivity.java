/*
 * Shows the member's message list from the server, opens a page chosen by each message's type, and
 * marks unread messages as read. Every onResume calls loadMessages, whose success callback hands
 * the JSON to parseMessages. That method refills the shared messages list in place and recomputes
 * the app-wide BaseApp.hasNewMessage flag. Tapping an item calls markAsRead for unread entries,
 * and a confirmed read flips that entry in messages. Both the back key and the title back button
 * go through returnToMain, so the user ends on MainActivity.
 */
package com.dorvevik.Activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.Base.BaseActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Bean.MessageBean;
import com.dorvevik.Bean.ResultSimpleBean;
import com.dorvevik.R;
import com.dorvevik.Utils.ActivityStack;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.dorvevik.adapter.MessageAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 这是消息列表界面
 */
public class MessageActivity extends BaseActivity {

    @ViewInject(R.id.common_title_tv)
    private TextView titleView;
    @ViewInject(R.id.lv_message_content)
    private ListView listView;
    @ViewInject(R.id.rl_message_empty)
    private RelativeLayout emptyView;

    /**
     * The adapter is built around this same list object, so later updates must change its contents
     * rather than assign a new list.
     */
    private MessageAdapter adapter;
    private List<MessageBean> messages;


    @Override
    protected int getLayoutId() {

        // The action bar is hidden because the layout supplies its own title bar, whose text
        // initViews sets.
        getSupportActionBar().hide();

        return R.layout.activity_message;
    }

    @Override
    protected void initViews() {

        titleView.setText("消息列表");

        messages = new ArrayList<>();
        adapter = new MessageAdapter(this, messages);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than once at creation refetches the list each time the screen comes
        // back, for example after a message's web page or the login screen. Read states shown then
        // come from the server.
        loadMessages();
    }

    private void loadMessages() {

        // The endpoint path ends with a code from TimeCodeGenerator, and the user id travels as
        // the UID query parameter.
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "C/MemberMsgList/" + TimeCodeGenerator.generateCode());
        params.addQueryStringParameter("UID", BaseApp.uid);

        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                com.apkfuns.logutils.LogUtils.json(result);

                parseMessages(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures only show a toast; the list keeps whatever it showed before.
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

    private void parseMessages(String json) {

        // The body is expected to be a JSON array of messages; a null or empty result takes the
        // else branch and shows the empty view.
        List<MessageBean> list = gson.fromJson(json, new com.google.gson.reflect.TypeToken<ArrayList<MessageBean>>() {
        }.getType());

        // The flag is reset first and then OR-ed once per message, so it ends true only if some
        // message has read state "0". For reads "1","0","1" the steps give false, true, true. An
        // empty list leaves it false.
        BaseApp.hasNewMessage = false;
        if (list != null && list.size() > 0) {

            // clear plus addAll keeps the list object the adapter holds; setItems is then given
            // that same list.
            messages.clear();
            messages.addAll(list);
            for (MessageBean msg : list) {
                BaseApp.hasNewMessage |= "0".equals(msg.getRead());
            }

            adapter.setItems(messages);

            emptyView.setVisibility(View.GONE);
        } else {
            messages.clear();
            adapter.setItems(messages);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.lv_message_content)
    private void onMessageItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The item is read through the adapter, which was given the messages list, so position
        // matches that list's order.
        MessageBean item = (MessageBean) parent.getAdapter().getItem(position);

        // 标为已读
        if (item.getRead().equals("0")) {
            // The read request runs in the background while navigation below happens at once,
            // without waiting for the server's reply.
            markAsRead(item.getId());
        }

        // The type id string is parsed as an integer and chooses the target. 1000000 and 1000004
        // open the MY_DINGZHI page and 1000005 the MY_DESIGNER page. 1000006 opens the
        // Quan/CQuanList page, and any other id only gets the read mark.
        switch (Integer.valueOf(item.getTypeId())) {
            case 1000000:
            case 1000004:
                // These two types open without a login check, whereas 1000005 and 1000006 send a
                // user who is not logged in to LoginActivity instead.
                WebviewActivity.startWebviewActivity(this, BaseApp.webUrl + getResources().getString(R.string.MY_DINGZHI) + BaseApp.uid);
                break;
            case 1000005:

                if (BaseApp.getInstance().isLogin()) {

                    WebviewActivity.startWebviewActivity(this, "", BaseApp.webUrl + getString(R.string.MY_DESIGNER) + BaseApp.uid);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case 1000006:

                if (BaseApp.getInstance().isLogin()) {

                    WebviewActivity.startWebviewActivity(this, "", BaseApp.webUrl + "Quan/CQuanList?uid=" + BaseApp.uid);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;

            default:

                break;
        }
    }

    private void markAsRead(String messageId) {

        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "C/MsgRead/" + TimeCodeGenerator.generateCode());
        params.addQueryStringParameter("UID", BaseApp.uid);
        params.addQueryStringParameter("MsgId", messageId);

        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                com.apkfuns.logutils.LogUtils.json(result);

                List<ResultSimpleBean> list = gson.fromJson(result, new com.google.gson.reflect.TypeToken<ArrayList<ResultSimpleBean>>() {
                }.getType());

                if (list != null && list.size() > 0) {

                    // Only the first element's result "1" counts as a confirmed read; anything
                    // else leaves the local entry unread.
                    if (list.get(0).getResult().equals("1")) {
                        // 查出那个对象来把状态改了
                        for (MessageBean msg : messages) {
                            // Entries are matched by id string, and the loop stops at the first
                            // match.
                            if (msg.getId().equals(messageId)) {
                                msg.setRead("1");
                                // Passing the same list back to the adapter refreshes the row with
                                // the new read state.
                                adapter.setItems(messages);
                                break;
                            }
                        }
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default back handling never runs and
        // returnToMain decides what happens.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                returnToMain();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Event(R.id.common_title_goback)
    private void OnClick(View view) {
        switch (view.getId()) {

            case R.id.common_title_goback:
                returnToMain();
                break;
        }
    }

    private void returnToMain() {

        // If MainActivity is found in ActivityStack, finishing is enough. Otherwise MainActivity
        // is started before finishing, so the user still ends on it.
        if (ActivityStack.getInstance().findActivity(MainActivity.class) != null) {
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
