package com.zalnenor.app.host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import com.zalnenor.app.App;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowView;

import dalvik.system.CloseGuard;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the host installs it: the permissions the manifest asks for are granted, as an
 * install of an app with this target SDK grants them, before the app itself starts; XML is read
 * by a parser that behaves as Android's does; unclosed resources are not reported, as Android's
 * process start (ActivityThread.main) turns CloseGuard off for apps; the device's media provider
 * answers (HostMediaProvider). The device is a phone with a camera app, whose media framework
 * plays what it can open (HostMediaPlayer), and whose view animations run as its frames are drawn
 * (see Host).
 */
public class HostApp extends App {

	@Override
	public void onCreate() {
		System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
		CloseGuard.setEnabled(false);
		Robolectric.setupContentProvider(HostMediaProvider.class, MediaStore.AUTHORITY);
		ShadowMediaPlayer.setMediaInfoProvider(HostMediaPlayer::open);
		ShadowView.setUseRealViewAnimations(true);
		shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		try {
			install(this, "com.android.camera", new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null) {
				shadowOf(this).grantPermissions(info.requestedPermissions);
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}

	/** Installs another app whose activity takes intents that match the filter. */
	public static void install(Application app, String name, IntentFilter filter) throws PackageManager.NameNotFoundException {
		ComponentName component = new ComponentName(name, name + ".Main");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		ShadowPackageManager device = shadowOf(app.getPackageManager());
		device.addActivityIfNotPresent(component);
		device.addIntentFilterForActivity(component, filter);
	}
}
