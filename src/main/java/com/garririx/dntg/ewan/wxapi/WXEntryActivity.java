package com.garririx.dntg.ewan.wxapi;

import com.example.ewansocialsdk.weixin.WXCallbackActivity;

//微信SDK自定义入口函数
public class WXEntryActivity extends WXCallbackActivity {
	
}
