/*
 * Robolectric tests for the profile screen userBasicActivity and the changeBasicinfoActivity it
 * opens, run against a server account registered in setUp. The stored preferences and the
 * SplashActivity statics are set as a finished login leaves them, and the profile cache in
 * Utils.users is emptied. The profile loads off the main thread, so open waits until the name line
 * shows the expected name. The helpers nickname and change submit a form and wait for the
 * answering toast. menu taps a row of the right-hand popup: row 0 is the album, 1 the camera and 3
 * the info editor. uploaded checks an avatar on the screen and in the account's vCard.
 */
package com.ixrilor.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrilor.Host;
import com.ixrilor.R;
import com.ixrilor.activity.ChatActivity;
import com.ixrilor.activity.RegisterAcivityTest;
import com.ixrilor.activity.SplashActivity;
import com.ixrilor.entity.Msg;
import com.ixrilor.service.XXService;
import com.ixrilor.util.PreferenceUtils;
import com.ixrilor.util.Utils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserBasicActivityTest {
	private XXService service;
	/**
	 * number is the account that add returns for this phone; both change with each test.
	 */
	private String number, phone = RegisterAcivityTest.phone();

	@Before
	public void setUp() throws Exception {
		service = Host.start();
		// Registers a fresh account with the password "secret_1" and the generated phone before
		// every test.
		number = RegisterAcivityTest.add("secret_1", phone);
		PreferenceUtils.setPrefString(service, "account", number);
		PreferenceUtils.setPrefString(service, "password", "secret_1");
		SplashActivity.mAccount = number; // what the login screen leaves
		SplashActivity.mPassword = "secret_1";
		// Emptied so the screen cannot show values cached by an earlier test.
		Utils.users.clear();
		Msg.basic = 0;
	}

	@After
	public void tearDown() {
		// Logs out after each test, so no session carries into the next one.
		service.logout();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private userBasicActivity open(Intent intent, final String name) throws Exception {
		final userBasicActivity a = Robolectric.buildActivity(userBasicActivity.class, intent).setup().get();
		// The name appears with the "姓名：" prefix only after the profile arrives, so the method
		// waits instead of reading it at once.
		Host.await(() -> text(a, R.id.user_name).equals("姓名：" + name));
		return a;
	}

	private void menu(userBasicActivity a, int row) {
		a.findViewById(R.id.show_right_fragment_btn).performClick();
		// The popup is found as the application's latest one, and row is a child index in its
		// tracks list.
		ViewGroup tracks = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.tracks);
		tracks.getChildAt(row).performClick();
	}

	/** The toast that answers (the server's answer comes off the main thread). */
	private String nickname(userBasicActivity a, String nick) throws Exception {
		a.findViewById(R.id.usernick_layout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.change_nick)).setText(nick);
		// Reset so the wait below cannot return a toast from an earlier step.
		ShadowToast.reset();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void showsTheProfileAndANewNickname() throws Exception {
		userBasicActivity a = open(null, "张三");
		assertEquals("邮箱：zs@example.com", text(a, R.id.useremail));
		assertEquals("电话：" + phone, text(a, R.id.userphone));
		assertEquals("昵称：小张", text(a, R.id.usernick));
		assertEquals("千通号：" + number, text(a, R.id.userqianqunum));

		// An empty nickname must be refused before anything is sent, and a valid one must update
		// the on-screen label.
		assertEquals("昵称不能为空", nickname(a, ""));
		assertEquals("昵称修改成功", nickname(a, "新昵称"));
		assertEquals("昵称：新昵称", text(a, R.id.usernick));
		Utils.users.clear();
		// After the cache is emptied, BasicInfo must refill Utils.users with the new nickname,
		// which shows it was saved on the server.
		XXService.BasicInfo();
		assertEquals("新昵称", Utils.users.get("nickname"));
		// back, and 返回 (which also logs out), both return to the home screen
		a.onBackPressed();
		userBasicActivity again = open(null, "张三");
		again.findViewById(R.id.show_left_fragment_btn).performClick();
		for (userBasicActivity left : new userBasicActivity[] { a, again }) {
			// The main looper is idled for each screen so its posted navigation runs before the
			// started activity is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(SplashActivity.class.getName(), shadowOf(left).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/**
	 * The name is always set to "李四", and the other three fields come from the arguments; the
	 * method returns the toast text that the submit produces.
	 */
	private String change(Activity c, String nick, String ph, String email) throws Exception {
		((EditText) c.findViewById(R.id.user_name1)).setText("李四");
		((EditText) c.findViewById(R.id.user_nickname1)).setText(nick);
		((EditText) c.findViewById(R.id.user_private_phone1)).setText(ph);
		((EditText) c.findViewById(R.id.user_email1)).setText(email);
		ShadowToast.reset();
		c.findViewById(R.id.submit_btn1).performClick();
		Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void otherInfoIsCheckedSavedAndShown() throws Exception {
		userBasicActivity a = open(null, "张三");
		menu(a, 3);
		// The intent that menu row 3 started is built into the editor, which must arrive prefilled
		// with the current name and phone.
		Activity c = Robolectric.buildActivity(changeBasicinfoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("张三", text(c, R.id.user_name1));
		assertEquals(phone, text(c, R.id.user_private_phone1));
		// Each invalid case must be rejected with its own toast: no nickname, no phone, a
		// malformed phone "12-34", and an email "ls@".
		assertEquals("请输入您的昵称", change(c, "", phone, ""));
		assertEquals("请输入电话号码", change(c, "小李", "", ""));
		assertEquals("电话号码有误，请输入正确的电话号码", change(c, "小李", "12-34", ""));
		assertEquals("邮箱格式不正确，请重新输入", change(c, "小李", phone, "ls@"));
		// a submit the server refuses, then the same submit again
		assertEquals("信息修改失败", RegisterAcivityTest.answering("-1", () -> change(c, "小李", "13900000000", "ls@example.org")));
		// The same values then succeed, so the earlier failure depended on the reply and not on
		// the input.
		assertEquals("信息修改成功", change(c, "小李", "13900000000", "ls@example.org"));

		Utils.users.clear();
		// The editor's next intent reopens the profile, which waits until the new name "李四" shows
		// before the other fields are checked.
		a = open(shadowOf(c).getNextStartedActivity(), "李四");
		assertEquals("邮箱：ls@example.org", text(a, R.id.useremail));
		assertEquals("电话：13900000000", text(a, R.id.userphone));
		assertEquals("昵称：小李", text(a, R.id.usernick));
	}

	/**
	 * Writes a blank RGB PNG of w by h pixels and creates its parent folders first.
	 */
	private void picture(File f, int w, int h) throws Exception {
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
	}

	/** Waits for "头像上传完成"; the account's vCard then holds f as its avatar, shown w px wide. */
	private void uploaded(userBasicActivity a, File f, int w) throws Exception {
		Host.await(() -> "头像上传完成".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		XMPPConnection c = Host.connect();
		// Logs in on a separate connection as the same account, using resource "check", to read
		// the stored vCard.
		c.login(number, "secret_1", "check");
		VCard card = new VCard();
		card.load(c);
		c.disconnect();
		assertArrayEquals(Files.readAllBytes(f.toPath()), card.getAvatar());
		ImageView shown = (ImageView) a.findViewById(R.id.userpicture);
		assertEquals(w, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aNewAvatarFromTheAlbumOrTheCameraIsUploadedAndShown() throws Exception {
		userBasicActivity a = open(null, "张三");
		ShadowToast.reset();
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		// The picture provider is registered under the authority "media", the same one the result
		// Uri below points into.
		Host.Pictures.paths = Arrays.asList(picked.getPath());
		picture(picked, 40, 30);
		Robolectric.setupContentProvider(Host.Pictures.class, "media");
		menu(a, 0);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// The album picture keeps its original 40-pixel width on screen.
		uploaded(a, picked, 40);

		menu(a, 1);
		IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
		Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 400 by 300 shot at the EXTRA_OUTPUT path the camera intent asks for; the result
		// then carries no data.
		picture(new File(out.getPath()), 400, 300);
		shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
		// The camera avatar is expected to be read from ICON_ROOT_PATH as number + ".png" and
		// shown 100 pixels wide rather than at the shot's 400.
		uploaded(a, new File(ChatActivity.ICON_ROOT_PATH, number + ".png"), 100);
	}
}
