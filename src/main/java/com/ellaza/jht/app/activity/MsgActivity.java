/*
 * Sends the text typed on the feedback screen to the server together with the stored user id, and
 * closes the screen once the server accepts it. The submit click checks login first and empty text
 * second, and only then shows the loading dialog and calls feedback. feedback passes that same
 * dialog to the callback. Whatever the server answers, its message is shown as a toast.
 */
package com.ellaza.jht.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ellaza.jht.app.BaseActivity;
import com.ellaza.jht.app.R;
import com.ellaza.jht.app.dialog.LoadingDialog;
import com.ellaza.jht.app.net.DefaultAsyncCallback;
import com.ellaza.jht.app.util.SharedPreferencesUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈主界面
 * 
 */
public class MsgActivity extends BaseActivity {

    private EditText conEt;
    private LoadingDialog mLoadingDlg;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        initNav("我的留言", 0);
        initViews();
    }

    private void initViews() {
        mLoadingDlg = new LoadingDialog(this);
        conEt = (EditText) findViewById(R.id.EditText_con);
        findViewById(R.id.Btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                String con = conEt.getText().toString();
                // The id is read at every click, so logging in while this screen is open is picked
                // up on the next tap.
                String uid = SharedPreferencesUtil.read(MsgActivity.this, "UID");
                // Login is checked before the text, so a user who is not logged in gets the login
                // message even when the box is empty.
                if (uid == null) {
                    Toast.makeText(MsgActivity.this, "抱歉，您还未登录！", Toast.LENGTH_SHORT).show();
                } else if (con.length() == 0) {
                    Toast.makeText(MsgActivity.this, "抱歉，请输入1-500个字符！", Toast.LENGTH_SHORT).show();
                } else {
                    // The message is set just before showing, because the dialog is created in
                    // initViews without any text.
                    mLoadingDlg.setMessage("意见反馈中...");
                    mLoadingDlg.show();
                    feedback(uid, con);
                }
            }
        });
    }

    private void feedback(final String uid, final String con) {
        RequestParams params = new RequestParams();
        params.put("acode", "1");
        params.put("uid", uid);
        params.put("con", con);

        AsyncHttpClient client = new AsyncHttpClient();
        client.get("http://api.example/app/reqData?action=addFeedback", params,
                new DefaultAsyncCallback(this, mLoadingDlg) {
            @Override
            public void onSuccess(final String content) {
                super.onSuccess(content);
                try {
                    JSONObject jo = new JSONObject(content);
                    int code = jo.getInt("code");
                    // The server's "msg" is shown for every code; only code 100 closes the screen,
                    // so for any other code the typed text stays and can be sent again.
                    Toast.makeText(MsgActivity.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
                    if (code == 100) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

}
