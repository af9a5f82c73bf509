/*
 * Keeps one static reference to the application object, taken on the first registerListener call.
 * It uses that object to save a new push registration id and send it to the backend, and to
 * consume a pending URL opened from a push. The message and error callbacks only log.
 */
package com.maven.common.push;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.db.Repository;

public class PushGCMUtil {

	/**
	 * Set by registerListener, and onDeviceRegisted dereferences it, so registerListener must run
	 * before any non-null id arrives.
	 */
	private static MavenFlipApp App;
	

	public static void registerListener(final Context context) {
		// Only the first call stores a context, and later contexts are ignored.
		if(App == null) App = (MavenFlipApp) context.getApplicationContext();

	}

	public static void unregisterListener(final Context context) {

	}

	public static void onDeviceRegisted(String id){
		
		if(id == null){
			Log.d("maven gcm", "on device registered"); 
			
			return;
		}
		Log.d("maven gcm", "onDeviceRegisted"); 
		Repository datasource = App.getDatasourceWrite();
		String storedREG_ID = datasource.getConfig("REG_ID");
		// An id equal to the stored one writes nothing and contacts no backend, so repeated
		// callbacks with an unchanged id send it only once.
		if(storedREG_ID != null && storedREG_ID.equals(id)) return;
		
		datasource.setConfig("REG_ID", id);
		Log.d("maven gcm", "Novo registro REG_ID " + id); 
		App.sendRegistrationIdToBackend(id);
	}
	
	public static void onMessage(String type, Bundle extras ){
		Log.d("maven gcm", "OnMesssage " + type + "-" + extras); 
	}
	
	public static void onPlayServiceError(){ 
		Log.d("maven gcm", "onPlayServiceError "); 
	}
	

	public static void tratarOpenPush(PushGCMOpenAction openAction) {
		if(App != null && App.openUrlFromPush != null && !App.openUrlFromPush.isEmpty()){
			Log.d("maven", "tratarOpenPush - " + App.openUrlFromPush); 
			openAction.openUrl(App.openUrlFromPush);
			// Clearing it to an empty string sends the next call to otherwise(), so each push URL
			// opens once.
			App.openUrlFromPush = "";
		}
		else{
			openAction.otherwise();
		}
	}

}
