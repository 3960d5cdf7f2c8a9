// Stand-in for the Google Cloud Messaging client (play-services-gcm), which is not served here.
// Only the members the app calls; registration ids are made locally, without any network.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static GoogleCloudMessaging instance;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	/**
	 * Returns a new id for the given sender ids; the IOException of the real client never comes.
	 */
	public String register(String... senderIds) throws IOException {
		return UUID.randomUUID().toString();
	}

	/**
	 * The "message_type" extra of a received message; plain messages carry none.
	 */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
