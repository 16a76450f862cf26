/*
 * Builds the server address for each API from a key. url() matches the key against a fixed table
 * and appends the endpoint path to a base address, while root() lets the JVM system property
 * skzq.server replace the scheme and host of any fixed address. Both the base and the few
 * addresses on the second fixed host pass through root on every call, so setting the property at
 * runtime redirects every later lookup to one server. A few results end in "=" or "/" and are
 * prefixes to which the caller appends an id, file or image address.
 */
package com.app.skzq.util;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlUtils {
    /**
     * 传入接口名
     * @param url 接口名
     * @return 接口地址，接口名未知时返回根地址
     */
    public static String url(String url){
        // Computed on each call so that a changed skzq.server takes effect at once. With the
        // property unset, this is the fixed base ending in "/SKZQ/", and every case below appends
        // a path with no leading slash.
        String URL = root("http://www.matchsite.example/SKZQ/");
        // A switch on a String calls hashCode on it, so a null key throws NullPointerException.
        // Matching is exact and case-sensitive; for example, "User_login" falls to the default.
        switch (url) {
            // check_name and user_checkName both resolve to the user/checkName endpoint.
            case "check_name":
                url = URL+"user/checkName";
                break;
            case "game_game":
                url = URL+"game/game.html";
                break;
            case "match_getMatchsByPageNum":
                url = URL+"match/getMatchsByPageNum";
                break;
            case "uploadImage":
                // uploadImage, getImage and downloadImage use the second fixed host instead of
                // URL. When skzq.server is set, root maps both hosts onto the same server.
                url = root("http://203.0.113.10:6004/SKZQ/")+"upload";
                break;
            case "guessingGame_shareSuccess":
                url = URL+"guessingGame/shareSuccess";
                break;
            case "drawPrize_luckDraw":
                url = URL+"drawPrize/luckDraw";
                break;
            case "guessingGame_TestTriendsWithHtml":
                url = URL+"guessingGame/TestTriendsWithHtml";
                break;
            case "user_thirdPartyLoginWithChannel":
                url = URL+"user/thirdPartyLoginWithChannel";
                break;
            case "startDiagram_getStartDiagrams":
                url = URL+"startDiagram/getStartDiagrams";
                break;
            case "user_registerWithChannel":
                url = URL+"user/registerWithChannel";
                break;
            case "user_register":
                url = URL+"user/register";
                break;
            case "getImage":
                // Ends with the query key so the caller appends an image address: appending
                // "a.jpg" gives a URL ending in "getImage?IMGADDRESS=a.jpg".
                url = root("http://203.0.113.10:6004/SKZQ/")+"getImage?IMGADDRESS=";
                break;
            case "user_login":
                url = URL+"user/login";
                break;
            case "user_thirdPartyLogin":
                url = URL+"user/thirdPartyLogin";
                break;
            case "user_getCode":
                url = URL+"user/getCode";
                break;
            case "downloadImage":
                // A directory prefix ending in "/"; the caller appends the file path.
                url = root("http://203.0.113.10:6004/SKZQ/")+"download/";
                break;
            case "user_getPersonalDataNum":
                url = URL+"user/getPersonalDataNum";
                break;
            case "user_setNavigation":
                url = URL+"user/setNavigation";
                break;
            case "user_getAllNavigation":
                url = URL+"user/getAllNavigation";
                break;
            case "user_checkName":
                url = URL+"user/checkName";
                break;
            case "user_getAllKeyword":
                url = URL+"user/getAllKeyword";
                break;
            case "user_setKeyword":
                url = URL+"user/setKeyword";
                break;
            case "user_bindTel":
                url = URL+"user/bindTel";
                break;
            case "user_updatePassword":
                url = URL+"user/updatePassword";
                break;
            // This key has no "user_" prefix, although its path is under user/.
            case "updatePassWordGetCode":
                url = URL + "user/updatePassWordGetCode";
                break;
            case "user_getFollows":
                url = URL+"user/getFollows";
                break;
            case "user_addFollow":
                url = URL+"user/addFollow";
                break;
            case "user_deleteFollow":
                url = URL+"user/deleteFollow";
                break;
            case "user_getFans":
                url = URL+"user/getFans";
                break;
            case "user_getAppVersion":
                url = URL+"user/getAppVersion";
                break;
            case "user_checkFollow":
                url = URL+"user/checkFollow";
                break;
            case "user_getIntegral":
                url = URL+"user/getIntegral";
                break;
            case "user_setTeam":
                url = URL+"user/setTeam";
                break;
            case "user_replenish":
                url = URL+"user/replenish";
                break;
            case "match_getMembers":
                url = URL+"match/getMembers";
                break;
            case "team_getTeam":
                url = URL+"team/getTeam";
                break;
            case "team_getTeamsByLeague":
                url =  URL+"team/getTeamsByLeague";
                break;
            case "match_getIntegrals":
                url = URL+"match/getIntegrals";
                break;
            case "match_getPersonalDatas":
                url = URL+"match/getPersonalDatas";
                break;
            case "match_getSchedule":
                url = URL+"match/getSchedule";
                break;
            case "match_getTeamIntegrals":
                url = URL+"match/getTeamIntegrals";
                break;
            case "match_getAllLeagues":
                url = URL+"match/getAllLeagues";
                break;
            case "match_getMatchsByDate":
                url = URL+"match/getMatchsByDate";
                break;
            case "match_getMatchById":
                url = URL+"match/getMatchById";
                break;
            case "guessing_getEndGuessingWithHtml":
                url = URL+"guessing/getEndGuessingWithHtml";
                break;
            case "guessing_setUserGuessing":
                url = URL+"guessing/setUserGuessing";
                break;
            case "guessing_getUserGuessings":
                url = URL+"guessing/getUserGuessings";
                break;
            case "singleGuessing_getUserSingleGuessings":
                url = URL+"singleGuessing/getUserSingleGuessings";
                break;
            case "singleGuessing_getSingleGuessing":
                url = URL+"singleGuessing/getSingleGuessing";
                break;
            case "singleGuessing_setUserSingleGuessing":
                url = URL+"singleGuessing/setUserSingleGuessing";
                break;
            case "guessing_getGuessingWithHtml":
                url = URL+"guessing/getGuessingWithHtml";
                break;
            case "guessing_getGuessing":
                url = URL+"guessing/getGuessing";
                break;
            case "guessing_getSuccessUserGuessings":
                url = URL+"guessing/getSuccessUserGuessings";
                break;
            case "guessing_updateUserGuessing":
                url = URL+"guessing/updateUserGuessing";
                break;
            case "match_getEasyMatchs":
                url =  URL+"match/getEasyMatchs";
                break;
            case "match_getShoot":
                url =  URL+"match/getShoot";
                break;
            case "match_getCard":
                url =  URL+"match/getCard";
                break;
            case "match_getAssists":
                url =  URL+"match/getAssists";
                break;
            case "match_getMatchWithSign":
                url = URL + "match/getMatchWithSign";
                break;
            case "post_getRecommendPosts":
                url =  URL+"post/getRecommendPosts";
                break;
            case "post_getSubscribes":
                url =  URL+"post/getSubscribes";
                break;
            case "post_getPost":
                url =  URL+"post/getPost";
                break;
            case "post_getPostsByCircle":
                url =  URL+"post/getPostsByCircle";
                break;
            case "post_getAllGoodPostsByCircle":
                url =  URL+"post/getAllGoodPostsByCircle";
                break;
            case "post_getGoodPostsByCircle":
                url =  URL+"post/getGoodPostsByCircle";
                break;
            case "post_getSpecialPosts":
                url = URL+"post/getSpecialPosts";
                break;
            case "post_getPostsByUserId":
                url =  URL+"post/getPostsByUserId";
                break;
            // This key lacks the "post_" prefix, although its path is under post/.
            case "deletePostByUserId":
                url =  URL+"post/deletePostByUserId";
                break;
            case "post_postPublishForCircle":
                url =  URL+"post/postPublishForCircle";
                break;
            case "post_checkUserPostFollow":
                url =  URL+"post/checkUserPostFollow";
                break;
            case "post_getPostsForInformationById":
                url = URL+"post/getPostsForInformationById";
                break;
            case "post_setFollowNum":
                url =  URL+"post/setFollowNum";
                break;
            case "post_getPostWithHtml":
                // Returns a prefix ending in "?POSTID=". The post id must be appended, or the
                // query value stays empty.
                url =  URL+"post/getPostWithHtml?POSTID=";
                break;
            case "post_getNews":
                url =  URL+"post/getNews";
                break;
            case "post_getPostsLeagueTeam":
                url =  URL+"post/getPostsLeagueTeam";
                break;
            case "reply_getReplys":
                url = URL+"reply/getReplys";
                break;
            case "reply_getLZWithDescWithAscs":
                url = URL+"reply/getLZWithDescWithAscs";
                break;
            case "reply_publish":
                url = URL+"reply/publish";
                break;
            case "sign_getSign":
                url = URL+"sign/getSign";
                break;
            case "sign_updateUserCardState":
                url = URL+"sign/updateUserCardState";
                break;
            case "sign_getUserPrizes":
                url = URL+"sign/getUserPrizes";
                break;
            case "sign_getUserPrizesById":
                url = URL+"sign/getUserPrizesById";
                break;
            case "sign_getSignWithHtml":
                url = URL+"sign/getSignWithHtml";
                break;
            case "sign_updateUserPrize":
                url = URL+"sign/updateUserPrize";
                break;
            case "sign_updateUserIntegral":
                url = URL+"sign/updateUserIntegral";
                break;
            case "sign_addIntegral":
                // This "sign_" key maps into user/, not sign/.
                url = URL+"user/addIntegral";
                break;
            case "sign_luckDraw":
                url =  URL+"sign/luckDraw";
                break;
            case "carousel_getCarousels":
                url = URL+"carousel/getCarousels";
                break;
            case "special_getSpecialsByDate":
                url = URL+"special/getSpecialsByDate";
                break;
            case "postBar_getTPostBar":
                url = URL+"postBar/getTPostBar";
                break;
            case "postBar_addPostBar":
                url = URL+"postBar/addPostBar";
                break;
            case "postBar_checkUserPostBar":
                url =  URL+"postBar/checkUserPostBar";
                break;
            case "postBar_delectPostBar":
                url =  URL+"postBar/delectPostBar";
                break;
            case "postBar_getCircles":
                url =  URL+"postBar/getCircles";
                break;
            case "find_getFinds":
                url =  URL+"find/getFinds";
                break;
            case "jsp_singleGuessing":
                // A prefix ending in the SINGLEGUESSINGID query key, to which the caller appends a
                // guessing id.
                url = URL + "jsp/singleGuessing.html?SINGLEGUESSINGID=";
                break;
            case "prizeExchange_getPrizeExchanges":
                url =  URL+"prizeExchange/getPrizeExchanges";
                break;
            case "prizeExchange_getPrizeExchangeWithHtml":
                url =  URL+"prizeExchange/getPrizeExchangeWithHtml";
                break;
            case "prizeExchange_getUserCards":
                url =  URL+"prizeExchange/getUserCards";
                break;
            case "prizeExchange_getUserPrizeExchanges":
                url =  URL+"prizeExchange/getUserPrizeExchanges";
                break;
            case "prizeExchange_cardExchangeIntegral":
                url =  URL+"prizeExchange/cardExchangeIntegral";
                break;
            case "prizeExchange_setPrizeExchange":
                url =  URL+"prizeExchange/setPrizeExchange";
                break;
            case "card_getCardWithHtml":
                url = URL + "card/getCardWithHtml";
                break;

            case "collection_collectionPublish":
                url = URL+"collection/collectionPublish";
                break;
            // deleteCollection and collection_deleteCollection give the same address.
            case "deleteCollection":
                url = URL+"collection/deleteCollection";
                break;
            case "collection_deleteCollection":
                url =  URL+"collection/deleteCollection";
                break;
            case "collection_checkCollection":
                url =  URL+"collection/checkCollection";
                break;
            case "getCollections":
                url =  URL+"collection/getCollections";
                break;
            case "report_publish":
                url =  URL+"report/publish";
                break;
            case "talk_getTalks":
                url =  URL+"talk/getTalks";
                break;
            case "talk_publish":
                url =  URL+"talk/publish";
                break;
            case "statistic_setPageVisit":
                url =  URL+"statistic/setPageVisit";
                break;
            case "statistic_setStartUpWithChannel":
                url = URL+"statistic/setStartUpWithChannel";
                break;

            case "statistic_setStartUp":
                url =  URL+"statistic/setStartUp";
                break;
            case "statistic_setPostRead":
                url =  URL+"statistic/setPostRead";
                break;
            case "statistic_setNewUsers":
                url =  URL+"statistic/setNewUsers";
                break;
            case "statistic_setNewUsersWithChannel":
                url = URL+"statistic/setNewUsersWithChannel";
                break;
            default:
                // Unknown keys return the bare base, which is still a well-formed address, so a
                // mistyped key raises no error here and the request goes to the base itself.
                url = URL;
                break;

        }
        switch (0) {
            case 100: {
                String date = null;
                String second = null;
                try {
                    JSONObject jsObj = new JSONObject();
                    date = jsObj.getString("date");
                    second = jsObj.getString("second");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                test.settime(date, second);
                break;
            }
            default:
                break;
        }
        // url is reassigned in every branch of the first switch, including default, so the key
        // passed in is never returned as-is.
        return url;
    }

    /**
     * 固定地址的协议+主机(+端口)换成系统属性 skzq.server 的值(如 http://127.0.0.1:8080)，未设置时原样返回
     */
    public static String root(String address) {
        // Read on every call, so the override can be set or cleared at runtime with
        // System.setProperty.
        String server = System.getProperty("skzq.server");
        return server == null ? address : server + address.substring(address.indexOf('/', "http://".length()));
    }

    private static class test {
        public static void settime(String date, String second){

        }
    }
}
