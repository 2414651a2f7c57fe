/*
 * Lets the user browse the file system from the root folder and pick a file, then returns its path
 * and a size label to the calling activity. getFileDir rebuilds the name and path lists for one
 * folder and installs a new adapter. A click on a folder row lists that folder, falling back to
 * its parent if listing fails. A click on a file ends the screen through onExit with result code
 * 2.
 */
package com.ixrilor.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixrilor.R;
import com.ixrilor.adapter.FileAdapter;
import com.ixrilor.manager.PreferenceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FormFiles  extends Activity implements View.OnClickListener{
	 
	String fileSize;
	private int mTheme;

	private ListView listview;
	/**
	 * Kept index-aligned with pathlist, so row i in the list view opens pathlist.get(i).
	 */
	private List<String> items = null;// 存放名称
	private List<String> pathlist = null; // 存放路径
	private final String rootpath ="/";//根目录
	private String originalpath; //最初在Activity中获得的路径
	private ImageView returnbtn;//返回ImageView,返回到主要可传输界面
	@Override
	public void onClick(View arg0) {
		
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mTheme = PreferenceHelper.getTheme(this);//设置主题
		setTheme(mTheme);
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.frmfiles);
		listview = (ListView) findViewById(R.id.frmfiles_listview);
		returnbtn = (ImageView)findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				FormFiles.this.finish();//直接退出该界面，返回主界面
				
			}
			
		});
		getFileDir(rootpath);
		// 给listview添加控制
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				File file;
				try {
					 file = new File(pathlist.get(position));
					 try {
							if (file.isDirectory()) {
								try {
									// getFileDir rethrows listing failures as
									// IllegalStateException, which lands in the catch below.
									getFileDir(file.getPath());
								}  catch (Exception e) {
									Toast.makeText(FormFiles.this, "该路径下没有附件", Toast.LENGTH_SHORT).show();
									getFileDir(file.getParent());//返回上一级目录	
									
								}

							} else {
								originalpath = file.getPath();
								// Sizes under 1024*1024 bytes are shown in whole K and others in
								// whole M. For example, 5000 bytes gives "4K" and 3,500,000 gives
								// "3M". A zero-length file takes the M branch and gives "0M".
								if(file.length()<1024*1024 && file.length()>0){
									fileSize = file.length()/1024 + "K";
								}else{
									fileSize = file.length()/(1024*1024) + "M";
								}
								onExit();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					
				} catch (Exception e) {
					
					try {
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				
				
			}

			
			
		});
	}

	//当在选择文件完点击文件时返回结果
	private void onExit(){
		Intent intent = new Intent();
		intent.putExtra("filepath",originalpath);
		intent.putExtra("fileSize", fileSize);
		// The caller receives result code 2 with the "filepath" and "fileSize" extras.
		FormFiles.this.setResult(2,intent); 		
		FormFiles.this.finish(); 
		

	}
	//获取点击文件的一些信息
	private void getFileDir(String filepath) {
		items = new ArrayList<String>();
		pathlist = new ArrayList<String>();
		File sfile = new File(filepath);
		 
		try {
			// 首先得判断是否在根目录，不在进行"返回"的显示
			if (!rootpath.equals(filepath)) {
				items.add("back");
				pathlist.add(sfile.getParent());

			}
			// 获得目录下面的文件
			File[] files = sfile.listFiles();
			// listFiles returns null for unreadable folders; the loop then throws, and the catch
			// passes it on to the caller, which shows the parent folder again.
			for (File file : files) {
				// Zero-length and unreadable entries are hidden.
				if (file.length() != 0 && file.canRead()) {
					items.add(file.getName());
					pathlist.add(file.getPath());
				}
			}
			listview.setAdapter(new FileAdapter(this,items, pathlist));
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}

	}

	 
}
