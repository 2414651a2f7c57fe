/*
 * Round-trips voice, picture, file and location messages through Msg.toJson and
 * Msg.analyseMsgBody, and checks that a plain text body parses as TYPE[1] with the text unchanged.
 * Every body is then stored through ChatProvider under its own jid. RecentChatAdapter must show,
 * for each contact, the label for its kind, and the text message word for word.
 */
package com.ixrilor.entity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrilor.R;
import com.ixrilor.adapter.RecentChatAdapter;
import com.ixrilor.db.ChatProvider;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MsgTest {
	@Test
	public void eachKindSurvivesJsonAndRecentChatsShowItsLabel() {
		// built as ChatActivity builds them: voice, picture, file, location; then plain text
		Msg[] sent = {
				new Msg("10002", "3", "1970-01-01 08:00", "10001", Msg.TYPE[0], "1.amr", "3", "/sd/1.amr", "19700101080000"),
				new Msg("10002", "发送图片", "2014-03-05 09:07", "10001", Msg.TYPE[2], "a.jpg", "1394", "/sd/a.jpg", "20140305090712"),
				new Msg("10002", "发送文件", "2014-03-05 09:07", "10001", Msg.TYPE[3], "b.txt", "1394", "/sd/b.txt", "20140305090712"),
				new Msg("10002", "北京市", "2014-03-05 09:07", "10001", Msg.TYPE[4], "39.9", "1394", "116.4", "20140305090712") };
		String[] labels = { "[语音]", "[图片]", "[文件]", "[位置消息]", "你好[f001]" };
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		for (int i = 0; i < labels.length; i++) {
			// Index 4 has no Msg, so its label doubles as the body and is sent as raw text rather
			// than JSON.
			String body = i < sent.length ? Msg.toJson(sent[i]) : labels[i];
			Msg got = Msg.analyseMsgBody(body);
			if (i < sent.length) {
				// Only the fields compared here have to survive the JSON round trip.
				assertEquals(sent[i].getType(), got.getType());
				assertEquals(sent[i].getMsg(), got.getMsg());
				assertEquals(sent[i].getTime(), got.getTime());
				assertEquals(sent[i].getpathName(), got.getpathName());
				assertEquals(sent[i].getFilePath(), got.getFilePath());
			} else {
				assertEquals(Msg.TYPE[1], got.getType());
				assertEquals(body, got.getMsg());
			}
			ContentValues values = new ContentValues();
			// Distinct dates and the jids 10000 to 10004 give each body its own row, named by the
			// part before the @.
			values.put("date", 1000L + i);
			values.put("from_me", 1);
			values.put("jid", "1000" + i + "@ixrilor");
			values.put("message", body);
			values.put("read", 1);
			activity.getContentResolver().insert(ChatProvider.CONTENT_URI, values);
		}
		RecentChatAdapter adapter = new RecentChatAdapter(activity);
		// requery loads the inserted rows before the rows are counted.
		adapter.requery();
		Map<String, String> shown = new HashMap<String, String>();
		for (int p = 0; p < adapter.getCount(); p++) {
			// A null convertView makes the adapter inflate a fresh row for each position.
			View row = adapter.getView(p, null, new FrameLayout(activity));
			shown.put(((TextView) row.findViewById(R.id.recent_list_item_name)).getText().toString(),
					((TextView) row.findViewById(R.id.recent_list_item_msg)).getText().toString());
		}
		// Rows are matched by name, so the order the adapter lists them in does not matter.
		for (int i = 0; i < labels.length; i++)
			assertEquals(labels[i], shown.get("1000" + i));
	}
}
