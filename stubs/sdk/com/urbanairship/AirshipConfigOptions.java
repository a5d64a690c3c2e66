// Stand-in for the Urban Airship push SDK: the keys and sender id handed to UAirship.takeOff.
package com.urbanairship;

public class AirshipConfigOptions {
    public String developmentAppKey;
    public String developmentAppSecret;
    public String productionAppKey;
    public String productionAppSecret;
    public String gcmSender;
    public boolean inProduction;
}
