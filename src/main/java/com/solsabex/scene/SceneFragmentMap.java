/*
 * Builds a lookup table from scene keys to the fully qualified class names of the screens that
 * show them, mostly fragments plus one dialog. The names are plain strings, so the compiler does
 * not check that these classes exist. If one of them is renamed or moved, its entry here must be
 * updated by hand.
 */
package com.solsabex.scene;

import java.util.HashMap;

/**
 * scene 与 fragment类名的映射
 */
public class SceneFragmentMap {

    /**
     * Returns a raw HashMap, so callers get Object values and must cast them to String; a key not
     * listed here gives null from get.
     */
    public static HashMap getSceneFragments() {
        // A fresh map is built on every call, so a caller that adds or removes entries changes
        // only its own copy.
        HashMap sceneFragmentMap = new HashMap();
        sceneFragmentMap.put("scene_growth_plan_list", "cn.cyvorio.reader.modules.growth.GrowthPlanListFragment");
        sceneFragmentMap.put("scene_test_guide", "cn.cyvorio.reader.modules.book.EvaluationGuideFragment");
        sceneFragmentMap.put("scene_about", "cn.cyvorio.reader.modules.zone.AboutFragment");
        sceneFragmentMap.put("scene_growth_plan_details", "cn.cyvorio.reader.modules.growth.GrowthPlanDetailsFragment");
        sceneFragmentMap.put("scene_user_level_exam", "cn.cyvorio.reader.modules.zone.UserLevelExamFragment");
        sceneFragmentMap.put("scene_feedback", "cn.cyvorio.reader.modules.zone.FeedbackFragment");
        sceneFragmentMap.put("scene_book_list", "cn.cyvorio.reader.modules.book.BookListFragment");
        sceneFragmentMap.put("scene_book_sort", "cn.cyvorio.reader.modules.book.BookSortSearchFragment");
        sceneFragmentMap.put("scene_multi_login", "cn.cyvorio.reader.modules.login.MultiLoginFragment");
        // Keys are matched exactly and are case-sensitive. Most start with "scene_", but several
        // do not, such as "today_reading", "payment", "daily_task", "doPlay" and
        // "WorldFamousListFragment".
        sceneFragmentMap.put("scene_main", "cn.cyvorio.reader.modules.main.MainFragment");
        sceneFragmentMap.put("scene_book_shelf", "cn.cyvorio.reader.modules.book.BookShelfFragment");
        sceneFragmentMap.put("scene_study_efficiency", "cn.cyvorio.reader.modules.book.StudyEfficiencyFragment");
        sceneFragmentMap.put("scene_book_detail", "cn.cyvorio.reader.modules.book.BookDetailFragment");
        sceneFragmentMap.put("scene_welcome_login", "cn.cyvorio.reader.modules.login.WelcomeLoginFragment");
        sceneFragmentMap.put("today_reading", "cn.cyvorio.reader.modules.main.today.TodayReadingFragment");
        // This key uses camel case after the prefix, so "scene_reading_plan_list" would not match
        // it.
        sceneFragmentMap.put("scene_readingPlanList", "cn.cyvorio.reader.modules.main.readingplan.ReadingPlanListFragment");
        sceneFragmentMap.put("scene_modify_user_name", "cn.cyvorio.reader.modules.zone.ModifyUserNameFragment");
        sceneFragmentMap.put("payment", "cn.cyvorio.reader.modules.payment.PaymentFragment");
        sceneFragmentMap.put("payment_result", "cn.cyvorio.reader.modules.payment.PaymentResultFragment");
        sceneFragmentMap.put("scene_mine_profile", "cn.cyvorio.reader.modules.zone.MineProfileFragment");
        sceneFragmentMap.put("scene_payment_exchange", "cn.cyvorio.reader.modules.payment.PaymentExchangeFragment");
        sceneFragmentMap.put("scene_setting", "cn.cyvorio.reader.modules.zone.SettingFragment");
        sceneFragmentMap.put("scene_forget_pwd", "cn.cyvorio.reader.modules.login.ForgetPwdFragment");
        sceneFragmentMap.put("scene_input_pwd_and_sms", "cn.cyvorio.reader.modules.login.InputPwdAndSmsFragment");
        sceneFragmentMap.put("scene_debug_sample", "cn.cyvorio.reader.DebugJTommyFragment");
        sceneFragmentMap.put("scene_change_password", "cn.cyvorio.reader.modules.zone.ChangePassWordFragment");
        sceneFragmentMap.put("scene_book_list_details", "cn.cyvorio.reader.modules.book.BookListDetailsFragment");
        sceneFragmentMap.put("scene_task_result", "cn.cyvorio.reader.modules.playnative.BookTaskResultFragment");
        // Two keys, "scene_debug_sample" and this one, lead to debug screens, and this table
        // registers them like any other entry.
        sceneFragmentMap.put("scene_debug", "cn.cyvorio.reader.modules.zone.DebugFragment");
        sceneFragmentMap.put("daily_task", "cn.cyvorio.reader.modules.main.daily.DailyTaskFragment");
        sceneFragmentMap.put("scene_book_index", "cn.cyvorio.reader.modules.book.BookIndexFragment");
        sceneFragmentMap.put("scene_my_zone", "cn.cyvorio.reader.modules.zone.MyZoneFragment");
        sceneFragmentMap.put("scene_payment_charge", "cn.cyvorio.reader.modules.payment.PaymentChargeFragment");
        sceneFragmentMap.put("WorldFamousListFragment", "cn.cyvorio.reader.modules.main.worldfamous.WorldFamousListFragment");
        sceneFragmentMap.put("scene_select_grade", "cn.cyvorio.reader.modules.login.SelectGradeFragment");
        // The value here names a dialog class rather than one whose name ends in Fragment.
        sceneFragmentMap.put("scene_notifyCheckPermissionDialog", "cn.cyvorio.reader.modules.notification.NotifyCheckPermissionDialog");
        sceneFragmentMap.put("scene_answer_analysis", "cn.cyvorio.reader.modules.playnative.TaskResultAnalyseFragment");
        sceneFragmentMap.put("scene_unity", "cn.cyvorio.reader.modules.unity.UnityFragment");
        sceneFragmentMap.put("scene_web", "cn.cyvorio.reader.modules.webview.WebFragment");
        sceneFragmentMap.put("doPlay", "cn.cyvorio.reader.modules.playnative.MainPlayFragment");
        sceneFragmentMap.put("scene_book_read", "cn.cyvorio.reader.modules.book.BookReadFragment");
        sceneFragmentMap.put("scene_set_nick_name", "cn.cyvorio.reader.modules.login.SetNickNameFragment");
        // Each of the 42 keys is put only once, so no entry overwrites another.
        return sceneFragmentMap;
    }
}
