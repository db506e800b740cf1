/*
 * Contract for reporting playback, ad, page, network, lifecycle and custom events, tagged with
 * TrackerImpl.BaseEvent values. startNewSession and stopSession bracket a session. The two
 * trackCustomEventIgnorResult overloads differ only by an added target.
 */
package com.youku.player.apiservice;

import android.content.Context;

import com.youku.player.apiservice.TrackerImpl.BaseEvent;

import java.util.ArrayList;

public interface ITracker {
	void trackPlayRequest(String event_name) ;
	void trackPlayEvent(BaseEvent event,String event_name);
	void trackPlayEnd(boolean isFinish);//finished or unfinish
	void trackAdPlayEvent(BaseEvent event, boolean isMid, ArrayList<String> urls);//pre or mid
	void trackPageView(BaseEvent event, String pageName);
	void trackCustomEvent(BaseEvent event,boolean isStart, String pageName, String params);
	void trackNetEvent(BaseEvent event, String eventName, String params);
	void trackBackToFront();
	void start();
	
	void startNewSession(Context ctx);
	void stopSession();
	
	void trackCustomEventIgnorResult(String eventName, String pageName);
	void trackCustomEventIgnorResult(String eventName, String target, String pageName);
}
