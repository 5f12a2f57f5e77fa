/*
 * Defines the string identifiers for system events covering the app lifecycle, device orientation,
 * URL opening, message dialogs and ad mediation. Every value starts with "sys_", then lists the
 * lowercase category words joined by underscores, and ends with the action in hyphenated
 * lowercase.
 */
package com.torverel.ivorysdk.core;

/**
 * The class is package-private, so only code in this package can name these public static fields.
 * Because they are not final, a reassignment there changes the value every later reader sees.
 */
class SystemEvents {

    // Platform Events
    public static String PLATFORM_APPLICATION_StartedFromBackground = "sys_platform_application_started-from-background";
    /**
     * Field names map to values mechanically. For example, PLATFORM_APPLICATION_WillGainFocus
     * splits into the categories platform and application, and the camel-case action WillGainFocus
     * becomes will-gain-focus.
     */
    public static String PLATFORM_APPLICATION_StartedFromLaunch = "sys_platform_application_started-from-launch";
    public static String PLATFORM_APPLICATION_WillGainFocus = "sys_platform_application_will-gain-focus";
    public static String PLATFORM_APPLICATION_WillLoseFocus = "sys_platform_application_will-lose-focus";
    public static String PLATFORM_APPLICATION_GainedFocus = "sys_platform_application_gained-focus";
    public static String PLATFORM_APPLICATION_LostFocus = "sys_platform_application_lost-focus";
    public static String PLATFORM_APPLICATION_WillStop = "sys_platform_application_will-stop";
    public static String PLATFORM_DEVICE_OrientationWillChange = "sys_platform_device_orientation-will-change";
    public static String PLATFORM_DEVICE_OrientationChanged = "sys_platform_device_orientation-changed";
    public static String PLATFORM_URL_OpenFailed = "sys_platform_url_open-failed";
    public static String PLATFORM_URL_Opened = "sys_platform_url_opened";
    /**
     * A category can span two underscore-separated words, as message_dialog does here, so
     * splitting a value on underscores does not recover the category boundaries.
     */
    public static String PLATFORM_MESSAGE_DIALOG_Shown = "sys_platform_message_dialog_shown";
    public static String PLATFORM_MESSAGE_DIALOG_Hidden = "sys_platform_message_dialog_hidden";

    // Ad Events
    public static String ADS_AD_MEDIATOR_SDK_Initialized = "sys_ads_ad_mediator_sdk_initialized";
    /**
     * The mediator category spans three words, ad_mediator_sdk, and InitializeFailed follows the
     * same camel-to-hyphen rule, giving initialize-failed.
     */
    public static String ADS_AD_MEDIATOR_SDK_InitializeFailed = "sys_ads_ad_mediator_sdk_initialize-failed";
    public static String ADS_INTERSTITIAL_Loaded = "sys_ads_interstitial_loaded";
    public static String ADS_INTERSTITIAL_LoadFailed = "sys_ads_interstitial_load-failed";
    public static String ADS_INTERSTITIAL_Shown = "sys_ads_interstitial_shown";
    public static String ADS_INTERSTITIAL_Hidden = "sys_ads_interstitial_hidden";
    public static String ADS_INTERSTITIAL_Clicked = "sys_ads_interstitial_clicked";
    public static String ADS_REWARDED_VIDEO_Loaded = "sys_ads_rewarded_video_loaded";
    public static String ADS_REWARDED_VIDEO_LoadFailed = "sys_ads_rewarded_video_load-failed";
    public static String ADS_REWARDED_VIDEO_Shown = "sys_ads_rewarded_video_shown";
    public static String ADS_REWARDED_VIDEO_Hidden = "sys_ads_rewarded_video_hidden";
    public static String ADS_REWARDED_VIDEO_Clicked = "sys_ads_rewarded_video_clicked";
    public static String ADS_REWARDED_VIDEO_Rewarded = "sys_ads_rewarded_video_rewarded";
    /**
     * Rewarded and NotRewarded are two distinct identifiers, with the negation carried into the
     * value as not-rewarded.
     */
    public static String ADS_REWARDED_VIDEO_NotRewarded = "sys_ads_rewarded_video_not-rewarded";
    /**
     * Impression tracking sits under the generic ad category rather than under a single ad format
     * like the interstitial, rewarded video and banner groups.
     */
    public static String ADS_AD_ImpressionTracked = "sys_ads_ad_impression-tracked";
    public static String ADS_BANNER_Loaded = "sys_ads_banner_loaded";
    public static String ADS_BANNER_LoadFailed = "sys_ads_banner_load-failed";
    public static String ADS_BANNER_Shown = "sys_ads_banner_shown";
    public static String ADS_BANNER_Hidden = "sys_ads_banner_hidden";
    public static String ADS_BANNER_RemoveAds = "sys_ads_banner_remove-ads";
    /**
     * RemoveAds and HouseBanner follow the same camel-to-hyphen rule, giving remove-ads and
     * house-banner.
     */
    public static String ADS_BANNER_HouseBanner = "sys_ads_banner_house-banner";
    public static String ADS_BANNER_ModalShown = "sys_ads_banner_modal-shown";
    public static String ADS_BANNER_ModalClicked = "sys_ads_banner_modal-clicked";
    public static String ADS_BANNER_ModalHidden = "sys_ads_banner_modal-hidden";
}
