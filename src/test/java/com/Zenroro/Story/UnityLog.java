package com.Zenroro.Story;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What reached Unity: the stand-in player logs each UnitySendMessage under the tag "Unity". */
final class UnityLog {
    private UnityLog() {}

    static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("UnitySendMessage(")) messages.add(item.msg);
        }
        return messages;
    }

    /**
     * For example, message("StoryMenu", "OpenEpisode", "4") gives UnitySendMessage(StoryMenu,
     * OpenEpisode, 4).
     */
    static String message(String gameObject, String method, String text) {
        return "UnitySendMessage(" + gameObject + ", " + method + ", " + text + ")";
    }
}
