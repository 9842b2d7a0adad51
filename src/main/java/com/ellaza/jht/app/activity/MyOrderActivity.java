/*
 * Lists the user's group-purchase orders page by page in a pull-to-refresh list and opens an
 * order's detail on tap. The field state tells the callbacks whether the running request is the
 * first load (0), a refresh (1) or a load-more (2). pgnum holds the last page whose items were
 * added. The listeners and firstLoad set both fields before calling loadOrder. doRes reads state
 * to choose between replacing and appending, and it moves pgnum forward only after a successful
 * load-more. The server's total count decides whether load-more stays on. Every finished request,
 * good or failed, ends in onComplete with the current state.
 */
package com.ellaza.jht.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ellaza.jht.app.BaseActivity;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.adapter.MyAllOrderAdapter;
import com.ellaza.jht.app.bean.OrderBean;
import com.ellaza.jht.app.constants.AppIntent;
import com.ellaza.jht.app.net.DefaultAsyncCallback;
import com.ellaza.jht.app.util.SharedPreferencesUtil;
import com.ellaza.jht.app.widget.xlistview.XListView;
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
 * 团购订单
 * 
 */
public class MyOrderActivity extends BaseActivity {
    private XListView xListView;
    private MyAllOrderAdapter mAdapter;
    /**
     * The same list instance the adapter holds; doRes only clears it or appends to it.
     */
    private List<OrderBean> mData;
    /** 当前加载的状态（初次加载，刷新，加载更多） */
    private int state;
    /** 当前的页数 */
    private int pgnum;

    private String uid;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        initNav("团购订单", 0);

        initViews();
        initDatas();
    }

    private void initViews() {
        xListView = (XListView) findViewById(R.id.xlistview);

        xListView.setPullRefreshEnable(true);
        // Load-more stays off until a response shows that the server holds more orders than are
        // listed.
        xListView.setPullLoadEnable(false);
        mData = new ArrayList<OrderBean>();
        mAdapter = new MyAllOrderAdapter(this, mData);
        xListView.setAdapter(mAdapter);

        xListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                state = 1;
                // A refresh starts again from page 1, and doRes will replace the list because
                // state is 1.
                pgnum = 1;
                loadOrder(pgnum);
            }

            @Override
            public void onLoadMore() {
                state = 2;
                // pgnum itself is not changed here; doRes raises it only when the page arrives.
                // With pgnum at 2 this asks for page 3, and a failed request leaves pgnum at 2, so
                // the next pull asks for page 3 again.
                loadOrder(pgnum + 1);
            }
        });

        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                    final int position, final long id) {
                // The row id, not the position, is used as the index into mData; a negative id
                // opens nothing.
                int ps = (int) id;
                if (ps >= 0) {
                    int inid = mData.get(ps).getInid();
                    int oid = mData.get(ps).getId();
                    Intent intent = AppIntent.getOrderDetailActivity(MyOrderActivity.this);
                    intent.putExtra("KEY_ORDER_ID", oid);
                    intent.putExtra("KEY_PRO_ID", inid);
                    startActivity(intent);
                }
            }
        });
    }

    private void initDatas() {
        // The id is read once, and loadOrder sends this same value for every page and refresh.
        uid = SharedPreferencesUtil.read(this, "UID");
        firstLoad();
    }

    private void firstLoad() {
        // state is set to 0 before the request starts, so sendStartMessage and doRes treat it as
        // the first load.
        state = 0;
        xListView.fisrtRefresh();
        pgnum = 1;
        loadOrder(pgnum);
    }

    private void loadOrder(final int page) {
        RequestParams params = new RequestParams();
        params.put("acode", "1");
        // Page 1 sends no "pgnm" at all; only later pages add it.
        if (page > 1) {
            params.put("pgnm", String.valueOf(page));
        }
        params.put("uid", uid);
        params.put("type", String.valueOf(1));
        AsyncHttpClient client = new AsyncHttpClient();
        client.get("http://api.example/app/reqData?action=listOrd", params,
                new DefaultAsyncCallback(this) {
            @Override
            public void onSuccess(final String content) {
                super.onSuccess(content);
                doRes(content);
            }

            @Override
            public void sendStartMessage() {
                super.sendStartMessage();
                // Only the first load is held back by 1000 ms; refresh and load-more start at
                // once.
                if (state == 0) {
                    try {
                        Thread.sleep(1000); // 初次加载时延时
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(final int failCode, final String fail) {
                super.onFail(failCode, fail);
                // A failed request also ends through onComplete with the current state, the same
                // as the finally block in doRes.
                onComplete(xListView, state);
            }
        });
    }

    private void doRes(final String json) {
        try {
            JSONObject response = new JSONObject(json);
            int code = response.getInt("code");
            if (code == 100) {
                int tnum = response.getInt("tnum"); // 获取总条数
                JSONObject dataObj = new JSONObject(response.getString("data"));
                String items = dataObj.getString("items");
                Type typeOfT = new TypeToken<List<OrderBean>>() {
                }.getType();
                List<OrderBean> pros = new Gson().fromJson(items, typeOfT);

                // A first load or refresh (state 0 or 1) replaces the list; a load-more appends
                // and moves pgnum on. For example, pgnum 1 and a successful load-more of page 2
                // leave pgnum at 2.
                if (state != 2) {
                    mData.clear();
                } else {
                    pgnum++;
                }
                mData.addAll(pros);
                // The empty flag is set from the list after the merge, so a refresh that returns
                // no orders marks the adapter empty.
                if (mData.size() > 0) {
                    mAdapter.setEmpty(false);
                } else {
                    mAdapter.setEmpty(true);
                }
                mAdapter.notifyDataSetChanged();

                // tnum is the server's total. With tnum 25 and 20 orders listed, load-more is
                // turned on; once all 25 are listed, it is turned off.
                if (tnum > mData.size()) {
                    xListView.setPullLoadEnable(true);
                } else {
                    xListView.setPullLoadEnable(false);
                }

            } else {
                // For any code other than 100 the server message is shown and the list is left as
                // it is.
                Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // 解析出错
        } finally {
            // Runs after success, after an error code and after a parse error alike, so onComplete
            // always receives the state of this request.
            onComplete(xListView, state);
        }
    }

}
