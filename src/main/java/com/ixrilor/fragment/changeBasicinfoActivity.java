/*
 * Lets the user edit their name, nickname, phone and email, with the fields prefilled from the
 * launching Intent's "name", "nick", "phone" and "email" extras. onCreate applies the stored
 * theme, inflates the layout, then runs initView before initData; an exception there exits the app
 * and kills the process. On submit, onClick checks the fields with isMobileNO and isEmail,
 * URL-encodes them, and sends an update request on a background thread using the stored account
 * and an encrypted password. An answer of "0" updates Utils.users and returns to
 * userBasicActivity; the close button, the back key and the top-left button also go there.
 */
package com.ixrilor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixrilor.Image.ImageTools;
import com.ixrilor.R;
import com.ixrilor.app.XXApp;
import com.ixrilor.entity.BitmapHelp;
import com.ixrilor.manager.PreferenceHelper;
import com.ixrilor.util.EncryptionHttp;
import com.ixrilor.util.PreferenceUtils;
import com.ixrilor.util.T;
import com.ixrilor.util.Utils;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class changeBasicinfoActivity extends Activity implements
        View.OnClickListener {
    EditText xingming;
    EditText nicheng;
    EditText dianhua;
    EditText youxiang;
    Button close;
    Button submit;
    String uid;
    String password;
    String nickname;
    /**
     * The fields ending in 1 hold the raw input captured at submit time. The plain fields are
     * overwritten with URL-encoded values before the request, so the success callback stores these
     * unencoded copies in Utils.users instead.
     */
    String nickname1;
    String phonenumber;
    String phonenumber1;
    String email;
    String email1;
    String username;
    String name1;
    ImageView returnbtn;
    // 顶部显示的title
    private TextView mTitleNameView;
    private int mTheme;

    /**
     * Filled by ViewUtils.inject in onCreate and null before that; initView depends on it being
     * set.
     */
    @ViewInject(R.id.relatorlyout)
    LinearLayout relatorlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views use
        // it.
        mTheme = PreferenceHelper.getTheme(this);
        setTheme(mTheme);
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.changebasicinfo);
            // Must run after setContentView, because it looks up R.id.relatorlyout in the inflated
            // layout, and before initView, which uses relatorlayout.
            ViewUtils.inject(this);
            initView();
            initData();
        } catch (Exception e) {
            // exit is called first, then a separate thread ends the process.
            XXApp.getInstance().exit();
            new Thread() {
                @Override
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }.start();
        }
    }

    public void initView() {
        // Decodes R.drawable.relator through BitmapHelp and wraps it as a Drawable for the
        // injected layout's background.
        Bitmap background = new BitmapHelp().readBitMap(changeBasicinfoActivity.this,
                R.drawable.relator);
        relatorlayout.setBackgroundDrawable(ImageTools
                .bitmapToDrawable(background));
        mTitleNameView = (TextView) findViewById(R.id.ivTitleName);
        mTitleNameView.setText("基本信息修改");

        xingming = (EditText) findViewById(R.id.user_name1);
        nicheng = (EditText) findViewById(R.id.user_nickname1);
        dianhua = (EditText) findViewById(R.id.user_private_phone1);
        youxiang = (EditText) findViewById(R.id.user_email1);
        submit = (Button) findViewById(R.id.submit_btn1);
        submit.setOnClickListener(changeBasicinfoActivity.this);
        close = (Button) findViewById(R.id.close_btn1);
        close.setOnClickListener(changeBasicinfoActivity.this);
        returnbtn = (ImageView) findViewById(R.id.show_left_fragment_btn);
        returnbtn.setVisibility(View.VISIBLE);
        returnbtn.setOnClickListener(changeBasicinfoActivity.this);

    }

    public void initData() {

        XXApp.getInstance().addActivity(changeBasicinfoActivity.this);
        // Account and password default to "" when not stored. They are read once here and reused
        // on every submit.
        uid = PreferenceUtils.getPrefString(changeBasicinfoActivity.this,
                "account", "");
        password = PreferenceUtils.getPrefString(changeBasicinfoActivity.this,
                "password", "");

        // A missing extra yields null, which setText shows as empty text.
        nickname = getIntent().getStringExtra("nick");
        phonenumber = getIntent().getStringExtra("phone");
        email = getIntent().getStringExtra("email");
        username = getIntent().getStringExtra("name");
        xingming.setText(username);
        nicheng.setText(nickname);
        dianhua.setText(phonenumber);
        youxiang.setText(email);
    }

    @Override
    public void onBackPressed() {
        // Starts userBasicActivity with a plain Intent instead of only finishing. It carries no
        // "changbasic" extra, unlike the success path.
        Intent intent = new Intent(changeBasicinfoActivity.this,
                userBasicActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn1:
                // Disabled while a submit is in flight to block duplicate requests. Every failure
                // branch, including the server callback, re-enables it.
                submit.setEnabled(false);
                name1 = xingming.getText().toString();
                nickname = nicheng.getText().toString();
                nickname1 = nickname;
                phonenumber = dianhua.getText().toString();
                phonenumber1 = phonenumber;
                email = youxiang.getText().toString();
                email1 = email;
                // Checks run in order and stop at the first failure. Nickname is required. Phone
                // is required and must pass isMobileNO. Email may be empty, but a non-empty email
                // must pass isEmail. The name is never checked.
                if (nickname.equals("")) {
                    T.show(changeBasicinfoActivity.this, "请输入您的昵称", 3);
                    submit.setEnabled(true);
                } else if (phonenumber.equals("")) {
                    T.show(changeBasicinfoActivity.this, "请输入电话号码", 3);
                    submit.setEnabled(true);
                } else if (!isMobileNO(phonenumber)) {
                    T.show(changeBasicinfoActivity.this, "电话号码有误，请输入正确的电话号码", 3);
                    submit.setEnabled(true);
                } else if (!(email.equals("") || isEmail(email))) {
                    T.show(changeBasicinfoActivity.this, "邮箱格式不正确，请重新输入", 3);
                    submit.setEnabled(true);
                } else

                    try {

                        // This local variable shadows the field. this.password therefore stays
                        // unencrypted, so a retry encrypts the original value again.
                        String password = EncryptionHttp.encryption(this.password);

                        username = xingming.getText().toString();
                        username = URLEncoder.encode(username, "utf-8");
                        nickname = URLEncoder.encode(nickname, "utf-8");
                        phonenumber = URLEncoder.encode(phonenumber, "utf-8");
                        email = youxiang.getText().toString();
                        email = URLEncoder.encode(email, "utf-8");
                        // Starts with "&" because it is appended to a base URL that already has a
                        // query string. URLEncoder turns a nickname "a b" into "a+b" and "x@y"
                        // into "x%40y".
                        String param = "&username=" + uid + "&password="
                                + password + "&name=" + username + "&email="
                                + email + "&phone=" + phonenumber + "&nicename="
                                + nickname;
                        // final so the anonymous thread below can capture it.
                        final String url = "http://203.0.113.10:9090/plugins/userService/userservice?type=updateall&secret=YOUR_SECRET"
                                + param;

                        // The network call runs off the UI thread. Its result is handed back
                        // through runOnUiThread because the branches touch views and start
                        // activities.
                        new Thread() {
                            public void run() {
                                final String answer = EncryptionHttp.executeHttpGet(url);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Only an exact "0" counts as success; "0".equals also
                                        // treats a null answer as failure.
                                        if ("0".equals(answer)) {
                                            Utils.users.put("email", email1);
                                            Utils.users.put("name", name1);
                                            Utils.users.put("phone", phonenumber1);
                                            Utils.users.put("nickname", nickname1);
                                            T.show(changeBasicinfoActivity.this, "信息修改成功", 3);
                                            Intent intent = new Intent(changeBasicinfoActivity.this,
                                                    userBasicActivity.class);
                                            // Adds a "changbasic" extra that the plain return
                                            // paths in onBackPressed and the close buttons do not
                                            // set.
                                            intent.putExtra("changbasic", "changbasic");
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            T.show(changeBasicinfoActivity.this, "信息修改失败", 3);
                                            submit.setEnabled(true);
                                        }
                                    }
                                });
                            }
                        }.start();

                    } catch (Exception e) {
                        // Catches failures from encryption or URLEncoder before the thread starts.
                        // Exceptions inside the thread are not caught here.
                        e.printStackTrace();
                        T.show(changeBasicinfoActivity.this, "信息修改失败", 3);
                        submit.setEnabled(true);
                    }

                break;
            case R.id.close_btn1:
                Intent intent = new Intent(changeBasicinfoActivity.this,
                        userBasicActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.show_left_fragment_btn:
                Intent intent1 = new Intent(changeBasicinfoActivity.this,
                        userBasicActivity.class);
                startActivity(intent1);
                finish();
                break;
            default:
                break;

        }
    }

    public static boolean isMobileNO(String mobiles) {
        // Accepts an optional "+" with a 2–3 digit code and "-", then 7 to 15 digits. For example,
        // "+86-13800000000" matches, but "138 0000" fails because of the space. The pattern is
        // compiled on every call.
        Pattern p = Pattern.compile("^(\\+\\d{2,3}\\-)?\\d{7,15}$");

        Matcher m = p.matcher(mobiles);

        return m.matches();
    }

    public static boolean isEmail(String email) {
        Pattern p = Pattern
                .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        Matcher m = p.matcher(email);
        return m.matches();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // System.gc only suggests a collection; the runtime may ignore it.
        System.gc();
    }

}
