/*
 * Loads every category group from the server in one request and lists them, opening the product
 * list for the tapped sub-category. onCreate must call initViews before loadCate, because loadCate
 * shows mDialog and fills mData and mAdapter, which initViews creates. mData is the one list
 * instance the adapter was built with, so each load refills it in place. The click listener then
 * indexes that same list by group and child position, so it always reflects the last successful
 * load.
 */
package com.ellaza.jht.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.ellaza.jht.app.BaseActivity;
import com.ellaza.jht.app.MyApp;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.adapter.MoreAdapter;
import com.ellaza.jht.app.bean.AllCateBean;
import com.ellaza.jht.app.constants.AppIntent;
import com.ellaza.jht.app.dialog.LoadingDialog;
import com.ellaza.jht.app.net.DefaultAsyncCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部类目
 * 
 */
public class MoreActivity extends BaseActivity {
    private ListView mListView;

    /**
     * Shared with mAdapter from initViews onward; it is cleared and refilled, never replaced, so
     * the adapter keeps pointing at the live data.
     */
    private List<AllCateBean> mData;

    private LoadingDialog mDialog;

    private MoreAdapter mAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_more_list);

        initNav("更多", 0);

        initViews();

        loadCate();
    }

    private void initViews() {
        mListView = (ListView) findViewById(R.id.listview);

        mData = new ArrayList<AllCateBean>();
        mAdapter = new MoreAdapter(this, mData);
        mListView.setAdapter(mAdapter);

        mDialog = new LoadingDialog(this);
        mDialog.setMessage("加载中...");

        mAdapter.setOnAllCateClickListener(new MoreAdapter.OnAllCateClickListener() {
            @Override
            public void onClick(final int groupPos, final int childPos) {
                AllCateBean ac = mData.get(groupPos);
                AllCateBean.SubCateBean sc = ac.getTypeItem().get(childPos);
                // A sub-category whose id is 0 opens nothing; only a nonzero id starts the product
                // list with the group id, the fixed type 3 and the sub-category's title and id.
                if (sc.getId() != 0) {
                    Intent intent = AppIntent.getProListActivity(MoreActivity.this);
                    intent.putExtra("KEY_CATE_ID", ac.getId());
                    intent.putExtra("KEY_CATE_TYPE", 3);
                    intent.putExtra("KEY_SUBCATE_TI", sc.getTi());
                    intent.putExtra("KEY_SUBCATE_ID", sc.getId());
                    startActivity(intent);
                }
            }
        });
    }

    private void loadCate() {
        // The dialog is shown here and handed to the callback below, so both work on the same
        // instance.
        mDialog.show();
        RequestParams params = new RequestParams();
        params.put("acode", "1");
        params.put("uid", MyApp.uid);

        AsyncHttpClient client = new AsyncHttpClient();
        client.get("http://api.example/app/reqData?action=allCate", params,
                new DefaultAsyncCallback(this, mDialog) {
            @Override
            public void onSuccess(final String content) {
                super.onSuccess(content);
                try {
                    JSONObject response = new JSONObject(content);
                    int code = response.getInt("code");
                    // Only code 100 replaces the list; any other code, or a JSONException, leaves
                    // the items already shown untouched.
                    if (code == 100) {
                        // The "data" value is read as a string and parsed again as an object
                        // before "parentItem" is pulled out as JSON text for Gson.
                        JSONObject dataObj = new JSONObject(response.getString("data"));
                        String items = dataObj.getString("parentItem");
                        Type typeOfT = new TypeToken<List<AllCateBean>>() {
                        }.getType();
                        List<AllCateBean> temp = new Gson().fromJson(items, typeOfT);
                        // Clearing and then adding keeps the list object the adapter holds;
                        // assigning a new list to mData would leave the adapter showing the old
                        // one.
                        mData.clear();
                        mData.addAll(temp);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                }
            }
        });
    }
}
