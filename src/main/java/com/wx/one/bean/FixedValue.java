/*
 * Collects the app's shared constants in one interface with no methods or state: integer request
 * and result codes, string keys for values passed between screens, server method and record-type
 * names, broadcast actions, storage keys, and web page addresses built by joining ApiUrls
 * constants with fixed paths. Classes read the values by static reference or by implementing the
 * interface. Every interface field is implicitly public, static and final, so the explicit
 * modifiers on a few fields change nothing. Several names share one string, and some values differ
 * from their names, so the value decides which call or key is used, not the name.
 */
package com.wx.one.bean;

import com.wx.one.util.ApiUrls;

/** 常量接口 */
public interface FixedValue {

	// -----------------请求码---------------

	int REQ_CODE_SELECT_JZD = 4;

	/**
	 * The integer codes in this interface are 1, 4, 97, 98, 99 and 1010, and no two are equal. A
	 * new code must avoid these, or a caller that branches on the number can no longer tell the
	 * results apart.
	 */
	int REQ_CODE_WHEEL = 1; // 接种滚轮码

	/**
	 * Renaming this value would stop code using the constant from finding a file written under the
	 * old name.
	 */
	String FILE_BBINFO = "BBINFO"; // 宝宝信息保存 文件名（宝宝id）

	/**
	 * Keys for values passed between screens; sender and receiver must use the same constant. The
	 * strings are case-sensitive, and their case is mixed: IN_BabyId holds "babyId" but
	 * IN_doctorId holds "DoctorId".
	 */
	String IN_BabyId = "babyId";
	String IN_doctorId = "DoctorId";
	String IN_HospitalId = "HospitalId";
	String IN_DoctorServiceInfo = "DoctorServiceInfo";
	String IN_HospitalLoc = "HospitalLoc";
	String IN_ServiceInfo = "ServiceInfo";
	String IN_SelectServiceDate = "SelectServiceDate";
	String IN_SelectServiceTime = "SelectServiceTime";
	String IN_HospitalInfo = "HospitalInfo";
	String IN_AppointmentDoctorInfo = "AppointmentDoctorInfo";
	String IN_CityCode = "CityCode";
	String IN_CityName = "CityName";
	String IN_DistrictCode = "DistrictCode";
	String IN_DistrictName = "DistrictName";
	String IN_ProviceCode = "ProviceCode";
	String IN_ProviceName = "ProviceName";
	String IN_JpushFlag = "Jpushflag";
	String IN_JpushMessage = "JpushMessage";
	String IN_VaccineLibraryInfo = "VaccineLibraryInfo";
	String IN_VaccineActHospital = "accineActHospital";
	String IN_BarCodeState = "BarCodeState";
	String IN_OnlineAdvisory = "OnlineAdvisory";
	String IN_OnlineAdvisoryId = "OnlineAdvisoryId";
	String IN_VaccineActDate = "VaccineActiveDate";
	String IN_doctorName = "DoctorName";
	String IN_HospitalName = "HospitalName";
	String IN_IsFindDoctor = "IsFindDoctor";
	String IN_longitude = "longitude";
	String IN_latitude = "latitude";
	String IN_appointMentDetail = "appointMentDetail";

	/**
	 * The MEHOD_ prefix spelling has no effect; these hold the same kind of method-name strings as
	 * the METHOD_ constants.
	 */
	String MEHOD_CommentNote = "CommentNote";
	String MEHOD_OperateNote = "OperateNote";
	String MEHOD_InsertNewSignIn = "insertNewSignIn";
	String MEHOD_LoadNoteMoreComments = "LoadNoteMoreComments";
	/**
	 * The name says hot notes, but the value is just "Notes".
	 */
	String MEHOD_HotNotes = "Notes";
	String MEHOD_NoteDetail = "NoteDetail";
	String MEHOD_AllQuestion = "allQuestion";
	String MEHOD_UploadAnswers = "uploadAnswers";
	String MEHOD_publishNote = "publishNote";
	String MEHOD_userCash = "userCash";
	String MEHOD_moneyRecord = "moneyRecord";
	String METHOD_ShowHospitalSchedule = "hospitalSchedule";
	String METHOD_doctorTip = "doctorTip";
	String MEHOD_consultDetail = "consultDetail";
	String METHOD_ShareToFriendInfo = "shareToFriendInfo";
	/**
	 * Broadcast action strings, all under the com.wx.one prefix. BR_ACTION_SERVICELIST holds
	 * "com.wx.one.serviceinfo", so a receiver has to match that value, not the word in the name.
	 */
	String BR_ACTION_PAYVACCINE = "com.wx.one.payvaccine";
	String BR_ACTION_GROWTHRECORD = "com.wx.one.growthrecord";
	String BR_ACTION_VACCINEPLAN = "com.wx.one.vaccineplan";
	String BR_ACTION_VACCINEINFO = "com.wx.one.vaccineinfo";
	String BR_ACTION_SERVICELIST = "com.wx.one.serviceinfo";
	String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

	String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
	String SELLER = "YOUR_ALIPAY_PARTNER_ID";
	/**
	 * 98 and 97 sit right below CODE_WheelResult (99), forming a run of consecutive but distinct
	 * codes.
	 */
	int CODE_req_qr = 98;
	int CODE_hospital_qr = 97;

	String METHOD_SetHospital = "SetHospital";
	String METHOD_GetMyCollectList = "GetMyCollectList";
	String METHOD_SaveMyCollect = "SaveMyCollect";
	String METHOD_DelMyCollect = "DelMyCollect";
	String METHOD_DeleteInjectRecord = "DeleteInjectRecord";
	String METHOD_submitEvaluation = "SubmitEvaluation";
	/**
	 * The value is "submitSecondCategoryVaccineAppointment", while the constant with the 1 suffix
	 * carries "submitAppointInQueue". Pick by the value the server call needs, not by the name.
	 */
	String METHOD_submitAppointInQueue = "submitSecondCategoryVaccineAppointment";
	String METHOD_submitAppointInQueue1 = "submitAppointInQueue";
	String METHOD_NewBabyWithImuno = "newBabyWithImuno";// 创建宝宝的同时、创建接种记录

	/**
	 * Kept as the String "1", not an int, so comparing it with a number needs parsing first.
	 */
	String utype = "1";

	String METHOD_Login = "login";
	String METHOD_CheckUser = "CheckUser";
	String METHOD_updateBabyPic = "updateBabyPic";// 修改宝宝头像
	/** 修改宝宝备注 */
	public static final String METHID_UpdataRemarkName = "updateRemarkName";

	String METHOD_appointDetail = "appointDetail";
	String METHOD_FamilyMenbers = "familyMembers";

	String METHOD_DeleteUserCoupon = "deleteUserCoupon";// 删除优惠券

	// 删除宝宝
	String METHOD_DeleteUserBaby = "deleteUserBaby";
	// 消费记录
	String METHOD_UserTally = "userTally";
	// 点单消费创建订单
	String METHOD_createOrder = "createOrder";
	// 点单消费创建充值订单
	String MEHOD_createChargeOrder = "createChargeOrder";
	// ----------------业务逻辑-----------------
	String METHOD_RegBaby = "RegBaby";
	String METHOD_DelBaby = "DelBaby";
	String METHOD_EditBaby = "EditBaby";
	String METHOD_FeedBack = "FeedBack";

	/**
	 * Storage key names. Changing a value leaves anything saved under the old key unread. The same
	 * holds for IS_LOGIN below.
	 */
	String SP_KEY_FIRST = "FIRST_START"; // 第一次打开app
	String SP_KEY_RONGTOKEN = "RONGIM_TOKEN";
	String METHOD_AppPayUnifiedOrder = "AppPayUnifiedOrder";
	String METHOD_RegBabyRec = "RegBabyRec";
	String METHOD_DelBabyRec = "DelBabyRec";
	/**
	 * Despite the name, this sends "GetBabyHealthRec".
	 */
	String METHOD_GETGROUPlIST = "GetBabyHealthRec";
	String METHOD_GetBabyRec = "GetBabyRec";
	String METHOD_GetPushNews = "GetPushNews";
	/** 接种进行中-已预约查询 */
	String METHOD_GetAppointInjectList = "GetAppointInjectList";
	/** 接种已完成- 已接种查询 */
	String METHOD_GetVaccineInjectRecords = "GetVaccineInjectRecords";
	/** 预约详情 */
	String METHOD_GetAppointInjectDetail = "GetAppointInjectDetail";
	/** 取消预约 */
	String METHOD_CancelAppointInject = "cancelAppoint";
	/** 修改预约 */
	String METHOD_VacModify = "VacModify";

	/** 获取宝宝生长状态 */
	String METHOD_GetGrowStage = "GetGrowStage";
	String METHOD_GetBabyCurHealth = "GetBabyCurHealth";
	/** 医生列表 */
	String METHOD_GetDoctorListV2 = "GetDoctorListV2";
	// 用户信息
	String METHOD_GetUserInfo = "getUserInfo";
	// 我的医生
	String METHOD_MyDoctor = "GetDoctorListWithServices";
	String METHOD_GetBabyFocusDoctorList = "GetBabyFocusDoctorList";
	// 医生评价
	String METHOD_doctorComment = "GetDoctorEvaluations";
	// 医生详情
	String METHOD_doctorInfo = "GetDoctorDetail";
	// 全部消息
	String METHOD_GetUserMessage = "MessageCentor";
	// 删除消息
	String METHOD_DelUserMessage = "DelUserMessage";
	// 阅读消息
	String METHOD_ViewUserMessage = "docReadMessage";
	// 接种目录
	String METHOD_GetVacdir = "GetVacdir";
	// * GetDoctorsInHospital
	String METHOD_GetDoctorsInHospital = "GetDoctorsInHospital";
	String METHOD_GetDoctorInfoV2 = "GetDoctorInfoV2";
	// 申请加关注
	String METHOD_ApplySignDoctor = "ApplySignDoctor";
	// 同意某个宝宝关注
	String METHOD_ConfirmSignUser = "ConfirmSignUser";
	// 拒绝某个宝宝关注
	String METHOD_RejectSignUser = "RejectSignUser";
	// 历史服务列表
	String METHOD_GetServerOffList = "historyService";
	/**
	 * Pairs by value with METHOD_cancelConsultant further down, which holds "CallCancel".
	 */
	String METHOD_currentCallConsult = "CallConsultant";// 当前咨询详情
	// 当前服务列表
	String METHOD_GetServerOnList = "currentService";
	// 服务开始，建立聊天
	String METHOD_GetServiceOnInfo = "GetServiceOnInfo";
	// 结束服务
	String METHOD_ServiceOff = "ServiceOff";
	String METHOD_UPUserPicForQL = "updateUserPic";
	// 取消关注
	String METHOD_CancelSignedDoctor = "CancelSignedDoctor";
	// 获取融耘token
	String METHOD_GetQLUPToken = "GetQLUPToken";
	/**
	 * Values here mix leading upper- and lower-case letters and must be kept exactly as written.
	 * For example, METHOD_GetUserInfo is "getUserInfo" while RECTYPE_GetUserInfo is "GetUserInfo",
	 * so the two are different strings.
	 */
	String METHOD_GetSmsCode = "getSmsCode";
	// 忘记密码获取验证码
	String RECTYPE_FORGETPWDGETCHECK = "SMSCheck";
	// 检验验证码
	String RECTYPE_FORGETPWDCHECK = "RestUserPwdCheck";
	// 修改密码
	String RECTYPE_MODIFYPWD = "ModiUserPWDNew";
	// 修改用户信息
	String RECTYPE_EditUserInfo = "EditUserInfo";
	// *-接种地点的获取
	String RECTYPE_GetHospital = "GetHospital";
	// *-获取当前宝宝已经接种或者预约的疫苗
	String RECTYPE_GetBabyVacList = "GetBabyVacList";
	// *-修改接种地点和接种时间（每个疫苗修改属于一个单独的方法）
	String RECTYPE_VacModifyDate = "VacModifyDate";
	// *-获取用户和用户下面的宝宝信息
	String RECTYPE_GetUserInfo = "GetUserInfo";
	// *-获取宝宝列表信息
	String RECTYPE_GetBabyListAll = "GetBabyListAll";
	// *-获取宝宝-协会疫苗对应表接口
	String RECTYPE_GetVacdir = "GetVacdir";
	// *-个人中心用户使用协议或守则，隐私协议
	String RECTYPE_GetUserAgreement = "GetUserAgreement";
	// * 医生列表获取和搜索(服务于选择医生)
	String METHOD_GetDoctorListV3 = "GetDoctorListV3";
	// * 获取某个服务的可预约时间段
	String METHOD_GetDocServiceTime = "GetDocServiceTime";
	String METHOD_SaveService = "SaveService";
	// * 重新选择医生列表搜索API(适用于接种预约之前)
	String METHOD_GetDoctorListV4 = "GetDoctorListV4";
	/** 根据经纬度获取就近的疫苗接种的医疗机构 */
	String METHOD_GetHospitalWithGPS = "GetHospitalWithGPS";
	/** 获取带有已支付服务的服务列表（来自于BabyUser的message字段） */
	String METHOD_GetAllBabyList = "GetAllBabyList";
	/** 新增服务（加手术） */
	String METHOD_SaveServiceWithImage = "SaveServiceWithImage";
	/** 根据条件查询医院的疫苗接种科室列表 */
	String METHOD_GetHospitalDepartment = "GetHospitalDepartment";
	/**
	 * Cancels with "CallCancel", the counterpart of "CallConsultant" held by
	 * METHOD_currentCallConsult.
	 */
	String METHOD_cancelConsultant = "CallCancel";
	String METHOD_currentWxConsult = "GetCurrentWxConsultDetail";
	String MEHOD_finishConsult = "finishConsult";
	String MEHOD_newReply = "newReply";
	String MEHOD_newConsult = "newConsult";
	String METHOD_ServicePayment = "ServicePayment";
	String METHOD_ServiceRefund = "ServiceRefund";
	/** 获取服务价格 */
	String METHOD_GetMembership = "GetMembership";
	/** 获取宝宝下次接种提醒时间 */
	String METHOD_GetBabyWithVacNextInjectDate = "GetBabyWithVacNextInjectDate";
	/** 切换宝宝时调用 */
	String METHOD_ShowEPIChildInfo = "ShowEPIChildInfo";
	/** 获取用户创建的宝宝信息 */
	String METHOD_FetchEPIChildInfo = "FetchEPIChildInfo";
	// 疫苗接种-接种计划-在线支付
	String METHOD_GetVaccincePlanBook = "GetVaccincePlanBook";
	String METHOD_VacCancel = "VacCancel";
	/** 获取用户账户信息 */
	String METHID_AccountInfo = "accountInfo";
	/** 优惠券 */
	String METHID_UserCoupons = "userCoupons";

	/** 推送新闻详情页地址 */
	public static final String WEBURL_NES = ApiUrls.HEAD + ApiUrls.HOSTWEB_NO
			+ "/V2/KBList/PushNewsDetail.aspx/GetPushNewsDetail?";

	/**
	 * 医疗知识详情页地址
	 */
	public static final String WEBURL_KNOWLEDGE = ApiUrls.HOSTWEBDEBUDGING + ":8073"
			+ "/V2/KBList/KBDetail.aspx/GetKBListDetail?";

	// 用户服务协议
	public static final String WEBURL_agreement = ApiUrls.HEAD
			+ ApiUrls.HOSTWEBAGREEMENT + "/V2/Agreement/Insurance.aspx";
	// 用户协议
	public static final String WEBURL_User = ApiUrls.HEAD
			+ ApiUrls.HOSTWEBAGREEMENT + "/V2/Agreement/User.aspx";

	String METHOD_GetNoReadMsgCount = "GetNoReadMsgCount";// 用户未读消息

	String MEHOD_bindInviter = "bindInviter";
	/**
	 * Ends with '=', so a value appended directly after it forms a targetId=value pair.
	 */
	String FI_RONGID = "targetId=";
	String IN_FromTag = "fromTag";
	int PIC_SUM = 4;
	int EVENT_BUS_STATUS_GOLD = 11;

	int FINAL_radius = 5; // 用于返回和主界面刷新有小红点
	int CompressFormat = 100; // 图片压缩质量
	/**
	 * 1010 lies well apart from the other integer codes here (1, 4, 97–99), so it cannot collide
	 * with them.
	 */
	int MESSAGE_REPLY = 1010; // 点赞回复
	String APP_USER_ID = "DEMO_USERID";
	String APP_USER_NAME = "DEMO_USER_NAME";
	String APP_TOKEN = "DEMO_TOKEN";
	/**
	 * Five prefixes that differ only in the two letters after WX. Each ends in an underscore, so a
	 * suffix joined to it stays separated.
	 */
	String FINAL_WXBB_ = "WXBB_";
	String FINAL_WXYY_ = "WXYY_";
	String FINAL_WXYG_ = "WXYG_";
	String FINAL_WXYS_ = "WXYS_";
	String FINAL_WXYH_ = "WXYH_";
	String IS_LOGIN = "is_login";

	String METHOD_GetUPInfo = "GetUPInfo"; // 更新id

	String SEARCH_FLAG_KNOWLEDGE = "searchknowledge"; // 知识库搜索

	String DEFAULT = "default";

	/**
	 * Highest of the result codes; together with CODE_req_qr (98) and CODE_hospital_qr (97) it
	 * forms the block 97–99.
	 */
	int CODE_WheelResult = 99;
	int LIST_COUNT = 10;

	// 用于问答
	public static final String MEHOD_consultReplyList = "consultReplyList";// 问答

	/**
	 * The name says AgreeInformed, but the method string sent is "CheckAgreement".
	 */
	String METHOD_AgreeInformed = "CheckAgreement";
	String METHOD_AllUserTasks = "allUserTasks";
	String METHOD_ConfirmAppointInject = "ConfirmAppointInject";
	String METHOD_DelService = "DelService";
	String METHOD_FocusDoctor = "FocusDoctor";
	String METHOD_GetBabyDoctorListV2 = "GetBabyDoctorListV2";
	/**
	 * Holds the same string as METHOD_MyDoctor, so the two constants are interchangeable.
	 */
	String METHOD_GetDoctorListWithServices = "GetDoctorListWithServices";
	String METHOD_GetHospitalInfo = "GetHospitalInfo";
	/**
	 * METHOD_GetKBList and RECTYPE_GetKBList both hold "GetKBList", just as METHOD_GetVacdir and
	 * RECTYPE_GetVacdir both hold "GetVacdir". Changing one of a pair does not change the other.
	 */
	String METHOD_GetKBList = "GetKBList";
	String METHOD_GetRecKBList = "GetRecKBList";
	String METHOD_GetSignInInformation = "getSignInInformation";
	String METHOD_GetUserAccount = "GetUserAccount";
	String METHOD_LoadHomePage = "LoadHomePage";
	String METHOD_RegHealthRec = "RegHealthRec";
	String METHOD_UserAllBabies = "userAllBabies";
	/**
	 * Sends "newBaby". METHOD_NewBabyWithImuno uses "newBabyWithImuno" for the variant that also
	 * creates vaccination records.
	 */
	String METHOD_addBaby = "newBaby";
	String METHOD_finishAppoint = "finishAppoint";
	String METHOD_hosVacDir = "hosVacDir";
	String RECTYPE_GetDoctorInfo = "GetDoctorInfo";
	String RECTYPE_GetKBList = "GetKBList";
	String RECTYPE_GetKBListDetail = "GetKBListDetail";

}
