/*
 * Shows a paged product list filtered by category and sort order, with two overlay panels for
 * picking a category (first-level and second-level lists) and a sort order. onCreate builds the
 * views and lists, then initDatas reads the intent extras, fills the header and calls firstLoad.
 * loadPro turns the shared fields type, cateId, subcateId, pgnm and sortType into a request, and
 * doRes either replaces or appends the parsed products according to state. The flags isShowCate
 * and isShowSort track which panel is open; the button handlers keep at most one panel open, and
 * toggleCate and toggleSort animate each panel to match its flag. The category panel only previews
 * a first-level choice through tempCateId and loadCate; cateId and type change when a subcategory
 * row is tapped.
 */
package com.ellaza.jht.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.jht.app.BaseActivity;
import com.ellaza.jht.app.MyApp;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.adapter.CateListAdapter;
import com.ellaza.jht.app.adapter.ProAdapter;
import com.ellaza.jht.app.adapter.SortAdapter;
import com.ellaza.jht.app.adapter.SubcateListAdapter;
import com.ellaza.jht.app.bean.CateBean;
import com.ellaza.jht.app.bean.ProductBean;
import com.ellaza.jht.app.constants.AppConfig;
import com.ellaza.jht.app.constants.AppIntent;
import com.ellaza.jht.app.database.DBManager;
import com.ellaza.jht.app.net.DefaultAsyncCallback;
import com.ellaza.jht.app.util.ScreenUtil;
import com.ellaza.jht.app.util.SharedPreferencesUtil;
import com.ellaza.jht.app.widget.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品列表 有二级分类
 */
public class ProListActivity extends BaseActivity {
    /**
     * Intent extra keys read in initDatas: KEY_CATE_TYPE gives type (default 1), KEY_CATE_ID the
     * first-level id (default 0), KEY_SUBCATE_ID and KEY_SUBCATE_TI are read only when type is 3,
     * and KEY_ACTION equal to 1 hides the contanier_top_sel view.
     */
    public static final String KEY_CATE_ID = "KEY_CATE_ID";
    public static final String KEY_CATE_TYPE = "KEY_CATE_TYPE";
    public static final String KEY_SUBCATE_ID = "KEY_SUBCATE_ID";
    public static final String KEY_SUBCATE_TI = "KEY_SUBCATE_TI";
    public static final String KEY_ACTION = "KEY_ACTION";

    /**
     * Assigned only in initDatas, just before the first load, so loadPro and loadCate rely on
     * initDatas having run.
     */
    private AsyncHttpClient mHttpClient;
    private XListView xlistview;
    private View contanierCate;
    private View contanierSort;
    private View emptyContanier;
    /**
     * 60% of the screen height, e.g. a 1920 px tall screen gives 1152 px for the inner category
     * box.
     */
    private int cateHeight;

    private TextView sortTxt;//排序名称
    private ImageView cateImg;
    private TextView cateTxt;

    private ProAdapter mAdapter;
    private List<ProductBean> proData;

    private SortAdapter sortAdapter;
    private CateListAdapter cateAdapter;
    private SubcateListAdapter subcateAdapter;

    private DisplayImageOptions options;
    private List<CateBean> cateData;// 一级分类
    private List<CateBean> subcateData;// 二级分类
    private ListView subcateListView;// 二级分类ListView

    //页码 从1开始
    private int pgnm;
    //状态 0 初始状态 1 刷新 2 加载更多
    private int state;
    // 是否显示排序列表 false－否 true-是
    private boolean isShowSort = false;
    // 是否显示分类列表 false－否 true-是
    private boolean isShowCate = false;

    /**
     * 1、全部分类 type=1
     * 2、一级分类 type=2
     * 3、二级分类 type=3
     */
    private int type;
    /*
     * 排序 从1开始
     */
    private int sortType = 1;
    /**
     * 一级分类id
     */
    private int cateId;
    /**
     * 二级分类id
     */
    private int subcateId;
    /**
     * 分类列表中当前选中的一级分类id
     */
    private int tempCateId;

    /**
     * Label for the synthetic id-0 row at the top of the first-level list, and the header text
     * whenever type is 1; KEY_SUB_ALL_CATE labels the synthetic first row that loadCate puts at
     * the top of the subcategory list.
     */
    private static final String KEY_ALL_CATE = "全部分类";
    private static final String KEY_SUB_ALL_CATE = "全部";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_list);
        initNav("团购", R.drawable.icon_search);
        // initDatas runs last because it writes to cateTxt and cateImg and calls firstLoad, which
        // needs xlistview, mAdapter and proData from initViews.
        initViews();
        initCateListView();
        initSubcateListView();
        initSortListView();
        initDatas();
    }

    @Override
    protected void rightNavBack() {
        super.rightNavBack();
        // The right-hand navigation button, given the search icon in onCreate, opens the search
        // screen after the base behaviour runs.
        Intent intent = AppIntent.getSearchActivity(this);
        startActivity(intent);
    }
    private void initViews() {
        emptyContanier = this.findViewById(R.id.contanier_empty);
        // Stays hidden until doRes finishes with an empty proData.
        emptyContanier.setVisibility(View.GONE);
        View contanierInnerCate = this.findViewById(R.id.contanierInnerCate);

        // 分类高度
        cateHeight = (int)(ScreenUtil.getScreenHeight(this) * 0.6);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cateHeight);
        // Gives the inner category box a fixed height, so both category lists scroll inside 60% of
        // the screen.
        contanierInnerCate.setLayoutParams(lp);

        contanierCate = this.findViewById(R.id.contanierCate);
        contanierCate.setVisibility(View.GONE);
        // A tap on the category overlay container closes the panel; the flag check keeps a
        // fade-out from replaying when the panel is already closed.
        contanierCate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowCate) {
                    isShowCate = false;
                    toggleCate();
                }
            }
        });

        contanierSort = this.findViewById(R.id.contanierSort);
        contanierSort.setVisibility(View.GONE);
        contanierSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowSort) {
                    isShowSort = false;
                    toggleSort();
                }
            }
        });
        sortTxt = (TextView)this.findViewById(R.id.TextView_sort);
        cateImg = (ImageView)this.findViewById(R.id.ImageView_cate);
        cateTxt = (TextView)this.findViewById(R.id.TextView_cate);
        xlistview = (XListView)this.findViewById(R.id.xlistview);
        // Load-more starts off and is turned on only by doRes, once the server total is larger
        // than the number of loaded items.
        xlistview.setPullLoadEnable(false);
        proData = new ArrayList<ProductBean>();
        // proData is changed in place and each change is followed by notifyDataSetChanged, so the
        // field must not be reassigned to a new list.
        mAdapter = new ProAdapter(this, proData);
        xlistview.setAdapter(mAdapter);

        xlistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A pull-down refresh restarts at page 1 with state 1, so doRes replaces the list
                // instead of appending.
                pgnm = 1;//从第一页开始 下拉刷新
                state = 1;
                loadPro(pgnm, sortType);
            }

            @Override
            public void onLoadMore() {
                state = 2;// 上拉加载
                // Asks for the page after pgnm, but pgnm grows only in doRes on a successful
                // response, so a failed page is requested again with the same number; e.g. with
                // pgnm 1 this requests page 2, and success sets pgnm to 2.
                loadPro(pgnm + 1, sortType);
            }
        });

        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row id, not the position, is used as the index into proData; a negative id
                // opens nothing.
                int which = (int)l;
                if (which >= 0) {
                    int pid = proData.get(which).getId();
                    Intent intent = AppIntent.getProDetailActivity(ProListActivity.this);
                    intent.putExtra("KEY_PRO_ID", pid);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.Btn_cate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 如果排序已经show则隐藏
                if (isShowSort) {
                    isShowSort = false;
                    toggleSort();
                } else {
                    // Opening the panel reloads the subcategories of the current cateId, and the
                    // subcategory list points at it again. The count for the "all" row comes from
                    // the local database and is 0 if the category is not stored there.
                    isShowCate = !isShowCate ? true : false;
                    if (isShowCate) {
                        cateAdapter.setCateId(cateId);
                        // Resets the previewed first-level id to the committed one, so a
                        // first-level row that was browsed earlier without picking a subcategory
                        // is discarded.
                        tempCateId = cateId;
                        int temp = 0;
                        CateBean cb = DBManager.getInstance(ProListActivity.this)
                                .getCateHandler()
                                .getCate(cateId);
                        if (cb != null) {
                            temp = cb.getTnum();
                        }
                        // Type 3 asks the server for the subcategories of cateId; temp becomes the
                        // count shown on the synthetic "全部" row.
                        loadCate(3, cateId, temp);
                    }
                    toggleCate();
                }
            }
        });

        findViewById(R.id.Btn_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 如果分类已经show则隐藏
                if (isShowCate) {
                    isShowCate = false;
                    toggleCate();
                } else {
                    isShowSort = !isShowSort ? true : false;
                    if (isShowSort) {
                        // sortType counts from 1 and the adapter index from 0, so sortType 2
                        // highlights row 1.
                        sortAdapter.setCurrentIndex(sortType - 1);
                    }
                    toggleSort();
                }
            }
        });
    }

    /**
     * 一级分类 列表
     */
    private void initCateListView() {
        // 分类列表
        ListView cateListView = (ListView)findViewById(R.id.ListView_cate);
        // Half the screen width for the first-level column; the subcategory list uses the other
        // half.
        int width = ScreenUtil.getScreenWidth(this) / 2;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        cateListView.setLayoutParams(lp);

        // Categories come from the local database, and a synthetic row with id 0 is put at index 0
        // with its count read from the CATE_NUM preference (0 if unset), so a tapped index maps
        // straight onto cateData.
        cateData = DBManager.getInstance(this).getCateHandler().getCates();
        CateBean allCate = new CateBean();
        allCate.setId(0);
        allCate.setTi(KEY_ALL_CATE);
        allCate.setTnum(SharedPreferencesUtil.readInt(this, "CATE_NUM", 0));
        cateData.add(0, allCate);
        cateAdapter = new CateListAdapter(this, cateData);
        cateListView.setAdapter(cateAdapter);
        cateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int idx, long l) {
                // Row 0 commits at once (type 1, cateId 0) and reloads; any other row only
                // previews its subcategories through tempCateId and loadCate, and nothing is
                // committed until a subcategory row is tapped.
                if (idx == 0) { // 点击全部分类
                    type = 1;
                    cateAdapter.setCateId(0);
                    cateId = 0;
                    setCate(type, null, null);

                    // The panel is showing when its rows are tapped, so this normally turns the
                    // flag off and toggleCate fades the panel out.
                    isShowCate = !isShowCate ? true : false;
                    toggleCate();
                    firstLoad();
                    emptyContanier.setVisibility(View.GONE);
                } else {
                    if (type == 1) {
                        subcateListView.setVisibility(View.VISIBLE);
                    }

                    // toggleCate hides the subcategory column while type is 1, so choosing a real
                    // first-level row has to show it again.
                    subcateListView.setVisibility(View.VISIBLE);

                    CateBean cb = cateData.get(idx);
                    tempCateId = cb.getId();
                    cateAdapter.setCateId(tempCateId);
                    // The row's own count is passed so the "全部" row in the subcategory list can
                    // show it.
                    loadCate(3, tempCateId, cb.getTnum());
                }
            }
        });
    }

    private void initSortListView() {
        ListView sortListView= (ListView)findViewById(R.id.ListView_sort);
        int width = ScreenUtil.getScreenWidth(this) / 2;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Half the screen width, with only as much height as the sort rows need.
        sortListView.setLayoutParams(lp);

        // AppConfig.SORTS gives both the rows and the header label, and setSort reads it by the
        // same index.
        sortAdapter = new SortAdapter(this, AppConfig.SORTS);
        sortListView.setAdapter(sortAdapter);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                sortAdapter.setCurrentIndex(i);
                setSort(i);
                // sort type
                sortType = (i + 1);
                isShowSort = false;
                toggleSort();
                firstLoad();//点完排序立刻刷新
                emptyContanier.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 二级分类 列表
     */
    private void initSubcateListView() {
        subcateListView = (ListView)findViewById(R.id.ListView_subcate);
        subcateData = new ArrayList<CateBean>();
        subcateAdapter = new SubcateListAdapter(this, subcateData);
        subcateListView.setAdapter(subcateAdapter);
        subcateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int idx, long l) {
                // Index 0 is the synthetic "全部" row added by loadCate, meaning the whole
                // first-level category, so type becomes 2; other rows choose a subcategory (type
                // 3). Both branches commit the previewed tempCateId as cateId.
                if (idx == 0) {
                    type = 2;
                    cateId = tempCateId;
                } else {
                    type = 3;
                    subcateId = subcateData.get(idx).getId();
                    cateId = tempCateId;
                }

                // The header image always comes from the first-level category in the local
                // database; if that row is missing, the header image and text stay unchanged,
                // though a subcategory title still goes to the navigation bar.
                CateBean item = DBManager.getInstance(ProListActivity.this).getCateHandler().getCate(cateId);
                if (idx == 0) {
                    if(item != null) {
                        setNavTitle(item.getTi());
                        setCate(type, item.getImg(), item.getTi());
                    }
                } else {
                    setNavTitle(subcateData.get(idx).getTi());
                    if (item != null) {
                        setCate(type, item.getImg(), subcateData.get(idx).getTi());
                    }
                }
                // Closes the open panel before the reload starts.
                isShowCate = !isShowCate;
                toggleCate();
                firstLoad();//点完分类立刻刷新
                emptyContanier.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 分类列表切换动画
     */
    private void toggleCate() {
        if (isShowCate) {
            // 透明度从0-100%渐变显示
            AlphaAnimation anim = new AlphaAnimation(0, 1);
            // Made visible before the fade-in starts so the animation can be seen.
            contanierCate.setVisibility(View.VISIBLE);
            anim.setDuration(300);
            contanierCate.startAnimation(anim);

            // With type 1 (all categories) the subcategory column is hidden; any other type shows
            // it next to the first-level list.
            if (type == 1) {
                subcateListView.setVisibility(View.GONE);
            } else {
                subcateListView.setVisibility(View.VISIBLE);
            }

        }  else {
            // 透明度从100%-0渐变消失
            AlphaAnimation anim = new AlphaAnimation(1, 0);
            anim.setDuration(300);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Set to GONE only when the fade-out ends; setting it earlier would cut the
                    // animation off.
                    contanierCate.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            contanierCate.startAnimation(anim);
        }
    }

    /**
     * 排序列表切换动画
     */
    private void toggleSort() {
        if (isShowSort) {
            // 透明度从0-100%渐变显示
            AlphaAnimation anim = new AlphaAnimation(0, 1);
            // Shown before the 300 ms fade-in, and hidden again only at the end of the fade-out
            // below.
            contanierSort.setVisibility(View.VISIBLE);

            anim.setDuration(300);
            contanierSort.startAnimation(anim);
        } else {
            // 透明度从100%-0渐变消失
            AlphaAnimation anim = new AlphaAnimation(1, 0);
            anim.setDuration(300);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    contanierSort.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            contanierSort.startAnimation(anim);
        }
    }

    private void initDatas() {
        // Image options for the header category icon: a placeholder while loading, memory and disk
        // caching, and a 300 ms fade-in.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher) // 加载中显示的图片
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(300, true, false, false))
                .build();

        // With no extras this opens in "all categories" mode with cateId 0, and tempCateId starts
        // equal to cateId.
        type = getIntent().getIntExtra(KEY_CATE_TYPE, 1);
        tempCateId = cateId = getIntent().getIntExtra(KEY_CATE_ID, 0);
        // For a subcategory start the title comes from the intent, while the header icon still
        // comes from the first-level category.
        if (type == 3) {
            subcateId = getIntent().getIntExtra(KEY_SUBCATE_ID, 0);
            String subcateTi = getIntent().getStringExtra(KEY_SUBCATE_TI);
            cateTxt.setText(subcateTi);

            CateBean item = DBManager.getInstance(this).getCateHandler().getCate(cateId);
            setNavTitle(subcateTi);
            if(item != null) {
                setCate(type, item.getImg(), subcateTi);
            }
        } else {
            CateBean item = DBManager.getInstance(this).getCateHandler().getCate(cateId);
            if (item != null) {
                setNavTitle(item.getTi());
            }

            String img = null;
            String title = null;
            if (item != null) {
                img = item.getImg();
                title = item.getTi();
            }
            // With type 1 setCate ignores img and title; with type 2 both must be non-null, or
            // else the header stays as it is in the layout.
            setCate(type, img, title);
        }

        mHttpClient = new AsyncHttpClient();
        //加载数据
        firstLoad();

        int action = getIntent().getIntExtra(KEY_ACTION, 0);
        if (action == 1) {
            findViewById(R.id.contanier_top_sel).setVisibility(View.GONE);
        }
    }

    private void setCate(int cType, String img, String title) {
        // Case 1 sets the fixed "all categories" icon, text and title; other types need both an
        // image and a title, otherwise nothing changes.
        switch (cType) {
            case 1:
                cateImg.setImageResource(R.drawable.all_cate_pressed);
                cateTxt.setText(KEY_ALL_CATE);
                setNavTitle(KEY_ALL_CATE);
                break;
            default:
                if (img != null && title != null) {
                    ImageLoader.getInstance().displayImage(img, cateImg, options);
                    cateTxt.setText(title);
                }
                break;
        }
    }

    private void setSort(int idx) {
        sortTxt.setText(AppConfig.SORTS[idx]);
    }

    /**
     * state 0 makes doRes replace the list, and clearing now removes the old products while the
     * new page loads.
     */
    private void firstLoad() {
        pgnm = 1;
        state = 0;
        proData.clear();
        mAdapter.notifyDataSetChanged();
        xlistview.fisrtRefresh();
        loadPro(pgnm, sortType);
    }
    /**
     * 根据条件加载商品
     * @param page 页码
     * @param ord  排序
     */
    private void loadPro(int page, int ord) {
        // Maps type onto the request's category kind: type 1 sends no type or id, type 2 sends
        // type=1 with cateId, type 3 sends type=2 with subcateId. E.g. type 3, subcateId 42, page
        // 2, sort 1 gives type=2, pgnm=2, id=42, ord=1.
        int ordType = 0;

        if (type == 2) {
            ordType = 1;
        } else if (type == 3) {
            ordType = 2;
        }

        RequestParams params = new RequestParams();
        params.put("acode", "1");
        if (ordType > 0) {
            params.put("type", String.valueOf(ordType));
        }
        // Page 1 is requested by leaving pgnm out.
        if (page > 1) {
            params.put("pgnm", String.valueOf(page));
        }
        if (ordType == 1) {//一级分类
            params.put("id", String.valueOf(cateId));
        } else if (ordType == 2) {//二级分类
            params.put("id", String.valueOf(subcateId));
        }

        params.put("ord", String.valueOf(ord));

        mHttpClient.get("http://juhuituan.example/juhuituan/reqData?action=ordPro", params, new DefaultAsyncCallback(this) {
            @Override
            public void onSuccess(String t) {
                // All parsing and list updates happen in doRes, on success only.
                doRes(t);
            }

            @Override
            public void sendStartMessage() {
                super.sendStartMessage();

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int errorNo, String errorMsg) {
                // On failure the list and the empty view stay as they are; only the refresh or
                // load-more indicator is finished.
                ProListActivity.this.onComplete(xlistview, state);
            }
        });
    }

    private void doRes(String t) {
        try {
            JSONObject jsonObj = new JSONObject(t);
            int code = jsonObj.getInt("code");
            // tnum is read before the code check, so a response without it goes to the catch even
            // when it carries an error message.
            int tnum = jsonObj.getInt("tnum");

            if (code == 100) {
                JSONObject tempObj = new JSONObject(jsonObj.getString("data"));
                if (tempObj.has("items")) {
                    String dataStr = tempObj.getString("items");
                    Type listType = new TypeToken<List<ProductBean>>() {
                    }.getType();
                    //Gson通过fromJson方法将JSON转化为java对象
                    List<ProductBean> pros = new Gson().<List<ProductBean>>fromJson(dataStr, listType);
                    // Load-more (state 2) appends and moves pgnm to the page just loaded; the
                    // initial load and a refresh replace the list.
                    switch (state) {
                        case 2:
                            pgnm++; //页码
                            proData.addAll(pros);
                            break;
                        default:
                            proData.clear();
                            proData.addAll(pros);
                            break;
                    }
                } else {
                    // A success without "items" still moves the page forward for load-more, and
                    // empties the list for the initial load or a refresh.
                    if (state == 2) {
                        pgnm++;
                    } else {
                        proData.clear();
                    }
                }
                mAdapter.notifyDataSetChanged();
                //商品总量大于当前商品的数量时可以上拉加载
                if (tnum > proData.size()) {
                    xlistview.setPullLoadEnable(true);
                } else {
                    xlistview.setPullLoadEnable(false);
                }
            } else {
                // Any code other than 100 shows the server's msg and leaves proData unchanged.
                String msg = jsonObj.getString("msg");
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // The finally block still runs after this return, so the empty view and onComplete are
            // updated on parse errors too.
            return;
        } finally {
            // The empty view follows proData after every response, success or not.
            if (proData.isEmpty()) {
                emptyContanier.setVisibility(View.VISIBLE);
            } else {
                emptyContanier.setVisibility(View.GONE);
            }
            onComplete(xlistview, state);
        }
    }

    /**
     * 加载分类
     */
    private void loadCate(final int type, final int cateId, final int tnum) {
        // The parameters type and cateId hide the fields of the same names, so this method reads
        // only its arguments and changes neither the current filter nor type.
        RequestParams params = new RequestParams();
        params.put("acode", "1");
        params.put("type", String.valueOf(type));
        // The user id from MyApp goes with every category request.
        params.put("uid", MyApp.uid);
        params.put("id", String.valueOf(cateId));
        mHttpClient.get("http://juhuituan.example/juhuituan/reqData?action=listCate", params, new DefaultAsyncCallback(this) {
            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject jsonObj = new JSONObject(t);
                    int code = jsonObj.getInt("code");
                    if (code == 100) {
                        JSONObject tempObj = new JSONObject(jsonObj.getString("data"));
                        String dataStr = tempObj.getString("items");
                        Type listType = new TypeToken<List<CateBean>>() {
                        }.getType();
                        List<CateBean> temp = new Gson().<List<CateBean>>fromJson(dataStr, listType);

                        // The list is cleared only on code 100; for type 3 a "全部" row carrying the
                        // parent id and tnum goes first, so subcategory index 0 always means the
                        // whole first-level category. An error code or bad JSON leaves the
                        // previous list in place.
                        subcateData.clear();
                        if (type == 3) {
                            CateBean cb = new CateBean();
                            cb.setTi(KEY_SUB_ALL_CATE);
                            cb.setId(cateId);
                            cb.setCount(tnum);
                            subcateData.add(cb);
                        }
                        subcateData.addAll(temp);
                        subcateAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {

                }
            }
        });
    }

    /**
     * 监听返回键，先收起分类或排序列表
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the category panel, then the sort panel, and only when neither is open
        // does the base class handle it.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (isShowCate) {
                    isShowCate = false;
                    toggleCate();
                } else if (isShowSort) {
                    isShowSort = false;
                    toggleSort();
                } else {
                    handled = super.onKeyDown(keyCode, event);
                }
            } else {
                handled = super.onKeyDown(keyCode, event);
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
