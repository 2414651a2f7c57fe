package com.ixrilor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrilor.Image.ImageTools;
import com.ixrilor.R;
import com.ixrilor.entity.BitmapHelp;
import com.ixrilor.util.EncryptionHttp;

/**
 * 联盟服务：agentActivity的孪生界面。联盟说明、联盟申请（资料填写、上传照片）、我的联盟
 * 都和代理的一样，这里只换联盟自己的：布局(union_layout)，各项的图片、标题和网页，
 * 未登录时去登录再回来的标记（SplashActivity的shenqing/lianmeng），
 * 以及从WebBrowser回来的标记（lid回联盟说明，mid回我的联盟）。
 */
public class unionActivity extends agentActivity {

	static final String LM_URL = "http://pay.portal-one.example/mobile/";
	// agentActivity找的各项：前8个是联盟说明，后10个是我的联盟
	static final int[] ITEMS = { R.id.dailijianjie1, R.id.dailiquanxian1,
			R.id.dailishoufei1, R.id.dailikongzhi1, R.id.ruzhitiaojian,
			R.id.jianxuntonfzhi, R.id.qqxitong1, R.id.lianxifangshi1,
			R.id.business, R.id.myht1, R.id.shouquanzs1, R.id.workcard1,
			R.id.mysj1, R.id.dailitz1, R.id.mysj2, R.id.dailitz2,
			R.id.shouquanzs2, R.id.workcard2 };
	static final int[] PICTURES = { R.drawable.lianmengjianjies,
			R.drawable.lianmengquanyis, R.drawable.lianmengbiaozhuns,
			R.drawable.lianmengkongzhis, R.drawable.lianmengtiaojians,
			R.drawable.lianmengzangchengs, R.drawable.lianmenggws,
			R.drawable.lianxifangshizs, R.drawable.lianmengfuwus,
			R.drawable.mianfeirumengs, R.drawable.shoufeirumengs,
			R.drawable.hangyefenleis, R.drawable.liuchengs,
			R.drawable.jianxuntongzhizs, R.drawable.lianmengfenzus,
			R.drawable.piliangruhuis, R.drawable.wanshanziliaos,
			R.drawable.qqjituanjianjies };
	static final String[] TITLES = { "联盟简介", "联盟权益", "收费标准", "联盟控制",
			"入盟条件", "联盟章程", "联盟顾问", "联系方式", "联盟服务", "免费入盟",
			"收费入盟", "行业分类", "入盟流程", "简讯通知", "联盟分组", "批量入会",
			"完善资料", "集团简介" };

	@Override
	public void setContentView(int layoutResID) {
		// agentActivity.onCreate设的是agent_layout
		super.setContentView(layoutResID == R.layout.agent_layout ? R.layout.union_layout
				: layoutResID);
	}

	@Override
	public void initView() {
		// @ViewInject只填本类自己声明的字段
		agentsmLayout = (LinearLayout) findViewById(R.id.agentsm_layout);
		myagentLayout = (LinearLayout) findViewById(R.id.myagent_layout);
		blanklayout = (LinearLayout) findViewById(R.id.blank_layout);
		super.initView();
	}

	@Override
	protected void setthemes() {
		super.setthemes();
		BitmapHelp help = new BitmapHelp();
		blanklayout.setBackgroundDrawable(ImageTools.bitmapToDrawable(help
				.readBitMap(this, R.drawable.lianmengback)));
		for (int i = 0; i < ITEMS.length; i++)
			((ImageView) findViewById(ITEMS[i])).setImageBitmap(help.readBitMap(
					this, PICTURES[i]));
	}

	@Override
	public void initData() {
		super.initData();
		retitle();
	}

	// agentActivity设的代理说明、代理申请、我的代理换成联盟的
	void retitle() {
		TextView title = (TextView) findViewById(R.id.ivTitleName);
		title.setText(title.getText().toString().replace("代理", "联盟"));
	}

	// 资料填写用联盟的申请表
	@Override
	public void initweb(String url1) {
		super.initweb(url1.replace(
				"http://pay.agentportal.example/mobile/agentapply.aspx", LM_URL
						+ "lmapply.aspx"));
	}

	@Override
	public void onClick(View v) {
		int i = ITEMS.length - 1;
		while (i >= 0 && ITEMS[i] != v.getId())
			i--;
		if (i >= 0) {
			intent = new Intent(this, WebBrowser.class);
			intent.putExtra("title", TITLES[i]);
			if (i < 8) {
				intent.putExtra("url", LM_URL + "lmsm.aspx?key=" + (i + 1));
				intent.putExtra("lid", "lid");
			} else {
				intent.putExtra("url", LM_URL + "lmmy.aspx?key=" + (i - 7)
						+ "&qtno=" + user + "&pwd="
						+ EncryptionHttp.encryption(password));
				intent.putExtra("mid", "mid");
			}
			startActivity(intent);
			finish();
		} else if ((v.getId() == R.id.dailisq || v.getId() == R.id.myagent)
				&& !(user != null && password.length() > 5)) {
			// 登录后SplashActivity再打开联盟申请/我的联盟
			String extra = v.getId() == R.id.dailisq ? "shenqing" : "lianmeng";
			intent = new Intent(this, SplashActivity.class);
			intent.putExtra(extra, extra);
			startActivity(intent);
			finish();
		} else {
			super.onClick(v);
			retitle();
		}
	}
}
