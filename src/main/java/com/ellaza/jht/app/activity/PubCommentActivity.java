/*
 * Lets the user rate and review the order passed in the intent under KEY_ORDER, attach photos, and
 * submit the review. initViews fills in the order summary, sizes the views and wires the buttons.
 * The photo button opens a chooser that starts the album or the camera for a result;
 * onActivityResult turns the returned bitmap into a stream, uploadImg posts it, and each server
 * path it gets back is appended to mImgData. mImgData is shared by the adapter, the grid sizing in
 * changeImgsContaners and addComment, which joins it into the submitted imgurl field. mLoadingDlg
 * serves both the upload and the comment request, and its message is switched before each show.
 */
package com.ellaza.jht.app.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.jht.app.BaseActivity;
import com.ellaza.jht.app.MyApp;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.adapter.ImgsAdapter;
import com.ellaza.jht.app.bean.OrderBean;
import com.ellaza.jht.app.dialog.LoadingDialog;
import com.ellaza.jht.app.net.DefaultAsyncCallback;
import com.ellaza.jht.app.util.ImageUtil;
import com.ellaza.jht.app.util.NumUtil;
import com.ellaza.jht.app.util.ScreenUtil;
import com.ellaza.jht.app.util.SharedPreferencesUtil;
import com.ellaza.jht.app.widget.TouchGradeView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表评论Activity
 */
public class PubCommentActivity extends BaseActivity {
	/** 订单Key */
	public static final String KEY_ORDER = "KEY_ORDER";
	public static final String KEY_ACTION = "KEY_ACTION";

	// 请求码
	public static final int REQ_CAMERA = 1;// 请求相机
	public static final int REQ_ALBUM = 2;// 请求相册

	private GridView gridView;
	private LoadingDialog mLoadingDlg;
	private ImgsAdapter mAdapter;
	private DisplayImageOptions options;

	public OrderBean mOrderBean;
	/**
	 * Server-side paths of uploaded images, in upload order; the grid shows one column per entry
	 * and addComment sends them all.
	 */
	private List<String> mImgData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pub_comment);
		// Uses the loading drawable for an empty URI, while loading and on failure. Images are
		// scaled exactly and decoded as RGB_565, which takes two bytes per pixel instead of four.
		// They are cached in memory and on disk and fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.image_loading).showImageOnLoading(R.drawable.image_loading)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.showImageOnFail(R.drawable.image_loading)
				.cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(300, true, false, false))
				.build();
		initNav("待评价", 0);
		initViews();
	}

	private void initViews() {
		mLoadingDlg = new LoadingDialog(this);
		mLoadingDlg.setMessage("评论中...");
		ImageView img = (ImageView) findViewById(R.id.ImageView_item_img);
		View containerImg = findViewById(R.id.containerImg);
		View appointView = findViewById(R.id.ImageView_item_none);
		// The cover area is two fifths of the screen width after subtracting getPixel(this, 30),
		// with a 16:10 shape, and integer division truncates. For example, with a 1080 px screen
		// and 90 px subtracted, 990/5 is 198, so w is 396 and h is 3960/16, which is 247.
		int w = (ScreenUtil.getScreenWidth(this) - ScreenUtil.getPixel(this, 30)) / 5 * 2;
		int h = (w * 10) / 16;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
		containerImg.setLayoutParams(lp);
		final TextView titleTxt = (TextView) findViewById(R.id.TextView_item_title);
		final TextView totalTxt = (TextView) findViewById(R.id.TextView_item_total);
		final TextView dtTxt = (TextView) findViewById(R.id.TextView_item_dt);
		final EditText conEt = (EditText) findViewById(R.id.EditText_item_con);
		final TouchGradeView touchGradeView = (TouchGradeView) findViewById(R.id.TouchGradeView);
		// 发表评论
		findViewById(R.id.Btn_comment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String uid = SharedPreferencesUtil.read(PubCommentActivity.this, "UID");
				String con = conEt.getText().toString();
				float star = touchGradeView.getScore();
				// The score must be positive and the trimmed text non-empty. The first failing
				// check shows its toast, and nothing is sent until both pass.
				if (star <= 0) {
					Toast.makeText(PubCommentActivity.this, "抱歉，请给出评价分数！", Toast.LENGTH_SHORT).show();
				} else if (con.trim().length() == 0) {
					Toast.makeText(PubCommentActivity.this, "抱歉，请填写宝贵意见！", Toast.LENGTH_SHORT).show();
				} else {
					mLoadingDlg.setMessage("评论中...");
					mLoadingDlg.show();
					// 提交评论评价
					addComment(uid, mOrderBean.getInid(), star, con);
				}
			}
		});
		// The click listener above reads mOrderBean only when it is clicked, so setting the field
		// here is early enough. If the extra is absent, the summary views keep their layout
		// defaults.
		mOrderBean = (OrderBean) getIntent().getSerializableExtra(KEY_ORDER);
		if (mOrderBean != null) {
			titleTxt.setText(mOrderBean.getTi());
			float pri = mOrderBean.getFpri();
			int num = mOrderBean.getNum();
			// The total is unit price times quantity, formatted by NumUtil.getFloat; for example,
			// a price of 12.5 and a quantity of 3 give 37.5, shown before the quantity.
			totalTxt.setText(new StringBuilder("总价:").append(NumUtil.getFloat(pri * num)).append("     ").append("数量:").append(num).toString());
			dtTxt.setText("截止时间："+mOrderBean.getDt());
			String path = mOrderBean.getImg();
			// Relative image paths get the server prefix added in front; paths that already
			// contain it are used as they are.
			if (!path.contains("http://shop.example/app")) {
				path = new StringBuilder("http://shop.example/app").append(path).toString();
			}
			ImageLoader.getInstance().displayImage(path, img, options);
			// appointView is shown only when the order's sta is 1.
			if (mOrderBean.getSta() == 1) {
				appointView.setVisibility(View.VISIBLE);
			} else {
				appointView.setVisibility(View.GONE);
			}
		}
		View cameraBtn = findViewById(R.id.Btn_pic);
		cameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectLoadImgActions();
			}
		});
		gridView = (GridView) findViewById(R.id.gridview);
		mImgData = new ArrayList<String>();
		mAdapter = new ImgsAdapter(this, mImgData);
		mAdapter.setOnDelImgClickListener(new ImgsAdapter.OnDelImgClickListener() {
			@Override
			public void del(int index) {
				// Deletes a file at the stored path if one exists, then removes the entry and
				// shrinks the grid to match.
				String path = mImgData.get(index);
				File file=new File(path);
				file.delete();
				mImgData.remove(index);
				changeImgsContaners();
			}
		});
		gridView.setAdapter(mAdapter);
		// Each cell is a quarter of the screen width minus getPixel(this, 10); the grid starts
		// square, one cell wide and one cell high.
		int wh = (ScreenUtil.getScreenWidth(this) / 4) - ScreenUtil.getPixel(this, 10);
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) gridView.getLayoutParams();
		lp1.width = wh;
		lp1.height = wh;
		gridView.setLayoutParams(lp1);
	}

	// 界面回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 如果是拍照
		if (requestCode == REQ_CAMERA && resultCode == RESULT_OK) {
			// The camera result carries its image as the Bitmap extra "data". It is turned into a
			// stream without the compression step that album images go through.
			Bitmap bmp = (Bitmap) data.getExtras().get("data");
			InputStream is = ImageUtil.bitmapToInputStream(bmp);
			uploadImg(is);
		} else if (requestCode == REQ_ALBUM && resultCode == RESULT_OK) {
			ContentResolver resolver = getContentResolver();
			Uri originalUri = data.getData(); // 获得图片的uri
			try {
				// Album images are decoded from the chosen content URI and compressed before
				// upload. Decoding failures are only logged, so no upload starts.
				Bitmap bmp = MediaStore.Images.Media.getBitmap(resolver, originalUri);
				InputStream is = ImageUtil.compressISFromBmp(bmp);
				uploadImg(is);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets one column per image and widens the grid by one cell per image; for example, 3 images
	 * with 240 px cells give 3 columns and a width of 720 px. The height keeps the value set in
	 * initViews.
	 */
	private void changeImgsContaners() {
		gridView.setNumColumns(mImgData.size());
		mAdapter.notifyDataSetChanged();
		int wh = (ScreenUtil.getScreenWidth(this) / 4) - ScreenUtil.getPixel(this, 10);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gridView.getLayoutParams();
		lp.width = (wh * mImgData.size());
		gridView.setLayoutParams(lp);
	}

	/** 选择加载图片方式 */
	private void selectLoadImgActions() {
		new AlertDialog.Builder(this).setTitle("选择方式").setItems(new String[] { "相册", "拍照" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Item 0 is the album; any other item opens the camera.
				if (which == 0) {
					loadImgFromAlbum();
				} else {
					loadImgFromCamera();
				}
			}
		}).show();
	}

	/** 从相册加载图片 */
	private void loadImgFromAlbum() {
		Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
		openAlbumIntent.setType("image/*");
		startActivityForResult(openAlbumIntent, REQ_ALBUM);
	}

	/** 从相机加载图片 */
	private void loadImgFromCamera() {
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(i, REQ_CAMERA);
	}

	/**
	 * Posts the stream as a multipart file named with the current time in milliseconds plus .jpg,
	 * along with MyApp.acode and MyApp.uid. On code 100 the returned path is added to mImgData and
	 * the grid is redrawn; otherwise the server msg is toasted. Malformed JSON is only logged.
	 */
	private void uploadImg(InputStream is) {
		mLoadingDlg.setMessage("上传中...");
		mLoadingDlg.show();
		RequestParams params = new RequestParams();
		params.put("acode", MyApp.acode);
		params.put("uid", MyApp.uid);
		params.put("file", is, System.currentTimeMillis() + ".jpg");
		AsyncHttpClient httpClient = new AsyncHttpClient();
		String url = "http://shop.example/app/upData?action=upfile";
		httpClient.post(this, url, params, new DefaultAsyncCallback(this, mLoadingDlg) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				try {
					JSONObject json = new JSONObject(response);
					int code = json.getInt("code");
					if (code == 100) {
						mImgData.add(json.getString("path"));
						changeImgsContaners();
					} else {
						Toast.makeText(PubCommentActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 提交评论评价 */
	private void addComment(String uid, int id, float star, String con) {
		RequestParams params = new RequestParams();
		params.put("acode", "1");
		// The order's inid is sent in the id field, and its id in the inid field.
		params.put("id", String.valueOf(id));
		params.put("uid", uid);
		params.put("inid", String.valueOf(mOrderBean.getId()));
		params.put("star", String.valueOf(star));// 分数
		params.put("con", con);// 内容
		// Each path is prefixed with a comma and the first character is then dropped, so [a, b]
		// becomes ",a,b" and then "a,b". With no images, paths stays empty.
		String paths = "";
		for (String path : mImgData) {
			paths = new StringBuilder(paths).append(",").append(path).toString();
		}

		if (paths.length() > 1) {
			paths = paths.substring(1);
		}
		params.put("imgurl", paths);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		String url = "http://shop.example/app/reqData?action=addComment";
		// Sent as a GET. The server msg is toasted on every parsed reply, and the screen closes
		// only on code 100.
		httpClient.get(url, params, new DefaultAsyncCallback(this, mLoadingDlg) {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				try {
					JSONObject json = new JSONObject(response);
					int code = json.getInt("code");
					Toast.makeText(PubCommentActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					if (code == 100) {
						PubCommentActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
