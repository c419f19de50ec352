/*
 * Shows a two-level category picker: one list of categories and one of the sub-categories of the
 * chosen category. initView starts a single request. On a non-empty response, the first category
 * is preselected, both adapters and click listeners are set up and the list heights are checked.
 * Taps update selectedPosition or selectedSubCategory, which the adapters' getView reads to
 * highlight the chosen row, and report the choice to a CategorySelectListener taken from
 * setCallback or from the host context in onAttach.
 */
package com.dorvevik.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.Base.BaseApp;
import com.dorvevik.Base.BaseFragment;
import com.dorvevik.Base.BaseListAdapter;
import com.dorvevik.Bean.CategoryBean;
import com.dorvevik.R;
import com.dorvevik.Utils.DialogUtils;
import com.dorvevik.Utils.TimeCodeGenerator;
import com.apkfuns.logutils.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_category)
public class CategoryFragment extends BaseFragment {

    @ViewInject(R.id.pop_findmyhouse_quname)
    private ListView categoryList;
    @ViewInject(R.id.pop_findmyhouse_xiaoqu)
    private ListView subCategoryList;
    private CategoryAdapter categoryAdapter;
    private SubCategoryAdapter subCategoryAdapter;
    private CategorySelectListener callback;
    /**
     * Always the getOt() list of the category at selectedPosition; the sub-category click handler
     * and selectFirstSubCategory index into it.
     */
    private List<CategoryBean.OtEntity> subCategories;
    /**
     * Kept across category changes; a sub-category row is highlighted only when it equals this
     * value.
     */
    private CategoryBean.OtEntity selectedSubCategory;
    private List<CategoryBean> categories = new ArrayList<>();
    /**
     * Read by CategoryAdapter.getView to highlight one row; starts at the first category.
     */
    private int selectedPosition = 0;

    public void setCallback(CategorySelectListener callback) {
        this.callback = callback;
    }

    @Override
    protected void initView() {
        loadCategories();
    }

    private void loadCategories() {
        // The loading dialog shown here is dismissed in onFinished, which the callback reaches
        // after success, error or cancellation.
        DialogUtils.showLoading(context);
        RequestParams params = new RequestParams(BaseApp.getInstance().getApiUrl() + "c/ProductDl/" + TimeCodeGenerator.generateCode());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.json(s);
                // Replaces the whole list. A null or empty result leaves both lists without
                // adapters or click listeners.
                categories = gson.fromJson(s, new TypeToken<ArrayList<CategoryBean>>() {
                }.getType());
                if (null != categories && categories.size() > 0) {
                    categoryAdapter = new CategoryAdapter(context, categories);
                    categoryList.setAdapter(categoryAdapter);
                    selectedPosition = 0;
                    subCategories = categories.get(0).getOt();
                    subCategoryAdapter = new SubCategoryAdapter(context, categories.get(0).getOt());
                    subCategoryList.setAdapter(subCategoryAdapter);
                    // The listeners are attached only inside the non-empty branch, after both
                    // adapters exist, so a tap always indexes a loaded list.
                    categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // The selection fields change before setData so that getView, which
                            // reads them, sees the new category; the callback comes last.
                            selectedPosition = i;
                            subCategories = categories.get(i).getOt();
                            subCategoryAdapter.setData(subCategories);
                            categoryAdapter.setData(categories);
                            if (null != callback) {
                                callback.onCategorySelected(categories.get(i));
                            }
                        }
                    });
                    subCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (null != callback) {
                                callback.onSubCategorySelected(subCategories.get(i));
                            }
                            // The callback is notified before the highlight field changes; the
                            // sub-category adapter is then handed the same list again.
                            selectedSubCategory = subCategories.get(i);
                            subCategoryAdapter.setData(subCategories);
                        }
                    });
                    adjustListHeight();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(x.app(), getString(R.string.net_erro), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException e) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                DialogUtils.dismissLoading();
            }
        });
    }

    /**
     * Unlike a tap, this moves the highlight without notifying the callback.
     */
    public void selectFirstSubCategory() {
        if (null != subCategories && subCategories.size() > 0) {
            // Does nothing before the categories load, or when the current category has no
            // sub-categories.
            selectedSubCategory = subCategories.get(0);
            subCategoryAdapter.setData(subCategories);
        }
    }

    public interface CategorySelectListener {
        void onCategorySelected(CategoryBean categoryBean);

        void onSubCategorySelected(CategoryBean.OtEntity entity);
    }

    private class CategoryAdapter extends BaseListAdapter<CategoryBean> {

        public CategoryAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated fresh and convertView is ignored, so an unselected row never
            // keeps an earlier highlight.
            View view = inflater.inflate(R.layout.item_textview_kk, null);
            TextView textView = (TextView) view.findViewById(R.id.item_textview_kk_01);
            textView.setText(list.get(position).getDlName());
            if (selectedPosition == position) {
                view.setBackgroundColor(context.getResources().getColor(R.color.colorAMYJblue));
                textView.setTextColor(context.getResources().getColor(R.color.colorBlack));
            }
            return view;
        }
    }

    private class SubCategoryAdapter extends BaseListAdapter<CategoryBean.OtEntity> {

        public SubCategoryAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_textview_kk, null);
            TextView textView = (TextView) view.findViewById(R.id.item_textview_kk_01);
            CategoryBean.OtEntity subCategory = list.get(position);
            textView.setText(subCategory.getXlName());
            // Matching uses OtEntity.equals.
            if (null != selectedSubCategory && selectedSubCategory.equals(subCategory))
            {
                view.setBackgroundColor(context.getResources().getColor(R.color.colorAMYJblue));
                textView.setTextColor(context.getResources().getColor(R.color.colorBlack));

            }
            return view;
        }
    }

    // Caps both lists at 60% of the screen height when the items would not fit
    private void adjustListHeight() {
        // measure(0, 0) gives an unspecified spec, and the first category row's height is taken as
        // every row's height. Only the category count enters the total. Example: 100 px rows and
        // 20 categories give 2000 px; on a 1920 px screen the limit is 1152 px, so both lists are
        // set to 1152.
        View item = categoryAdapter.getView(0, null, categoryList);
        item.measure(0, 0);
        int itemHeight = item.getMeasuredHeight();
        LogUtils.d("itemHeight" + itemHeight);
        double height = itemHeight * categories.size();
        if (height > BaseApp.getInstance().screenHeight * 0.6) {
            ViewGroup.LayoutParams layoutParams = categoryList.getLayoutParams();
            layoutParams.height = (int) (BaseApp.getInstance().screenHeight * 0.6);
            ViewGroup.LayoutParams layoutParams2 = subCategoryList.getLayoutParams();
            layoutParams2.height = (int) (BaseApp.getInstance().screenHeight * 0.6);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that implements the listener is used automatically; a later setCallback replaces
        // it.
        if (context instanceof CategorySelectListener) {
            callback = (CategorySelectListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared after super.onDetach(). No further events arrive until setCallback is called again.
        callback = null;
    }
}
