/*
 * Stand-in for Firebase Cloud Messaging, whose token comes from Google's servers: only the members
 * that the project calls. The token is made once for this install and kept in the app's
 * preferences; topics are recorded and written to the log.
 */
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public final class FirebaseMessaging
{
	private static final String TAG = "FirebaseMessaging";
	private static final FirebaseMessaging instance = new FirebaseMessaging();

	private final Set<String> topics = new TreeSet<>();

	private FirebaseMessaging() {}

	public static FirebaseMessaging getInstance()
	{
		return instance;
	}

	public Task<String> getToken()
	{
		SharedPreferences preferences = ActivityThread.currentApplication().getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
		String token = preferences.getString("token", null);
		if (token == null)
		{
			token = UUID.randomUUID().toString();
			preferences.edit().putString("token", token).apply();
		}
		return Tasks.forResult(token);
	}

	public Task<Void> subscribeToTopic(String topic)
	{
		topics.add(topic);
		Log.i(TAG, "topics: " + topics);
		return Tasks.forResult(null);
	}
}
