/*
 * Holds the app's server endpoint table: a long list of request paths relative to a host, a few
 * base hosts, an image-thumbnail query suffix and upload settings. Most of these are handed out
 * through static getters that return the stored string unchanged. A full request address is a host
 * followed by a path. The built-in hosts end with a slash and no path constant starts with one, so
 * joining them leaves a single separator. Hosts taken from system properties are fixed when the
 * class first loads, while getQiniuConfig reads its property on every call. A few public static
 * flags and two prompt strings act as process-wide state that any class can read or change, and
 * time() formats the current local date.
 */
package com.soltera.utils;

import android.annotation.SuppressLint;

import com.soltera.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every member is static, so no Activity instance or lifecycle is needed to read these values.
 * Most path constants are private and reachable only through their getters, so editing one path
 * string changes the request for every user of that getter. Renaming a getter breaks its users
 * even when the path stays the same.
 */
public class StartupUtil extends BaseActivity {
	//接口路径常量及取值方法
	private static final String ADDRESS = "index.php/v3/app_index/get_school";	//校园地址
	
	private static final String ADDTOBLACKLIST = "index.php/v3/msg/add_to_black_list";	//加入黑名单URL
	private static final String ADD_MY_ADDRESS = "index.php/v3/mall_v3/add_my_address";	//添加地址
	private static final String ADD_TO_CART = "index.php/v3/mall_v3/add_to_cart";	//添加到购物车
	private static final String ADVICE = "index.php/v3/my/advice";	//意见反馈
	private static final String APP_AD = "index.php/v3/index/get_app_ad";//启动界面广告
	/**
	 * Each path constant is only the part after the host, and no other member is built from these
	 * strings. Editing one therefore affects only requests made through its own getter.
	 */
	private static final String APP_STARTUP_MODEL_SORT = "index.php/v3/index/app_startup_model_sort_v3"; //页面结构
	private static final String BALANCE_COIN = "index.php/v3/my_purse/get_balance_and_coin";//余额碎钻
	private static final String BALANCE_PAY = "index.php/v3/mall_v3/balance_pay";	//余额支付
	private static final String BANGBANG_ORDER = "index.php/v3/mission/get";	//邦邦订单
	private static final String BANNER = "index.php/v3/discovery/get_banner";	//幻灯片url
	private static final String BIND_WECHAT = "index.php/v3/sigup/bind_wechat";	//绑定微信
	private static final String BUY_URL = "index.php/v3/discovery/exchange";	//发向服务器钻石链接
	private static final String CART_COUNT = "index.php/v3/mall_v3/get_cart_count";	//购物车数量
	private static final String CHANGE_ALI = "index.php/v3/my_purse/change_alipay_account";	//更改支付宝
	private static final String CHANGE_INFO_URL = "index.php/v3/user/change_my_all_user_info";//更改用户信息接口
	private static final String CHANGE_PWD_URL = "index.php/v3/user/change_password";//修改密码接口
	private static final String CHANGE_SEX = "index.php/v3/my/change_user_sex";	//修改性别
	private static final String CHAT_URL = "index.php/v3/msg/send_msg_to";//发送聊天接口
	private static final String CHECK_PAY_PSW = "index.php/v3/my_purse/check_pay_password";	//检查支付密码
	private static final String CHENG_BAO_ALL = "index.php/v3/kd/kd_mission/get_first_kd_mission";	//程保宿舍校园下所有订单(未被抢，未过期)
	private static final String CHENG_BAO_GRAB = "index.php/v3/kd/kd_mission/grab_kd_mission";	//抢单
	private static final String CHENG_BAO_HELP = "index.php/v3/kd/kd_mission/help";	//程保求助
	private static final String CHENG_BAO_MISSION = "index.php/v3/kd/kd_mission/get_kd_mission";	//程保接单
	private static final String CHENG_BAO_SET = "index.php/v3/kd/kd_mission/set_dormitory_address";	//程保设置宿舍
	private static final String CHOOSE_GOODS_DETAIL_FORMAT = "index.php/v3/mall_v3/choose_goods_detail_format";
    private static final String COMMENTFRAGEMENTURL="index.php/v3/discovery/push_game_comment";//推送评论

    /**
     * The odd capitalisation stands as written. Its getter getCOmmentToMeUrl returns
     * her_say/my_comment, while getMy_comment returns her_say/comment_me, so the two similarly
     * named getters reach different endpoints.
     */
    private static final String COmmentToMeUrl ="index.php/v3/her_say/my_comment";    //评论到我URL

	private static final String COMMIT_EXPRESS = "index.php/v3/send_deliver";	//提交交付
	/**
	 * CONFIRM_DONE_URL and CONFIRM_MISSION end in the same action name but sit under different
	 * directories (user and status). getConfirmDoneUrl and getConfirmMission therefore reach
	 * different endpoints.
	 */
	private static final String CONFIRM_DONE_URL = "index.php/v3/user/confirm_mission_done";//确定交付
	private static final String CONFIRM_MISSION = "index.php/v3/status/confirm_mission_done";	//确定完成任务
	private static final String CONFIRM_ORDER = "index.php/v3/mall_v3/confirm_order";	//确认收货
	private static final String CONTACT_SALER = "index.php/v3/mall/contact_saler";	//联系卖家
	private static final String CREAT_ORDER = "index.php/v3/mall_v3/creat_order";	//创建订单

    private static final String CURRENTCUSTOMURL = "index.php/v3/discovery/get_now_game_list";//当前定制URL

    /**
     * Its getter is spelled getDeleItemteUrl, which matters when searching for its users.
     */
    private static final String DELETEITEMURL="index.php/v3/msg/del_like_me_msg";//删除个人赞消息URL

	private static final String DELETE_CART_GOODS = "index.php/v3/mall_v3/delete_cart_goods";	//删除购物车商品
	private static final String DELETE_MISSION = "index.php/v3/status/del_status";	//删除我发布的任务
	private static final String DELETE_MY_FAVORITE = "index.php/v3/mall_v3/delete_my_favorite";	//删除收藏
	/**
	 * DELETE_ORDER and EXPRESS_INFO are under mall_v2, while the other order, cart and address
	 * paths are under mall_v3. A change to the version directory does not carry across all shop
	 * paths at once.
	 */
	private static final String DELETE_ORDER = "index.php/v3/mall_v2/delete_order";	//删除订单
	private static final String DEL_MY_ADDRESS = "index.php/v3/mall_v3/del_my_address";	//删除地址
	private static final String DX_MALL_USER_SERVICE_MODEL = "index.php/v3/mall_v3/dx_mall_user_service";	//商城联系客服
	private static final String DYNAMIC_CHENGBAO = "index.php/v3/status/delivery_contract";	//动态程保
	private static final String DYNAMIC_CHENGBAO_CONFIRM = "index.php/v3/status/confirm_delivery_contract_done";	//程保发起者确认送达
	private static final String DYNAMIC_JKD = "index.php/v3/status/get_express_sending";	//动态界面精快递
	private static final String DYNAMIC_STATUS = "index.php/v3/app_index/check_is_notify_status";	//状态栏图标有多少信息信息
	/**
	 * Unlike the relative paths, this is a complete address, and it is public and not final. Its
	 * value comes from the soltera.ocr system property when the class initialises, falling back to
	 * the built-in address. Any class can overwrite it later. Because it is read directly rather
	 * than through a getter, a reassignment is seen by every reader that follows it.
	 */
	public static String YOUTU_OCR = System.getProperty("soltera.ocr", "http://api.youtu.qq.com/youtu/ocrapi/idcardocr");	//调用腾讯接口
	/**
	 * Fixed base address with no property override. getDataHost returns it unchanged, so paths
	 * joined to it go to this one server whatever properties are set.
	 */
	private static final String Data_HOST = "http://203.0.113.10/";
    private static final String EDIT_MY_ADDRESS = "index.php/v3/mall_v3/edit_my_address";	//编辑地址
    private static final String ENTER_HER_SAY = "index.php/v3/her_say/enter_her_say";
	private static final String EXPRESS_COMPANY = "index.php/v3/kd/sigup/get_delivery_company";	//快递公司，并单击开始精快递
	private static final String EXPRESS_INFO = "index.php/v3/mall_v2/get_express_info";	//获取快递信息
	private static final String FAVORITE_MALL_GOODS = "index.php/v3/mall_v3/favorite_mall_goods";	//添加商品到收藏
	private static final String FORGET_PAY_PSW = "index.php/v3/my_purse/forget_pay_password";//忘记支付密码
	private static final String FORGET_PSW_IDENTY_CODE = "index.php/v3/sigup/send_forget_password_code";	//忘记密码获取验证码
	private static final String GETCHATACTIVITYURL="index.php/v3/msg/get_private_msg";//获取聊天

	private static final String GET_ALI_INFO = "index.php/v3/my_purse/get_alipay_account";//获取支付宝信息
	/**
	 * Holds the same path string as BANGBANG_ORDER, so getGetBangbangShouye and getBangbangOrder
	 * reach one endpoint. Editing only one of the two constants would split them.
	 */
	private static final String GET_BANGBANG_SHOUYE = "index.php/v3/mission/get";	//首页列表
	private static final String GET_CART = "index.php/v3/mall_v3/get_cart";	//获取购物车
	private static final String GET_COUPON = "index.php/v3/mission/get_coupon";	//获取优惠券
	private static final String GET_COUPON_INFO = "index.php/v3/mall_v3/get_coupon";	//获取优惠券信息
	private static final String GET_FINANCE = "index.php/v3/finance/get_finance";	//获取理财信息
	private static final String GET_IF_SEND_MSG = "index.php/v3/my/get_is_send_hot_order_msg";	//是否推送消息
	private static final String GET_MISSION_TAG = "index.php/v3/mission/get_mission_tag";	//获取任务标签
	private static final String GET_MOST = "index.php/v3/app_index/get_week_most_user";	//上周接单姓名
	private static final String GET_MY_ADDRESS = "index.php/v3/mall_v3/get_my_address";	//获取地址
	
	private static final String GET_SCHOOL_BY_NAME = "index.php/v3/app_index/get_school_by_name";  //通过学校名称获取具体学校信息
    private static final String GET_USER_INFO = "index.php/v3/user/get_user_info"; //获取用户个人信息信息
	private static final String GOOD_DETAIL_URL = "index.php/v3/discovery/get_mall_goods_detail";//商品详细URL
	private static final String GRABER_PHONE = "index.php/v3/status/get_taker_user_phone";	//抢单者手机号
	private static final String HER_SAY = "index.php/v3/her_say/her_say_v3";

    private static final String HER_SAY_COMMENT = "index.php/v3/her_say/get_her_say_comment";

    /**
     * Sits under the mall directory, although the other her_say constants around it are under
     * her_say.
     */
    private static final String HER_SAY_HEAD = "index.php/v3/mall/her_say_head";
    private static final String HER_SAY_TYPE = "index.php/v3/her_say/get_her_say_type";
    private static final String HIS_XUANSHANG_URL = "index.php/v3/user/get_user_mission";//他的悬赏
	private static final String HOME_MISSION = "index.php/v3/app_index/get_least_mission";	//邦邦右上角快收
	private static final String HOME_RECOMMEND = "index.php/v3/app_index/get_index_recommend_type";	//邦邦滚动消息
	/**
	 * Prompt text for the payment hand-off, per its own comment. It is public and not final, so
	 * any class can replace the wording and every later reader sees the new text. The same holds
	 * for the line below.
	 */
	public static String jumpToWXPay = "正在跳转微信支付，请稍候";	//提示跳转微信支付
	public static String jumpToAliPay = "正在跳转支付宝，请稍候";	//提示跳转支付宝支付
	/**
	 * Main base address, taken once from the soltera.host system property when the class
	 * initialises; without the property it uses the built-in host. Because it is static final,
	 * setting the property after the class has loaded has no effect, so it must be set before the
	 * first access to any StartupUtil member. A property value must end in a slash. A value ending
	 * in .com would join with index.php/v3/login as .comindex.php/v3/login.
	 */
	private static final String HOST =  System.getProperty("soltera.host", "https://api.app.example/");
	/** Hosts of the few paths that are not on HOST. */
	public static final String ASSURE_HOST = System.getProperty("soltera.host.assure", "https://api.example/");
	/**
	 * Follows the same property rule as HOST: read once from soltera.host.job at class
	 * initialisation. It is public with no getter, so it is read as a field.
	 */
	public static final String JOB_HOST = System.getProperty("soltera.host.job", "https://api.jobapp.example/");
	/**
	 * Second fixed address with no property override, returned as it stands by getHost1. Like
	 * Data_HOST, it ignores every system property.
	 */
	private static final String HOST1 = "http://203.0.113.11/";
	private static final String HOT_SEARCH = "index.php/v3/mall_v3/hot_search";	//热搜
	private static final String INDEX_SORT = "index.php/v3/mall_v3/get_index_sort";	//馆首页排序
	private static final String INVITE = "index.php/v3/my/invite_friends";	//邀请好友
	private static final String JKD_DETAIL = "index.php/v3/status/get_detail_express_sending";	//快递详细信息
	private static final String JUDGE_INFO = "index.php/v3/mall_v3/get_judge_info";	//评价回显
	private static final String JUDGE_ORDER = "index.php/v3/mall_v3/judge_order";	//订单评价
    private static final String LIKE_HER_SAY_COMMENT = "index.php/v3/her_say/like_her_say_comment";

	private static final String LIKE_URL = "index.php/v3/mission/like";//赞URL
	private static final String LOGIN = "index.php/v3/login";
	private static final String LOGIN1 = "index.php/v3/login/index";
	private static final String LOGIN_OUT = "index.php/v3/login/logout";	//登出
	private static final String MALL_FILTER = "index.php/v3/mall_v3/mall_filter";	//商品筛选信息
	private static final String MALL_GOODS = "index.php/v3/mall_v3/mall_goods";
	private static final String MALL_GOODS_COMMENT = "index.php/v3/mall_v3/mall_goods_comment";	//商品评价
	private static final String MALL_GOODS_DETAIL = "index.php/v3/mall_v3/mall_goods_detail";
	private static final String MALL_GOODS_URL = "index.php/v3/discovery/get_mall_goods";//报名的商品
	private static final String MATCH_URL = "index.php/v3/discovery/star_match";//明星匹配URL
	/**
	 * A query suffix, not a path. It begins with a question mark, so it fits after a complete
	 * image address that has no query of its own. Its w/70 and h/70 segments ask for a 70 by 70
	 * image. Appended to an address that already has a query, it would add a second question mark.
	 */
	private static final String MiddleEndUrl = "?imageView2/1/w/70/h/70/interlace/1";	//缩略图参数
    private static final String MESSAGEFRGMENTURL="index.php/v3/msg/get_is_have_new_msg";//获取新消息数量
	private static final String MESSAGELIKE_URL = "index.php/v3/msg/like_me_msg";//赞我的消息URL
	/**
	 * MODIFY_MY_INFO (my/change_user_info) and CHANGE_INFO_URL (user/change_my_all_user_info) are
	 * separate endpoints, behind getModifyMyInfo and getChangeInfoUrl.
	 */
	private static final String MODIFY_MY_INFO = "index.php/v3/my/change_user_info";	//修改个人信息
	private static final String MODIFY_PAY_PSW = "index.php/v3/my_purse/change_pay_password";	//修改支付密码
	/**
	 * Same action name as CHANGE_PWD_URL but under sigup instead of user. getModifyPsw and
	 * getChangePwdUrl reach different endpoints.
	 */
	private static final String MODIFY_PSW = "index.php/v3/sigup/change_password";	//忘记密码用
	private static final String MSG_CODE = "index.php/v3/sigup/check_sigup_msg_code";	//测试验证码是否正确
	private static final String MSG_COMMENT = "index.php/v3/msg/comment_me_msg";	//消息界面
	/**
	 * Holds the same path as MESSAGELIKE_URL, so getMsgLike and getMessageLikeUrl return equal
	 * strings.
	 */
	private static final String MSG_LIKE = "index.php/v3/msg/like_me_msg";	//消息界面
	/**
	 * Public int constant with value 1. As a compile-time constant it is inlined into every class
	 * that uses it, so changing it needs those classes recompiled too.
	 */
	public static final int MSG_RECEIYED_CODE = 1;	//确定信息已被接收
	private static final String MY_CREATE_URL = "index.php/v3/user/my_creat_and_grab";//我发布和抢到的任务

	private static final String MY_DELETE_URL = "index.php/v3/user/delete_mission";//删除任务
	private static final String MY_FAVORITE = "index.php/v3/mall_v3/my_favorite";	//我的收藏
	private static final String MY_GOOD = "index.php/v3/mall/my_order_detail";	//我的商品
	private static final String MY_INFO = "index.php/v3/user/balance_info";	//余额信息
	private static final String MY_MISSION = "index.php/v3/status/bb_my_mission";	//我的接单
	private static final String MY_ORDER = "index.php/v3/mall_v3/my_order";	//我的订单
	private static final String MY_ORDER_COUNT = "index.php/v3/mall_v3/my_order_count";	//我的各种订单数量
	private static final String MY_USER_INFO_URL= "index.php/v3/user/my_info";//我自己的信息
	private static final String MY_ZUANSHI_URL = "index.php/v3/discovery/get_mall_user_info"; //钻石URL
	private static final String OLD_INFO_URL = "index.php/v3/user/get_change_user_info";//旧的信息
	private static final String ORDER_DETAIL = "index.php/v3/mall_v3/order_detail";	//订单详细信息
	
	private static final String PAI_HANG_BANG_URL="index.php/v3/discovery/most_list";//排行榜URL
	
	private static final String PAY_ALI = "index.php/v3/alipay";	//提交阿里支付
	private static final String PAY_BALANCE = "index.php/v3/mission/my_account_pay";	//余额支付
	private static final String PAY_COUPON = "index.php/v3/mission/my_coupon_pay";	//提交优惠券支付
	private static final String PAY_PSW_IDENTY_CODE = "index.php/v3/my_purse/send_forget_pay_password_msg";	//忘记密码验证码
	private static final String PAY_WEIXIN = "index.php/v3/wx_pay";	//提交微信支付
	/**
	 * Equal to GET_MISSION_TAG, so getPublishLabel and getGetMissionTag return the same path.
	 * PUBLISH_MISSION_TAG on the next line is a different endpoint.
	 */
	private static final String PUBLISH_LABEL = "index.php/v3/mission/get_mission_tag";	//发布邦邦标签
	private static final String PUBLISH_MISSION_TAG = "index.php/v3/mission/get_send_mission_type";	//发布邦邦类型
	private static final String PUBLISH_ORDER = "index.php/v3/mission/send";	//发布邦邦
	private static final String PUSH_CHANNEL = "index.php/v3/app_index/set_baidu_push_channel";//设置百度推送信道
	private static final String QIAN_DAO = "index.php/v3/mission/signin";	//签到
	private static final String QIANG_DAN = "index.php/v3/mission/grab_mission";	//抢单
	private static final String QI_NIU = "index.php/v3/sigup/get_qiniu_token";	//七牛云
	/**
	 * Base address read once from the soltera.cdn property at class initialisation, under the same
	 * rule as HOST. getQiniuUrl returns it unchanged.
	 */
	private static final String QiniuUrl = System.getProperty("soltera.cdn", "http://cdn.app.example/");
	private static final String RECORD_URL = "index.php/v3/discovery/exchange_record";//兑换记录URL
	private static final String REPORT_URL = "index.php/v3/mission/report_mission";	//举报邦邦
	private static final String SCHOOLS_LIST = "index.php/v3/index/get_school";//学校列表
	private static final String SCHOOL_LATLON = "index.php/v3/app_index/lat_lng_get_school";	//经纬度获取学校信息
	private static final String SEND_COMMENT = "index.php/v3/her_say/send_her_say_comment";
	private static final String SET_IF_SEND_MSG = "index.php/v3/my/set_send_hot_order_msg";	//设置是否接收推送消息
	private static final String SET_MY_MAIN_ADDRESS = "index.php/v3/mall_v3/set_my_main_address";	//设主地址
	private static final String SHARE_SUCCESS = "index.php/v3/discovery/share_success";//分享成功
	private static final String SHARE_WEIXIN_URL = "index.php/v3/mission/get_share_url";//分享微信
	private static final String SHIMINGZHI = "index.php/v3/my/apply_real_auth";	//申请实名制
	private static final String SHIMINGZHI_STATUS = "index.php/v3/my_purse/real_auth_status";	//实名制认证
	private static final String SIGN_UP = "index.php/v3/sigup/sigup_v2";	//注册
	private static final String SIGN_UP_IDENTY_CODE = "index.php/v3/sigup/send_sigup_code";	//注册验证码
	private static final String SINGIN_RECORD = "index.php/v3/my/singin_record";	//签到记录
	/**
	 * The directory is spelled App_index, with a capital letter unlike the app_index paths. The
	 * string is returned exactly as written.
	 */
	private static final String STARTUP_PIC = "index.php/v3/App_index/get_startup_image";	//开始界面图片
	private static final String SUBMIT_JOIN = "index.php/v3/mall_v3/submit_order";	//提交报名
	private static final String TAG_URL = "index.php/v3/user/get_user_tags";//用户标签URL
	private static final String TASK_ADD_COMMENT = "index.php/v3/mission/add_comment";	//添加评论
	private static final String TASK_DETAIL = "index.php/v3/mission/get_detail";	//任务详情
	private static final String TASK_DETAIL_COMMENT = "index.php/v3/mission/get_detail_comment";	//任务详细信息与评论
	private static final String TIMESTAMP = "index.php/v3/index/get_timestamp";	//时间戳
	private static final String TRADE_RECORD = "index.php/v3/my_purse/trade_record";	//交易记录
	private static final String UN_CONFIRM_URL = "index.php/v3/user/need_confirm_mission";//待确认的任务
	private static final String UPDATE_MISSION_COMMENT = "index.php/v3/status/update_mission_comment";	//评论
	private static final String UPDATE_MISSION_COMMENT_URL = "index.php/v3/user/update_mission_comment";//提交评论接口
	private static final String USER_INFO = "index.php/v3/my/get_user_info";	//获取用户信息
	private static final String USER_INFO_WEBVIEW = "index.php/v3/user_info";	//网页版个人信息

    private static final String USER_SCHOOL = "index.php/v3/send_deliver/get_user_school";	//用户学校


	private static final String WANSHAN_ZILIAO = "index.php/v3/app_index/upload_more_info";	//完善资料用
	private static final String WECHAT_GET_IDENTY_CODE = "index.php/v3/sigup/send_bind_wechat_code";	//微信获取验证码
	private static final String WITHDRAW_CASH = "index.php/v3/my_purse/balance2cash";	//余额提现
	private static final String WORD_SEARCH = "index.php/v3/mall_v3/word_search";	//联想搜索

    private static final String ZAN_ME = "index.php/v3/her_say/zan_me";



    /**
     * Same path as ADD_TO_CART, so addTo_cart and getAddToCart return equal strings. Editing only
     * one would make the two getters diverge.
     */
    private static final String add_to_cart = "index.php/v3/mall_v3/add_to_cart";//加入购物车

    private static final String agree_assure = "index.php/v3/index/agree_assure";
    private static final String alipay = "index.php/v3/borrow_money/alipay";
    private static final String alipay_delay = "index.php/v3/alipay/delay";
    private static final String apply_borrow_money = "index.php/v3/borrow_money/apply_borrow_moneyv2";
    private static final String apply_delay = "index.php/v3/borrow_money/apply_delay";
    private static final String apply_real_auth = "index.php/v3/my/apply_real_auth_v3";
    private static final String asearch_school = "index.php/v3/my/search_school";
    private static final String at_comment = "index.php/v3/her_say/comment_at_me";
    private static final String borrow_money_agree = "index.php/v3/index/borrow_money_agree";
    private static final String can_borrow = "index.php/v3/borrow_money/can_borrow_and_max_can_borrow";
    private static final String check_is_have_real_name = "index.php/v3/borrow_money/check_is_have_real_name";
    private static final String city_place = "index.php/v3/discovery/get_place";
    private static final String credits = "index.php/v3/borrow_money/credits";
    private static final String credits_detail = "index.php/v3/borrow_money/credits_detail";
    private static final String del_comment_me_msg = "index.php/v3/msg/del_comment_me_msg";
    private static final String del_preivte_msg = "index.php/v3/msg/del_preivte_msg";
    private static final String del_system_msg = "index.php/v3/msg/del_system_msg";
    private static final String delay_fee = "index.php/v3/borrow_money/delay_fee";
    private static final String delete_like_her_say = "index.php/v3/her_say/delete_like_her_say";
    private static final String delete_my_assure = "index.php/v3/borrow_money/delete_my_assure";
    /**
     * Equal to GETCHATACTIVITYURL, so getget_private_msg and getMessageChatActivityUrl return the
     * same path.
     */
    private static final String get_private_msg = "index.php/v3/msg/get_private_msg";
    private static final String get_system_msg = "index.php/v3/msg/get_system_msg";
    /**
     * Equal to credits, so getH_credits and getCredits return the same path.
     */
    private static final String h_credits = "index.php/v3/borrow_money/credits";
    private static final String hand_fee_percent = "index.php/v3/borrow_money/down_day_and_hand_fee_percent";
    private static final String handle_fee = "index.php/v3/index/handle_fee";
    private static final String handle_my_assure = "index.php/v3/borrow_money/handle_my_assure";
    private static final String her_say_comment_and_like = "index.php/v3/her_say/get_her_say_comment_and_like";
    private static final String her_say_comment_number = "index.php/v3/her_say/get_her_say_comment_number";
    private static final String home_land_user = "index.php/v3/discovery/get_my_homeland_user";
    private static final String inc_credit = "index.php/v3/borrow_money/upgrade_credit";
    private static final String index_data = "index.php/v3/borrow_money/index_data";
    private static final String like_her_say = "index.php/v3/her_say/like_her_say";
    private static final String like_her_say_list = "index.php/v3/her_say/like_her_say_list";
    private static final String multi_grab_user = "index.php/v3/mission/get_multi_grab_user";
    private static final String my_assure = "index.php/v3/borrow_money/my_assure";
    private static final String my_assure_detail = "index.php/v3/borrow_money/my_assure_detail";
    private static final String my_comment = "index.php/v3/her_say/comment_me";
    private static final String pay_notify = "index.php/v3/pay_notify/notify";
    /**
     * Equal to city_place, so getPlace and getCity_place return the same path.
     */
    private static final String place = "index.php/v3/discovery/get_place";
    private static final String set_home_land = "index.php/v3/discovery/set_my_homeland";
    private static final String shouquan = "index.php/v3/zhima/shouquan";
    private static final String topic_detail = "index.php/v3/her_say/topic_detail";
    private static final String wxpay = "index.php/v3/borrow_money/wxpay";
    private static final String zan_topic = "index.php/v3/her_say/zan_topic";







    /**
     * Public, mutable process-wide switches, each starting true. Any class can set or clear them.
     * They return to true only when the class is loaded again in a new process; nothing here
     * stores them.
     */
    static public boolean ifRefreshDataBang = true;
	static public boolean ifRefreshDataDynamic = true;
	static public boolean ifRefreshDataMy = true;
    /**
     * Both start false and, like the flags above, last only while the process keeps this class
     * loaded.
     */
    public static boolean ifSetupActivity = false;
    public static boolean ifWechatLogined = false;

	/**
	 * Returns the borrow_money/wxpay path, not PAY_WEIXIN (v3/wx_pay). The two payment paths live
	 * in different directories, so the getter chosen decides which server action is called.
	 */
	public static String getwxpay() {
		return wxpay;
	}

    /**
     * The getters from here down to getMy_comment use mixed naming: some lack the get prefix and
     * some keep the constant's underscores. Each returns its constant unchanged, so it is more
     * reliable to search by the returned constant than by the getter's name.
     */
    public static String borrow_money_agree (){
        return borrow_money_agree;
    }
    public static String agree_assure(){
        return agree_assure;
    }
    public static String pay_notify (){
        return pay_notify;
    }
    public static String alipay_delay (){
        return alipay_delay;}
    public static String  apply_real_auth(){
    return apply_real_auth ;
}
    /**
     * Returns borrow_money/alipay. This is different from PAY_ALI (v3/alipay, through getPayAli)
     * and from alipay_delay (alipay/delay).
     */
    public static String getalipay(){
        return alipay;
    }
    public static String   getAsearch_school() {
        return asearch_school;
    }
    public static String gethandle_fee(){
        return handle_fee;
    }
    public static String applyDelay(){return apply_delay;}
    public static String getDelayFee(){return delay_fee;}
    public static String getHand_fee_percent(){
        return hand_fee_percent ;
    }
    public static String getApply_borrow_money(){
        return apply_borrow_money;
    }
    public static String getCan_borrow(){
        return can_borrow;
    }
    public static String getMy_assure_detail(){
        return my_assure_detail;

    }
    public static String getH_credits(){
        return h_credits;
    }
    public static String getIndex_data(){
        return index_data;
    }
    public static String getIncCredit(){
        return inc_credit;
    }
    public static String getCredits_detail(){
        return credits_detail;
    }
    public static String getDelete_my_assure() {
        return delete_my_assure;

    }
    public static String getHandle_my_assure() {
        return handle_my_assure;
    }
    public static String getCredits(){
        return credits;
    }
    public static String getShouquan(){
        return shouquan;
    }
    /**
     * The getter name drops the constant's GET_ prefix. It returns finance/get_finance.
     */
    public static String getFinance(){
        return GET_FINANCE;
    }
    public static String getMy_assure(){
        return my_assure;
    }
    public static String getCheck_is_have_real_name(){
        return check_is_have_real_name;
    }

    public static String getHer_say_comment_number(){ return her_say_comment_number;}
    public static String getZan_topic(){
        return zan_topic;
    }
    public static String getTopic_detail(){
        return topic_detail;
    }
    public static String getAt_comment(){
        return at_comment;
    }
    public static String getMy_comment(){
        return my_comment;
    }

    public static String getZanMe(){return ZAN_ME;}
	public static String getAppStartupModelSort() {
	    return APP_STARTUP_MODEL_SORT;
	}
    public static String getAppAd() {
        return APP_AD;
    }
    public static String getEnterHerSay() {
        return ENTER_HER_SAY;
    }
    public static String getChooseGoodsDetailFormat() {
        return CHOOSE_GOODS_DETAIL_FORMAT;
    }
    public static String getDxMallUserServiceModel() {
        return DX_MALL_USER_SERVICE_MODEL;
    }
    public static String getExpressInfo() {
        return EXPRESS_INFO;
    }
	public static String getIndexSort() {
		return INDEX_SORT;
	}
    public static String getDelete_like_her_say(){ return delete_like_her_say;}
    public static String getLike_her_say_list(){ return like_her_say_list;}
    public static String getHer_say_comment_and_like(){ return her_say_comment_and_like;}
	public static String getLike_her_say(){return like_her_say;}
	public static String getLikeHerSayComment(){return LIKE_HER_SAY_COMMENT;}
	public static String getSendComment() {
		return SEND_COMMENT;
	}
	public static String getHerSayComment() {
		return HER_SAY_COMMENT;
	}

	public static String getHerSayType() {
		return HER_SAY_TYPE;
	}

	public static String getEditMyAddress(){return EDIT_MY_ADDRESS;}
	public static String getMyOrderCount(){return MY_ORDER_COUNT;}
	public static String getConfirmOrder(){return CONFIRM_ORDER;}
	public static String getDeleteOrder(){return DELETE_ORDER;}
	public static String getJudgeOrder(){return JUDGE_ORDER;}
	public static String getJudgeInfo(){return JUDGE_INFO;}
	public static String getMallGoodsComment(){return MALL_GOODS_COMMENT;}
	public static String getCartCount(){return CART_COUNT;}
	public static String getOrderDetail(){return ORDER_DETAIL;}
	public static String getCreatOrder(){return CREAT_ORDER;}
	public static String getDeleteMyFavorite(){return DELETE_MY_FAVORITE;}
	public static String getMyFavorite(){return MY_FAVORITE;}
	public static String getDeleteCartGoods(){return DELETE_CART_GOODS;}
	public static String getFavoriteMallGoods(){return FAVORITE_MALL_GOODS;}
	public static String addTo_cart(){return add_to_cart;}
	public static String getMallGoodsDetail(){return MALL_GOODS_DETAIL;}
	public static String getWordSearch(){return WORD_SEARCH;}
	public static String getHotSearch(){return HOT_SEARCH;}
	public static String getMallFilter(){return MALL_FILTER;}
	public static String getAddToCart(){return ADD_TO_CART;}
	public static String getGetCart(){return GET_CART;}
	public static String getSet_my_main_address(){return SET_MY_MAIN_ADDRESS;}
	public static String getGetMyAddress(){return GET_MY_ADDRESS;}
	public static String getDelMyAddress(){return DEL_MY_ADDRESS;}
	public static String getHerSay(){return HER_SAY;}
	public static String getAddMyAddress(){return ADD_MY_ADDRESS;}
	public static String getHerSayHead(){return HER_SAY_HEAD;}
	public static String getBalancePay(){return BALANCE_PAY;}
	public static String getSubmitJoin(){return SUBMIT_JOIN;}
	public static String getMallGoods() {
		return MALL_GOODS;
	}
	public static String getCurrentCustomUrl() {
		return CURRENTCUSTOMURL;
	}

	public static String getContactSaler(){return CONTACT_SALER;}
	public static String getMyGood(){return MY_GOOD;}
	public static String getMyOrder(){return MY_ORDER;}

	public static String getSinginRecord() {
		return SINGIN_RECORD;
	}

	public static String getSet_home_land(){return set_home_land;}
	public static String getCity_place(){return city_place;}

    public static String getCommentFragmenUrl(){return COMMENTFRAGEMENTURL;}
    public static String  getdel_system_msg() {return del_system_msg;}
    public static String getPlace(){return place;}
    public static String getHome_land_user(){return home_land_user;}
    public static String getMulti_grab_user(){return multi_grab_user;}
    public static String getget_system_msg(){return get_system_msg;}
    public static String getdel_preivte_msg(){return del_preivte_msg;}
    public static String getget_private_msg(){return get_private_msg;}

    public  static String getdel_comment_me_msg (){return del_comment_me_msg;}
    public static String getCOmmentToMeUrl(){return COmmentToMeUrl;}

    public static String getChangePwdUrl(){return CHANGE_PWD_URL;}	//修改密码URL
    public static String getShareSuccess() {
        return SHARE_SUCCESS;
    }
    public static String getDeleItemteUrl() {
        return DELETEITEMURL;
    }
    public static String getChatUrl() {
        return CHAT_URL;
    }
    public static String getAddToBlackListUrl() {
        return ADDTOBLACKLIST;
    }

    public static String getBuyUrl() {
        return BUY_URL;
    }
    public static String getRecordUrl() {
        return RECORD_URL;
    }
    public static String getMessageLikeUrl() {
        return MESSAGELIKE_URL;//点赞URL
    }
	public static String getGoodDetailUrl() {
	return GOOD_DETAIL_URL;
}
	public static String getMallGoodsUrl() {
		return MALL_GOODS_URL;
	}
    public static String getMyZuanshiUrl() {
        return MY_ZUANSHI_URL;
    }
	public static String getMatchUrl() {
		return MATCH_URL;
	}
	public static String getPaiHangBangUrl() {
		return PAI_HANG_BANG_URL;
	}
	public static String getMessageFragmentURL() {
        return MESSAGEFRGMENTURL;//进入消息界面的URL
    }
	public static String getShareWeixinUrl() {
		return SHARE_WEIXIN_URL;//分享到微信URL
	}
	public static String getPublishMissionTag() {
		return PUBLISH_MISSION_TAG;//获取邦邦标签类型
	}
	public static String getTagUrl() {
		return TAG_URL;//通过URL获取标签类型
	}
	public static String getUpdateMissionCommentUrl() {
		return UPDATE_MISSION_COMMENT_URL;//提交评论接口
	}
	public static String getMyUserInfoUrl() {
		return MY_USER_INFO_URL;//获取个人信息的接口
	}
	public static String getChangeInfoUrl() {
		return CHANGE_INFO_URL;//更改信息接口
	}
	public static String getOldInfoUrl() {
		return OLD_INFO_URL;//旧信息接口
	}
	public static String getMyCreateUrl() {
		return MY_CREATE_URL;
	}
	public static String getConfirmDoneUrl() {
		return CONFIRM_DONE_URL;//确认交付的URL
	}
	public static String getUnConfirmUrl() {
		return UN_CONFIRM_URL;
	}
	public static String getMyDeleteUrl() {
		return MY_DELETE_URL;
	}
	public static String getReportUrl() {
		return REPORT_URL;
	}
	public static String getHisXuanshangUrl() {
		return HIS_XUANSHANG_URL;
	}
	public static String getLike() {
		return LIKE_URL;//赞URL
	}
	public static String getMsgLike() {
		return MSG_LIKE;//赞URL
	}
	/**
	 * Returns GET_USER_INFO (user/get_user_info), while getUserInfo returns USER_INFO
	 * (my/get_user_info). These are two distinct endpoints despite the similar names.
	 */
	public static String getHisrInfo() {
		return GET_USER_INFO;//他的信息接口URL
	}
	public static String getMsgComment() {
		return MSG_COMMENT;
	}
	public static String getHomeRecommend() {
		return HOME_RECOMMEND;
	}
	public static String getSchoolsList() {
		return SCHOOLS_LIST;
	}

	/**
	 * Returns QIAN_DAO (mission/signin). The sign-in history is a separate path, returned by
	 * getSinginRecord.
	 */
	public static String getSignIn() {
		return QIAN_DAO;
	}
	public static String getGetBangbangShouye() {
		return GET_BANGBANG_SHOUYE;
	}
	public static String getGetMissionTag() {
		return GET_MISSION_TAG;
	}
	public static String getMsgCode() {
		return MSG_CODE;
	}
	public static String getChangeSex() {
		return CHANGE_SEX;
	}
	public static String getGetMost() {
		return GET_MOST;
	}
	public static String getGetIfSendMsg() {
		return GET_IF_SEND_MSG;
	}
	public static String getSetIfSendMsg() {
		return SET_IF_SEND_MSG;
	}
	public static String getJkdDetail() {
		return JKD_DETAIL;
	}
	public static String getDynamicJkd() {
		return DYNAMIC_JKD;
	}
	public static String getCommitExpress() {
		return COMMIT_EXPRESS;
	}
	public static String getExpressCompany() {
		return EXPRESS_COMPANY;
	}
    public static String getUserSchool() {
		return USER_SCHOOL;
	}
	/**
	 * Returns ADDRESS, which is the school path app_index/get_school, not a shipping address. The
	 * shop address paths come from getGetMyAddress, getAddMyAddress, getEditMyAddress and
	 * getDelMyAddress.
	 */
	public static String getAddress() { return ADDRESS;}
	public static String getDynamicChengbaoConfirm() {
		return DYNAMIC_CHENGBAO_CONFIRM;
	}
	public static String getDynamicChengbao() {
		return DYNAMIC_CHENGBAO;
	}
	public static String getChengBaoSet(){
		return CHENG_BAO_SET;
	}
	public static String getChengBaoHelp(){
		return CHENG_BAO_HELP;
	}
	public static String getChengBaoAll(){
		return CHENG_BAO_ALL;
	}
	public static String getChengBaoGrab(){
		return CHENG_BAO_GRAB;
	}
	public static String getChengBaoMission(){
		return CHENG_BAO_MISSION;
	}
	public static String getWechatGetIdentyCode() {
		return WECHAT_GET_IDENTY_CODE;
	}
	public static String getBindWechat() {
		return BIND_WECHAT;
	}
	public static String getUserInfoWebview() {
		return USER_INFO_WEBVIEW;
	}
	public static String getPushChannel() {
		return PUSH_CHANNEL;
	}
	public static String getDynamicStatus() {
		return DYNAMIC_STATUS;
	}
	public static String getStartupPic() { return STARTUP_PIC;}
	public static String getGraberPhone() {
		return GRABER_PHONE;
	}
	public static String getUpdateMissionComment() {
		return UPDATE_MISSION_COMMENT;
	}
	public static String getShimingzhiStatus() {
		return SHIMINGZHI_STATUS;
	}
	public static String getTradeRecord() {
		return TRADE_RECORD;
	}
	public static String getInvite() {
		return INVITE;
	}
	public static String getShimingzhi() {
		return SHIMINGZHI;
	}
	public static String getUserInfo() {
		return USER_INFO;
	}
	public static String getMyInfo() {
		return MY_INFO;
	}
	public static String getModifyMyInfo() {
		return MODIFY_MY_INFO;
	}
	public static String getAdvice() {
		return ADVICE;
	}

	public static String getBalanceCoin() {
		return BALANCE_COIN;
	}
	public static String getGetAliInfo() {
		return GET_ALI_INFO;
	}
	public static String getWithdrawCash() {
		return WITHDRAW_CASH;
	}
	public static String getChangeAli() {
		return CHANGE_ALI;
	}
	public static String getGetCouponInfo() {
		return GET_COUPON_INFO;
	}
	public static String getModifyPayPsw() {
		return MODIFY_PAY_PSW;
	}
	public static String getPayPswIdentyCode() {
		return PAY_PSW_IDENTY_CODE;
	}
	public static String getForgetPayPsw() {
		return FORGET_PAY_PSW;
	}
	public static String getCheckPayPsw() {
		return CHECK_PAY_PSW;
	}



	/**
	 * Returns the value fixed at class initialisation; the soltera.host property is not read again
	 * here.
	 */
	public static String getHost() {
		return HOST;
	}
	public static String getDataHost() {
		return Data_HOST;
	}

	public static String getHost1() {
		return HOST1;
	}
	public static String getQiniuUrl() {
		return QiniuUrl;
	}
	/**
	 * Upload settings for Qiniu's UploadManager: the setting soltera.upload (host:port) replaces
	 * the upload zone that the SDK would otherwise look up.
	 */
	public static com.qiniu.android.storage.Configuration getQiniuConfig() {
		// The property is read on each call and not cached, so unlike HOST a value set after class
		// loading takes effect on the next call. A null result means the property is unset, and
		// the zone lookup stays with the SDK.
		String host = System.getProperty("soltera.upload");
		// A new builder on every call gives each caller its own Configuration object. With no
		// override, every setting stays at the library's defaults.
		com.qiniu.android.storage.Configuration.Builder builder = new com.qiniu.android.storage.Configuration.Builder();
		if (host != null) {
			// FixedZone takes an array of upload hosts; here the array holds exactly one element,
			// the raw property value in host:port form. useHttps(false) sends uploads to that host
			// over plain HTTP, so the host given must accept HTTP on that port.
			builder.zone(new com.qiniu.android.common.FixedZone(new String[]{host})).useHttps(false);
		}
		// Both branches end here, so the method returns a Configuration whether or not the
		// property is set.
		return builder.build();
	}
	public static String getMiddleEndUrl() {
		return MiddleEndUrl;
	}
	/**
	 * Returns the server path for a timestamp, not a local time. The local date string comes from
	 * time() below.
	 */
	public static String getTimestamp() {
		return TIMESTAMP;
	}

	public static String getSignUpIdentyCode() {
		return SIGN_UP_IDENTY_CODE;
	}
	public static String getForgetPswIdentyCode() {
		return FORGET_PSW_IDENTY_CODE;
	}

	public static String getSignUp() {
		return SIGN_UP;
	}
	public static String getModifyPsw() {
		return MODIFY_PSW;
	}
	/**
	 * Returns LOGIN without the explicit index action that LOGIN1 carries.
	 */
	public static String getLogin() {
		return LOGIN;
	}
	public static String getWanshanZiliao() {
		return WANSHAN_ZILIAO;
	}
	public static String getGetSchoolLatlon() {
		return SCHOOL_LATLON;
	}
	public static String getPublishLabel() {
		return PUBLISH_LABEL;
	}
	public static String getPublishOrder() {
		return PUBLISH_ORDER;
	}
	public static String getBangbangOrder() {
		return BANGBANG_ORDER;
	}
	public static String getTaskDetail() {
		return TASK_DETAIL;
	}
	public static String getTaskDetailComment() {
		return TASK_DETAIL_COMMENT;
	}
	public static String getTaskAddComment() {
		return TASK_ADD_COMMENT;
	}
	/**
	 * Returns the sigup path for fetching an upload token. This is separate from the QiniuUrl base
	 * address and from the upload settings built by getQiniuConfig.
	 */
	public static String getQiNiu() {
		return QI_NIU;
	}
	public static String getGetSchoolByName() {
		return GET_SCHOOL_BY_NAME;
	}
	public static String getLoginOut() {
		return LOGIN_OUT;
	}
	public static String getPayBalance() {
		return PAY_BALANCE;
	}
	public static String getPayWeixin() {
		return PAY_WEIXIN;
	}
	public static String getPayAli() {
		return PAY_ALI;
	}
	public static String getGetCoupon() {
		return GET_COUPON;
	}
	public static String getPayCoupon() {
		return PAY_COUPON;
	}
	public static String getQiangDan() {
		return QIANG_DAN;
	}
	public static String getMyMission() {
		return MY_MISSION;
	}
	public static String getDeleteMission() {
		return DELETE_MISSION;
	}
	public static String getConfirmMission() {
		return CONFIRM_MISSION;
	}
	public static String getBanner() {
		return BANNER;
	}
	public static String getHomeMission() {
		return HOME_MISSION;
	}
	/**
	 * Returns the same path as getget_private_msg, because GETCHATACTIVITYURL and get_private_msg
	 * hold equal strings.
	 */
	public static String getMessageChatActivityUrl() {
        return GETCHATACTIVITYURL;//获取聊天内容URL
	}

	//得到当前日期
	@SuppressLint("SimpleDateFormat")
	public static String time() {
		// Reads the wall clock once, so the formatted date reflects a single instant even if the
		// day changes while the method runs.
		long currentTime=System.currentTimeMillis();
		// A new formatter is built on each call because SimpleDateFormat holds internal state and
		// is not thread-safe. It uses the device's default time zone, so the date is local rather
		// than UTC. The pattern gives ten characters: a four-digit year, a two-digit month and a
		// two-digit day, joined by hyphens and zero-padded, so month 3 and day 7 appear as 03 and
		// 07. Capital MM means month; lowercase mm would mean minutes. The annotation only
		// silences the Android lint warning about a SimpleDateFormat built without an explicit
		// Locale.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(currentTime);
		// Two calls on either side of local midnight return different strings, since each formats
		// its own instant.
		return formatter.format(date);
	}

	/**
	 * Public and not final, starting false. Any class may set it, and the value lasts only while
	 * this process keeps the class loaded.
	 */
	public static boolean isApplicationAlive = false;//判断程序是否在运行

}
