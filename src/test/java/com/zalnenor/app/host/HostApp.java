package com.zalnenor.app.host;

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
		ShadowPackageManager device = shadowOf(getPackageManager());
		device.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
		IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.addCategory(Intent.CATEGORY_DEFAULT);
		device.addActivityIfNotPresent(camera);
		try {
			device.addIntentFilterForActivity(camera, capture);
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null) {
				shadowOf(this).grantPermissions(info.requestedPermissions);
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
