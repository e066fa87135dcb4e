/*
 * Shared string keys for stored preferences and Intent data, plus the Authorization header name,
 * the token prefix and one int request code. SignUpActivity uses USER_LIST for the stored email
 * list and joins TOKEN_PREFIX with a token to form the Authorization header value.
 */
package com.quarinor.fantabook.config;

public final class Prefix {
    public static final String IS_LOGGED = "logged_in";
    public static final String IS_ON_CLICK = "click_from_home";
    public static final String SENT_FORMATIONS = "sent_formations";
    public static final String COMPETITION_STATUS = "competition_status";
    public static final String PROFILE_NOT_OKAY = "not_ok_profile";
    public static final String TEAM_COMPLETE = "team_completition_status";
    /**
     * USER_LIST and USERS_LIST hold the same string, so both address the same stored entry.
     */
    public static final String USER_LIST = "users_list";
    public static final String USERS_LIST = "users_list";
    public static final String CHALLENGE_FORMATION = "opponent_challenge_formation";
    public static final String DAILY_BONUS = "daily_bonus";
    public static final String AWARDS = "awards";
    public static final String CHALLENGE_DAY = "default_challenge_day";
    public static final String INCOMING_FORMATION = "upcoming_formation";
    public static final String FACEBOOK_FRIENDS = "fb_friends";
    public static final String FANTABOOK_FRIENDS = "fantabook_friends";
    public static final String TEAM_NAME = "team_name";
    public static final String CITY_NAME = "city_name";
    public static final String CITY_ID = "city_id";
    public static final String NEXT_DAY = "next_play_game";
    public static final String IS_STARTED = "is_started";
    public static final String COMPETITION = "competition_detail";
    public static final String GENERAL_TOURNAMENT_SUBS = "t_ok";
    public static final String FRIEND = "friend_profile";
    /**
     * Callers prepend this directly to the token with no separator, giving a header value of the
     * form "Token token=" followed by the token.
     */
    public static final String TOKEN_PREFIX = "Token token=";
    public static final String AUTHORIZATION = "Authorization";

    public static final int GO_TO_MARKET = 88;

    public static final String FACEBOOK_LOGIN = "FACEBOOK";

    public static final String MERCH_ID = "MERCHANT_ID_PLACEHOLDER";
}
