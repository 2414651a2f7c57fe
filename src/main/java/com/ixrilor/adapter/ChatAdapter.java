/*
 * Binds a chat-history cursor to list rows for text, picture, voice, file and location messages.
 * getView reads the cursor back to front and parses each body into a Msg. It inflates a fresh sent
 * or received layout for the type, fills a ViewHolder from it, and passes both to one of two
 * bindViewData overloads, which set avatar, time and content and attach click and long-click
 * handlers. Picture, file and voice rows may start a thread that polls the global transfer state
 * in Msg and posts progress to a Handler on the adapter's thread. Long presses store the row's
 * text and id in shared fields, which the popup's copy and delete buttons then read.
 */
package com.ixrilor.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixrilor.R;
import com.ixrilor.activity.ChatActivity;
import com.ixrilor.activity.SplashActivity;
import com.ixrilor.entity.Msg;
import com.ixrilor.manager.clipBoardManager;
import com.ixrilor.map.BaiduMapOverlayActivity;
import com.ixrilor.smack.SmackImpl;
import com.ixrilor.util.L;
import com.ixrilor.util.OpenfileFunction;
import com.ixrilor.util.PreferenceUtils;
import com.ixrilor.util.TimeUtil;
import com.ixrilor.util.XMPPHelper;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Also the listener for both popup menus, so a single onClick serves copy and delete for every
 * row.
 */
public class ChatAdapter extends SimpleCursorAdapter implements View.OnClickListener{

	/** 收到消息后延迟标记为已读的时间(毫秒) */
	private static final int DELAY_NEWMSG = 1000;
	// Rows are not reused, so the maps hold their views weakly: a discarded row leaves them.
	private Map<TextView, String> idMap = new WeakHashMap<TextView, String>();
	/**
	 * Maps picture and voice views to their row ids, for delete after a long press.
	 */
	private Map<ImageView, String> idMap1 = new WeakHashMap<ImageView, String>();
	/**
	 * Maps file-row containers to their row ids, for delete after a long press.
	 */
	private Map<LinearLayout, String> idMap2 = new WeakHashMap<LinearLayout, String>();
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Text of the most recent long press or menu, read by the copy button.
	 */
	String contentString;
	/**
	 * The popup shown last; onClick dismisses this one.
	 */
	PopupWindow window;
	/**
	 * Row id, as a string, of the view long-pressed last; the delete button parses it.
	 */
	String _packid;
	public static double longitude;
	public static double latitude;
	String longit;
	String lat;
	private ChatAdapter chat_adapter;
	int SCALE=1;
	/**
	 * Created in the constructor, so it runs on the thread that built the adapter; transfer
	 * threads post progress to it.
	 */
	private Handler showPicHandle;
	/**
	 * Last bitmap decoded for an avatar or picture; each bind overwrites it.
	 */
	public Bitmap bitmap=null;
	/**
	 * Raw body of the row getView read most recently; picture, file and voice long presses copy
	 * this field as it stands at press time.
	 */
	String message;
	/**
	 * Shared file path, rewritten by each picture bind and by each click before it is opened.
	 */
	String path="";
	/**
	 * Set to the current time on each pass of a send-progress poll.
	 */
	long transfertime;
	/**
	 * Tap counter shared by every file row; the file click handler reads its parity.
	 */
	int audioTapCount=0;
	Bitmap newBitmap=null;
	/**
	 * Holder most recently passed to setHolder by a transfer thread.
	 */
	ViewHolder holder;
	/**
	 * With layout 0 and no target ids the base adapter binds nothing itself; getView does all
	 * inflating and binding.
	 */
	public ChatAdapter(Context context, Cursor cursor, String[] from) {
		// 注意传进来的cursor是反过来的，adapter加载的时候，将id转换一下即可
		super(context, 0, cursor, from, null);
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		// Kept so the progress handler can call notifyDataSetChanged on this adapter.
		this.chat_adapter = this;
		showPicHandle=new showPicTransfered();
	}

	/**
	 * 重载SimpleCursorAdapter的getView函数
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cursor cursor = this.getCursor();
		// Example: with 5 rows, position 0 reads cursor row 4 and position 4 reads row 0, so the
		// last cursor row is shown first.
		int curp = cursor.getCount() - 1 - position;
		cursor.moveToPosition(curp);

		// All six columns are looked up by name, so the cursor must contain date, _id, message,
		// from_me, jid and read.
		long dateMilliseconds = cursor.getLong(cursor.getColumnIndex("date"));
		int _id = cursor.getInt(cursor.getColumnIndex("_id"));
		String date = TimeUtil.getChatTime(dateMilliseconds);
		message = cursor.getString(cursor.getColumnIndex("message"));
		int come = cursor.getInt(cursor.getColumnIndex("from_me"));
		boolean from_me;
		// Only a from_me value of 1 counts as sent by this account; any other value is treated as
		// received.
		if(come==1){
			from_me=true;
		}else{
			from_me=false;
		}
		String jid = cursor.getString(cursor.getColumnIndex("jid"));
		// A value of 0 here means unread, which triggers the delayed mark-as-read below.
		int delivery_status = cursor.getInt(cursor.getColumnIndex("read"));
		
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view1; // 当前消息view

		// The parsed type picks the layout: TYPE[2] picture, TYPE[0] voice, TYPE[3] file, TYPE[4]
		// location, anything else plain text.
		Msg chatMsg = Msg.analyseMsgBody(message) ;
		
		// Every branch inflates a new view and ignores convertView, so no row is ever recycled.
		if (come == 1) {
			if (chatMsg.getType().equals(Msg.TYPE[2])) {
				view1 = mInflater.inflate(R.layout.chat_item_pic_right,
						parent, false);
				ViewHolder holder = buildHolder(view1, chatMsg.getType());
				// The holder is stored under ic_launcher's id plus come, so sent and received rows
				// use different keys: ic_launcher+1 for sent, ic_launcher for received.
				view1.setTag(R.drawable.ic_launcher + come, holder);
				// The app_name tag records which key holds this row's holder.
				view1.setTag(R.string.app_name, R.drawable.ic_launcher
						+ come);
				bindViewData(holder, date, from_me, jid, chatMsg,
						delivery_status, come, _id);
			} else if (chatMsg.getType().equals(Msg.TYPE[0])){ // 语音消息
				view1 = mInflater.inflate( R.layout.row_sent_voice, null);
				ViewHolder holder = buildHolder1(view1, chatMsg.getType());
				view1.setTag(R.drawable.ic_launcher + come, holder);
				view1.setTag(R.string.app_name,
						R.drawable.ic_launcher + come);
				bindViewData(holder, date, from_me, jid, chatMsg,
						delivery_status, come,_id);
				
			}else if (chatMsg.getType().equals(Msg.TYPE[3])) { // 文件消息
				view1 = mInflater.inflate( R.layout.row_sent_file, parent, false);
				ViewHolder holder = buildHolder2(view1, chatMsg.getType());
				view1.setTag(R.drawable.ic_launcher + come, holder);
				view1.setTag(R.string.app_name,
						R.drawable.ic_launcher + come);
				bindViewData(holder, date, from_me, jid, chatMsg,
						delivery_status, come,_id);
				
			}  else if(chatMsg.getType().equals(Msg.TYPE[4])){ // 地理位置
				view1 = mInflater.inflate( R.layout.row_sent_location, parent, false);
				ViewHolder holder = buildHolder3(view1, chatMsg.getType());
				view1.setTag(R.drawable.ic_launcher + come, holder);
				view1.setTag(R.string.app_name,
						R.drawable.ic_launcher + come);
				bindViewData(holder, date, from_me, jid, chatMsg,
						delivery_status, come,_id);
				
			} else { // 普通消息
				view1 = mInflater.inflate(R.layout.chat_item_right, parent,
						false);
				ViewHolder holder = buildHolder(view1);
				view1.setTag(R.drawable.ic_launcher + come, holder);
				view1.setTag(R.string.app_name, R.drawable.ic_launcher
						+ come);
				// Plain text rows pass the raw message string, not the parsed Msg, to the text
				// overload.
				bindViewData(holder, date, from_me, jid, message,
						delivery_status, _id);
			}
		} else {
			if (chatMsg.getType().equals(Msg.TYPE[2])) {
				view1 = mInflater.inflate(R.layout.chat_item_pic_left,
						parent, false);
				ViewHolder holder = buildHolder(view1, chatMsg.getType());
				view1.setTag(R.drawable.ic_launcher + come, holder);
				view1.setTag(R.string.app_name, R.drawable.ic_launcher
						+ come);
				bindViewData(holder, date, from_me, jid, chatMsg,
						delivery_status, come, _id);
			}
			else if (chatMsg.getType().equals(Msg.TYPE[0])){ // 语音消息
				view1 = mInflater.inflate( R.layout.row_received_voice, null);
				ViewHolder holder = buildHolder1(view1, chatMsg.getType());
				view1.setTag(R.drawable.ic_launcher + come, holder);
				view1.setTag(R.string.app_name,
						R.drawable.ic_launcher + come);
				bindViewData(holder, date, from_me, jid, chatMsg,
						delivery_status, come,_id);
				
			
			} else if (chatMsg.getType().equals(Msg.TYPE[3])) { // 文件消息
				view1 = mInflater.inflate( R.layout.row_received_file, parent, false);
				ViewHolder holder = buildHolder2(view1, chatMsg.getType());
				view1.setTag(R.drawable.ic_launcher + come, holder);
				view1.setTag(R.string.app_name,
						R.drawable.ic_launcher + come);
				bindViewData(holder, date, from_me, jid, chatMsg,
						delivery_status, come,_id);
				
			}  else if(chatMsg.getType().equals(Msg.TYPE[4])){ // 地理位置
				view1 = mInflater.inflate( R.layout.row_received_location, parent, false);
				ViewHolder holder = buildHolder3(view1, chatMsg.getType());
				view1.setTag(R.drawable.ic_launcher + come, holder);
				view1.setTag(R.string.app_name,
						R.drawable.ic_launcher + come);
				bindViewData(holder, date, from_me, jid, chatMsg,
						delivery_status, come,_id);
			}else { // 普通消息
				view1 = mInflater.inflate(R.layout.chat_item_left, null); // 消息样式，你可以根据消息来源制作不同的样式，这里只是简单实现
				ViewHolder holder = buildHolder(view1);
				view1.setTag(R.drawable.ic_launcher + come, holder);
				view1.setTag(R.string.app_name, R.drawable.ic_launcher
						+ come);
				bindViewData(holder, date, from_me, jid, message,
						delivery_status, _id);
			}
		}

		// 收到的未读消息延迟标记为已读
		if (!from_me && delivery_status == 0) {
			// Each time an unread received row is built it schedules a mark, until a refreshed
			// cursor shows read as 1.
			markAsReadDelayed(_id, DELAY_NEWMSG);
		}

		return view1;
	}

	private void setIcon(ViewHolder holder,String jid,boolean com){
		if(com){
            String Id=SplashActivity.mAccount;
			String iconpath = ChatActivity.ICON_ROOT_PATH+"/"+Id+".png";
		    File forg = new File(iconpath);
		    bitmap=null;
			if(forg.exists()){
		        // When decodeFile returns null the default avatar is set as background, and the
		        // image keeps whatever it had.
		        bitmap= SmackImpl.decodeFile(forg,200);
		    	if(bitmap==null){
		    	holder.avatar.setBackgroundResource(R.drawable.login_default_avatar);
		    }else{
			holder.avatar.setImageBitmap(bitmap);
			}
			}
			else{
				holder.avatar.setBackgroundResource(R.drawable.login_default_avatar);
			}
		}else{
			String Id=jid;
				// Only jids containing "@ixrilor" get an avatar set here.
				if(Id.contains("@ixrilor")){
					Id=Id.replace("@ixrilor", ""); 
					String iconpath = ChatActivity.ICON_ROOT_PATH+"/"+Id+".png";
				    File forg = new File(iconpath);
					if(forg.exists()){
				        bitmap= SmackImpl.decodeFile(forg,200);
				    	if(bitmap==null){
				    	holder.avatar.setBackgroundResource(R.drawable.login_default_avatar);
				    }else{
					holder.avatar.setImageBitmap(bitmap);
					}
					}
				
					else{
						holder.avatar.setBackgroundResource(R.drawable.login_default_avatar);
					}
				}
		}
	}
	/**
	 * 延迟将消息标记为已读.
	 * 
	 * @param id
	 * @param delay
	 *            (ms)
	 */
	private void markAsReadDelayed(final int id, final int delay) {
		// The no-argument Handler binds to the calling thread, the UI thread during getView, so
		// markAsRead runs there after the delay.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				markAsRead(id);
			}
		}, delay);
	}

	private void markAsRead(int id) {
		Uri rowuri = Uri.parse("content://com.ixrilor.xx.provider.Chats"
				+ "/chats/" + id);
		L.d("markAsRead: " + rowuri);
		ContentValues values = new ContentValues();
		values.put("read", 1);
		mContext.getContentResolver().update(rowuri, values, null, null);
	}

	/**
	 * Binds a plain text row: avatar, spannable text, time and a long press that opens the copy
	 * and delete menu.
	 */
	private void bindViewData(ViewHolder holder, String date, boolean from_me,
			String from, String message, int delivery_status, int id) {
		setIcon(holder,from,from_me);
		if(from_me){
			// The preference defaults to true, so the own avatar is hidden only when it is
			// explicitly false.
			boolean show = PreferenceUtils
					.getPrefBoolean(mContext,
							"show_my_head", true);
			if(!show){
				holder.avatar.setVisibility(View.GONE);
			}
		}
		holder.content.setText(XMPPHelper.convertNormalStringToSpannableString(mContext,message,false));
		holder.time.setText((date));
		// Keyed by the content view itself, so the long-press handler can look up the id from the
		// view it receives.
		idMap.put(holder.content, String.valueOf(id));
		holder.content.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(final View v) {
				// Takes the text as shown at press time.
				contentString=holder.content.getText().toString();
				_packid=idMap.get(v);
				showDialog3(v,contentString);
				return true;
			}
		});
	
	}

	/**
	 * Binds picture, file, voice and location rows; each holder field it touches must come from
	 * the builder matching the type. Any exception stops binding for the row and is only printed.
	 */
	private void bindViewData(final ViewHolder holder, final String date, boolean from_me,
			String from, final Msg chatMsg, int delivery_status,final int come, final int id) {
		setIcon(holder,from,from_me);
		if(from_me){
			boolean show = PreferenceUtils
					.getPrefBoolean(mContext,
							"show_my_head", true);
			if(!show){
				holder.avatar.setVisibility(View.GONE);
			}
		}
		try {
			if (Msg.TYPE[1].equals(chatMsg.getType())) {
				holder.time.setText(date);
				holder.content.setText(XMPPHelper.
						convertNormalStringToSpannableString
						(mContext,chatMsg.getMsg(),false));
			} else if (Msg.TYPE[2].equals(chatMsg.getType())) {
				holder.time.setText(date);
				String filename = chatMsg.getpathName();// 文件名
				path=chatMsg.getFilePath();//文件路径
				// Received pictures are read from FILE_ROOT_PATH by file name and sent ones from the
				// stored path, the same file the click handler below opens.
				if(come==0){//接收者
					path=ChatActivity.FILE_ROOT_PATH+ "/" +filename;
				}
				// May start a thread that shows this row's transfer progress.
				prosser(filename,holder);
				File pathfile=new File(path);
				if(pathfile.exists()){
				bitmap=SmackImpl.decodeFile(pathfile,200);
				// newBitmap keeps the same reference as bitmap.
				newBitmap=bitmap;
			    if(bitmap==null){
			    	holder.iv_sendPicture.setImageResource(R.drawable.default_image);	
			    }else{
				holder.iv_sendPicture.setImageBitmap(bitmap);
				}
			    
				}
				else {
					holder.iv_sendPicture.setImageResource(R.drawable.default_image);	
				}
				
				idMap1.put(holder.iv_sendPicture, String.valueOf(id));
				holder.iv_sendPicture.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The path is worked out again at click time because the shared field may
						// hold another row's path by then.
						path=chatMsg.getFilePath();
						if(come==0){//接收者
							path=ChatActivity.FILE_ROOT_PATH+"/"+chatMsg.getpathName();
						}
						Intent intent=OpenfileFunction.openFile(mContext,path);
						if(intent!=null)
							mContext.startActivity(intent);
					}
				});
				holder.iv_sendPicture.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						// contentString takes the adapter's message field as it stands at press
						// time.
						contentString=message;
						_packid=idMap1.get(v);
						showDialog2(v,contentString);
						return true;
					}
				});
				
			
			} else if (Msg.TYPE[3].equals(chatMsg.getType())) {
				holder.time.setText(date);
				String filename = chatMsg.getpathName();
				// Starts a progress thread only while a global transfer is running.
				prosser(filename,holder);

				if(filename==null) {
					holder.tv_file_name.setText("文件不存在");
				}else{
				holder.tv_file_name.setText(filename);
				}
				idMap2.put(holder.fileLayout, String.valueOf(id));
				
				holder.fileLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						path=chatMsg.getFilePath();//文件路径
						if(come==0){
							path=ChatActivity.FILE_ROOT_PATH+"/"+chatMsg.getpathName();//文件路径
						}
					
						// 音频文件点击一次播放，再点击一次停止
						if(path.contains(".m4a")||path.contains(".mp3")||path.contains(".mid")||
								path.contains(".xmf")||path.contains(".ogg")||path.contains(".wav")||path.contains(".amr")){
							// audioTapCount counts taps across all file rows: odd counts open the audio
							// file, even counts release the shared player if it is playing.
							audioTapCount++;
							// Example: the first tap makes the count 1, odd, and opens the file;
							// the second makes it 2, even, and releases the player if it is
							// playing, and otherwise does nothing. With no player yet, every tap
							// opens the file.
							if(!(audioTapCount%2==0)||OpenfileFunction.mPlayer==null){
								Intent intent=OpenfileFunction.openFile(mContext,path);
								if(intent!=null)
									mContext.startActivity(intent);
							}
							else if(OpenfileFunction.mPlayer.isPlaying()){
								OpenfileFunction.mPlayer.release();
							}
						}else{
							// With an odd count and a player that is playing, the count resets to
							// 0 and the player is released before the non-audio file opens.
							if(!(audioTapCount%2==0)&&OpenfileFunction.mPlayer!=null){
								if(OpenfileFunction.mPlayer.isPlaying()){
									audioTapCount=0;
									OpenfileFunction.mPlayer.release();
								}
							}
							Intent intent=OpenfileFunction.openFile(mContext,path);
							if(intent!=null)
								mContext.startActivity(intent);
						}
					}
				});
				
				holder.fileLayout.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						contentString=message;
						_packid=idMap2.get(v);
						showDialog2(v,contentString);
						return true;
					}
				});
				
				
			} else if (Msg.TYPE[0].equals(chatMsg.getType())) {
				holder.time.setText(date);
				String filename = chatMsg.getpathName();
				prosser(filename,holder);
				// This field is only checked for null; the length shown comes from measuring the
				// file.
				String voiceSize=chatMsg.getTime();
				// The duration is measured from the file a click opens: FILE_ROOT_PATH for received ones.
				int seconds=gettime(come==0?ChatActivity.FILE_ROOT_PATH+"/"+filename:chatMsg.getFilePath());
				if(voiceSize!=null){
					// A missing file measures 0; any other duration shows as seconds.
					if(seconds==0) {
						holder.tv_length.setText("语音消息不存在");
					} else {
						holder.tv_length.setText(seconds + "''");
					}
				}else{
					holder.tv_length.setText("语音消息不存在");
				}
				idMap1.put(holder.iv_voice, String.valueOf(id));
				holder.iv_voice.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						path=chatMsg.getFilePath();
						if(come==0){//是接收者
							path=ChatActivity.FILE_ROOT_PATH+"/"+chatMsg.getpathName();
						}
						
						Intent intent=OpenfileFunction.openFile(mContext,path);
						if(intent!=null)
							mContext.startActivity(intent);
					}
				});
				
				holder.iv_voice.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						contentString=message;
						_packid=idMap1.get(v);
						showDialog2(v,contentString);
						return true;
					}
				});
				
			} else if(Msg.TYPE[4].equals(chatMsg.getType())){
				holder.time.setText(date);
				String address1=chatMsg.getMsg();
				longit=chatMsg.getFilePath();
				lat=chatMsg.getpathName();
				// Location messages carry latitude in the path-name field and longitude in the
				// file-path field (as ChatActivity sends them); a non-numeric value throws and is
				// caught below, leaving the row partly bound.
				final double longitude=Double.parseDouble(longit);
				final double latitude=Double.parseDouble(lat);
				// A location sent without a fix has no address.
				if(address1==null||address1.equals("null")){
					holder.tv_location.setText("定位到当前位置失败");
				}else{
				holder.tv_location.setText(address1);
				}
				idMap.put(holder.tv_location, String.valueOf(id));
				// The map activity receives the coordinates under the keys "lat" and "long".
				holder.tv_location.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								BaiduMapOverlayActivity.class);
						intent.putExtra("lat", latitude);
						intent.putExtra("long", longitude);
						mContext.startActivity(intent);
					}
				});
				holder.tv_location.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						// The copy takes this row's shown place, as a text row's copy takes its text.
						contentString=holder.tv_location.getText().toString();
						_packid=idMap.get(v);
						showDialog3(v,contentString);
						return true;
					}
				});
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a clip's length in whole seconds, rounded up, from a synchronous prepare: 2300 ms
	 * gives ceil(2.3) = 3. An IOException sets filePath to "0" as a marker that forces the result
	 * to 0.
	 */
	private int gettime(String filePath) {
		int timelong1=0;// 要展示的时间
		final MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(filePath);
			player.prepare();
		
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			filePath="0";
			e.printStackTrace();
		}
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				int mFileLength = mp.getDuration();
				new StringBuilder(String.valueOf(mFileLength/1000)).append("''").toString();
			}
		});
			
		  
		 double timelong=Math.ceil(player.getDuration()/1000.0);
		 timelong1=(int) timelong;
		  // The player is stopped and released on each call, so every voice bind creates and frees
		  // one player.
		  player.stop();
		  player.release();
		  
		  if(filePath.equals("0")){
			  timelong1=0;
		  }
		return timelong1;
	}


	/**
	 * Polls the global transfer state in Msg on a new thread and posts progress for this row's
	 * holder to showPicHandle.
	 */
	private void prosser(final String fileName, final ViewHolder holder) {
		// A thread starts only while one of the two global statuses is "transfer", and each bind
		// starts its own, so rebuilding rows during a transfer starts more threads.
		if(Msg.RECIEVE_FILE_STATUS.equals("transfer")||Msg.TRANSFER_STATUS.equals("transfer")){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Date d1=new Date();
					try {
						double d3=0;
						// When both statuses are "transfer", the receive status is the one
						// followed.
						if(Msg.RECIEVE_FILE_STATUS.equals("transfer")){
							
							while (!Msg.RECIEVE_FILE_STATUS.equals("done")&& d3<10) {
								// Progress is posted only when this row's file name contains the
								// current non-empty transfer name.
								if(fileName.contains(Msg.RECIEVE_FILE_NAME)&&!Msg.RECIEVE_FILE_NAME.equals("")){
									setHolder(holder);
									showPicHandle.obtainMessage(2, holder).sendToTarget();
									Date d2=new Date();
									 // Elapsed whole minutes by long division: 599,999 ms gives 9
									 // and 600,000 ms gives 10, which ends the loop, so polling
									 // stops after 10 minutes.
									 d3=(d2.getTime()-d1.getTime())/1000/60;
									Thread.sleep(300);
								}
							}
							// Code 1 hides the progress views and refreshes the list; setting the
							// status to "done" ends any other thread polling it.
							setHolder(holder);
							showPicHandle.obtainMessage(1, holder).sendToTarget();
							Msg.RECIEVE_FILE_STATUS="done";
							
						}else{
							while (!Msg.TRANSFER_STATUS.equals("done")&& d3<10) {
								transfertime=System.currentTimeMillis();
								// Only updates when this row's file name contains the current
								// non-empty send name.
								if(fileName.contains(Msg.TRANSFER_FILE_NAME)&&!Msg.TRANSFER_FILE_NAME.equals("")){
									setHolder(holder);
									showPicHandle.obtainMessage(3, holder).sendToTarget();
									 Date d2=new Date();
									 d3=(d2.getTime()-d1.getTime())/1000/60;
									Thread.sleep(300);
								
								}
								
							}
							setHolder(holder);
							showPicHandle.obtainMessage(1, holder).sendToTarget();
							
							Msg.TRANSFER_STATUS="done";
						}
						
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		
	}

	/**
	 * Runs on the thread that built the adapter and updates the holder each message carries, the
	 * row of the thread that sent it. Code 1 hides progress and refreshes the list, 2 shows
	 * receive progress, and 3 shows send progress.
	 */
	class showPicTransfered extends Handler{

		@Override
		public void handleMessage(Message msg) {
				// Each message carries the holder of the row whose thread sent it.
				ViewHolder holder = (ViewHolder) msg.obj;
				switch (msg.what) {
				case 1:
					holder.pb_sending.setVisibility(View.GONE);
					holder.percentage.setVisibility(View.GONE);
					// The refresh rebuilds every row with a new inflate, so the finished file is
					// read again.
					chat_adapter.notifyDataSetChanged();
					
					break;
				case 2:
					holder.pb_sending.setVisibility(View.VISIBLE);	
					holder.percentage.setVisibility(View.VISIBLE);
					// The percentage is read from the global at handling time, not when the
					// message was sent.
					holder.pb_sending.setProgress(Msg.RECIEVE_PROGRESS);
					
					holder.percentage
							.setText(Msg.RECIEVE_PROGRESS + "%");
					
					break;
				case 3:
					holder.pb_sending.setVisibility(View.VISIBLE);	
					holder.percentage.setVisibility(View.VISIBLE);
					holder.pb_sending.setProgress(Msg.TRANSFER_PROGRESS);
					
					holder.percentage
							.setText(Msg.TRANSFER_PROGRESS+ "%");
			        

					break;
				}
			}

		
	}
		
	
	/**
	 * Shows a 60 dp wide popup under the pressed view with a single delete button (button4).
	 */
	private void showDialog2(View v, String content) {
		contentString=content;
		final View layoutMenu = mInflater.inflate(R.layout.long_menu, null); 
		   window = new PopupWindow(layoutMenu, 
				   SplashActivity.dip2px(mContext, 60), 
				   ViewGroup.LayoutParams.WRAP_CONTENT);//动态设置PopupWindow的高度和宽度   
		
		window.setFocusable(true);  
		// A background drawable together with focusable and outside-touchable lets a tap outside
		// the popup dismiss it.
		window.setBackgroundDrawable(new ColorDrawable());
		window.setOutsideTouchable(true); 
		window.showAsDropDown(v, 0, 0);

		TextView button1 = (TextView)layoutMenu.findViewById(R.id.button4);

		button1.setOnClickListener(this);
	}

	/**
	 * Shows a 120 dp wide popup with button1 (copy), button2 and button4 (delete); button4 is made
	 * visible explicitly.
	 */
	private void showDialog3(View v, String content) {
		contentString = content;
		final View layoutMenu = mInflater.inflate(R.layout.longpress_menu,
				null);
		window = new PopupWindow(layoutMenu, SplashActivity.dip2px(mContext,
				120), ViewGroup.LayoutParams.WRAP_CONTENT);// 动态设置PopupWindow的高度和宽度

		window.setFocusable(true);
		window.setBackgroundDrawable(new ColorDrawable());
		window.setOutsideTouchable(true);
		window.showAsDropDown(v, 0, 0);
		TextView button1 = (TextView) layoutMenu.findViewById(R.id.button1);
		TextView button2 = (TextView) layoutMenu.findViewById(R.id.button2);
		TextView button4 = (TextView) layoutMenu.findViewById(R.id.button4);
		button4.setVisibility(View.VISIBLE);

		button1.setOnClickListener(this);

		button2.setOnClickListener(this);
		button4.setOnClickListener(this);
	}

	/**
	 * Builds the holder for plain text rows; fields not set here stay null.
	 */
	private ViewHolder buildHolder(View convertView) {

		ViewHolder holder = new ViewHolder();
		holder.content = (TextView) convertView.findViewById(R.id.textView2);
		holder.time = (TextView) convertView.findViewById(R.id.datetime);
		holder.avatar = (ImageView) convertView.findViewById(R.id.icon);
		return holder;
	}
	/**
	 * Only the picture branches call this, so picture rows get iv_sendPicture together with the
	 * progress views.
	 */
	private ViewHolder buildHolder(View convertView,String type) {

		ViewHolder holder = new ViewHolder();
		holder.time = (TextView) convertView.findViewById(R.id.datetime);
		holder.avatar = (ImageView) convertView.findViewById(R.id.icon);
		holder.percentage = (TextView) convertView.findViewById(R.id.percentage);
		holder.pb_sending = (ProgressBar) convertView
				.findViewById(R.id.pb_sending);
		if(type.equals(Msg.TYPE[2])){
            holder.iv_sendPicture=(ImageView) convertView.findViewById(R.id.iv_sendPicture);
        }else{
			holder.content = (TextView) convertView.findViewById(R.id.textView2);
        }
		
		return holder;
	}
	
	
	/**
	 * Delete parses _packid and removes that message; copy puts contentString on the clipboard.
	 * Any other id, including button2, leaves the popup open.
	 */
	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		switch (viewID) {
		case R.id.button4:
			clipBoardManager.deletMsg(mContext, Integer
					.parseInt(_packid));
			window.dismiss();
			break;
		case R.id.button1:
			clipBoardManager.copy(contentString, mContext);
			window.dismiss();
			break;
		
		}
	}

	/**
	 * Builds the holder for voice rows: time, avatar, progress views, the voice icon and the
	 * length label.
	 */
	private ViewHolder buildHolder1(View convertView, String type){

		ViewHolder holder = new ViewHolder();

		holder.time = (TextView) convertView.findViewById(R.id.datetime);
		holder.avatar = (ImageView) convertView.findViewById(R.id.icon);
		holder.pb_sending = (ProgressBar) convertView
				.findViewById(R.id.pb_sending);
		holder.percentage = (TextView) convertView.findViewById(R.id.percentage);
		holder.iv_voice=(ImageView) convertView.findViewById(R.id.iv_voice);
		holder.tv_length=(TextView) convertView.findViewById(R.id.tv_length);

		return holder;
	}
	/**
	 * Builds the holder for file rows; clicks and long presses are attached to ll_file_container.
	 */
	private ViewHolder buildHolder2(View convertView, String type){
            ViewHolder holder = new ViewHolder();
            holder.pb_sending = (ProgressBar) convertView
					.findViewById(R.id.pb_sending);
            holder.percentage = (TextView) convertView.findViewById(R.id.percentage);
            holder.time = (TextView) convertView.findViewById(R.id.datetime);
            holder.avatar = (ImageView) convertView.findViewById(R.id.icon);
            holder.tv_file_name=(TextView) convertView.findViewById(R.id.tv_file_name);
            holder.fileLayout=(LinearLayout) convertView.findViewById(R.id.ll_file_container);
            return holder;
	}
	/**
	 * The holder last given to a transfer thread; the handler takes each message's own holder.
	 */
	public void setHolder(ViewHolder holder){
		this.holder=holder;
	}
	public ViewHolder getHolder(){
		return holder;
	}
	/**
	 * Location holders have no progress views, and location binding never starts a progress
	 * thread.
	 */
	private ViewHolder buildHolder3(View convertView, String type){
  
        ViewHolder holder = new ViewHolder();
        holder.time = (TextView) convertView.findViewById(R.id.datetime);
        holder.avatar = (ImageView) convertView.findViewById(R.id.icon);
		holder.tv_location = (TextView) convertView
				.findViewById(R.id.tv_location);

		return holder;
	}


	/**
	 * One holder per row, filled by the builder that matches the message type; fields that builder
	 * does not set stay null.
	 */
	private static class ViewHolder {
		TextView content;
		TextView time;
		TextView percentage;
		ImageView avatar;
		TextView tv_file_name;
		LinearLayout fileLayout;
		ProgressBar pb_sending;
		ImageView iv_sendPicture;
		ImageView iv_voice;
		TextView   tv_length;
		TextView tv_location;
	}

}
