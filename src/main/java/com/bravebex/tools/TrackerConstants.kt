/*
 * Holds the string constants that name tracked user actions and screen openings, grouped by screen
 * or widget. Each is a const val, so the compiler copies the string into every call site and code
 * compiled against an old value keeps it until rebuilt. The Kotlin names and the string values
 * often use different words for the same screen, so find an event from logged data by searching
 * for its value, not its name. Nothing here holds state or logic.
 */
package com.bravebex.tools

/**
 * Only a singleton holder for the constants. Each value is snake_case and usually ends in a verb
 * such as "_pressed", "_changed" or "_sent" that says what kind of action was recorded.
 */
object TrackerConstants {
    /**
     * The _INPUT constant records a press ("_pressed"), while _SENDING records a sent comment
     * ("_sent").
     */
    const val TRACKER_EVENT_VIDEO_PLAYER_COMMENT_INPUT = "video_player_comment_pressed"
    const val TRACKER_EVENT_VIDEO_PLAYER_COMMENT_SENDING = "video_player_comment_sent"
    const val TRACKER_EVENT_VIDEO_PLAYER_VR = "video_player_vr_pressed"

    /**
     * These four record a changed setting, so their values end in "_changed" rather than
     * "_pressed".
     */
    const val TRACKER_EVENT_VIDEO_PLAYER_VIDEO_MODE = "video_player_video_mode_changed"
    const val TRACKER_EVENT_VIDEO_PLAYER_INTERACTION_MODE = "video_player_interaction_mode_changed"
    const val TRACKER_EVENT_VIDEO_PLAYER_VIEWING_TYPE = "video_player_viewing_type_changed"
    const val TRACKER_EVENT_VIDEO_PLAYER_QUALITY = "video_player_quality_changed"

    const val TRACKER_EVENT_ARTICLE_RECOMMENDATION = "article_recommendation_pressed"
    const val TRACKER_EVENT_ARTICLE_READ_MORE = "article_view_read_more_pressed"
    const val TRACKER_EVENT_ARTICLE_VISIT_SOURCE = "article_view_visit_source_pressed"

    const val TRACKER_EVENT_ARTICLE_COMMENT = "article_comment_pressed"
    const val TRACKER_EVENT_ARTICLE_REACTION = "article_reaction_pressed"

    const val TRACKER_EVENT_DECK_VIEW_MODE = "deck_screen_view_mode_changed"

    const val TRACKER_EVENT_RSS_SEARCH_CRAWLER = "rss_browser_crawl_pressed"

    /**
     * MAIN_SEARCH names map to values beginning "search_screen"; the tab constants end in
     * "_tab_opened", and REQUEST is just "search_screen_search".
     */
    const val TRACKER_EVENT_MAIN_SEARCH_REQUEST = "search_screen_search"
    const val TRACKER_EVENT_MAIN_SEARCH_WEB = "search_screen_web_tab_opened"
    const val TRACKER_EVENT_MAIN_SEARCH_PEOPLE = "search_screen_people_tab_opened"
    const val TRACKER_EVENT_MAIN_SEARCH_CONTENT = "search_screen_content_tab_opened"

    const val TRACKER_EVENT_COMMENT_POPUP_SENDING = "comment_popup_comment_sent"

    const val TRACKER_EVENT_LOGIN_FACEBOOK = "login_facebook_pressed"
    const val TRACKER_EVENT_LOGIN_PHONE = "login_phone_pressed"
    const val TRACKER_EVENT_LOGIN_SKIP = "login_skip_pressed"

    const val TRACKER_EVENT_HOME_INVITATION = "home_screen_invite_pressed"
    /**
     * TOP and BOTTOM differ only in their suffix, so the value is what separates the two add-deck
     * buttons.
     */
    const val TRACKER_EVENT_HOME_ADD_DECK_TOP = "home_screen_add_deck_top"
    const val TRACKER_EVENT_HOME_ADD_DECK_BOTTOM = "home_screen_add_deck_bottom"
    /**
     * The value drops "add_deck": it is "home_screen_deck_scrolled" even though the name says
     * ADD_DECK_DECK_SCROLLED.
     */
    const val TRACKER_EVENT_HOME_ADD_DECK_DECK_SCROLLED = "home_screen_deck_scrolled"
    const val TRACKER_EVENT_HOME_ADD_VIEW_MORE = "home_screen_view_more_pressed"

    /**
     * EDIT_DIVE names map to values beginning "edit_decks", not "edit_dive".
     */
    const val TRACKER_EVENT_EDIT_DIVE_REORDERING = "edit_decks_decks_reordered"
    const val TRACKER_EVENT_EDIT_DIVE_SWITCHING = "edit_decks_visibility_switched"
    const val TRACKER_EVENT_EDIT_DIVE_ADD_DECK = "edit_decks_add_deck_pressed"

    /**
     * OPEN_SCREEN values all begin with "open_" but do not all include "screen", for example
     * "open_login" and "open_settings".
     */
    const val TRACKER_EVENT_OPEN_SCREEN_HOME = "open_home_screen"
    const val TRACKER_EVENT_OPEN_SCREEN_EDIT_DECK = "open_edit_decks"
    const val TRACKER_EVENT_OPEN_SCREEN_VIDEO_PLAYER = "open_video_player"
    const val TRACKER_EVENT_OPEN_SCREEN_ARTICLE = "open_article_view"
    const val TRACKER_EVENT_OPEN_SCREEN_WEB_ARTICLE = "open_article_browser_view"
    const val TRACKER_EVENT_OPEN_SCREEN_NEW_DECK = "open_new_deck_screen"
    const val TRACKER_EVENT_OPEN_SCREEN_RSS_SEARCH = "open_rss_browser"
    const val TRACKER_EVENT_OPEN_SCREEN_MAIN_SEARCH = "open_search_screen"
    const val TRACKER_EVENT_OPEN_SCREEN_LOGIN = "open_login"
    const val TRACKER_EVENT_OPEN_SCREEN_ONBOARDING = "open_onboarding"
    const val TRACKER_EVENT_OPEN_SCREEN_ONBOARDING_INTERESTS = "open_onboarding_interests"
    const val TRACKER_EVENT_OPEN_SCREEN_VOYAGER_CONGRATULATION = "open_voyager_congratulation"
    const val TRACKER_EVENT_OPEN_SCREEN_VOYAGER_INVITATION = "open_voyager_invitation"
    const val TRACKER_EVENT_OPEN_SCREEN_SETTINGS = "open_settings"
    const val TRACKER_EVENT_OPEN_SCREEN_NAVIGATION_DRAWER = "open_navigation_drawer"
    const val TRACKER_EVENT_OPEN_SCREEN_NOTIFICATIONS = "open_notifications"

    /**
     * RATE_POPUP names map to values beginning "rate_screen".
     */
    const val TRACKER_EVENT_RATE_POPUP_RATE = "rate_screen_app_rated"
    const val TRACKER_EVENT_RATE_POPUP_COMMENT = "rate_screen_comment_sent"
    const val TRACKER_EVENT_RATE_POPUP_SKIP = "rate_screen_rating_skipped"

    const val TRACKER_EVENT_SHARE_POPUP_SHARE = "share_popup_share_pressed"
    const val TRACKER_EVENT_SHARE_POPUP_COPY_LINK = "share_popup_copy_link_pressed"
    const val TRACKER_EVENT_SHARE_POPUP_OTHER_OPTIONS = "share_popup_other_options_pressed"

    /**
     * SOCIAL_BAR names map to values beginning "bottom_bar".
     */
    const val TRACKER_EVENT_SOCIAL_BAR_UPVOTE = "bottom_bar_upvote_pressed"
    const val TRACKER_EVENT_SOCIAL_BAR_DOWNVOTE = "bottom_bar_downvote_pressed"
    const val TRACKER_EVENT_SOCIAL_BAR_REACTION = "bottom_bar_reaction_pressed"
    const val TRACKER_EVENT_SOCIAL_BAR_COMMENTS = "bottom_bar_comments_pressed"
    const val TRACKER_EVENT_SOCIAL_BAR_SHARE = "bottom_bar_share_pressed"
    const val TRACKER_EVENT_SOCIAL_BAR_SAVE = "bottom_bar_save_pressed"

    const val TRACKER_EVENT_NAVIGATION_DRAWER_VR = "navigation_drawer_vr_pressed"
    const val TRACKER_EVENT_NAVIGATION_DRAWER_INVITATION = "navigation_drawer_invite_pressed"
    const val TRACKER_EVENT_NAVIGATION_DRAWER_SETTINGS = "navigation_drawer_settings_pressed"
    const val TRACKER_EVENT_NAVIGATION_DRAWER_REACTIONS = "navigation_drawer_reactions_pressed"
    const val TRACKER_EVENT_NAVIGATION_DRAWER_SAVES = "navigation_drawer_saves_pressed"
    const val TRACKER_EVENT_NAVIGATION_DRAWER_CIRCLE = "navigation_drawer_circle_pressed"

    /**
     * The two shortcut values have no "_pressed" suffix, unlike the logout value next to them.
     */
    const val TRACKER_EVENT_SETTINGS_SHORTCUT_VR = "settings_shortcut_vr"
    const val TRACKER_EVENT_SETTINGS_SHORTCUT_MOBILE = "settings_shortcut_mobile"
    const val TRACKER_EVENT_SETTINGS_LOGOUT = "settings_logout_pressed"
}
