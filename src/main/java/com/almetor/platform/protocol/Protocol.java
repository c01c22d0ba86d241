/*
 * Collects the server endpoint URLs as string fields, each built by appending a path to one of
 * three host prefixes. BASE_URL adds the ecommerce context path to IP, and most endpoints hang off
 * it. Registration, token, safety and phone-check endpoints use IP_CLOUD, and the two
 * app-switching endpoints use the private APPSWTCHING_BASE_URL. Final fields built only from these
 * constants are compile-time constants, so their values are inlined into calling classes, and
 * changing a host needs those callers to be recompiled. Fields declared without final are read at
 * run time, and any class can reassign them.
 */
package com.almetor.platform.protocol;

/**
 * 网络地址类
 * 
 * */
public class Protocol {
	//外网地址
	private static final String APPSWTCHING_BASE_URL = "https://api.shop.example/";
	/**
	 * IP and IP_CLOUD hold equal values, but each endpoint picks one of them, so pointing either
	 * prefix at a different host moves only the endpoints built on it.
	 */
	public static final String IP = "https://api.shop.example/";
	public static final String IP_CLOUD = "https://api.shop.example/";
	/**
	 * This prefix ends in a slash, so a path written without a leading slash joins it directly. A
	 * change here moves every endpoint built on BASE_URL at once.
	 */
	public static final String BASE_URL = IP + "Platform-ecommerce/";
	/**
	 * Built on IP_CLOUD rather than BASE_URL, so it skips the ecommerce context path; FORGET_CHECK
	 * resolves to this same URL.
	 */
	public static final String GET_VERIFY_IMG = IP_CLOUD + "CloudCommunity/safety/checkImgCodeItel.json";
	public static final String LOGIN = BASE_URL + "login.json";
	public static final String LOGOUT = BASE_URL + "loginout.json";
	public static final String GET_SHOP = BASE_URL + "shop/getshop.json";
	public static final String REGISTER = IP_CLOUD + "CloudCommunity/register/registerSubmit.json";
	public static final String GET_SHOP_TYPE = BASE_URL + "shop/getshoptype.json";
	public static final String POST_AGE = BASE_URL + "shop/adddelivery.json";
	public static final String GET_DELIVERY_LIST = BASE_URL + "shop/getdeliveryList.json";
	/**
	 * GET_SHOP_PROMOTIONAL and GETSUPPLYLIST are the same string, so either name reaches the same
	 * endpoint.
	 */
	public static final String GET_SHOP_PROMOTIONAL = BASE_URL + "supply/getSupplyList.json";
	public static final String SHARE_SHOP = BASE_URL + "share/shop/link.json";
	/**
	 * Equal to getrealshopList further down, so the two names are interchangeable.
	 */
	public static final String GET_REAL_SHOP_LIST = BASE_URL + "shop/getrealshopList.json";
	public static final String GET_REAL_SHOP_DETAIL = BASE_URL + "shop/getrealshopDetail.json";
	public static final String GET_SUPPLY_BY_SHOP_ID = BASE_URL + "shop/getSupplyByShopId.json";
	public static final String AUTO_LOGIN = BASE_URL + "loginBySessiontoken.json";//自动登录
	public static final String GET_SHOP_LIST_BY_ITEL = BASE_URL + "shop/getShopByiTel.json";
	/**
	 * Token initialisation lives on the cloud prefix, so it follows IP_CLOUD and not BASE_URL.
	 */
	public static final String GET_TOCKEN = IP_CLOUD + "CloudCommunity/initToken.json";
	public static final String POSTAGE = BASE_URL + "order/findDelivery.json";
	/**
	 * Endpoints end in either .json or .do, and the suffix is part of the path that is sent, so a
	 * new entry must copy it exactly.
	 */
	public static final String GET_SHOP_EWM = BASE_URL + "shop/shopQRCode.do";
	public static final String ADD_SHOP_TYPE = BASE_URL + "shop/addshoptype.json";
	public static final String UPDATE_SHOP_TYPE = BASE_URL + "shop/updateshoptype.json";
	public static final String UPDATE_SHOP = BASE_URL + "shop/updateshop.json";
	public static final String PUSH_BIND = BASE_URL + "ucenter/relatePushitel.json";
	//商品详情
	public static final String getSupplyDetail = BASE_URL + "supply/getSupplyDetail.json";

	public static final String OPEN_SHOP = BASE_URL + "shop/openshop.json";
	//版本更新
	public static final String VERSION_CHECK=BASE_URL+ "version/getLatestVersion.json";
	// 意见反馈
	public static final String feedback = BASE_URL + "feedback/feedback.do";
	//意见反馈类型
	public static final String getType = BASE_URL + "feedback/getType.do";

	/**
	 * Uses IP_CLOUD like REGISTER, so the numbers it lists come from the cloud host, not the
	 * ecommerce path.
	 */
	public static final String GET_SELECT_NUM = IP_CLOUD + "CloudCommunity/register/getItelList.json";
	public static final String ADD_ADDRESS = BASE_URL + "shop/addaddress.json";
	public static final String DELETE_ADDRESS= BASE_URL + "shop/updateaddress.json";
	public static final String SET_DEFAULT_ADDRESS= BASE_URL + "shop/defaultAddress.json";
	public static final String GET_ADDRESS_LIST = BASE_URL + "shop/addressList.json";
	public static final String GETSUPPLYLIST = BASE_URL + "supply/getSupplyList.json";
	public static final String addshoppingCart = BASE_URL+"order/addshoppingCart.json";
	public static final String SHOPCART_LIST = BASE_URL + "order/shoppingCartList.json";
	public static final String SHOPCART_DELETE = BASE_URL + "order/deleteShoppingCartMerchandise.json";
	public static final String SHOPCART_TO_ORDER = BASE_URL + "order/getShoppingOrderList.json";
	public static final String updateShoppingCartMerchandise = BASE_URL + "order/updateShoppingCartMerchandise.json";
	public static final String GENERATE_ORDER = BASE_URL + "order/addOrder.json";//购物车生成订单
	public static final String addfavorable = BASE_URL+"shop/addfavorable.json";


	//支付密码验证接口
	public static final String modifyPaypwd = BASE_URL + "ucenter/modifyPaypwd.json";


	//获取供应商详情接口
	public static final String getSupplyInfo=BASE_URL+"supply/getSupplyInfo.json";
//新增供应商广告接口
	public static final String sendsupply = BASE_URL + "supply/sendsupply.json";
	//遮照图片接口
	public static final String uploadMutipleFileWithSuffix = BASE_URL +  "uploadMutipleFileWithSuffix.json";
	//编辑供应商接口
	public static final String editMeSupply = BASE_URL + "supply/editMeSupply.json";
	//商铺主页获取数据接口
	public static final String getShopSupplysSimple=BASE_URL+"/supply/getShopSupplysSimple.json";
	//批量删除供应商
	public static final String deleteSupplyById = BASE_URL + "supply/deleteSupplyById.json";
	//	已删除商品
	public static final String getSupplyAlreadyDelete = BASE_URL + "supply/getSupplyAlreadyDelete.json";
	//	查询商品评价
	public static final String getAppraise = BASE_URL + "supply/getAppraise.json";
	//	推荐商品
	public static final String recommendSupplyById = BASE_URL + "supply/recommendSupplyById.json";
	//	所有优惠活动
	public static final String getSupplyFavorableList = BASE_URL + "/supply/getSupplyListByShopId.json";
	//生成订单前的余额查询
	public static final String GET_BALANCE = BASE_URL+"money/addOrder.json";
	//我的供应商接口
	public static final String GET_MY_PROVIDE = BASE_URL+"/supply/getSupplyListByShopId.json";

	//商家评论商品列表
	public static final String getSupplyListByShopId = BASE_URL + "supply/getSupplyListByShopId.json";
	//发送商家评论商品接口
	public static final String appraiseOrder =  BASE_URL +"order/appraiseOrder.json";
	/**
	 * A separate path from VERSION_CHECK and getLatestVersion, so each of these names requests its
	 * own endpoint.
	 */
	public static final String queryLatestVersion = BASE_URL+"version/queryLatestVersion.json";

	//	限时优惠开关
	public static final String setDiscount = BASE_URL + "supply/setDiscount.json";
	//设置优惠精调编辑接口
	public static final String editfavorable = BASE_URL + "shop/editfavorable.json";
	// 删除活动
	public static final String deleteFavorable = BASE_URL + "shop/deleteFavorable.json";
	//根据Id查询活动
	public static final String getFavorableById = BASE_URL + "shop/getFavorableById.json";
	//模板1编辑接口
	public static final String editSupplyFirst = BASE_URL + "supply/editSupplyFirst.json";
	//模板2编辑接口
	public static final String editSupplySecond = BASE_URL + "supply/editSupplySecond.json";
	/**
	 * Declared without final, so it is not a compile-time constant: callers read it at run time,
	 * and any class can reassign it. The same holds for the other non-final fields below.
	 */
	public static  String getLatestVersion =  BASE_URL+"/version/getLatestVersion.json";
	public static String deleteCameraofsupply =BASE_URL + "camera/deleteCameraofsupply.json";

	public static String getCameraSupplyList = BASE_URL+"camera/getCameraSupplyList.json";
	/**
	 * APPSWTCHING_BASE_URL is private, so other classes reach that host only through APPSWTCHING
	 * and swtchingapptoanother.
	 */
	public static String APPSWTCHING =  APPSWTCHING_BASE_URL +"/CloudCommunity/appSwtching.json";
	public static String swtchingapptoanother =  APPSWTCHING_BASE_URL +"/CloudCommunity/swtchingapptoanother.json";
	/**
	 * Like CHECK_PHONE and REGISTER, this is built on IP_CLOUD and moves with that prefix.
	 */
	public static final String SUBMIT_PHONE_OK = IP_CLOUD + "CloudCommunity/register/submitPhoneOk.json";
	// 在注册时候根据用户输入的手机号判断是否已经被注册，如果已经存在，提示用户，如果不存在，可以注册
	public static final String CHECK_PHONE = IP_CLOUD + "CloudCommunity/register/checkPhone.json";
	// 找回密码,获取安全密保
	public static final String FORGET_CHECK = IP_CLOUD + "CloudCommunity/safety/checkImgCodeItel.json";
	//	图片地址
	public static final String UPLOAD_PIC = BASE_URL +  "commonUploadMultiplePictures.do";
	/**
	 * Sits directly under BASE_URL with a .do suffix, like UPLOAD_PIC, with no module folder in
	 * between.
	 */
	public static final String commonUploadMultipleFiles = BASE_URL +  "commonUploadMultipleFiles.do";
	//商家授权列表
	public static final String getAgreement=BASE_URL+"/getAgreement.json";
	/**
	 * Comes from the dic module, which the wallet bank list also uses.
	 */
	public static final String tradeList=BASE_URL+"dic/tradeList.json";
	public static final String authIdentity=BASE_URL+"auth/authIdentity.json";
	/**
	 * cautionAuth and CAUTION_AUTH_EXIT both sit in the money module and end in .do, unlike the
	 * auth entries around them.
	 */
	public static final String cautionAuth=BASE_URL+"money/cautionAuth.do";
	public static final String authEntityShop=BASE_URL+"auth/authEntityShop.json";

	//	我的优惠活动
	public static final String favorableList = BASE_URL + "shop/favorableList.json";
	//	商品搜索
	public static final String getrealshopList = BASE_URL + "shop/getrealshopList.json";
	//	采购订单的取消
	public static final String ORDER_CLOSE = BASE_URL + "order/closeOrder.json";
	//	供应采购订单列表
	public static final String GET_BUYIN_ORDER = BASE_URL + "order/getBuyOrderList.json";
	//	销售采购订单列表
	public static final String GET_SELOUT_ORDER = BASE_URL + "order/getSlodOrderList.json";

	//采购订单详情
	public static final String ORDER_DETAIL = BASE_URL + "order/getOrderInfo.json";

	//未发货订单修改信息
	public static final String ORDER_MODIFY = BASE_URL + "order/updateSlodOrder.json";
	//	采购订单的退货申请是否已申请
	public static final String getBackOrder = BASE_URL + "order/getBackOrder.json";

	//	采购订单删除
	public static final String ORDER_REMOVE = BASE_URL + "order/removeOrder.json";

	//采购订单的退货申请接口
	public static final String backOrder = BASE_URL + "order/backOrder.json";
	/**
	 * cancelCollect and canceCollect hold the same URL, so either name reaches the same endpoint.
	 */
	public static final String cancelCollect =BASE_URL +"col/cancelCollect.json";
	public static final String canceCollect = BASE_URL + "col/cancelCollect.json";
	public static final String getColSupplyList = BASE_URL + "col/getColSupplyList.json";
	public static final String submitRecivice = BASE_URL + "order/submitRecivice.json";
	public static final String getPostList = BASE_URL + "order/getPostList.json";
	public static final String supplylink = BASE_URL + "share/supply/link.json";

	//	商家发货接口
	public static final String sendGoods = BASE_URL + "order/sendGoods.json";
	//更改密码
	public static final String modifyPassword= BASE_URL +"ucenter/modifyPassword.json";
	//	获取商家授权信息接口
	public static final String getAuthInf = BASE_URL +"auth/getAuthInf.json";

	/**
	 * Both report endpoints live in the rpt module and end in .json.
	 */
	public static final String addReport = BASE_URL + "rpt/addReport.json";
	public static final String getRptTpeLst = BASE_URL +"rpt/getRptTpeLst.json";

	//发送验证码验证手机号
	public static final String sendMessageByPhone = BASE_URL +"ucenter/sendMessageByPhone.json";
	//修改手机号
	public static final String modifyPhone = BASE_URL +"ucenter/modifyPhone.json";

	public static final String CAUTION_AUTH_EXIT = BASE_URL + "money/cautionAuthExit.do";

	/**
	 * Goes to the order module with .json, while the wallet pay call below goes to the pay module
	 * with .do.
	 */
	public static final String payingOrder = BASE_URL + "order/payingOrder.json";
	/**
	 * Every wallet entry ends in .do, and the entries are spread over the money, pay and dic
	 * modules under BASE_URL.
	 */
	public static final String WALLET_BALANCE = BASE_URL + "money/wallet.do"; // 钱包余额
	public static final String WALLET_INCOME_EXPENSE = BASE_URL + "pay/accountDetail.do"; // 收支明细
	public static final String WALLET_DRAW = BASE_URL + "money/withdraw.do"; // 提现接口
	public static final String WALLET_PAY = BASE_URL + "pay/pay.do"; // 支付接口
	public static final String WALLET_BANCK_LIST = BASE_URL + "dic/bankList.do"; //银行列表
	public static final String WALLET_ADD_BANK = BASE_URL + "money/addBankCard.do"; // 绑定银行卡
	public static final String WALLET_MYBANCK_LIST = BASE_URL + "money/bankCardList.do"; // 我的银行卡列表
	public static final String WALLET_DEL_BANK = BASE_URL + "money/delBankCard.do"; // 删除我的银行卡
	/**
	 * 更新用户信息
	 */
	public static final String updateUser = BASE_URL + "ucenter/updateUser.json";

	/**
	 * 添加店员
	 */
	public static final String createMember = BASE_URL + "shop/member/createMember.do";

	/**
	 * 获取验证码
	 */
	public static final String getCaptcha = BASE_URL + "shop/member/getCaptcha.do";

	/**
	 * 编辑店员
	 */
	public static final String editMember = BASE_URL + "shop/member/editMember.do";

	/**
	 * 店员列表
	 */
	public static final String memberList = BASE_URL + "shop/member/memberList.do";

	/**
	 * 店员详情
	 */
	public static final String memberDetail = BASE_URL + "shop/member/memberDetail.do";

	/**
	 * 删除店员
	 */
	public static final String deleteMember = BASE_URL + "shop/member/deleteMember.do";


	/**
	 * 采购订单的物流查询接口
	 */
	public static final String getPostInfo = BASE_URL + "order/getPostInfo.do";
	//物流查询
	public static final String FIND_KD = "https://api.shop.example/Platform-ecommerce/order/expressDetail.do";
	//	添加收藏
	public static final String collect = BASE_URL + "col/addCollect.json";
	/**
	 * Same URL as collect, so both names reach one endpoint.
	 */
	public static final String addCollect = BASE_URL + "col/addCollect.json";

	/**
	 * Every camera endpoint here is non-final, so each is looked up at run time and can be
	 * reassigned by any class.
	 */
	public static String GETCAMERALIST = BASE_URL + "camera/getCameraList.json";
	public static  String REMOVECAMERA=BASE_URL+"camera/removeCamera.json";
	public static String getCameraSupplyInfo = BASE_URL+"camera/getCameraSupplyInfo.json";
	public static String setDefaultCamera =BASE_URL + "camera/setDefaultCamera.json";
	public static String relateCameraofsupply =BASE_URL + "camera/relateCameraofsupply.json";
	public static String getCameraSimple =BASE_URL + "camera/getCameraSimple.json";
	public static String ADDCAMERA= BASE_URL+"camera/addCamera.json";
	public static String UPDATECAMERA=BASE_URL+"camera/updateCamera.json";
	public static String setShopCamera=BASE_URL+"camera/setShopCamera.json";
	/**
	 * Built on IP_CLOUD, so it follows the cloud host rather than BASE_URL, and like the camera
	 * fields it is non-final.
	 */
	public static String ismodify = IP_CLOUD + "CloudCommunity/ismodify.json";

}
