// Stand-in for Youku's analytics SDK device data (an SDK jar no registry serves): no device UUID.
package com.youku.YKAnTracker.data;

public class Device {
    public static String UUID = "";
}
