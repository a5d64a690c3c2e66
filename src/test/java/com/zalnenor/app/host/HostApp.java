package com.zalnenor.app.host;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import com.zalnenor.app.App;

import org.robolectric.Robolectric;

import dalvik.system.CloseGuard;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the host installs it: the permissions the manifest asks for are granted, as an
 * install of an app with this target SDK grants them, before the app itself starts; XML is read
 * by a parser that behaves as Android's does; unclosed resources are not reported, as Android's
 * process start (ActivityThread.main) turns CloseGuard off for apps; the device's media provider
 * answers (HostMediaProvider).
 */
public class HostApp extends App {

	@Override
	public void onCreate() {
		System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
		CloseGuard.setEnabled(false);
		Robolectric.setupContentProvider(HostMediaProvider.class, MediaStore.AUTHORITY);
		try {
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
