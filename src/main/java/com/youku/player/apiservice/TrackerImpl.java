/*
 * Implements ITracker by forwarding to TrackerEvent's static calls, most of which also get
 * PlayerUtil.isLogin() so each event records the current login state. Page and network events
 * choose which TrackerEvent call to make from the BaseEvent value and drop any other value.
 * Session start instead takes identifiers read from Profile, Device and the player activity at
 * call time.
 */
package com.youku.player.apiservice;

import android.content.Context;

import com.youku.YKAnTracker.TrackerEvent;
import com.youku.YKAnTracker.data.Device;
import com.youku.player.base.YoukuBasePlayerActivity;
import com.youku.player.goplay.Profile;
import com.youku.player.util.PlayerUtil;

import java.util.ArrayList;

public class TrackerImpl  implements ITracker {
	public enum BaseEvent {
		suspend,backToFront,pageStart,pageExit,netRequest,netResponse,
		playRequest,playStart,pauseButton,playButton,playEnd,
		adPlayStart,adplaEnd,
		customStart,customEnd
	}

	@Override
	public void trackPlayRequest(String event_name) {
		
	}

	@Override
	public void trackPlayEvent(BaseEvent event, String event_name) {
		
	}

	@Override
	public void trackPlayEnd(boolean isFinish) {
		
	}

	@Override
	public void trackAdPlayEvent(BaseEvent event, boolean isMid,
			ArrayList<String> urls) {
		
	}

	@Override
	public void trackPageView(BaseEvent event, String pageName) {
		// Only pageStart and pageExit are reported; any other BaseEvent, including null, matches
		// neither branch and is dropped.
		if (event == BaseEvent.pageStart) {
			TrackerEvent.pageStart(pageName,PlayerUtil.isLogin());
		} else if (event == BaseEvent.pageExit) {
			TrackerEvent.pageExit(pageName,PlayerUtil.isLogin());
		}
	}

	@Override
	public void trackCustomEvent(BaseEvent event, boolean isStart,
			String pageName, String params) {
		
	}
	@Override
   public void trackNetEvent(BaseEvent event, String eventName, String params) {
	   // Only the response carries params; a request sends just the event name.
	   if (event == BaseEvent.netRequest) {
			TrackerEvent.netRequest(eventName,PlayerUtil.isLogin());
		} else if (event == BaseEvent.netResponse) {
			TrackerEvent.netResponse(eventName, params,PlayerUtil.isLogin());
		}
   }

	@Override
	public void trackBackToFront() {
		TrackerEvent.backToFront(PlayerUtil.isLogin());
	}

	@Override
	public void start() {
		TrackerEvent.start(PlayerUtil.isLogin());		
	}

	@Override
	public void startNewSession(Context ctxt) {
		// Identifies the session by Profile's pid and GUID, the device UUID, a fixed app name and
		// the player activity's version name.
		TrackerEvent.startNewSession(ctxt, Profile.pid, Profile.GUID, Device.UUID, "Youku", YoukuBasePlayerActivity.versionName);				
	}

	@Override
	public void stopSession() {
		// The exit event is sent while the session is still open; stopSession follows it.
		TrackerEvent.exit(PlayerUtil.isLogin());
		TrackerEvent.stopSession();				
	}
	
	@Override
	public void trackCustomEventIgnorResult(String eventName, String pageName) {
		TrackerEvent.tracker(eventName, pageName, "", PlayerUtil.isLogin());		
	}
	
	@Override
	public void trackCustomEventIgnorResult(String eventName, String target, String pageName) {
		// Arguments are reordered here: TrackerEvent.tracker takes the page name before the
		// target.
		TrackerEvent.tracker(eventName, pageName, target, PlayerUtil.isLogin());		
	}

}
