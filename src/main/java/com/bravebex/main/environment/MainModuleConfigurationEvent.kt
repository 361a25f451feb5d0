/*
 * Holds the main shell's configuration: integer codes for apps, center buttons, profile selections
 * and sign-in types, plus the code lists and search prefix each instance starts with. Codes are
 * grouped by hundreds, so the app codes 0 to 15 never collide with the button codes 100 to 102 or
 * the selection codes 200 and up. All four lists and the search prefix are mutable properties that
 * can be replaced after construction.
 */
package com.bravebex.main.environment

class MainModuleConfigurationEvent {
    companion object {

        val APP_YOUTUBE = 0;
        val APP_YOUTUBE_3D = 1;
        val APP_VIDEO = 2;
        val APP_VIDEO_360 = 3;
        val APP_IMAGES_360 = 4;
        val APP_APPS = 5;
        val APP_GALLERY = 6;
        val APP_CAMERA = 7;
        val APP_BROWSER = 8;
        val APP_MARKET = 9;
        val APP_EDITORS_CHOICE = 10;
        val APP_YOUKU_360 = 11;
        val APP_YOUKU = 12;
        val APP_YOUKU_3D = 13;
        val APP_BRAVEBEX_MOBILE = 14;
        val APP_VIMEO = 15;

        val BUTTON_SETTINGS = 100;
        val BUTTON_TUTORIAL = 101;
        val BUTTON_SIGNIN = 102;

        val SELECT_REACTIONS = 200;
        val SELECT_BOOKMARKS = 201;
        val SELECT_LOG_HISTORY = 203;
        val FACEBOOK_SIGNIN = 300;
        val TUTORIAL_SIGNIN = 301;

        val SIGN_REPEAT_DELAY: Long = 100;

        /**
         * Each prefix ends in its query parameter name and an equals sign, so a search term
         * appended directly to it completes the request.
         */
        val SEARCH_PROVIDER_GOOGLE_URL = "http://www.google.com/search?q=";
        val SEARCH_PROVIDER_BAIDU_URL = "http://www.baidu.com/s?wd=";
    }

    var videoTypeSource: Int = 0
    var signInType: Int = FACEBOOK_SIGNIN

    var shellRightApps: List<Int>
    var shellCenterButtons: List<Int>
    var shellProfileSelections: List<Int>
    var browserSearchProvider: String


    init {
        // The list keeps its own order, not numeric code order, so APP_BRAVEBEX_MOBILE (14) comes
        // first and APP_VIDEO (2) second.
        shellRightApps = listOf(APP_BRAVEBEX_MOBILE, APP_VIDEO, APP_GALLERY, APP_IMAGES_360, APP_MARKET,
                APP_VIDEO_360, APP_APPS, APP_BROWSER, APP_YOUTUBE, APP_YOUTUBE_3D, APP_CAMERA, APP_EDITORS_CHOICE,
                APP_YOUKU_360, APP_YOUKU, APP_YOUKU_3D, APP_VIMEO)
        shellCenterButtons = listOf(BUTTON_SETTINGS, BUTTON_TUTORIAL, BUTTON_SIGNIN)
        shellProfileSelections = listOf(SELECT_REACTIONS, SELECT_BOOKMARKS, SELECT_LOG_HISTORY)
        browserSearchProvider = SEARCH_PROVIDER_GOOGLE_URL
    }
}
