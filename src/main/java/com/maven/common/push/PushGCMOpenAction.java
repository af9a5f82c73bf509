package com.maven.common.push;

// What PushGCMUtil.tratarOpenPush does with the URL a push notification opened the app with.
public interface PushGCMOpenAction {

	void openUrl(String url);

	void otherwise();
}
