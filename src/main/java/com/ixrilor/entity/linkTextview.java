/*
 * Builds a text view from the release4 string resource with one stretch shown as a blue,
 * underlined, clickable link, applied as soon as the view is constructed.
 */
package com.ixrilor.entity;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.ixrilor.R;

public class linkTextview  extends TextView {

	public linkTextview(Context context) {

		super(context);
		link(context);
		
		
	}

	// 将文本中从 "h" 到 "net" 的部分显示为链接
	public void link(Context context){
		String content = context.getString(R.string.release4);
		SpannableString sp = new SpannableString(content);
		// The range starts at the first "h" and ends after the first "net", since +3 is the length
		// of "net": with "h" at 4 and "net" at 20, indexes 4 to 22 are styled.
		sp.setSpan(new ForegroundColorSpan(Color.BLUE), content.indexOf("h"), content.indexOf("net")+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new UnderlineSpan(), content.indexOf("h"), content.indexOf("net")+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new URLSpan("http://pay.example"), content.indexOf("h"), content.indexOf("net")+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(sp);
	}
}
