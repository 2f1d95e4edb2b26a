package com.urbanairship;

/*
 * Stand-in for Urban Airship's AirshipConfigOptions (not served by any registry): the keys
 * handed to UAirship.takeOff. The stand-in keeps them and reaches no push service.
 */
public class AirshipConfigOptions {

    public String developmentAppKey;
    public String developmentAppSecret;
    public String productionAppKey;
    public String productionAppSecret;
    public String gcmSender;
    public boolean inProduction;

    public AirshipConfigOptions() {
    }
}
