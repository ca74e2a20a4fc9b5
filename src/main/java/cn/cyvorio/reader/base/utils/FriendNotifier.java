/*
 * Sends named notifications through a fragment. Each static method builds a new Bundle whose
 * "friend_action" string names the event and hands it to the given fragment's
 * notifyFriendsDataChange. Receivers must compare against these exact strings. Most carry the
 * "cn.cyvorio.reader." prefix, but the back-to-welcome and load-reading-plan actions do not. A
 * null fragment throws NullPointerException after the bundle is built.
 */
package cn.cyvorio.reader.base.utils;

import android.os.Bundle;

import com.solsabex.framework.app.transition.BaseUIFragment;

public class FriendNotifier {

    /**
     * Each call creates its own Bundle, so no state is shared between notifications or callers.
     */
    public static void notifyUserInfoChanged(BaseUIFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("friend_action", "cn.cyvorio.reader.action_userinfochange");
        fragment.notifyFriendsDataChange(bundle);
    }

    public static void notifyCoinChanged(BaseUIFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("friend_action", "cn.cyvorio.reader.action_coin_change");
        fragment.notifyFriendsDataChange(bundle);
    }

    public static void notifyFeedbackSuccess(BaseUIFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("friend_action", "cn.cyvorio.reader.action_feedback_success");
        fragment.notifyFriendsDataChange(bundle);
    }

    public static void notifySetUserInfoFinished(BaseUIFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("friend_action", "cn.cyvorio.reader.action_set_user_info_finish");
        fragment.notifyFriendsDataChange(bundle);
    }

    public static void notifyRefreshBookIndex(BaseUIFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("friend_action", "cn.cyvorio.reader.action_refresh_book_index");
        fragment.notifyFriendsDataChange(bundle);
    }

    /**
     * This action string has no package prefix, so a receiver matching the prefixed form of the
     * name would not see it.
     */
    public static void notifyBackToWelcome(BaseUIFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("friend_action", "action_back_to_welcome");
        fragment.notifyFriendsDataChange(bundle);
    }

    public static void notifyBackToUnityMap(BaseUIFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("friend_action", "cn.cyvorio.reader.action_back_unity_map");
        fragment.notifyFriendsDataChange(bundle);
    }

    public static void notifyUserLevelOrStarChange(BaseUIFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("friend_action", "cn.cyvorio.reader.action_user_level_or_star_change");
        fragment.notifyFriendsDataChange(bundle);
    }

    public static void notifyFinishedBookTask(BaseUIFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("friend_action", "cn.cyvorio.reader.action_finished_book_task");
        fragment.notifyFriendsDataChange(bundle);
    }

    /**
     * This is the only notification that carries extra data. The two status ints and the
     * first-reading flag go in the same bundle under their own keys, for receivers to read after
     * matching the action string.
     */
    public static void notifyLoadReadingPlan(BaseUIFragment fragment, int dailyReadStatus, int dailyTaskStatus, boolean isFirstReading) {
        Bundle bundle = new Bundle();
        bundle.putString("friend_action", "action_load_reading_plan");
        bundle.putInt("dailyReadStatus", dailyReadStatus);
        bundle.putInt("dailyTaskStatus", dailyTaskStatus);
        bundle.putBoolean("isFirstReading", isFirstReading);
        fragment.notifyFriendsDataChange(bundle);
    }


}
