package com.ixrilor.sysContact;

import com.ixrilor.activity.MainActivity;

/**
 * 首页“联系人”进入的好友列表：与MainActivity是同一个界面。
 */
public class SysContactActivity extends MainActivity {
}
