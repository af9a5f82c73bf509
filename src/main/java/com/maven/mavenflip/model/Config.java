package com.maven.mavenflip.model;

// The app's settings as KissmetricsUtil reads them.
public class Config {

	private final boolean receiveNotifications;

	public Config(boolean receiveNotifications) {
		this.receiveNotifications = receiveNotifications;
	}

	public boolean isReceiveNotifications() {
		return receiveNotifications;
	}
}
