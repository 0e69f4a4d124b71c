/*
 * Creates a banner AdView inside a given parent and starts loading an ad. It registers the
 * BannerAd on the activity's event bus, so the activity's resume, pause and destroy events reach
 * the AdView. Each handler forwards to the view and records the last event in mState.
 */
package com.dalrivia.libs.base.utils;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.common.eventbus.Subscribe;
import com.dalrivia.libs.base.eventactivity.EventActivity;
import com.dalrivia.libs.base.eventactivity.EventActivityTypes;

public class AdmobUtils {
	public static class BannerAd {
		AdView mAdView;

		public BannerAd(EventActivity activity, int parentId, String adId) {
			// The parent is looked up by id; an unknown id gives null, which the other constructor
			// rejects.
			this(activity, (ViewGroup) activity.findViewById(parentId), adId);		
		}

		public BannerAd(EventActivity activity, ViewGroup parent, String adId) {
			if (activity == null) {
				throw new NullPointerException("activity must not be null");
			}
			if (parent == null) {
				throw new NullPointerException("parent must not be null");
			}
			if (adId == null) {
				throw new NullPointerException("adId must not be null");
			}
			// An empty ad unit id is rejected with the same exception type as a null one.
			if (adId.length() == 0) {
				throw new NullPointerException("adId must not be empty");
			}

			mAdView = new AdView(activity);
			mAdView.setAdUnitId(adId);
			mAdView.setAdSize(AdSize.BANNER);

			parent.addView(mAdView);

			AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.build();

			mAdView.loadAd(adRequest);

			// Registration comes last, after the view exists, so handlers never see a null mAdView
			// from this constructor.
			activity.eventBus().register(this);

			// The banner starts in the resumed state, as it is created while the activity is live.
			mState = State.resumed;
		}

		public static enum State {
			paused,
			resumed,
			destroyed
		}

		State mState;

		public void setVisibility(int visibility) {
			mAdView.setVisibility(visibility);
		}

		@Subscribe public void onResume(EventActivityTypes.OnResume data) {
			if(mAdView != null) {
				mAdView.resume();
				mState = State.resumed;
			}
		}

		@Subscribe public void onPause(EventActivityTypes.OnPause data) {
			if (mAdView != null) {
				mAdView.pause();
				mState = State.paused;
			}
		}

		@Subscribe public void onDestroy(EventActivityTypes.OnDestroy data) {
			if (mAdView != null) {
				mAdView.destroy();
				mState = State.destroyed;
			}
		}
	}
}
