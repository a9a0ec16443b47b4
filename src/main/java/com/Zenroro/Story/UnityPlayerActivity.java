/*
 * Hosts the Unity player as the activity's content view and exposes bridge methods that Unity
 * calls, each answering later through UnityPlayer.UnitySendMessage to a named game object. The
 * Firestore methods depend on initFirestore having set databaseFirestore first, and several of
 * them overwrite the shared data field with their latest parsed or fetched map. Billing checks use
 * the service bound in onCreate, and the consent and review calls wrap their SDKs. Notification
 * extras that arrive at launch or through onNewIntent reach Unity as one '#'-joined string. The
 * static instance is set only between creation or resume and the next pause, which the messaging
 * service checks before calling into Unity.
 */
package com.Zenroro.Story;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.android.vending.billing.IInAppBillingService;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.common.reflect.TypeToken;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnityPlayerActivity extends Activity 
{
	protected UnityPlayer mUnityPlayer;
 	/**
 	 * Set in onCreate and onResume and cleared in onPause, so it is non-null only while the
 	 * activity has not been paused since it was last created or resumed.
 	 */
 	public static UnityPlayerActivity instance;
 	public FirebaseFirestore databaseFirestore;
	/**
	 * Holds the last map parsed or fetched by transferDataToFirestore, getAssetInfos or
	 * getDataFirestore; each call overwrites it, and reading a document that does not exist leaves
	 * it null.
	 */
	public Map<String, Object> data;
	public String values;
	private FirebaseAnalytics firebaseAnalytics;
	/**
	 * Wall-clock time of the last onResume; onPause subtracts it to add the visible interval to
	 * sessionTime.
	 */
	private long sessionResumed;
	/**
	 * Milliseconds spent in the foreground, summed across every pause since onCreate; it is not
	 * reset between pauses, so SendSessionTimeEvent always sees the running total.
	 */
	private long sessionTime = 0;
	private double milisecoundsForNotifications = 0;
	private double milisecoundsForDailyNotifications = 0;

	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{
		instance = this;
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();

		// Forward the notification action that launched the activity once Unity has had time to start
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				// getIntent is read when the runnable runs, seven seconds after creation, so if
				// onNewIntent has called setIntent in the meantime, the newer intent's extras are
				// the ones forwarded.
				if (getIntent().getExtras() != null) {
					Bundle extras = getIntent ().getExtras ();
					// A missing GameObject extra defaults to "none" and is skipped; otherwise
					// Unity receives one string joined from GameObject, function and param, such
					// as "FirebaseEvent#{...}#".
					if (! extras.getString ("GameObject", "none").equals ("none")) {
						UnityPlayer.UnitySendMessage (
								"NotificationManager",
								"ActionReturnedSuccesfully",
								extras.getString ("GameObject") + "#" +
										extras.getString ("function") + "#" +
										extras.getString ("param")
						);
					}
					// A custom action is forwarded only when CustomAction equals "ima", and the
					// payload is just the CustomActionID value.
					if (extras.getString("CustomAction", "none").equals("ima")) {
						UnityPlayer.UnitySendMessage (
								"NotificationManager",
								"CustomActionCallBack",
								extras.getString ("CustomActionID"));
					}
				}
			}
		}, 7000);

		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		sessionTime = 0;

		UpdateConsentStatusGDPR();

		// IN APP BILLING
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name,
									   IBinder service) {
				// asInterface wraps the raw binder in the billing AIDL proxy that
				// isBillingAvailable queries.
				mService = IInAppBillingService.Stub.asInterface(service);
			}
		};

		Intent serviceIntent =
				new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// The binding is asynchronous: mService stays null until onServiceConnected runs. onDestroy
		// unbinds it.
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	public void isBillingAvailable() {
		try {
			// The billing service may not have connected yet, or may have disconnected.
			if (mService == null) {
				UnityPlayer.UnitySendMessage("OpenIABEventManager", "SendCrash", "Billing service not connected");
				return;
			}
			// Asks billing API version 3 whether in-app products are supported for this package; a
			// return of 0 means they are, so any other code is sent to Unity as its decimal
			// string.
			int billingSupported = mService.isBillingSupported(3, "com.Zenroro.Story", "inapp");
			if (billingSupported != 0) {
				UnityPlayer.UnitySendMessage(
						"OpenIABEventManager",
						"SendCrash",
						String.valueOf (billingSupported)
				);
			}
		} catch (RemoteException e) {
			// Remote calls fail if the service process dies; the exception message goes out
			// through the same SendCrash channel.
			UnityPlayer.UnitySendMessage(
				"OpenIABEventManager",
				"SendCrash",
				e.getMessage()
			);
			e.printStackTrace();
		}
	}
	
	// WHEN INITIALIZING FIRESTORE
	public void initFirestore() {
		try {
			databaseFirestore = FirebaseFirestore.getInstance();
			// Turns on Firestore's on-device cache, so reads and writes can be served and queued
			// locally while offline.
			FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
					.setPersistenceEnabled(true)
					.build();
			// Firestore accepts settings only before any other use of the instance; otherwise this
			// throws, and the catch below reports FAILED.
			databaseFirestore.setFirestoreSettings(settings);	
			FirebaseFirestore.setLoggingEnabled(true);
			databaseFirestore.enableNetwork();
			UnityPlayer.UnitySendMessage("Firestore", "InitializationStatus", "FINISHED");

		} catch (Exception e) {
			Log.d("EXCEPTION", e.getMessage());
			UnityPlayer.UnitySendMessage("Firestore", "InitializationStatus", "FAILED");
		}

		// Runs whether initialisation succeeded or failed.
		isBillingAvailable();
	}


	// GET ASSET INFOS
	public void getAssetInfos(String documentPath) {
		Log.d( "GetAssetInfos", "usao");
		// Reads a fixed document name inside whichever collection path Unity supplies; a missing
		// document yields null data, which Gson serialises as the string "null".
		DocumentReference docRef = databaseFirestore.collection(documentPath).document("lovestory_asset_bundle_infos");
		docRef.get()
			.addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
			@Override
			public void onSuccess(DocumentSnapshot documentSnapshot) {
				// PROSAO
				Gson gson = new Gson();
				data = documentSnapshot.getData();
				Log.d( "GetAssetInfosPROSAO", "PARSISRANI STRING " + gson.toJson(data));
				UnityPlayer.UnitySendMessage ("AssetInfos", "ReturnedJson", gson.toJson(data));
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				// PUKAO
				Log.d( "GetAssetInfosPUKAO", "PUKAOerror " + e);
				UnityPlayer.UnitySendMessage("AssetInfos", "ProcessFaild", e.getMessage());

			}
		});
	}


	// TRANSFER DATA TO FIRESTORE
	public void transferDataToFirestore(String documentPath, String returningMessage, String processName) {
		Gson gson = new Gson();
		// The anonymous TypeToken subclass captures the generic type so Gson builds a HashMap;
		// with Object values, Gson turns JSON numbers into Double and nested objects into maps.
		Type gsonType = new TypeToken<HashMap<String, Object>>(){}.getType();

		data = gson.fromJson(returningMessage, gsonType);

		// Merge writes only the keys present in the parsed map and keeps the document's other
		// fields; the document is created if it does not exist.
		databaseFirestore
			.document(documentPath)
			.set(data, SetOptions.merge())
			.addOnSuccessListener(new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void aVoid) {
					// processName must be non-null; an empty string means no reply is sent on
					// either success or failure.
					if(!processName.isEmpty()) {
						UnityPlayer.UnitySendMessage(processName, "ProcessFinished", "");
					}
				}
			})
			.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					if(!processName.isEmpty())
						UnityPlayer.UnitySendMessage(processName, "ProcessFaild", e.getMessage());	
					Log.w("FIRESTORE", "Error writing document", e);
				}
			});
	}

	public void getProgress(String documentPath, String processName) {
		// Reads every document in the collection and replies with one JSON object keyed by
		// document ID, so documents a and b become {"a":{...},"b":{...}}.
		databaseFirestore.collection(documentPath).get()
				.addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
					@Override
					public void onComplete(Task<QuerySnapshot> task) {
						if (task.isSuccessful()) {
							List<DocumentSnapshot> documents = task.getResult().getDocuments();
							Map<String, Map<String, Object>> allData = new HashMap<>();
							Gson gson = new Gson();
							for (int i = 0; i < documents.size(); i++) {
								allData.put(documents.get(i).getId(), documents.get(i).getData());
							}
							String json = gson.toJson(allData);
							Log.d("JSON123", json);
							UnityPlayer.UnitySendMessage(processName, "ReturnedJson", json);
						} else {
							Log.d("FIREBASE", "get failed with ", task.getException());
							// Stays empty when the task failed without an exception, so Unity
							// still receives a string.
							String exceptionMessage = "";
							if(task.getException() != null ) {
								exceptionMessage = task.getException().getMessage();
							}
							UnityPlayer.UnitySendMessage(processName, "ProcessFaild", exceptionMessage);
						}
					}
				});
	}

	public void doesUserExist(String userId) {
		Log.d("Does user exist", "does user exist");
		DocumentReference docRef = databaseFirestore.collection("users").document(userId);
		docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
			@Override
			public void onComplete(Task<DocumentSnapshot> task) {
				String exist = "";
				// Only a completed read sends a reply; if the task fails, DoesUserExist gets no
				// message.
				if (task.isSuccessful()) {
					DocumentSnapshot document = task.getResult();
					Log.d("TASK", task.toString());
					if (document.exists()) {
						Log.d("FIREBASE", "PROSAODocumentSnapshot data: " + document.getData());
						exist = "yes";
						UnityPlayer.UnitySendMessage("DoesUserExist", "ExistingUser", exist);
					} else {
						Log.d("FIREBASE", "No such document");
						exist = "no";
						UnityPlayer.UnitySendMessage("DoesUserExist", "ExistingUser", exist);
					}
				}
			}
		});
    }

	// GET DATA FROM FIRESTORE
	public void getDataFirestore(String documentPath) {
		DocumentReference docRef = databaseFirestore.document(documentPath);
		// Only success is handled, so a failed read sends nothing to Unity, while a missing
		// document sends "null" to Init.StoreData.
		docRef.get()
			.addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
			@Override
			public void onSuccess(DocumentSnapshot documentSnapshot) {
				Log.d("FIREBASE", "USAO U ON SUCCESS ");
				data = documentSnapshot.getData();

				Gson gson = new Gson();
				String json = gson.toJson(data);

				Log.d("FIREBASE", "DATA JSON " + json);
				UnityPlayer.UnitySendMessage ("Init", "StoreData", json);
			}
		});
	}


	public void UpdateConsentStatusGDPR() {
		// Refreshes the consent SDK's status for the listed publisher and only logs the result;
		// SetGDPRConsent and IsRequestLocationInEeaOrUnknown use the same ConsentInformation
		// singleton.
		ConsentInformation consentInformation = ConsentInformation.getInstance(this);
		String[] publisherIds = {"pub-0000000000000000"};
		consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				Log.d("- GDPR -", " onConsentInfoUpdated " + consentStatus.name());
			}
			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
				Log.d("- GDPR -", " onFailedToUpdateConsentInfo ");
			}
		});
	}

	public void SetGDPRConsent(boolean value) {
		// true stores PERSONALIZED and false stores NON_PERSONALIZED.
		if (value)
			ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.PERSONALIZED);
		else
			ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
	}

	public boolean IsRequestLocationInEeaOrUnknown() {
		Log.d("- GDPR -", " isRequestLocationInEeaOrUnknown: " + ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown() );
		return ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown();
	}

	/**
	 * Builds a URL-encoded query string from the String-valued entries and drops every other value
	 * type; for {"a":"x y","n":5} the result is "a=x+y". Pair order follows HashMap iteration, not
	 * input order, and a map with no String values gives "".
	 */
	public String convertor(Map<String, Object> data) {
		Map<String, String> result = new HashMap<String, String>();
		for(Map.Entry<String, Object> entry : data.entrySet()) {
			if(entry.getValue() instanceof String) {
				result.put(entry.getKey(), (String) entry.getValue());
			}
		}
		StringBuilder sb = new StringBuilder();

		for (String key : result.keySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			String value = result.get(key);
			try {
				sb.append(key != null ? URLEncoder.encode(key, "UTF-8") : "");
				sb.append("=");
				sb.append(value != null ? URLEncoder.encode(value, "UTF-8") : "");
			} catch (UnsupportedEncodingException ex) {
				// UTF-8 is a charset every Java platform must support, so this branch is not
				// expected to be reached.
				throw new RuntimeException("This method requires UTF-8 encoding support", ex);
			}
		}
		Log.d("FIREBASE","BUILDER NIJE NULL " + sb.toString());
		Log.d("FIREBASE","BUILDER " + sb.toString());

		return sb.toString();
	}

	private void SendSessionTimeEvent() {
		// The 60-minute check is separate from the else-if chain, so a 70-minute total logs both
		// Session_60_minutes and Session_45_minutes, 25 minutes logs only Session_20_minutes, and
		// ten minutes or less logs nothing; since the total keeps growing, each later pause logs
		// its threshold event again.
		if (sessionTime > 1000 * 60 * 60)
			firebaseAnalytics.logEvent("Session_60_minutes", null);
		if (sessionTime > 1000 * 60 * 45)
			firebaseAnalytics.logEvent("Session_45_minutes", null);
		else if (sessionTime > 1000 * 60 * 30)
			firebaseAnalytics.logEvent("Session_30_minutes", null);
		else if (sessionTime > 1000 * 60 * 20)
			firebaseAnalytics.logEvent("Session_20_minutes", null);
		else if (sessionTime > 1000 * 60 * 10)
			firebaseAnalytics.logEvent("Session_10_minutes", null);
	}

	public void SendDataMessageToUnity(String message) {
		// The messaging service calls this while instance is set, passing the data message's type
		// value.
		UnityPlayer.UnitySendMessage("NotificationManager", "Message", message);
	}

	public void requestReview() {
		// Fetches review info first and launches the in-app review flow only with it; either
		// outcome sends a reply to Unity.
		final ReviewManager manager = ReviewManagerFactory.create(this);
		com.google.android.play.core.tasks.Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<ReviewInfo>() {
			@Override
			public void onComplete(com.google.android.play.core.tasks.Task<ReviewInfo> request) {
				if (request.isSuccessful()) {
					// We can get the ReviewInfo object
					ReviewInfo reviewInfo = request.getResult();
					// This activity, not the static instance, which is null while paused.
					com.google.android.play.core.tasks.Task<Void> flow = manager.launchReviewFlow(UnityPlayerActivity.this, reviewInfo);
					flow.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<Void>() {
						@Override
						public void onComplete(com.google.android.play.core.tasks.Task<Void> task) {
						// The flow has finished. The API does not indicate whether the user
						// reviewed or not, or even whether the review dialog was shown. Thus, no
						// matter the result, we continue our app flow.
							UnityPlayer.UnitySendMessage("ButtonsRateYes", "RateUsNativeFinished" , "");
						}
					});
				} else {
				// There was some problem, continue regardless of the result.
					UnityPlayer.UnitySendMessage("RateUs", "RateUsNativeError" , "");
				}
			}
		});
	}

 	@Override
 	protected void onNewIntent(Intent intent) {

 		// Broadcasting ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade and other
 		// system dialogs as the activity comes forward.
 		Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
 		UnityPlayer.currentActivity.sendBroadcast(it);

 		if (intent.getExtras() != null) {
 			Bundle extras = intent.getExtras();
	 		// Unlike the delayed launch path in onCreate, which skips "none", this tests only for
	 		// null and forwards at once.
	 		if (extras.getString("GameObject") != null) {

	 			UnityPlayer.UnitySendMessage(
	 				"NotificationManager",
	 				"ActionReturnedSuccesfully",
	 				extras.getString("GameObject") + "#" +
					extras.getString("function") + "#" +
					extras.getString("param")
				);
	 		}
	 		if (extras.getString("CustomAction", "none").equals("ima")) {
				UnityPlayer.UnitySendMessage (
						"NotificationManager",
						"CustomActionCallBack",
						extras.getString ("CustomActionID"));
			}
 		}

 		Bundle bundle = intent.getExtras();

 		if (bundle != null) {

 			// message_id is tried when google.message_id is absent, but the forwarding check below
 			// still requires google.message_id itself.
 			String messageId = bundle.getString ("google.message_id");

 			if (messageId == null) {
 				messageId = bundle.getString("message_id");
 			}
 	 
 			// Hand a pushed FCM message over to the messaging service
 			if (bundle.getString("google.message_id") != null && messageId != null) {

	 			// Re-sends the intent's extras and data to the messaging service under the RECEIVE
	 			// action.
	 			Intent messageIntent = new Intent (this, WebelinxFirebaseMessagingService.class);
		        messageIntent.setAction ("com.google.android.c2dm.intent.RECEIVE");
		        messageIntent.putExtras (intent);
		        messageIntent.setData (intent.getData());
		        startService (messageIntent);
 			}
 		}

 		// Replacing the stored intent lets the delayed runnable from onCreate, and any later
 		// getIntent call, see these extras instead of the launch intent.
 		setIntent(intent);
 	}
 
	@Override protected void onDestroy ()
	{
		// Pairs with bindService in onCreate and must receive the same connection object that was
		// bound.
		unbindService(mServiceConn);
		// Shuts down the Unity player before the activity's own teardown.
		mUnityPlayer.quit ();
		super.onDestroy();
	}

	@Override protected void onPause()
	{
		// Clearing instance makes the messaging service save incoming data to preferences instead
		// of calling into Unity while the activity is paused.
		instance = null;
		// Adds the time since the matching onResume; resuming at 1,000 ms and pausing at 601,000
		// ms adds 600,000 ms, which is ten minutes.
		sessionTime += System.currentTimeMillis() - sessionResumed;
		SendSessionTimeEvent();
		super.onPause();
		mUnityPlayer.pause();
	}

	@Override protected void onResume()
	{
		instance = this;
		sessionResumed = System.currentTimeMillis();
		super.onResume();
		mUnityPlayer.resume();

	}
	
	@Override protected void onStart()
	{
		super.onStart();
		mUnityPlayer.start();
	}
	
	@Override protected void onStop()
	{
		super.onStop();
		mUnityPlayer.stop();
	}

	@Override public void onLowMemory()
	{
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}

	@Override public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Only the critical running level reaches Unity; lighter trim levels are ignored here.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
			mUnityPlayer.lowMemory();
		}
	}

	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Key events follow normal dispatch and, unless a view consumes them first, reach
		// onKeyDown and onKeyUp below, which inject them into Unity.
		return super.dispatchKeyEvent(event);
	}
	
	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}
	
	@Override public boolean onTouchEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}
	
	@Override public boolean onGenericMotionEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	// IN APP RELATED FIELDS
	IInAppBillingService mService;
	/**
	 * mService, declared above, is null until the binding from onCreate connects and again after a
	 * disconnect; this connection is kept so onDestroy can unbind it.
	 */
	ServiceConnection mServiceConn;
}
