/*
 * Holds, as constants, the server base addresses, the advertising identifiers, the anonymous API
 * token and the relative path of each mobile API endpoint. Callers build a request URL by
 * appending an endpoint path to getActiveServer, as SignUpActivity does with REGISTER_USER. The
 * only mutable state is the static isProduction flag. getActiveServer reads it on every call, and
 * switchServer flips it for the whole process while also changing the Facebook application id.
 */
package com.quarinor.fantabook.config;

import com.facebook.FacebookSdk;

public final class Config {

    /**
     * Starts as true on every process start, so the production base is used until switchServer is
     * called.
     */
    private static boolean isProduction = true;
    /**
     * indirizzi dei server usati dalle chiamate di volley.
     */
    public static final String PRODUCTION_SERVER = "https://api.example/";
    /**
     * Both bases end with a slash and the endpoint paths below start without one, so plain
     * concatenation yields a full URL.
     */
    public static final String STAGE_SERVER = "https://test-api.example/";

    public static final String AD_SUPERSONIC_ID = "SUPERSONIC_APP_KEY_PLACEHOLDER";

    /**
     * costanti Ad Colony
     */
    public static final String AD_COLONY_APPID = "ADCOLONY_APP_ID_PLACEHOLDER";
    public static final String AD_COLONY_ZONE_IDS = "ADCOLONY_ZONE_ID_PLACEHOLDER";
    public static final String AD_COLONY_REWARDED_IDS = "ADCOLONY_REWARDED_ZONE_ID_PLACEHOLDER";


    /**
     * SignUpActivity uses this both as the Authorization token for registration and as the token
     * stored in a new local User.
     */
    public static final String ANONYMOUS_TOKEN = "ANONYMOUS_TOKEN_PLACEHOLDER";

    // api user management
    public static final String REGISTER_USER = "mobile_api/v1/registrations/via_email";
    public static final String LOGIN_USER = "mobile_api/v1/sessions/login";
    public static final String USER_DATA = "mobile_api/v1/users/me";
    public static final String EDIT_PROFILE = "mobile_api/v1/users/update_profile";
    public static final String RESET_PROFILE = "mobile_api/v1/users/reset_profile";
    public static final String CONFIRM_USER = "mobile_api/v1/registrations/confirm_email";
    public static final String ADD_DEVICE = "mobile_api/v1/users/add_device";
    //password recovery
    public static final String RECOVER_PASSWORD = "mobile_api/v1/registrations/forgot_password";
    // status server
    public static final String CHECK_STATUS = "mobile_api/v1/status";
    // competition
    public static final String GET_PUB_COMPETITIONS = "mobile_api/v1/tournaments";
    // competition subscription
    public static final String SUBS_FB_TOURNAMENT = "mobile_api/v1/users/save_team";
    public static final String SUBSCRIBE_TOURNAMENT = "mobile_api/v1/tournaments/join";

    public static final String GET_MY_STADIUMS = "mobile_api/v1/stadiums/me";
    public static final String GET_MY_SHIRTS = "mobile_api/v1/shirts/me";
    public static final String SET_AS_OFFICIAL_STADIUM = "mobile_api/v1/stadiums/set_official";
    public static final String SET_AS_OFFICIAL_SHIRT = "mobile_api/v1/shirts/set_official";
    public static final String BUY_STADIUM = "mobile_api/v1/stadiums/buy";
    public static final String BUY_SHIRT = "mobile_api/v1/shirts/buy";
    public static final String GET_STADIUM_STORE = "mobile_api/v1/stadiums/store";
    public static final String GET_SHIRT_STORE = "mobile_api/v1/shirts/store";
    // coins
    public static final String GET_ITEMS = "mobile_api/v1/android_payments/packages";
    public static final String PURCHASE_ITEM = "mobile_api/v1/android_payments/pay";
    // go VIP
    public static final String BECOME_VIP = "mobile_api/v1/coins/become_vip";
    public static final String GET_CHALLENGES = "mobile_api/v1/challenges";
    public static final String EXCHANGE_COINS = "mobile_api/v1/coins/exchange";
    public static final String CREATE_CHALLENGE = "mobile_api/v1/challenges/create";
    public static final String REFUSE_CHALLENGES = "mobile_api/v1/challenges/refuse";
    public static final String ACCEPT_CHALLENGE = "mobile_api/v1/challenges/accept";

    public static final String CREATE_LEAGUE = "mobile_api/v1/leagues/create";
    public static final String SUBSCRIBE_LEAGUE = "mobile_api/v1/leagues/join";
    public static final String REMOVE_MEMBER = "mobile_api/v1/leagues/remove_member";
    public static final String GET_LEAGUES = "mobile_api/v1/leagues";
    /**
     * Ends in "gen_", so the caller appends a suffix to complete the path.
     */
    public static final String GENERATE_LEAGUE = "mobile_api/v1/leagues/gen_";
    public static final String GET_COINS = "mobile_api/v1/coins";
    /**
     * Ends with an open query parameter, so the caller appends the search key directly.
     */
    public static final String GET_FRIENDS = "mobile_api/v1/users/search?key=";
    public static final String ADD_FRIEND = "mobile_api/v1/users/add_friend";
    public static final String REMOVE_FRIEND = "mobile_api/v1/users/remove_friend";
    public static final String GET_NEXT_DAYS = "mobile_api/v1/formation";
    public static final String GET_FORMATION_DETAILS = "mobile_api/v1/formation/day";
    public static final String SAVE_FORMATION = "mobile_api/v1/formation/save";
    public static final String GET_RESULTS = "mobile_api/v1/results";
    public static final String GET_EURO_RANKING = "mobile_api/v1/rankings/europa_league";
    public static final String GET_CHAMPIONS_RANKING = "mobile_api/v1/rankings/champions";
    public static final String GET_GLOBAL_RANKING = "mobile_api/v1/rankings/global";
    public static final String GET_HELP = "mobile_api/v1/help";

    public static final String GET_WEEKLY_INCOME = "mobile_api/v1/bank/get_income";
    public static final String DO_BANK_CHANGE = "mobile_api/v1/bank/do_change";
    public static final String BANK_EXCHANGE = "mobile_api/v1/bank/change";


    // market api urls
    public static final String MARKET_GET_MY_TEAM = "mobile_api/v1/market/me";
    /**
     * The four market list paths differ only in their last segment.
     */
    public static final String MARKET_GET_PORTIERI = "mobile_api/v1/market/1";
    public static final String MARKET_GET_DIFENSORI = "mobile_api/v1/market/2";
    public static final String MARKET_GET_CENTROCAMPISTI = "mobile_api/v1/market/3";
    public static final String MARKET_GET_ATTACCANTI = "mobile_api/v1/market/4";
    /**
     * Built by concatenation and ending in a slash, so callers append a further path segment.
     */
    public static final String MARKET_BUY_PLAYER = "mobile_api/v1/market" + "/buy/";
    public static final String MARKET_SELL_PLAYER = "mobile_api/v1/market" + "/sell/";

    public static String getActiveServer() {
        // The JVM system property "fantabook.server" takes precedence when it is set, and
        // switchServer then has no effect on the result; otherwise the flag picks the production
        // or stage base.
        return System.getProperty("fantabook.server", isProduction ? PRODUCTION_SERVER : STAGE_SERVER);
    }

    /**
     * Reports the flag itself, not the property, so it can return true while getActiveServer
     * returns an overriding base.
     */
    public static boolean isProductionMode() {
        return isProduction;
    }

    /**
     * Toggles the flag and sets the matching Facebook application id in the same step, keeping the
     * two paired; the new base applies only to URLs built after the call, so requests already
     * created keep their URL.
     */
    public static void switchServer() {
        if (isProduction) {
            isProduction = false;
            // switch facebook application id
            FacebookSdk.setApplicationId("FACEBOOK_STAGE_APP_ID_PLACEHOLDER");
        } else {
            isProduction = true;
            FacebookSdk.setApplicationId("FACEBOOK_PRODUCTION_APP_ID_PLACEHOLDER");
        }

    }
}
