/*
 * Holds one maintenance notice: its type, bypass user keys, time window, title, content, link,
 * game servers and platform code. It is built either from plain values or by parsing a server JSON
 * object with "joyple_check" and "info" sections, in which case the raw JSON is kept. Parsing
 * errors are logged rather than thrown, so every field after the failing key keeps its default of
 * null or zero.
 */
package com.galvano.platform.common.notice.maintenance;

import com.galvano.platform.common.log.JoypleLogger;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class MaintenanceInfo {
    private MaintenanceType maintenanceType;
    private List<String> bypassUsers;
    private long startDate;
    private long endDate;
    private int index;
    private String title;
    private String url;
    private String content;
    private List<String> gameServers;
    private int platformCode;

    /**
     * Set only by the JSON constructor; stays null for the value constructor.
     */
    private JSONObject rawData;

    public MaintenanceInfo(MaintenanceType maintenanceType, List<String> bypassUsers, long startDate, long endDate,
                           int index, String title, String url, String content,
                           List<String> gameServers, int platformCode) {
        this.maintenanceType = maintenanceType;
        this.bypassUsers = bypassUsers;
        this.startDate = startDate;
        this.endDate = endDate;
        this.index = index;
        this.title = title;
        this.url = url;
        this.content = content;
        this.gameServers = gameServers;
        this.platformCode = platformCode;
    }

    /**
     * Parses in a fixed order; e.g. a missing "gserver" leaves gameServers, startDate and endDate
     * at null and 0.
     */
    protected MaintenanceInfo(JSONObject maintenanceInfo) {
        rawData = maintenanceInfo;

        try {
            JSONObject checkObject = rawData.getJSONObject("joyple_check");
            this.maintenanceType = MaintenanceType.getMaintenanceTypeByServerValue(checkObject.getInt("flag"));

            String bypassUserKeyInfo = checkObject.getString("bypass_userkey");
            // An empty string, a single space or the literal "null" all mean no bypass users.
            if (bypassUserKeyInfo == null || bypassUserKeyInfo.equals("") || bypassUserKeyInfo.equals(" ") || bypassUserKeyInfo.equals("null")) {
                bypassUsers = new LinkedList<>();
            } else {
                // Entries are not trimmed here, so "a, b" yields "a" and " b"; the list from
                // Arrays.asList is fixed-size.
                this.bypassUsers = Arrays.asList(bypassUserKeyInfo.split(","));
            }

            JSONObject info = rawData.getJSONObject("info");
            this.index = info.getInt("idx");
            this.title = info.getString("title");
            this.content = info.getString("content");
            this.url = info.getString("url");
            this.platformCode = info.getInt("platform");

            String gameServerInfo = info.getString("gserver");
            if (gameServerInfo == null || gameServerInfo.equals("") || gameServerInfo.equals(" ") || gameServerInfo.equals("null")) {
                this.gameServers = new LinkedList<>();
            } else {
                this.gameServers = Arrays.asList(gameServerInfo.split(","));
            }

            // MaintenanceManager multiplies these by 1000, treating them as seconds since the
            // epoch.
            this.startDate = info.getLong("start_date");
            this.endDate = info.getLong("end_date");
        } catch (Exception e) {
            JoypleLogger.e(String.valueOf(e.getCause() != null ? e.getCause() : e));
        }
    }

    public MaintenanceType getMaintenanceType() {
        return maintenanceType;
    }

    public List<String> getBypassUsers() {
        return bypassUsers;
    }

    /**
     * Stored keys are trimmed before comparing, so " b" matches "b", but the target key is
     * compared as given.
     */
    public boolean isBypassUser(String targetUserKey) {
        for (String userKey : this.bypassUsers) {
            if (userKey.trim().equals(targetUserKey)) {
                return true;
            }
        }
        return false;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public List<String> getGameServers() {
        return gameServers;
    }

    public int getPlatformCode() {
        return platformCode;
    }

    public JSONObject getRawData() {
        return rawData;
    }
}
