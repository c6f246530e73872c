/*
 * Receives push callbacks from the GCM base service, which is constructed with
 * CommonUtilities.SENDER_ID. A new registration id is posted through ServerUtilities.register,
 * along with the name and email that HomeFragment holds at that moment. A message becomes a
 * notification that reopens MainActivity with the pushed category and title, and errors are only
 * logged.
 */
package com.garrivia.cookbook;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

/** Takes the push service's answers: the registration id goes to the app's server, messages to a notification. */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super(CommonUtilities.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		ServerUtilities.register(context, HomeFragment.gcm_name, HomeFragment.gcm_email, registrationId);
	}

	/** Posts notification 0; tapping it opens the pushed category above home. */
	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE);
		// CLEAR_TOP drops any screens above an existing MainActivity. The extras are put even when
		// the push lacks them, so the p_push_cat key is always present and MainActivity's hasExtra
		// test sees it.
		Intent open = new Intent(context, MainActivity.class)
				.putExtra("p_push_cat", intent.getStringExtra("p_push_cat"))
				.putExtra("title", intent.getStringExtra("title"))
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT, together with notification id 0, means a newer
		// message replaces both the pending extras and the shown notification.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, open,
						PendingIntent.FLAG_UPDATE_CURRENT));
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, builder.build());
		CommonUtilities.displayMessage(context, message);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e(CommonUtilities.TAG, "Push error: " + errorId);
	}
}
