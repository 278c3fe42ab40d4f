/*
 * Collects game analytics on Android and sends them to a log server and to optional analytics
 * submodules. initialize stores game and device identifiers in the shared JoypleTrackerProperties
 * store, wraps the window callback, registers lifecycle callbacks and starts a looper thread whose
 * handler ticks once a second. Each funnel method builds a step_id/step_name map and passes it to
 * the private trackerEvent, which posts it over HTTPS as a DW FUNNEL log to the QA or live URI
 * chosen by setLogServer; every public call also reports a LogInfo through LogManager. Play time
 * is measured by the access timer: trackerEventGamePlayStart enables it, the handler sends a
 * heartbeat ACCESS log every 300 counted seconds, and trackerEventGamePlayEnd or pausing the main
 * activity flushes the remaining seconds. initialize must run first, because the timer methods
 * post to the handler it creates and most sends use the activity it stores.
 */
package com.galvano.tracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.galvano.tracker.analytics.IAnalytics;
import com.galvano.tracker.analytics.firebase.TrackerFirebaseAnalytics;
import com.galvano.tracker.log.LogInfo;
import com.galvano.tracker.log.LogManager;
import com.galvano.tracker.model.JoypleTrackerAccessType;
import com.galvano.tracker.model.JoypleTrackerDWLogSubID;
import com.galvano.tracker.model.JoypleTrackerLogID;
import com.galvano.tracker.net.RequestHttpsTask;
import com.galvano.tracker.touchevent.JoypleTrackerTouchEventManager;
import com.galvano.tracker.touchevent.JoypleTrackerWindowsCallback;
import com.galvano.tracker.utils.DeviceInfoUtils;
import com.galvano.tracker.utils.JoypleTrackerLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared tracker reached through getInstance; its fields hold session state that both the
 * timer thread and the public API read and write.
 */
@SuppressWarnings("unchecked")
public class JoypleTrackerLib {
	
	// Submodule
	public enum JOYPLE_TRACKER_SUPPORT {
		/**
		 * Each constant builds its own analytics client; initialize calls init on it before
		 * storing it in mAnalytics.
		 */
		FIREBASE {
			IAnalytics getAnalyticsClient() {
				return new TrackerFirebaseAnalytics();
			}
		};

		/**
		 * Factory every constant must implement, so a new submodule is added as a constant with
		 * its own body.
		 */
		abstract IAnalytics getAnalyticsClient();
	}

	/**
	 * Holds at most one client per submodule; initialize skips constants already present, so
	 * repeated initialize calls never create or init a second client.
	 */
	private HashMap<JOYPLE_TRACKER_SUPPORT, IAnalytics> mAnalytics = new HashMap<>();
	
	/**
	 * Created lazily by getInstance; nothing else in this class assigns it.
	 */
	private static JoypleTrackerLib INSTANCE = null;
	
	//SERVER URL
	private static final String JOYPLE_TRACKER_QA_SERVER_URI 		= "https://log-collector-qa.example/collect/v2/logs";
	/**
	 * Picked in the private trackerEvent by isLiveServer; the QA URI above serves both the QA and
	 * REVIEW targets.
	 */
	private static final String JOYPLE_TRACKER_LIVE_SERVER_URI 	= "https://log-collector.example/collect/v2/logs";
	
	/**
	 * Defaults to live until setLogServer runs; only the QA and REVIEW cases clear it.
	 */
	private boolean isLiveServer = true;
	
	/**
	 * Measured in handler ticks of one second, so a heartbeat goes out after 300 ticks, which is
	 * five minutes of counted play.
	 */
	private static final int INTERVAL_TIME_SEC = 300;
	
	/**
	 * Guards one-time setup in initialize: HTTPS defaults, window callback wrapping and lifecycle
	 * registration happen only on the first call that gets past the null activity check.
	 */
	private boolean isAppStartRequest 	= true;
	/**
	 * True while the timer is counting; set by trackerAccessStart, cleared by trackerAccessEnd,
	 * and read on the timer thread before each increment.
	 */
	private boolean isTimerEventStart 	= false;
	/**
	 * Set by trackerEventGamePlayStart and cleared by trackerEventGamePlayEnd; while false,
	 * trackerAccessStart and trackerAccessEnd do nothing, so changing user info before play starts
	 * sends no access logs.
	 */
	private boolean isEnableTimerEvent 	= false;
	/**
	 * Seconds counted since the session start or the last heartbeat; reset to 0 after each
	 * 300-second heartbeat and in trackerAccessEnd.
	 */
	private int accessTimeSec 		  	= 0;
	
	/**
	 * volatile because it is assigned on timeThread but read by the wait loop in initialize and by
	 * trackerAccessStart/End on the calling thread; without it that loop might never see the
	 * assignment.
	 */
	private volatile Handler mFiveMinTimerHandler;
	
	/**
	 * Assigned on every initialize call, even when null, and used as the context for log sends,
	 * network checks and alerts.
	 */
	private Activity mainActivity;
	/**
	 * Compared with getLocalClassName in onActivityPaused and onActivityDestroyed to tell the main
	 * activity apart from others.
	 */
	private String mainActivityName;
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static JoypleTrackerLib getInstance() {
		if (INSTANCE == null) {
			return INSTANCE = new JoypleTrackerLib();
		} else {
			return INSTANCE;
		}
	}
	
	/**
	 * Runs its own Looper so timer ticks are handled off the caller's thread; initialize starts it
	 * at most once by checking for the NEW state.
	 */
	private Thread timeThread = new Thread(new Runnable() {
		
		@Override
		public void run() {
			// Must come before the Handler is built, because the no-argument Handler constructor
			// binds to the current thread's Looper and throws when there is none.
			Looper.prepare();
			
			// Assigning this field is what releases the wait loop in initialize.
			mFiveMinTimerHandler = new Handler() {

				@Override
				public void handleMessage(android.os.Message msg) {
					
					// Ticks keep arriving only while the chain is alive; counting happens only
					// while a session is started.
					if(isTimerEventStart) {
						++accessTimeSec;
						
						// Example: on the 300th tick the heartbeat reports play_seconds 300, the
						// counter restarts at 0 and collected touch data is cleared; the equality
						// test relies on that reset happening every time.
						if(accessTimeSec == INTERVAL_TIME_SEC) {
							trackerAccess(accessTimeSec);
							accessTimeSec = 0;
							
							JoypleTrackerTouchEventManager.getInstance().clear();
						}
					}
					
					JoypleTrackerLog.i("ACCESS TIMER::" + accessTimeSec);
					// Each tick posts the next one, so the chain runs until trackerAccessEnd
					// removes pending messages with what 0.
					mFiveMinTimerHandler.sendEmptyMessageDelayed(0, 1000);
				}
			};
			
			// Blocks for the life of the thread, handling timer messages as they come due.
			Looper.loop();
		}
	});
	
	/**
		 *
		 * JoypleTracker instance를 초기화 한다.
		 *
		 * @param game_id			: 게임 ID (게임에 따라 int 로 지정될 것임)
		 * @param market_id			: 마켓 ID (플랫폼 따라 int 로 지정될 것임)
		 * @param auth_method_id	: 인증 방식 ID (인증 방식에 따라 int 로 지정될 것임)
		 * @param joyple_game_code	: TACKER 분석 대상 정의 ID (TRACKER 분석 tool에서 사용되는 JOYPLE_GAME_CODE 로 지정될 것임)
		 * @param target_server     : 로그가 전달될 서버 구분
		 * @param show_console_log	: 콘솔 로그 출력 여부
		 *
		 */
	
	public void initialize(Activity act, int game_id, int market_id, int auth_method_id, int joyple_game_code, List<JOYPLE_TRACKER_SUPPORT> supportList, JOYPLE_TRACKER_LOG_SERVER target_server, boolean show_console_log) {
		
		// Written with android.util.Log instead of JoypleTrackerLog, so it is not governed by the
		// isVisibleLog flag set on the next line.
		Log.i("JoypleTracker", "JOYPLE_TRACKER_VERSION_CODE : 1.9.7");
		
		JoypleTrackerLog.isVisibleLog = show_console_log;
		
		mainActivity = act;
		
		// On null the method returns here, after mainActivity has already been set to null and log
		// visibility updated, so no server, property or thread setup happens.
		if(mainActivity == null ) {
			JoypleTrackerLog.i("Game mainActivity is NULL");
			return;
		}
		
		mainActivityName = act.getLocalClassName();
		
		// Runs before any DW log can be sent, so the live/QA choice and the PowerDebug flag are in
		// place; it also sends its own LogInfo using the activity just stored.
		setLogServer(target_server);

		// A null list leaves existing clients as they are; a duplicate entry is skipped by the
		// containsKey check.
		if(supportList != null) {
			for(JOYPLE_TRACKER_SUPPORT it : supportList) {
				if(!mAnalytics.containsKey(it)) {
					IAnalytics client = it.getAnalyticsClient();
					client.init(act);
                    mAnalytics.put(it, client);
				}
			}
		}
		
		// 앱 실행시
		if (isAppStartRequest) {
			// HTTPS defaults are prepared only once per instance, together with the other
			// first-call setup.
			RequestHttpsTask.HttpsDefaultInit();
			
			Window window = mainActivity.getWindow();
	    	if(window != null) {
	    		// Passes the window's current callback to JoypleTrackerWindowsCallback and
	    		// installs the wrapper; nothing is wrapped when the window or its callback is
	    		// null.
	    		if(window.getCallback() != null) {
	    			window.setCallback(new JoypleTrackerWindowsCallback(mainActivity.getApplicationContext(), window.getCallback()));
	    		}
	    	}
			
	    	// Registered on the Application, so callbacks fire for every activity of the app, not
	    	// only the main one; onActivityDestroyed of the main activity unregisters them.
	    	mainActivity.getApplication().registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
	    	
			isAppStartRequest = false;
		}
		
		// Starting a thread twice throws IllegalThreadStateException, so only a NEW thread is
		// started; the spin then waits until the timer thread has built its handler, so
		// trackerAccessStart never posts to a null handler after initialize.
		if(timeThread.getState() == Thread.State.NEW) {
			timeThread.start();
			while (mFiveMinTimerHandler == null) {
				Thread.yield();
			}
		}
		
		//DEFAULT PART
		JoypleTrackerLog.i("initialize::game_id=" + game_id);
		JoypleTrackerLog.i("initialize::market_id=" + market_id);
		JoypleTrackerLog.i("initialize::auth_method_id=" + auth_method_id);
		JoypleTrackerLog.i("initialize::joyple_game_code=" + joyple_game_code);
		JoypleTrackerLog.i("initialize::target_server=" + target_server);
		JoypleTrackerLog.i("initialize::show_console_log=" + show_console_log);
		JoypleTrackerLog.i("initialize::show_console_log=" + mainActivity);

		// game_id and market_id stored here are the keys trackerEventGamePlayStart checks in
		// PowerDebug mode.
		JoypleTrackerProperties.getInstance().set("package_name", mainActivity.getPackageName());
		JoypleTrackerProperties.getInstance().set("game_id", game_id);
		JoypleTrackerProperties.getInstance().set("market_id", market_id);
		JoypleTrackerProperties.getInstance().set("auth_method_id", auth_method_id);
		JoypleTrackerProperties.getInstance().set("joyple_game_code", joyple_game_code);
		JoypleTrackerProperties.getInstance().set("device_id", DeviceInfoUtils.getAndroidID(mainActivity.getApplicationContext()));
		JoypleTrackerProperties.getInstance().set("platform_device_type", DeviceInfoUtils.getPlatformDeviceType(mainActivity.getApplicationContext()));
		
		// The advertising ID lookup blocks, so it runs in an AsyncTask and ad_id is filled in
		// later; when Play services are unavailable the key is set to null instead.
		if(isGooglePlayServicesAvailable(mainActivity)){
			new GoogleAdvertisingInfoAsyncTask(mainActivity.getApplicationContext()).execute();
		} else {
			JoypleTrackerProperties.getInstance().set("ad_id", null);
		}
		
		// 로그 전송
		Map<String, Object> init_data = new HashMap<>();
		init_data.put("game_id", game_id);
		init_data.put("market_id", market_id);
		init_data.put("joyple_game_code", joyple_game_code);
		init_data.put("show_console_log", show_console_log);
		init_data.put("application", mainActivity.getPackageName());
		init_data.put("activity", act.getClass().getName());

		// Every public method reports itself with its own numeric code and its name; initialize
		// uses 100, while all lifecycle callbacks share 0.
		LogInfo.Builder builder = new LogInfo.Builder(100,
				"initialize").data(init_data);

		LogManager.getInstance().sendLog(mainActivity, builder.build());
	}
	
	/**
		 *
		 * 로그가 전달될 서버를 설정한다.
		 *
		 * @param target_server     : 로그가 전달 될 서버 구분
		 *
		 */
	//SETTING PART
	public void setLogServer(JOYPLE_TRACKER_LOG_SERVER target_server) {
		JoypleTrackerLog.i("server : " + target_server);
		
		// A null target_server throws NullPointerException from this enum switch before any flag
		// changes.
		switch(target_server) {
			// Only QA turns on PowerDebug, which enables the alert dialogs in
			// trackerEventGamePlayStart and the private trackerEvent; REVIEW posts to the QA URI
			// with PowerDebug off.
			case QA :
				isLiveServer = false;
				JoypleTrackerProperties.getInstance().set("PowerDebug", true);
				break;
			case REVIEW :
				isLiveServer = false;
				JoypleTrackerProperties.getInstance().set("PowerDebug", false);
				break;
			case LIVE :
			default :
				isLiveServer = true;
				JoypleTrackerProperties.getInstance().set("PowerDebug", false);
				break;
		}
		
		JoypleTrackerLog.i("isLiveServer : " + isLiveServer);
		
		// 로그 전송
		Map<String, Object> setlog_data = new HashMap<String, Object>();
		setlog_data.put("server", target_server);

		LogInfo.Builder builder = new LogInfo.Builder(400,
				"setLogServer").data(setlog_data);

		// From initialize, mainActivity is already set; called directly before initialize, it is
		// still null and is passed to sendLog as is.
		LogManager.getInstance().sendLog(mainActivity, builder.build());
	}
	
	/**
		 *
		 * TRACKER 계정 정보를 설정한다.
		 *
		 * @param tracker_id     : TRACKER 계정 정보
		 *
		 */
	public void setTrackerID(String tracker_id) {
		JoypleTrackerLog.i("setTrackerID : " + tracker_id);
		
		// Stored under tracker_account_id, while the LogInfo below reports the same value under
		// tracker_id.
		JoypleTrackerProperties.getInstance().set("tracker_account_id", tracker_id);
		
		// 로그 전송
		Map<String, Object> settrackerid_data = new HashMap<String, Object>();
		settrackerid_data.put("tracker_id", tracker_id);

		LogInfo.Builder builder = new LogInfo.Builder(500,
				"setTrackerID").data(settrackerid_data);

		LogManager.getInstance().sendLog(mainActivity, builder.build());
	}
	
	/**
		 *
		 * 게임 빌드 버전 정보를 설정한다.
		 *
		 * @param game_build_version     : 게임의 build version
		 *
		 */
	public void setGameBuildVersion(String game_build_version) {
		JoypleTrackerLog.i("setGameBuildVersion : " + game_build_version);
		
		JoypleTrackerProperties.getInstance().set("game_build_version", game_build_version);

		// 로그 전송
		Map<String, Object> setgamebuildversion_data = new HashMap<String, Object>();
		setgamebuildversion_data.put("game_build_version", game_build_version);

		LogInfo.Builder builder = new LogInfo.Builder(600,
				"setGameBuildVersion").data(setgamebuildversion_data);

		LogManager.getInstance().sendLog(mainActivity, builder.build());
	}
	
	//FUNNEL "install_game"
	public void trackerEventFunnelInstallGame() {
		JoypleTrackerLog.i("trackerEventFunnelInstallGame");
		
		Map<Object, Object> eventMap = new HashMap<Object, Object>();
		
		// Fixed step ids per method: 1000 install, 2000 to 2200 initialize and download, 3000
		// initialize end, 3700/3800 policy, 3900/4000 auth, 4500 access, 5000/6000 tutorial.
		eventMap.put( "step_id", 1000 );
		eventMap.put( "step_name", "install game" );
		
		// Sent as a DW FUNNEL log through the private trackerEvent, which drops it without
		// queueing when no network is active.
		trackerEvent( JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.FUNNEL.getLogSubID(), eventMap );

		// The LogInfo code (700) and the funnel step id (1000) are separate numbering schemes.
		LogInfo.Builder builder = new LogInfo.Builder(700,
				"trackerEventFunnelInstallGame");

		LogManager.getInstance().sendLog(mainActivity, builder.build());
	}
	
	//FUNNEL "initialize_start"
	public void trackerEventFunnelInitializeStart() {
		JoypleTrackerLog.i("trackerEventFunnelInitializeStart");
		
		Map<Object, Object> eventMap = new HashMap<Object, Object>();
		
		eventMap.put( "step_id", 2000 );
		eventMap.put( "step_name", "initialize start" );
		
		trackerEvent( JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.FUNNEL.getLogSubID(), eventMap );

		LogInfo.Builder builder = new LogInfo.Builder(800,
				"trackerEventFunnelInitializeStart");

		LogManager.getInstance().sendLog(mainActivity, builder.build());
	}
	
	//FUNNEL "download_start"
	public void trackerEventFunnelDownloadStart() {
		JoypleTrackerLog.i("trackerEventFunnelDownloadStart");
		
		Map<Object, Object> eventMap = new HashMap<Object, Object>();
		
		eventMap.put( "step_id", 2100 );
		eventMap.put( "step_name", "download start" );
		
		trackerEvent( JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.FUNNEL.getLogSubID(), eventMap );

		LogInfo.Builder builder = new LogInfo.Builder(900,
				"trackerEventFunnelDownloadStart");

		LogManager.getInstance().sendLog(mainActivity, builder.build());
	}
	
	//FUNNEL "download_end"
	public void trackerEventFunnelDownloadEnd() {
		JoypleTrackerLog.i("trackerEventFunnelDownloadEnd");
		
		Map<Object, Object> eventMap = new HashMap<Object, Object>();
		
		eventMap.put( "step_id", 2200 );
		eventMap.put( "step_name", "download end" );
		
		trackerEvent( JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.FUNNEL.getLogSubID(), eventMap );

		LogInfo.Builder builder = new LogInfo.Builder(1000,
				"trackerEventFunnelDownloadEnd");

		LogManager.getInstance().sendLog(mainActivity, builder.build());
	}
	
	//FUNNEL "initialize_end"
	public void trackerEventFunnelInitializeEnd() {
		JoypleTrackerLog.i("trackerEventFunnelInitializeEnd");
		
		Map<Object, Object> eventMap = new HashMap<Object, Object>();
		
		eventMap.put( "step_id", 3000 );
		eventMap.put( "step_name", "initialize end" );
		
		trackerEvent( JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.FUNNEL.getLogSubID(), eventMap );

		LogInfo.Builder builder = new LogInfo.Builder(1100,
				"trackerEventFunnelInitializeEnd");

		LogManager.getInstance().sendLog(mainActivity, builder.build());
	}
	
	//FUNNEL "policy_start"
	public void trackerEventFunnelPolicyStart() {
		JoypleTrackerLog.i("trackerEventFunnelPolicyStart");
		
		Map<Object, Object> eventMap = new HashMap<Object, Object>();
		
		eventMap.put( "step_id", 3700 );
		eventMap.put( "step_name", "policy start" );
		
		trackerEvent( JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.FUNNEL.getLogSubID(), eventMap );

		LogInfo.Builder builder = new LogInfo.Builder(1200,
				"trackerEventFunnelPolicyStart");

		LogManager.getInstance().sendLog(mainActivity, builder.build());
	}

	//FUNNEL "policy_showUI"
	public void trackerEventFunnelPolicyShowUI() {
		JoypleTrackerLog.i("trackerEventFunnelPolicyShowUI");

		Map<Object, Object> eventMap = new HashMap<Object, Object>();

		// 900000 lies outside the 1000 to 6000 range of the other fixed funnel steps.
		eventMap.put( "step_id", 900000 );
		eventMap.put( "step_name", "policy ui show" );

		trackerEvent( JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.FUNNEL.getLogSubID(), eventMap );

		LogInfo.Builder builder = new LogInfo.Builder(1250,
				"trackerEventFunnelPolicyShowUI");

		LogManager.getInstance().sendLog(mainActivity, builder.build());
	}
	
	//FUNNEL "policy_end"
	public void trackerEventFunnelPolicyEnd() {
		JoypleTrackerLog.i("trackerEventFunnelPolicyEnd");
		
		Map<Object, Object> eventMap = new HashMap<Object, Object>();
		
		eventMap.put( "step_id", 3800 );
		eventMap.put( "step_name", "policy end" );
		
		trackerEvent( JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.FUNNEL.getLogSubID(), eventMap );

		LogInfo.Builder builder = new LogInfo.Builder(1300,
				"trackerEventFunnelPolicyEnd");

		LogManager.getInstance().sendLog(mainActivity, builder.build());
	}
	
	//FUNNEL "auth_start"
	public void trackerEventFunnelAuthStart() {
		JoypleTrackerLog.i("trackerEventFunnelAuthStart");
		
		Map<Object, Object> eventMap = new HashMap<Object, Object>();
		
		eventMap.put( "step_id", 3900 );
		eventMap.put( "step_name", "auth start" );
		
		trackerEvent( JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.FUNNEL.getLogSubID(), eventMap );

		LogInfo.Builder builder = new LogInfo.Builder(1400,
				"trackerEventFunnelAuthStart");

		LogManager.getInstance().sendLog(mainActivity, builder.build());
	}

	//FUNNEL "login_showUI"
	public void trackerEventFunnelAuthShowUI() {
		JoypleTrackerLog.i("trackerEventFunnelAuthShowUI");

		Map<Object, Object> eventMap = new HashMap<Object, Object>();

		// 900001, next to the policy UI step, likewise sits outside the ordered funnel range.
		eventMap.put( "step_id", 900001 );
		eventMap.put( "step_name", "login ui show" );

		trackerEvent( JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.FUNNEL.getLogSubID(), eventMap );

		LogInfo.Builder builder = new LogInfo.Builder(1450,
				"trackerEventFunnelAuthShowUI");

		LogManager.getInstance().sendLog(mainActivity, builder.build());
	}
	
	//FUNNEL "auth_end"
	public void trackerEventFunnelAuthEnd() {
		JoypleTrackerLog.i("trackerEventFunnelAuthEnd");
		
		Map<Object, Object> eventMap = new HashMap<Object, Object>();
		
		eventMap.put( "step_id", 4000 );
		eventMap.put( "step_name", "auth end" );
		
		trackerEvent( JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.FUNNEL.getLogSubID(), eventMap );
		// Besides the DW log, forwards a "login" event with no parameters to every registered
		// submodule through the public overload, chosen because the first argument is a String.
		trackerEvent( "login", null );

		LogInfo.Builder builder = new LogInfo.Builder(1500,
				"trackerEventFunnelAuthEnd");

		LogManager.getInstance().sendLog(mainActivity, builder.build());
	}
	
	//FUNNEL "access"
	public void trackerEventFunnelInGame() {
		JoypleTrackerLog.i("trackerEventFunnelInGame");
		
		Map<Object, Object> eventMap = new HashMap<Object, Object>();
		
		eventMap.put( "step_id", 4500 );
		eventMap.put( "step_name", "access" );
		
		trackerEvent( JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.FUNNEL.getLogSubID(), eventMap );

		LogInfo.Builder builder = new LogInfo.Builder(1600,
				"trackerEventFunnelInGame");

		LogManager.getInstance().sendLog(mainActivity, builder.build());
	}
	
	//FUNNEL "tutorial_start"
	public void trackerEventFunnelTutorialStart() {
		JoypleTrackerLog.i("trackerEventFunnelTutorialStart");
		
		Map<Object, Object> eventMap = new HashMap<Object, Object>();
		
		eventMap.put( "step_id", 5000 );
		eventMap.put( "step_name", "tutorial start" );
		
		trackerEvent( JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.FUNNEL.getLogSubID(), eventMap );
		// Also forwards "tutorial_begin" with no parameters to the analytics submodules.
		trackerEvent( "tutorial_begin", null );

		LogInfo.Builder builder = new LogInfo.Builder(1700,
				"trackerEventFunnelTutorialStart");

		LogManager.getInstance().sendLog(mainActivity, builder.build());
	}
	
	//FUNNEL "tutorial_end"
	public void trackerEventFunnelTutorialEnd() {
		JoypleTrackerLog.i("trackerEventFunnelTutorialEnd");
		
		Map<Object, Object> eventMap = new HashMap<Object, Object>();
		
		eventMap.put( "step_id", 6000 );
		eventMap.put( "step_name", "tutorial end" );
		
		trackerEvent( JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.FUNNEL.getLogSubID(), eventMap );
		// Also forwards "tutorial_complete" with no parameters to the analytics submodules.
		trackerEvent( "tutorial_complete", null );

		LogInfo.Builder builder = new LogInfo.Builder(1800,
				"trackerEventFunnelTutorialEnd");

		LogManager.getInstance().sendLog(mainActivity, builder.build());
	}

	/**
	 * Funnel step with caller-chosen id and name; unlike the fixed methods it also attaches
	 * step_id and step_name to the LogInfo payload.
	 */
	public void trackerEventFunnelKpi( int step_id, String step_name) {
		JoypleTrackerLog.i("trackerEventFunnelKpi");
		JoypleTrackerLog.i("step_id : + "  + step_id );
		JoypleTrackerLog.i("step_name : + "  + step_name);

		Map<Object, Object> eventMap = new HashMap<Object, Object>();

		eventMap.put( "step_id", step_id );
		eventMap.put( "step_name", step_name);

		trackerEvent( JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.FUNNEL.getLogSubID(), eventMap );

		Map<String , Object> param = new HashMap<String, Object>();
		param.put("step_id", step_id);
		param.put("step_name", step_name);

		LogInfo.Builder builder = new LogInfo.Builder(1900,
				"trackerEventFunnelKpi").data(param);

		LogManager.getInstance().sendLog(mainActivity, builder.build());
	}	
	
	public void trackerEventChangeUserInfo(int world_id, String server_name, int game_user_level, String auth_account_name, String game_account_name, String game_sub_user_name) {
		JoypleTrackerLog.i("trackerEventChangeUserInfo");
		
		// Closes any running session first so seconds played so far are reported while the old
		// user values are still stored; with 120 seconds counted, this sends play_seconds 120,
		// then trackerAccessStart below sends play_seconds 0 after the new values are set. Both
		// calls do nothing unless play has been started.
		trackerAccessEnd();
		
		JoypleTrackerProperties.getInstance().set("world_id", world_id);
		JoypleTrackerProperties.getInstance().set("server_name", server_name);
		JoypleTrackerProperties.getInstance().set("game_user_level", game_user_level);
		JoypleTrackerProperties.getInstance().set("auth_account_name", auth_account_name);
		JoypleTrackerProperties.getInstance().set("game_account_name", game_account_name);
		JoypleTrackerProperties.getInstance().set("game_sub_user_name", game_sub_user_name);
		
		trackerAccessStart();

		//로그 전송
		Map<String, Object> changeuserinfo_data = new HashMap<String, Object>();
		changeuserinfo_data.put("world_id", world_id);
		changeuserinfo_data.put("server_name", server_name);
		changeuserinfo_data.put("game_user_level", game_user_level);
		changeuserinfo_data.put("auth_account_name", auth_account_name);
		changeuserinfo_data.put("game_account_name", game_account_name);
		changeuserinfo_data.put("game_sub_user_name", game_sub_user_name);

		LogInfo.Builder builder = new LogInfo.Builder(2000,
				"trackerEventChangeUserInfo").data(changeuserinfo_data);

		LogManager.getInstance().sendLog(mainActivity, builder.build());
	}
	
	public void trackerEventLogout() {
		JoypleTrackerLog.i("trackerEventLogout");
		
		// Ends play first so the final access seconds are sent before the user properties are
		// cleared; isEnableTimerEvent ends false, so timing resumes only after another
		// trackerEventGamePlayStart.
		trackerEventGamePlayEnd();
		
		JoypleTrackerProperties.getInstance().set("world_id", null);
		JoypleTrackerProperties.getInstance().set("server_name", null);
		JoypleTrackerProperties.getInstance().set("game_user_level", null);
		JoypleTrackerProperties.getInstance().set("auth_account_name", null);
		JoypleTrackerProperties.getInstance().set("game_account_name", null);
		JoypleTrackerProperties.getInstance().set("game_sub_user_name", null);

		LogInfo.Builder builder = new LogInfo.Builder(2700,
				"trackerEventLogout");

		LogManager.getInstance().sendLog(mainActivity, builder.build());
	}
	
	public void trackerEventGamePlayStart() {
		JoypleTrackerLog.i("trackerEventGamePlayStart");

		// PowerDebug is written by every setLogServer call, which initialize makes.
		boolean isPowerDebug = JoypleTrackerProperties.getInstance().getBoolean("PowerDebug");

		// Each missing property raises its own dialog, so calling this before
		// trackerEventChangeUserInfo can show six alerts; the checks only warn and never stop the
		// start.
		if( isPowerDebug == true ){
		
			if(JoypleTrackerProperties.getInstance().isNull("game_id"))
				alert(mainActivity, "not found game id. you must call initialize API");
		
			if(JoypleTrackerProperties.getInstance().isNull("market_id"))
				alert(mainActivity, "not found market id. you must call initialize API");
		
			if(JoypleTrackerProperties.getInstance().isNull("world_id"))
				alert(mainActivity, "not found world id. you must call trackerEventChangeUserInfo API");
			
			if(JoypleTrackerProperties.getInstance().isNull("server_name"))
				alert(mainActivity, "not found server name. you must call trackerEventChangeUserInfo API");
			
			if(JoypleTrackerProperties.getInstance().isNull("game_user_level"))
				alert(mainActivity, "not found game user level. you must call trackerEventChangeUserInfo API!");
			
			if(JoypleTrackerProperties.getInstance().isNull("auth_account_name"))
				alert(mainActivity, "not found auth account name. you must call trackerEventChangeUserInfo API");
			
			if(JoypleTrackerProperties.getInstance().isNull("game_account_name"))
				alert(mainActivity, "not found game account name. you must call trackerEventChangeUserInfo API");
			
			if(JoypleTrackerProperties.getInstance().isNull("game_sub_user_name"))
				alert(mainActivity, "not found game sub user name. you must call trackerEventChangeUserInfo API");
		}
		
		// Must be set before trackerAccessStart, whose guard requires it.
		isEnableTimerEvent = true;
		
		trackerAccessStart();

		LogInfo.Builder builder = new LogInfo.Builder(3000,
				"trackerEventGamePlayStart");

		LogManager.getInstance().sendLog(mainActivity, builder.build());
	}
	
	public void trackerEventGamePlayEnd() {
		JoypleTrackerLog.i("trackerEventGamePlayEnd");
		
		// Runs before the flag is cleared, because trackerAccessEnd does nothing once
		// isEnableTimerEvent is false.
		trackerAccessEnd();
		
		isEnableTimerEvent = false;

		LogInfo.Builder builder = new LogInfo.Builder(3100,
				"trackerEventGamePlayEnd");

		LogManager.getInstance().sendLog(mainActivity, builder.build());
	}
	
	/**
		 *
		 * 해당 Device의 os version을 return 한다.
		 *
		 * @return String : 해당 디바이스의 os version 값
		 *
		 */
	public String getDeviceOsVersion() {
		// Each device getter also sends a LogInfo, so calling it has an effect beyond returning
		// the value.
		LogInfo.Builder builder = new LogInfo.Builder(3200,
				"getDeviceOsVersion");

		LogManager.getInstance().sendLog(mainActivity, builder.build());

		return DeviceInfoUtils.getDeviceOSVersion();
	}
	
	/**
		 *
		 * 해당 Device의 model명을 return 한다.
		 *
		 * @return String : 해당 디바이스의 model 명
		 *
		 */
	public String getDeviceModel() {
		LogInfo.Builder builder = new LogInfo.Builder(3300,
				"getDeviceModel");

		LogManager.getInstance().sendLog(mainActivity, builder.build());

		return DeviceInfoUtils.getDeviceModel();
	}
	
	/**
		 *
		 * 해당 Device의 설정 값 중 ANDROID_ID를 return한다.
		 *
		 * @return String : 해당 디바이스의 ANDROID_ID 값
		 *
		 */
	public String getDeviceUDID(Activity act) {
		// Uses the passed activity both for the log and for the ID lookup, so it does not depend
		// on initialize having set mainActivity.
		LogInfo.Builder builder = new LogInfo.Builder(3400,
				"getDeviceUDID");

		LogManager.getInstance().sendLog(act, builder.build());

		return DeviceInfoUtils.getAndroidID(act.getApplicationContext());
	}
	
	/**
		 *
		 * 해당 Device의 ADID를 return한다.
		 *
		 * @return String : 해당 디바이스의 ADID 값
		 *
		 */
	public String getDeviceADID() {
		LogInfo.Builder builder = new LogInfo.Builder(3500,
				"getDeviceADID");

		LogManager.getInstance().sendLog(mainActivity, builder.build());

		// A stored JSONObject.NULL becomes its string form, which the check below maps to an empty
		// string, so callers get "" instead of the null marker's text.
		String ad_id =  JoypleTrackerProperties.getInstance().getObject("ad_id").toString();

		if(ad_id.equals(JSONObject.NULL.toString()))
			ad_id = "";

		return ad_id;
	}

	/**
	 * Sends the same name and map to every registered submodule; with none registered nothing
	 * happens, and a key mapped to null is skipped.
	 */
	public void trackerEvent(String eventName, Map<String, Object> eventMap) {
		for(JOYPLE_TRACKER_SUPPORT subModule : mAnalytics.keySet()) {
			IAnalytics instance = mAnalytics.get(subModule);

			if(instance != null) {
				instance.logEvent(eventName, eventMap);
			}
		}
	}

	// DW 로그를 서버로 전송한다.
    private void trackerEvent(int log_id, int sub_id, Map<Object, Object> data) {

	    // The alerts only warn; whether anything is sent is decided by the checks below.
	    if(JoypleTrackerProperties.getInstance().getBoolean("PowerDebug") == true && mainActivity != null){

		    if (log_id <= 0) {
			    alert(mainActivity,"no log_id");
		    }

		    if (sub_id <= 0) {
			    alert(mainActivity,"no log_sub_id");
		    }
	    }

	    // Events while offline are dropped, not queued; with mainActivity null the check returns
	    // false, so nothing is sent before initialize.
	    if(!isConnectedNetwork(mainActivity)) {
		    JoypleTrackerLog.i("isConnectedNetwork False");
	        return;
        }

        // Only the DW log id is accepted; any other id is logged and ignored.
        if (log_id != JoypleTrackerLogID.DW.getLogID()) {
            JoypleTrackerLog.i("정의되지 않은 log id 사용.");
            return;
        }

        try {
            // getTrackerLog builds the JSON payload from the map and returns null for sub ids it
            // does not cover, which ends the send here.
            JoypleTrackerDWLogSubID log_sub_id = JoypleTrackerDWLogSubID.valueOf(sub_id);
            JSONObject jsonLog = log_sub_id.getTrackerLog(log_id, data);

            if (jsonLog == null) {
                JoypleTrackerLog.i("DW에 정의되지 않은 log sub id 사용.");
                return;
            }

            if(isLiveServer) {
	            RequestHttpsTask.Request(mainActivity, JOYPLE_TRACKER_LIVE_SERVER_URI, true, jsonLog);
            } else {
	            RequestHttpsTask.Request(mainActivity, JOYPLE_TRACKER_QA_SERVER_URI, true, jsonLog);
            }

        } catch (JSONException e) {
            JoypleTrackerLog.i("extend trackEvent::JSONException=" + e.toString());
        }
    }
	
	/**
	 * 
	 * 현재 네트워크의 연결 상태를 검사 한다.
	 * 
	 * @param context  Activty의 Context
	 *
	 * @return boolean True/False (connected/disconnected)
	 * 
	 */
	@SuppressWarnings("deprecation")
	private boolean isConnectedNetwork(Context context){
		// A null context counts as disconnected.
		if(context == null) {
		    return false;
        }

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Only checks that an active network exists, not whether it can reach the server.
		return connectivityManager.getActiveNetworkInfo() != null;
	}
	
	/**
		 *
		 * 진행된 ACCESS를 주기적으로 서버에 전송한다.
		 *
		 * @param playSeconds : 플레이한 시간
		 *
		 */
	private void trackerAccess(int playSeconds) {
		// The start log, each periodic heartbeat and the final flush all use HEARTBEAT; they
		// differ only in play_seconds, which is 0 for the start.
		Map<Object, Object> data = new HashMap<Object, Object>();
		data.put("access_type_id", JoypleTrackerAccessType.HEARTBEAT.getAccessTypeID());
		data.put("play_seconds", playSeconds);

		trackerEvent( JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.ACCESS.getLogSubID(), data );
	}
	
	private void trackerAccessStart() {
		// While already counting, a second call neither resends the start log nor posts a second
		// tick chain, which would make seconds advance twice per second.
		if(isEnableTimerEvent && !isTimerEventStart) {
			isTimerEventStart = true;
			
			// Touch collection turns on and begins from an empty buffer.
			JoypleTrackerTouchEventManager.getInstance().setCollectTouch(true);
			JoypleTrackerTouchEventManager.getInstance().clear();
			
			// send the initial access log, then start the one-second timer
			trackerAccess(0);
			// mFiveMinTimerHandler exists only after initialize has started the timer thread.
			mFiveMinTimerHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}
	
	private void trackerAccessEnd() {
		// Does nothing unless a session is both enabled and running.
		if(isEnableTimerEvent && isTimerEventStart) {
			JoypleTrackerLog.i("PlayEnd::accessTimeSec=" + accessTimeSec);
			
			JoypleTrackerTouchEventManager.getInstance().setCollectTouch(false);
			// Removing pending what-0 messages breaks the once-a-second chain so the counter stops
			// advancing.
			mFiveMinTimerHandler.removeMessages(0);
			
			// Example: 420 seconds of play gives a heartbeat at 300, the counter resets, and this
			// flush sends 120; stopping right after a heartbeat leaves 0, so no extra log goes
			// out.
			if(accessTimeSec > 0) {
				trackerAccess(accessTimeSec);
				JoypleTrackerTouchEventManager.getInstance().clear();
			}
			
			accessTimeSec = 0;
			isTimerEventStart = false;
		}
	}
	
	/**
	 * Posted to the UI thread because the private trackerEvent can run on the timer thread; the
	 * dialog can't be cancelled, so it stays until OK is pressed.
	 */
	private void alert(final Activity activity, final String message){
		if(activity == null)
			return;
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				new AlertDialog.Builder(activity)
		        .setTitle("JoypleTracker")
		        .setMessage(message)
		        .setPositiveButton(android.R.string.ok, null)
		             .setCancelable(false)
				.create().show();
			}
		});
	}
	
	/**
	 * Static and holding only a WeakReference, so the running task keeps no strong reference to
	 * the tracker or the context.
	 */
	private static class GoogleAdvertisingInfoAsyncTask extends AsyncTask<Object, Object, AdvertisingIdClient.Info> {
			
		private WeakReference<Context> mContext;
		
			GoogleAdvertisingInfoAsyncTask(Context context) {
				mContext = new WeakReference<Context>(context);
			}
			
			@Override
			protected AdvertisingIdClient.Info doInBackground(Object... params) {
				AdvertisingIdClient.Info adInfo = null;
				
				try {
					// If the context has been collected, the lookup is skipped and null is
					// returned.
					if(mContext.get() == null)
						return null;
					
					// getAdvertisingIdInfo blocks, which is why this runs in doInBackground.
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext.get());
					
					String adid = adInfo.getId();
					// On any of the three caught exceptions this line is skipped and ad_id keeps
					// whatever value it had.
					JoypleTrackerProperties.getInstance().set("ad_id", adid);
					JoypleTrackerLog.i("initialize::GoogleAdvertisingInfoAsyncTask adid=" + adid);
				} catch (IOException e) {
					JoypleTrackerLog.i("initialize::GoogleAdvertisingInfoAsyncTask Exception="+e);
				} catch (GooglePlayServicesNotAvailableException e) {
					JoypleTrackerLog.i("initialize::GoogleAdvertisingInfoAsyncTask Exception="+e);
				} catch (GooglePlayServicesRepairableException e) {
					JoypleTrackerLog.i("initialize::GoogleAdvertisingInfoAsyncTask Exception="+e);
				}

				// No onPostExecute is defined, so the property set above is how the value reaches
				// the rest of the tracker.
				return adInfo;
			}
		}
		
		/**
		 * Class.forName checks the Play services class is on the classpath, giving false on
		 * ClassNotFoundException; only SUCCESS counts as available.
		 */
		private boolean isGooglePlayServicesAvailable(Context context) {
			boolean iscontent = false;
			
			try {
				Class.forName("com.google.android.gms.common.GoogleApiAvailability");
				iscontent = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
			} catch (ClassNotFoundException ignored) {
			}
			
			return iscontent;
		}
	
	/**
	 * Every callback sends a LogInfo with code 0 and its own name, always using mainActivity as
	 * the context rather than the activity passed in.
	 */
	private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
		
		@Override
		public void onActivityStopped(Activity activity) {
			JoypleTrackerLog.i("onActivityStopped");

			LogInfo.Builder builder = new LogInfo.Builder(0,
					"onActivityStopped");

			LogManager.getInstance().sendLog(mainActivity, builder.build());
		}

		@Override
		public void onActivityStarted(Activity activity) {
			JoypleTrackerLog.i("onActivityStarted");

			LogInfo.Builder builder = new LogInfo.Builder(0,
					"onActivityStarted");

			LogManager.getInstance().sendLog(mainActivity, builder.build());
		}

		
		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			JoypleTrackerLog.i("onActivitySaveInstanceState");

			LogInfo.Builder builder = new LogInfo.Builder(0,
					"onActivitySaveInstanceState");

			LogManager.getInstance().sendLog(mainActivity, builder.build());
		}

		@Override
		public void onActivityResumed(Activity activity) {

			JoypleTrackerLog.i("onActivityResumed");

			LogInfo.Builder builder = new LogInfo.Builder(0,
					"onActivityResumed");

			LogManager.getInstance().sendLog(mainActivity, builder.build());
		}

		@Override
		public void onActivityPaused(Activity activity){

			JoypleTrackerLog.i("onActivityPaused");
			
			// Only the main activity's pause ends play; pausing any other activity leaves the
			// access timer running.
			if(activity.getLocalClassName().equals(mainActivityName)) {
				trackerEventGamePlayEnd();
			}

			LogInfo.Builder builder = new LogInfo.Builder(0,
					"onActivityPaused");

			LogManager.getInstance().sendLog(mainActivity, builder.build());
		}
		
		@Override
		public void onActivityDestroyed(Activity activity) {
			JoypleTrackerLog.i("onActivityDestroyed");
			
			if(activity.getLocalClassName().equals(mainActivityName)) {
				// After ending play it unregisters these callbacks; isAppStartRequest stays false,
				// so a later initialize on this instance does not register them again.
				trackerEventGamePlayEnd();
				mainActivity.getApplication().unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
			}

			LogInfo.Builder builder = new LogInfo.Builder(0,
					"onActivityDestroyed");

			LogManager.getInstance().sendLog(mainActivity, builder.build());			
		}
		
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			JoypleTrackerLog.i("onActivityCreated");

			LogInfo.Builder builder = new LogInfo.Builder(0,
					"onActivityCreated");

			LogManager.getInstance().sendLog(mainActivity, builder.build());
		}
	};

	//Getter
	public Activity getMainActivity() {return mainActivity;}
	/**
	 * Reports the target chosen by setLogServer; REVIEW and QA both give false.
	 */
	public boolean getIsLive() { return isLiveServer; }

	//Log Server
	public enum JOYPLE_TRACKER_LOG_SERVER {QA,REVIEW,LIVE}

}
