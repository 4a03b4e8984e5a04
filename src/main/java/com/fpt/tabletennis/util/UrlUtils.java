package com.fpt.tabletennis.util;

import com.fpt.tabletennis.bean.LoginInfo;

import java.util.HashMap;
import java.util.Map;

public class UrlUtils {

	/**
	 * Read once when the class loads; "api.example" is used when the system property is absent.
	 */
	private static final String HOST = System.getProperty("tabletennis.host", "api.example");

	/**
	 * The page number is passed through as a string, whereas getMyPublishListParams and
	 * getMyJoinParams take an int.
	 */
	public static Map<String, String> getAllActivitiesParams(String currentPage) {
		Map<String, String> params = new HashMap<>();
		params.put("current_page", currentPage);
		return params;
	}

	public static Map<String, String> getActivityDetailParams(String id) {
		Map<String, String> params = new HashMap<>();
		params.put("id", id);
		return params;
	}

	public static Map<String, String> getFeedbackParams(String content) {
		Map<String, String> params = new HashMap<>();
		params.put("content", content);
		return params;
	}

	/**
	 * Eight fields, each under its own lowercase key; a null argument is stored as a null value
	 * because HashMap allows it.
	 */
	public static Map<String, String> getNewActivityParams(String actName, String actStart, String actExit,
			String actPlace, String actUrl, String bmjz, String actDesc, String actPrice) {
		Map<String, String> params = new HashMap<>();
		params.put("actname", actName);
		params.put("actstart", actStart);
		params.put("actexit", actExit);
		params.put("actplace", actPlace);
		params.put("acturl", actUrl);
		params.put("bmjz", bmjz);
		params.put("actdesc", actDesc);
		params.put("actprice", actPrice);
		return params;
	}

	/**
	 * The password is placed in the map exactly as passed; nothing is transformed here.
	 */
	public static Map<String, String> getLoginParams(String username, String password) {
		Map<String, String> params = new HashMap<>();
		params.put("username", username);
		params.put("password", password);
		return params;
	}

	/**
	 * Builds the same two keys as getBandWXParams, so the two maps differ only in the URL they are
	 * sent to.
	 */
	public static Map<String, String> getLoginParams1(String weixin, String unionid) {
		Map<String, String> params = new HashMap<>();
		params.put("weixin", weixin);
		params.put("unionid", unionid);
		return params;
	}

	public static Map<String, String> getUserInfoParams(String appid, String code) {
		Map<String, String> params = new HashMap<>();
		params.put("appid", appid);
		params.put("code", code);
		return params;
	}

	/**
	 * Besides the phone, every verification-code style request adds the same constant "channel"
	 * value, as do getForgotPWDCodeParams and getChangePWDParams.
	 */
	public static Map<String, String> getVerifyCodeParams(String phone) {
		Map<String, String> params = new HashMap<>();
		params.put("phone", phone);
		params.put("channel", "示例渠道");
		return params;
	}

	/**
	 * Key order is irrelevant: HashMap keeps no order, so the server must read the fields by name.
	 */
	public static Map<String, String> getBandPhoneParams(String weixin, String unionid, String username,
			String password, String code) {
		Map<String, String> params = new HashMap<>();
		params.put("weixin", weixin);
		params.put("username", username);
		params.put("unionid", unionid);
		params.put("password", password);
		params.put("code", code);
		params.put("channel", "示例渠道");
		return params;
	}

	public static Map<String, String> getUserParams(String accessToken, String openid) {
		Map<String, String> params = new HashMap<>();
		params.put("openid", openid);
		params.put("access_token", accessToken);
		return params;
	}

	/**
	 * "" + currentPage turns the int into its decimal text, so 2 becomes "2".
	 */
	public static Map<String, String> getMyPublishListParams(int currentPage) {
		Map<String, String> params = new HashMap<>();
		params.put("current_page", "" + currentPage);
		return params;
	}

	public static Map<String, String> getForgotPWDCodeParams(String phone) {
		Map<String, String> params = new HashMap<>();
		params.put("phone", phone);
		params.put("channel", "示例渠道");
		return params;
	}

	public static Map<String, String> getChangePWDParams(String phone, String verCode, String pass) {
		Map<String, String> params = new HashMap<>();
		params.put("phone", phone);
		params.put("verCode", verCode);
		params.put("pass", pass);
		params.put("channel", "示例渠道");
		return params;
	}

	/**
	 * The result is typed Map<String, Object> because "extras" holds a nested map rather than a
	 * string.
	 */
	public static Map<String, Object> getApplyParams(String pptId, String amount) {
		// The order number is built from the user id and the current time in milliseconds, so it
		// changes between calls made in different milliseconds.
		String orderNo = LoginInfo.getUid() + System.currentTimeMillis();
		Map<String, Object> extras = new HashMap<String, Object>();
		extras.put("extra1", "报名");
		extras.put("extra2", "明细");
		extras.put("ppt_id", pptId);
		Map<String, Object> params = new HashMap<>();
		params.put("channel", "wx");
		params.put("paytype", "APP");
		params.put("order_no", orderNo);
		params.put("amount", amount);
		params.put("extras", extras);
		return params;
	}

	public static Map<String, String> getBandWXParams(String weixin, String unionid) {
		Map<String, String> params = new HashMap<>();
		params.put("weixin", weixin);
		params.put("unionid", unionid);
		return params;
	}

	public static Map<String, String> getMyJoinParams(int currentPage) {
		Map<String, String> params = new HashMap<>();
		params.put("current_page", "" + currentPage);
		return params;
	}

	/** ------------- 地址接口 ------------- **/
	public static String getAllActivitiesUrl() {
		return "https://" + HOST + "/match/releactlist";
	}

	/**
	 * Every URL method builds a new string on each call, from the HOST read at class load.
	 */
	public static String getActivityDetailUrl() {
		return "https://" + HOST + "/match/releact";
	}

	// 反馈
	public static String getFeedbackUrl() {
		return "https://" + HOST + "/website/notityadd";
	}

	public static String getNewActivityUrl() {
		return "https://" + HOST + "/match/releactadd";
	}

	public static String getLoginUrl() {
		return "https://" + HOST + "/userapi/app_services/userlogin";
	}

	public static String getUserInfoUrl() {
		return "https://" + HOST + "/match/getopenid";
	}

	public static String getVerifyCodeUrl() {
		return "https://" + HOST + "/umoneyapi/verifycode";
	}

	public static String getBandPhoneUrl() {
		return "https://" + HOST + "/userapi/user/register";
	}

	public static String getUserUrl() {
		return "https://" + HOST + "/match/getuserr";
	}

	/**
	 * Returns the same path as getMyPublishUrl, so either method reaches the same endpoint.
	 */
	public static String getMyPublishListUrl() {
		return "https://" + HOST + "/match/myreleactlist";
	}

	public static String getForgotPWDCodeUrl() {
		return "https://" + HOST + "/umoneyapi/zhmmcode";
	}

	public static String getChangePWDUrl() {
		return "https://" + HOST + "/userapi/forgetpass";
	}

	/**
	 * Payment endpoint; getApply1Url points to the other payment path, and the caller picks which
	 * one to call.
	 */
	public static String getApplyUrl() {
		return "https://" + HOST + "/mavenapi/onepay/pay";
	}

	// 报名支付接口
	public static String getApply1Url() {
		return "https://" + HOST + "/mavenapi/onepay/zeropay";
	}

	public static String getBandWXUrl() {
		return "https://" + HOST + "/match/bangding";
	}

	public static String getMyJoinUrl() {
		return "https://" + HOST + "/match/myjoin";
	}

	public static String getBannerUrl() {
		return "https://" + HOST + "/website/carousellist";
	}

	public static String getServicePhoneUrl() {
		return "https://" + HOST + "/match/phonelist";
	}

	/**
	 * STSGetter posts here to get the temporary credentials that the OSS client signs uploads
	 * with.
	 */
	public static String getOssUrl() {
		return "https://" + HOST + "/ossapi/osstoken";
	}

	/**
	 * Unbinding shares the userapi/app_services prefix with the login endpoint.
	 */
	public static String getUnbindUrl() {
		return "https://" + HOST + "/userapi/app_services/jiebang";
	}

	public static String getMyPublishUrl() {
		return "https://" + HOST + "/match/myreleactlist";
	}
}
