/*
 * Carries two web-service version strings and a session id, each starting as the string "-1" until
 * its setter is called. They are plain strings, so this class never compares them as numbers.
 */
package com.zalnenor.app.models;

public class VersionChangeData {
	
private String versionNumberLaunch2WS = "-1";
private String versionNumberBI2WS = "-1";
private String sessionId = "-1";


public String getLaunch2WSVersionNumber() {
	return versionNumberLaunch2WS;
}

public void setLaunch2WSVersionNumber(String versionNumberLaunch2WS) {
	this.versionNumberLaunch2WS = versionNumberLaunch2WS;
}	

public String getBI2WSVersionNumber() {
	return versionNumberBI2WS;
}
public void setBI2WSVersionNumber(String versionNumberBI2WS) {
	this.versionNumberBI2WS = versionNumberBI2WS;
}

public String getSessionId() {
	return sessionId;
}

public void setSessionId(String sessionId) {
	this.sessionId = sessionId;
}


}
