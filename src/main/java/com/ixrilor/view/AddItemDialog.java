/*
 * Shows a dialog with one text field for a new nickname. On the positive button it sends the whole
 * user record, with the nickname replaced, to a user service by HTTP GET on a background thread.
 * The query is built from SplashActivity's account and password and from the name, phone and email
 * cached in Utils.users. The reply is handled on the UI thread: "0" updates userBasicActivity's
 * nickname label and the cached nickname, and any other reply reports failure.
 */
package com.ixrilor.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.ixrilor.R;
import com.ixrilor.activity.SplashActivity;
import com.ixrilor.fragment.userBasicActivity;
import com.ixrilor.util.EncryptionHttp;
import com.ixrilor.util.T;
import com.ixrilor.util.Utils;

import java.net.URLEncoder;

/**
 * The dialog is its own listener for the positive button only; the negative button gets a null
 * listener, so it just dismisses.
 */
public class AddItemDialog extends  AlertDialog implements DialogInterface.OnClickListener{
	Context context;
	public EditText changenick;
	public String newnickname;
	/**
	 * The context must be an Activity, because the reply handling casts it to one to reach the UI
	 * thread.
	 */
	public AddItemDialog (Context context) {
		super(context);
		setTitle("修改昵称");
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.changenick_dailog, null, false);
		setView(layout);
		changenick = (EditText)layout.findViewById(R.id.change_nick);
		setButton(AlertDialog.BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
		setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener)null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getButton(AlertDialog.BUTTON_POSITIVE);
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case AlertDialog.BUTTON_POSITIVE:
			newnickname = changenick.getText().toString();
			// Only an exactly empty string is rejected; text of spaces alone is sent as it is.
			if (newnickname.equals("")){
			T.show(context, "昵称不能为空", 3);
			
		}else{
			try {
                // The password goes through EncryptionHttp.encryption instead of URL encoding,
                // unlike every other field.
                String pwd = EncryptionHttp.encryption(SplashActivity.mPassword);
                String name = URLEncoder.encode(Utils.users.get("name"),"utf-8");
                String username = URLEncoder.encode(SplashActivity.mAccount,"utf-8");
                String nickname = URLEncoder.encode(newnickname,"utf-8");
                String phonenumber = URLEncoder.encode(Utils.users.get("phone"),"utf-8");
                String email = URLEncoder.encode(Utils.users.get("email"),"utf-8");		                

                // Each parameter starts with "&" so that it follows the parameters already on the
                // base address; the server expects the key spelled nicename.
                String query = "&username=" + username + "&password=" + pwd + "&name=" + name + "&email=" + email + "&phone=" + phonenumber + "&nicename=" +  nickname; 
                final String address = "http://203.0.113.10:9090/plugins/userService/userservice?type=updateall&secret=YOUR_SECRET" + query;
                // The request runs off the main thread, and newnickname is read again when the
                // reply arrives.
                new Thread() {
                    public void run() {
                        final String resp = EncryptionHttp.executeHttpGet(address);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if ("0".equals(resp))
                                {
                                    userBasicActivity.nicknameTextView.setText("昵称："+ newnickname);
                                    Utils.users.put("nickname", newnickname);
                                    T.show(context,"昵称修改成功",3);

                                } else {
                                    T.show(context,"昵称修改失败",3);
                                }
                            }
                        });
                    }
                }.start();
		            } catch (Exception e) {
		                // This catches failures while building the request, such as an encoding
		                // error; exceptions inside the thread do not reach it.
		                e.printStackTrace();
		                T.show(context,"昵称修改失败",3);
		            }
		}
            	 break;
		}
	}

}
