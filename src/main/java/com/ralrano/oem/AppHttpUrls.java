package com.ralrano.oem;

/**
 * Every URL here is a static final built from AppConfig.getHost() once, when this class is first
 * loaded. A host change made after that, such as through changeDomainAndHost, does not reach these
 * strings. Constants ending in "=" or "?" expect the caller to append a query value, for example
 * an id after "ut_id=". Constants ending in "/" are used as they are or take a trailing id.
 * URL_CHANGE_EMAIL_OR_PHONE and URL_TEI point to the same path.
 */
public class AppHttpUrls {

	/**
	 * 《计划管理模块》
	 */
	/**
	 * 获取任务列表
	 */
	public static final String URL_PLAN_TASK = AppConfig.getHost()
			+ "notification/task/?content_type=plan&child_content_type=mobiletask";

	/**
	 * 获取任务详情
	 */
	public static final String URL_PLAN_TASK_DETAIL = AppConfig.getHost()
			+ "notification/mobiletaskdetail/";

	/**
	 * 获取任务未完成人列表，后接通知任务id
	 */
	public static final String URL_UNCOMPLETE_PLANTASK = AppConfig.getHost()
			+ "notification/user-task-statistic-undone/?ut_id=";

	/**
	 * 用户小组列表
	 */
	public static final String URL_PLAN_GROUPS = AppConfig.getHost()
			+ "user/groupex/?count=100000";

	/**
	 * 创建计划任务 步骤1.新建案例任务
	 */
	public static final String URL_CREATE_PLANTASK_STEP1 = AppConfig.getHost()
			+ "mobile/mobiletask/";

	/**
	 * 创建计划任务 步骤2.新建一个计划
	 */
	public static final String URL_CREATE_PLANTASK_STEP2 = AppConfig.getHost()
			+ "course/plan/";

	/**
	 * 创建计划任务 步骤3.新建通知任务
	 */
	public static final String URL_CREATE_PLANTASK_STEP3 = AppConfig.getHost()
			+ "notification/task/";

	/**
	 * 创建计划任务 步骤4.发送通知任务
	 */
	public static final String URL_CREATE_PLANTASK_STEP4 = AppConfig.getHost()
			+ "notification/task/send/";

	/**
	 * 案例任务评论
	 */
	public static final String URL_PLANTASK_COMMENT = AppConfig.getHost()
			+ "mobile/mobiletaskworkreview/";

	/**
	 * 提交任务 步骤1：上传素材
	 */
	public static final String URL_SUBMIT_PLANTASK_STEP1 = AppConfig.getHost()
			+ "material/";
	/**
	 * 提交任务 步骤2：提交任务作业
	 */
	public static final String URL_SUBMIT_PLANTASK_STEP2 = AppConfig.getHost()
			+ "mobile/mobiletaskwork/";

	/**
	 * 优质任务列表
	 */
	public static final String URL_GOOD_PLANTASK = AppConfig.getHost()
			+ "mobile/learner/mobiletask/";

	/***************** 《企业动态》 **********/

	/**
	 * 全部动态
	 */
	public static final String URL_NEWS = AppConfig.getHost()
			+ "news/?page=1&count=40&order=-create_time";

	/**
	 * 动态详情接口
	 */
	public static final String URL_NEWS_DETAIL = AppConfig.getHost() + "news/";

	/**
	 * 动态点赞接口
	 */
	public static final String URL_NEWS_PRAISE = AppConfig.getHost()
			+ "news/praise/";

	/**
	 * 动态评论接口
	 */
	public static final String URL_NEWS_COMMENT = AppConfig.getHost()
			+ "news/comment/?news=";

	/***************** 《行动点滴》 **********/
	/**
	 * 行动点滴
	 */
	public static final String URL_ACTION_NOTICE = AppConfig.getHost()
			+ "survey/notice/";

	/**
	 * 获取行动点滴评论
	 */
	public static final String URL_ACT_NOTICE_GET_COMMENT = AppConfig
			.getHost() + "survey/notice/comment/?";

	/**
	 * 添加行动点滴评论
	 */
	public static final String URL_ACT_NOTICE_ADD_COMMENT = AppConfig
			.getHost() + "survey/notice/comment/?task=";
	/**
	 * 行动点滴点赞
	 */
	public static final String URL_ACT_NOTICE_PRAISE = AppConfig.getHost()
			+ "survey/notice/praise/";

	/** 修改密码 */
	public static final String URL_CHANGE_PASSWORD = AppConfig.getHost()
			+ "user/new-password/";

	/** 邮箱是否已存在 */
	public static final String URL_EMAIL_HAS_EXISTED = AppConfig.getHost()
			+ "user/userex/check/?email=";

	/** 手机号是否已存在 */
	public static final String URL_PHONE_HAS_EXISTED = AppConfig.getHost()
			+ "user/userex/check/?phone=";

	/** 修改邮箱或手机号 */
	public static final String URL_CHANGE_EMAIL_OR_PHONE = AppConfig.getHost()
			+ "user/account/flat/";

	/** 手机邀请的注册接口 */
	public static final String URL_PHONE_INVITE = AppConfig.getHost()
			+ "user/account/";
	/********************************************************
	 * about TEI
	 ********************************************************/
	public static final String URL_TEI = AppConfig.getHost()
			+ "user/account/flat/";

}
