package com.ralrano.oem;

/**
 * Paths under the API host: callers put AppConfig.getHost() in front when they send, so a company
 * code typed at log-in applies to every later request.
 */
public class AppHttpUrls {

	/**
	 * 《计划管理模块》
	 */
	/**
	 * 获取任务列表
	 */
	public static final String URL_PLAN_TASK = "notification/task/?content_type=plan&child_content_type=mobiletask";

	/**
	 * 获取任务详情
	 */
	public static final String URL_PLAN_TASK_DETAIL = "notification/mobiletaskdetail/";

	/**
	 * 获取任务未完成人列表，后接通知任务id
	 */
	public static final String URL_UNCOMPLETE_PLANTASK = "notification/user-task-statistic-undone/?ut_id=";

	/**
	 * 用户小组列表
	 */
	public static final String URL_PLAN_GROUPS = "user/groupex/?count=100000";

	/**
	 * 创建计划任务 步骤1.新建案例任务
	 */
	public static final String URL_CREATE_PLANTASK_STEP1 = "mobile/mobiletask/";

	/**
	 * 创建计划任务 步骤2.新建一个计划
	 */
	public static final String URL_CREATE_PLANTASK_STEP2 = "course/plan/";

	/**
	 * 创建计划任务 步骤3.新建通知任务
	 */
	public static final String URL_CREATE_PLANTASK_STEP3 = "notification/task/";

	/**
	 * 创建计划任务 步骤4.发送通知任务
	 */
	public static final String URL_CREATE_PLANTASK_STEP4 = "notification/task/send/";

	/**
	 * 案例任务评论
	 */
	public static final String URL_PLANTASK_COMMENT = "mobile/mobiletaskworkreview/";

	/**
	 * 提交任务 步骤1：上传素材
	 */
	public static final String URL_SUBMIT_PLANTASK_STEP1 = "material/";
	/**
	 * 提交任务 步骤2：提交任务作业
	 */
	public static final String URL_SUBMIT_PLANTASK_STEP2 = "mobile/mobiletaskwork/";

	/**
	 * 优质任务列表
	 */
	public static final String URL_GOOD_PLANTASK = "mobile/learner/mobiletask/";

	/***************** 《企业动态》 **********/

	/**
	 * 全部动态
	 */
	public static final String URL_NEWS = "news/?page=1&count=40&order=-create_time";

	/**
	 * 动态详情接口
	 */
	public static final String URL_NEWS_DETAIL = "news/";

	/**
	 * 动态点赞接口
	 */
	public static final String URL_NEWS_PRAISE = "news/praise/";

	/**
	 * 动态评论接口
	 */
	public static final String URL_NEWS_COMMENT = "news/comment/?news=";

	/***************** 《行动点滴》 **********/
	/**
	 * 行动点滴
	 */
	public static final String URL_ACTION_NOTICE = "survey/notice/";

	/**
	 * 获取行动点滴评论
	 */
	public static final String URL_ACT_NOTICE_GET_COMMENT = "survey/notice/comment/?";

	/**
	 * 添加行动点滴评论
	 */
	public static final String URL_ACT_NOTICE_ADD_COMMENT = "survey/notice/comment/?task=";
	/**
	 * 行动点滴点赞
	 */
	public static final String URL_ACT_NOTICE_PRAISE = "survey/notice/praise/";

	/** 修改密码 */
	public static final String URL_CHANGE_PASSWORD = "user/new-password/";

	/** 邮箱是否已存在 */
	public static final String URL_EMAIL_HAS_EXISTED = "user/userex/check/?email=";

	/** 手机号是否已存在 */
	public static final String URL_PHONE_HAS_EXISTED = "user/userex/check/?phone=";

	/** 修改邮箱或手机号 */
	public static final String URL_CHANGE_EMAIL_OR_PHONE = "user/account/flat/";

	/** 手机邀请的注册接口 */
	public static final String URL_PHONE_INVITE = "user/account/";
	/********************************************************
	 * about TEI
	 ********************************************************/
	public static final String URL_TEI = "user/account/flat/";

}
