/*
 * Looks up an Android resource id by type and name in the stored application's package.
 */
package org.cocos2dx.lua.utils;

import android.app.Application;

import org.cocos2dx.lua.MGameUtils.MgameUtils;

public class RUtil {
	//获取资源相对应的id
	public static int getResourceId(String type, String name) {
		Application app = MgameUtils.getApplication();
		// getIdentifier returns 0 when no such resource exists.
		return app.getResources().getIdentifier(name, type, app.getPackageName());
	}
}
