/*
 * Describes one post-bar entry, which is either an ordinary post or an activity. It carries
 * identity, author, text and images, engagement counters, pinning and moderation flags, source
 * details, and activity dates, organizer and requirements. It is a serializable mutable holder
 * whose methods each get or set a single field, with no validation. Flags are stored as ints that
 * are meant to hold 0 or 1 or a small code. Nothing restricts the range, so any int a caller
 * passes is kept.
 */
package com.app.skzq.bean;

import java.io.Serializable;
import java.util.Date;

public class TPost implements Serializable{

	/**
	 * Fixing the stream version means compatible edits, such as adding a field, can still read
	 * previously serialized posts. Incompatible edits, such as changing a field's type, should
	 * come with a new value here.
	 */
	private static final long serialVersionUID = 1L;
	private int id;//主键
	private String postId; //帖子Id
	private String postBarId; //帖吧Id
	private String title; //标题
	private Date postDate; //发帖日期
	/**
	 * The default of 0 makes a freshly built object an ordinary post until setPostType(1) marks it
	 * as an activity.
	 */
	private int postType; //类型 0.帖子 1.活动
	private String postBarName; //帖吧名称
	private String userName; //用户昵称
	private String summary; //摘要换行换id
	/**
	 * The follow, reply, tread and read counters are nullable Integers. Incrementing one that was
	 * never set unboxes null and throws NullPointerException.
	 */
	private Integer followNum;//跟贴数
	private int state; //状态 0.为显示 1.热点 2.最新
	private int userState;	//用户状态   1.有用户贴吧 2.有用户参与该贴
	/**
	 * The topType field defaults to 0, meaning no pinning, and any validity period it implies is
	 * not tracked in this class.
	 */
	private int topType;	//置顶状态 0.无置顶 1.固顶\有效期 2.飘红\有效期
	private Integer replyNum; //回复数
	private String imgAddress;	//图片URL
	private String shortenImgAddress;	//图片缩略图URL
	private String userId; //用户Id
	private String userLogo;//用户头像
	private Date endDate; //活动截止日期
	private Date activityDate;//活动日期
	private String organization;//主办单位
	private String requirement;//举办要求
	/**
	 * The 0/1 flags from here on are ints, not booleans, so values other than 0 and 1 are accepted
	 * and stored unchanged. Each flag defaults to 0.
	 */
	private int goodPost;//用户加精 0 为否 1 为是
	private Integer treadNum;//踩次数
	private String label; //标签
	private int isRecommend; //是否推荐 1 为是 0为否
	private int isSelected;//是否精选 1 为是 0为否
	private int isPublish; //是否显示在首页 1 为是 0为否
	private String source; //来源
	private String videoAddress; //视频地址
	private int isActivity; //是否检查活动过期
	private Integer readNum; //浏览次数
	private String sourceUrl;//原文URL
	/**
	 * The isBigPic field defaults to 0, the small-picture value, until it is set.
	 */
	private int isBigPic;	//1 大图 0 小图
	
	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getPostBarId() {
		return postBarId;
	}

	public void setPostBarId(String postBarId) {
		this.postBarId = postBarId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * This returns the stored Date object itself, so a caller that mutates it also changes this
	 * post's date.
	 */
	public Date getPostDate() {
		return postDate;
	}

	public void setPostDate(Date postDate) {
		this.postDate = postDate;
	}

	public int getPostType() {
		return postType;
	}

	public void setPostType(int postType) {
		this.postType = postType;
	}

	public String getPostBarName() {
		return postBarName;
	}

	public void setPostBarName(String postBarName) {
		this.postBarName = postBarName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public Integer getFollowNum() {
		return followNum;
	}

	public void setFollowNum(Integer followNum) {
		this.followNum = followNum;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getUserState() {
		return userState;
	}

	public void setUserState(int userState) {
		this.userState = userState;
	}

	public int getTopType() {
		return topType;
	}

	public void setTopType(int topType) {
		this.topType = topType;
	}

	public Integer getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(Integer replyNum) {
		this.replyNum = replyNum;
	}

	public String getImgAddress() {
		return imgAddress;
	}

	public void setImgAddress(String imgAddress) {
		this.imgAddress = imgAddress;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserLogo() {
		return userLogo;
	}

	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}

	public Date getEndDate() {
		return endDate;
	}

	/**
	 * The caller's Date is kept by reference, not copied, so later changes to that object show up
	 * through getEndDate.
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getActivityDate() {
		return activityDate;
	}

	public void setActivityDate(Date activityDate) {
		this.activityDate = activityDate;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getRequirement() {
		return requirement;
	}

	public void setRequirement(String requirement) {
		this.requirement = requirement;
	}

	public int getGoodPost() {
		return goodPost;
	}

	public void setGoodPost(int goodPost) {
		this.goodPost = goodPost;
	}

	public Integer getTreadNum() {
		return treadNum;
	}

	public void setTreadNum(Integer treadNum) {
		this.treadNum = treadNum;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * These accessors are named getIsRecommend and setIsRecommend. JavaBeans introspection
	 * therefore exposes the property as "isRecommend", unlike the "first" property in
	 * TMatchIntegral.
	 */
	public int getIsRecommend() {
		return isRecommend;
	}

	public void setIsRecommend(int isRecommend) {
		this.isRecommend = isRecommend;
	}

	public int getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(int isSelected) {
		this.isSelected = isSelected;
	}

	public int getIsPublish() {
		return isPublish;
	}

	public void setIsPublish(int isPublish) {
		this.isPublish = isPublish;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getVideoAddress() {
		return videoAddress;
	}

	public void setVideoAddress(String videoAddress) {
		this.videoAddress = videoAddress;
	}

	public int getIsActivity() {
		return isActivity;
	}

	public void setIsActivity(int isActivity) {
		this.isActivity = isActivity;
	}

	public String getShortenImgAddress() {
		return shortenImgAddress;
	}

	public void setShortenImgAddress(String shortenImgAddress) {
		this.shortenImgAddress = shortenImgAddress;
	}

	/**
	 * This returns null until setReadNum is called, because readNum is a wrapper with no initial
	 * value.
	 */
	public Integer getReadNum() {
		return readNum;
	}

	public void setReadNum(Integer readNum) {
		this.readNum = readNum;
	}

	public int getIsBigPic() {
		return isBigPic;
	}

	public void setIsBigPic(int isBigPic) {
		this.isBigPic = isBigPic;
	}

}
