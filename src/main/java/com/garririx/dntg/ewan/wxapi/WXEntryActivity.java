package com.garririx.dntg.ewan.wxapi;

import com.umeng.socialize.view.WXCallbackActivity;

//微信SDK自定义入口函数
public class WXEntryActivity extends WXCallbackActivity {
	
}
