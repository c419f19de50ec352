/*
 * Search screen where the user types a product keyword, taps a hot word or picks a category, and
 * the choice goes back to the caller as an activity result. Each text change that leaves non-blank
 * content fires a product search. Its JSON response becomes a category list that replaces the
 * hot-word panel, and clearing the text brings the panel back. The shared field keyword holds the
 * current term, with "0" meaning no term. Every exit except the back button puts keyword into the
 * result under "KeyWord", and the category path also adds "Dalei". Hot words are fetched once in
 * initViews and rendered as clickable chips in a FlowLayout.
 */
package com.dorvevik.Activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.Base.BaseActivity;
import com.dorvevik.Base.BaseApp;
import com.dorvevik.Base.BaseListAdapter;
import com.dorvevik.Bean.CategoryBean;
import com.dorvevik.Bean.HotWordBean;
import com.dorvevik.R;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.dorvevik.Views.FlowLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DanPinSearchActivity extends BaseActivity {

    /**
     * Defaults to "0", the same value restored whenever the box is cleared, so callers receive "0"
     * rather than an empty string when no term was entered.
     */
    private String keyword = "0";
    @ViewInject(R.id.danpin_tv_search)
    private EditText searchEdit;
    @ViewInject(R.id.danpin_search_clearnout)
    private ImageView clearButton;
    @ViewInject(R.id.danpin_search_hotword_lly)
    private LinearLayout hotWordContainer;
    @ViewInject(R.id.danpinsearch_category)
    private ListView categoryList;
    @ViewInject(R.id.danpinsearch_hot_search)
    private FlowLayout hotWordLayout;

    private List<HotWordBean> hotWords;
    private List<CategoryBean> categories = new ArrayList<>();
    private CategoryAdapter categoryAdapter;
    private Timer keyboardTimer = new Timer();

    @Override
    protected int getLayoutId() {
        getSupportActionBar().hide();
        return R.layout.activity_dan_pin_search;
    }

    @Override
    protected void initViews() {
        // A keyword passed in by the caller pre-fills the box with the cursor at its end; this
        // happens before the TextWatcher is attached, so it does not start a search.
        String kw = getIntent().getStringExtra("KeyWord");
        if (!TextUtils.isEmpty(kw)) {
            keyword = kw;
            searchEdit.setText(keyword);
            searchEdit.setSelection(keyword.length());
            clearButton.setVisibility(View.VISIBLE);
        }
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the trimmed box text rather than s, so input made only of spaces counts as
                // empty and resets keyword to "0".
                String word = searchEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(word)) {
                    clearButton.setVisibility(View.VISIBLE);
                    keyword = word;
                    // A request goes out on every keystroke that leaves non-blank text, and each
                    // response that arrives replaces the category list.
                    searchProducts(word);
                } else {
                    keyword = "0";
                    clearButton.setVisibility(View.GONE);
                    // Only the hot-word panel is shown again; the category adapter's data is not
                    // cleared here.
                    hotWordContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        categoryAdapter = new CategoryAdapter(this, categories);
        categoryList.setAdapter(categoryAdapter);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped category's DlId is returned together with the current keyword, so the
                // result carries both "KeyWord" and "Dalei".
                CategoryBean categoryBean = (CategoryBean) parent.getAdapter().getItem(position);
                String dlId = categoryBean.getDlId();
                setResult(RESULT_OK, new Intent().putExtra("KeyWord", keyword).putExtra("Dalei", dlId));
                finish();
            }
        });
        // After 500 ms the soft keyboard is toggled from the Timer's background thread; onDestroy
        // cancels the timer so the task does not run if the screen closes first.
        keyboardTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the IME send action or to an Enter key event; event can be null for
                // IME actions, hence the null check. Returning false lets default handling
                // continue.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    submitSearch();
                }
                return false;
            }
        });
        hotWords = new ArrayList<>();
        loadHotWords();


    }

    // 搜索名字的接口
    private void searchProducts(String searchKeyword) {
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "C/ProductSearch" + "/" + TimeCodeGenerator.generateCode());
        params.addQueryStringParameter("KeyWord", searchKeyword);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                com.apkfuns.logutils.LogUtils.json(result);
                showCategories(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void showCategories(String result) {
        // A null or empty parse leaves both the hot-word panel and the previous categories as they
        // are; only a non-empty list hides the panel and replaces the adapter data.
        List<CategoryBean> list = gson.fromJson(result, new TypeToken<ArrayList<CategoryBean>>() {
        }.getType());
        if (list != null && list.size() > 0) {
            hotWordContainer.setVisibility(View.GONE);
            categoryAdapter.setData(list);
        }

    }

    private void loadHotWords() {
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "C/HotWord" + "/" + TimeCodeGenerator.generateCode());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                com.apkfuns.logutils.LogUtils.json(result);
                parseHotWords(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void parseHotWords(String result) {
        List<HotWordBean> hotWordBeans = gson.fromJson(result, new TypeToken<ArrayList<HotWordBean>>() {
        }.getType());
        // A null parse becomes an empty list, so showHotWords simply adds no chips.
        hotWords = hotWordBeans != null ? hotWordBeans : new ArrayList<HotWordBean>();
        showHotWords();
    }

    private void showHotWords() {
        hotWordLayout.setVerticalSpacing(30);
        hotWordLayout.setHorizontalSpacing(30);
        // One TextView chip per hot word is appended to whatever hotWordLayout already holds; this
        // runs once per screen through loadHotWords.
        for (int i = 0; i < hotWords.size(); i++) {
            final TextView wordTextView = new TextView(this);
            wordTextView.setTextSize(14);
            wordTextView.setText(hotWords.get(i).getWordName());
            // The word is stored as the view's tag so the shared click listener can read it back
            // from whichever chip was tapped.
            wordTextView.setTag(hotWords.get(i).getWordName());
            wordTextView.setTextColor(getResources().getColor(R.color.main_textcolor_66));
            wordTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_textview_background_hot_world));
            wordTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String word = (String) v.getTag();
                    // An empty word leaves keyword as it was, so tapping such a chip submits the
                    // current term instead.
                    if (!TextUtils.isEmpty(word)) {
                        keyword = word;
                    }
                    submitSearch();
                }
            });
            hotWordLayout.addView(wordTextView);
        }
    }

    @Event({R.id.danpin_search_goback, R.id.danpin_search_clearnout, R.id.danpin_iv_search})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.danpin_search_goback:
                finish();
                break;
            case R.id.danpin_search_clearnout:
                // Clearing the text fires the TextWatcher, which already resets keyword to "0" and
                // shows the hot words; the reset below repeats that.
                searchEdit.setText("");
                keyword = "0";
                break;
            case R.id.danpin_iv_search:
                submitSearch();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a still-pending keyboard task from running after the activity is
        // destroyed.
        keyboardTimer.cancel();
    }

    /**
     * Returns the current keyword, possibly "0", with no "Dalei" extra, and closes the screen.
     */
    private void submitSearch() {
        Intent intent = new Intent();
        intent.putExtra("KeyWord", keyword);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Row adapter for categories: each row shows a main category name and up to three subcategory
     * names in fixed slots.
     */
    private class CategoryAdapter extends BaseListAdapter<CategoryBean> {

        @ViewInject(R.id.item_danpin_search_dalei)
        private TextView categoryNameView;
        @ViewInject(R.id.item_danpin_search_xiaolei01)
        private TextView subView1;
        @ViewInject(R.id.item_danpin_search_xiaolei02)
        private TextView subView2;
        @ViewInject(R.id.item_danpin_search_xiaolei03)
        private TextView subView3;
        private TextView[] subViews = {subView1, subView2, subView3};

        public CategoryAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated for each position, and the xUtils injector rebinds the
            // adapter's annotated fields to it, so those fields point at the row being built.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_danpinsearch_category, null);
            x.view().inject(this, convertView);
            CategoryBean categoryBean = list.get(position);
            categoryNameView.setText(categoryBean.getDlName());
            List<CategoryBean.OtEntity> subs = categoryBean.getOt();
            if (subs != null && subs.size() > 0) {
                for (int i = 0; i < subs.size(); i++) {
                    CategoryBean.OtEntity sub = subs.get(i);
                    com.apkfuns.logutils.LogUtils.d(position + sub.getXlName());
                    // Only the first three subcategories fill slots; at index 3 the default branch
                    // sets i to the size, which ends the loop. Slots without a subcategory keep
                    // the layout's own visibility.
                    switch (i) {
                        case 0:
                            subView1.setText(sub.getXlName());
                            subView1.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            subView2.setText(sub.getXlName());
                            subView2.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            subView3.setText(sub.getXlName());
                            subView3.setVisibility(View.VISIBLE);
                            break;
                        default:
                            i = subs.size();
                            break;
                    }
                }
            }
            return convertView;
        }
    }
}
