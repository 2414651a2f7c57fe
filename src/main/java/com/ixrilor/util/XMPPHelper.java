package com.ixrilor.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.ixrilor.app.XXApp;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XMPPHelper {
	/** A face token such as "[f012]"; only tokens in XXApp's face map become images. */
	private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]]+\\]");

	/** The user part of a JID: "10001@ixrilor/Smack" gives "10001"; a name without "@" is kept. */
	public static String splitJidAndServer(String jid) {
		int at = jid.indexOf('@');
		// Cut at the first @, so "a@b@c" gives "a".
		return at < 0 ? jid : jid.substring(0, at);
	}

	/**
	 * The message with each face token shown as its face image, 20 dp high in lists (small) and
	 * 30 dp in the chat window; the text itself is unchanged.
	 */
	public static CharSequence convertNormalStringToSpannableString(Context context,
			String message, boolean small) {
		SpannableString value = new SpannableString(message == null ? "" : message);
		Map<String, Integer> faces = XXApp.getInstance().getFaceMap();
		// dp to px, rounded: 20 dp at density 1.5 gives 30 px.
		int size = (int) ((small ? 20 : 30) * context.getResources().getDisplayMetrics().density + 0.5f);
		Matcher m = FACE.matcher(value);
		while (m.find()) {
			Integer id = faces.get(m.group());
			// Tokens missing from the face map stay plain text.
			if (id == null)
				continue;
			Drawable face = context.getResources().getDrawable(id);
			face.setBounds(0, 0, size, size);
			// EXCLUSIVE_EXCLUSIVE: text inserted next to the token does not join the image span.
			value.setSpan(new ImageSpan(face, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return value;
	}
}
