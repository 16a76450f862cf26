/*
 * Carries one row that combines a team's standings record with match fields, with the same names
 * that TMatch uses. The record covers wins, draws, losses, points, ranking, goals and errors; the
 * match fields include scores, dates, live addresses and player information. It is a plain mutable
 * holder: each method reads or writes only its own field, and no standings value is computed here.
 * Unlike TMatch, it does not implement Serializable.
 */
package com.app.skzq.bean;

import java.util.Date;

/**
 * Because this type does not implement Serializable, passing an instance to Java object
 * serialization throws NotSerializableException.
 */
public class TMatchIntegral {
	private String teamIntegralId;// 积分ID
	private String teamId;//主队ID
	private String toTeamId;//客队ID
	private String teamName;// 主队名称
	private String toTeamName;// 客队名称
	private Integer score;// 主队比分
	private Integer toScore; // 客队比分
	private String logoAddress;// 主队队标URL
	private String toLogoAddress; // 客队队标URL
	private String province; // 省份
	private String city; // 城市
	private String district; // 县,区
	/**
	 * The record counts and the integral are nullable Integers that are set independently. This
	 * class does not derive the integral from the win, draw and loss counts, so callers must keep
	 * them consistent.
	 */
	private Integer winNum;//主队胜利场数
	private Integer drawNum;//主队客队平局场数
	private Integer loseNum;//主队失败场数
	private Integer integral;//主队积分
	/**
	 * The ranking is a primitive int, so an unranked row reads 0 instead of null.
	 */
	private int ranking;//积分排名
	/**
	 * The fumble and goal counts are ints defaulting to 0, so an unset value is indistinguishable
	 * from a real zero.
	 */
	private int fumbleNum;//主队失误
	private int goalInNum;//主队进球
    private String liveText; // 文字直播简介
    private Date matchDate;// 比赛时间
	private String rounds;  //轮次
	/**
	 * A new instance reads 0 here, the pre-match code, until setState is called.
	 */
	private int state;// 赛程状态 0.赛前1.进行中2.完场
	private Date createDate;// 发布时间
	/**
	 * The type, nature and genre fields default to 0, which lies outside each listed code set
	 * until the matching setter is called.
	 */
	private int type; // 赛程类型  1.五人制  2.七人制
	private String competitionSeason; // 赛事赛季
	private String leagueName; // 联赛名称
	private String leagueId;
	private Integer  replyNum; // 回复数
	private int nature; // 赛程性质 1.友谊赛,2.联赛,3.杯赛
	private int genre; //文体类型 1.足球 2.篮球
	private String imgText;	//图文直播的文字
	private String video; //视频直播文字
	private String groupName;//比赛名称
	private String matchId; // 比赛ID
	private String homeplayerinfo;
	private String awayplayerinfo;
	/**
	 * Its accessors are isFirst() and setFirst(). JavaBeans introspection therefore names this
	 * property "first", not "isFirst", and bean-mapping code must use that name.
	 */
	private boolean isFirst;//显示获得积分最高球队
	private String livingName; // 在线直播
	private String livingUrl; // 在线直播地址
	private String liveTextAddress; // 文字直播地址

	public String getMatchId() {
		return matchId;
	}
	public void setMatchId(String matchId) {
		this.matchId = matchId;
	}
	public String getCompetitionSeason() {
		return competitionSeason;
	}
	public void setCompetitionSeason(String competitionSeason) {
		this.competitionSeason = competitionSeason;
	}
	public String getLeagueId() {
		return leagueId;
	}
	public void setLeagueId(String leagueId) {
		this.leagueId = leagueId;
	}
	public String getLeagueName() {
		return leagueName;
	}
	public void setLeagueName(String leagueName) {
		this.leagueName = leagueName;
	}
	public String getLiveText() {
		return liveText;
	}
	public void setLiveText(String liveText) {
		this.liveText = liveText;
	}
	public String getLiveTextAddress() {
		return liveTextAddress;
	}
	public void setLiveTextAddress(String liveTextAddress) {
		this.liveTextAddress = liveTextAddress;
	}
	public String getLivingName() {
		return livingName;
	}
	public void setLivingName(String livingName) {
		this.livingName = livingName;
	}
	public String getLivingUrl() {
		return livingUrl;
	}
	public void setLivingUrl(String livingUrl) {
		this.livingUrl = livingUrl;
	}
	public String getImgText() {
		return imgText;
	}
	public void setImgText(String imgText) {
		this.imgText = imgText;
	}
	public String getVideo() {
		return video;
	}
	public void setVideo(String video) {
		this.video = video;
	}
	public String getTeamId() {
		return teamId;
	}
	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}
	public String getToTeamId() {
		return toTeamId;
	}
	public void setToTeamId(String toTeamId) {
		this.toTeamId = toTeamId;
	}
	public String getTeamName() {
		return teamName;
	}
	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}
	public String getToTeamName() {
		return toTeamName;
	}
	public void setToTeamName(String toTeamName) {
		this.toTeamName = toTeamName;
	}
	public String getHomeplayerinfo() {
		return homeplayerinfo;
	}
	public void setHomeplayerinfo(String homeplayerinfo) {
		this.homeplayerinfo = homeplayerinfo;
	}
	public String getAwayplayerinfo() {
		return awayplayerinfo;
	}
	public void setAwayplayerinfo(String awayplayerinfo) {
		this.awayplayerinfo = awayplayerinfo;
	}
	public Date getMatchDate() {
		return matchDate;
	}
	/**
	 * The given Date object is stored as is and returned as is by getMatchDate, so later mutation
	 * through either reference changes this row.
	 */
	public void setMatchDate(Date matchDate) {
		this.matchDate = matchDate;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public String getRounds() {
		return rounds;
	}
	public void setRounds(String rounds) {
		this.rounds = rounds;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public Integer getScore() {
		return score;
	}
	public void setScore(Integer score) {
		this.score = score;
	}
	public Integer getToScore() {
		return toScore;
	}
	public void setToScore(Integer toScore) {
		this.toScore = toScore;
	}
	public String getLogoAddress() {
		return logoAddress;
	}
	public void setLogoAddress(String logoAddress) {
		this.logoAddress = logoAddress;
	}
	public String getToLogoAddress() {
		return toLogoAddress;
	}
	public void setToLogoAddress(String toLogoAddress) {
		this.toLogoAddress = toLogoAddress;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public Integer getReplyNum() {
		return replyNum;
	}
	public void setReplyNum(Integer replyNum) {
		this.replyNum = replyNum;
	}
	public int getNature() {
		return nature;
	}
	public void setNature(int nature) {
		this.nature = nature;
	}
	public int getGenre() {
		return genre;
	}
	public void setGenre(int genre) {
		this.genre = genre;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getTeamIntegralId() {
		return teamIntegralId;
	}
	public void setTeamIntegralId(String teamIntegralId) {
		this.teamIntegralId = teamIntegralId;
	}
	public Integer getWinNum() {
		return winNum;
	}
	public void setWinNum(Integer winNum) {
		this.winNum = winNum;
	}
	public Integer getDrawNum() {
		return drawNum;
	}
	public void setDrawNum(Integer drawNum) {
		this.drawNum = drawNum;
	}
	public Integer getLoseNum() {
		return loseNum;
	}
	public void setLoseNum(Integer loseNum) {
		this.loseNum = loseNum;
	}
	/**
	 * This returns null until setIntegral is called. Ranking code that unboxes or compares it must
	 * handle that case.
	 */
	public Integer getIntegral() {
		return integral;
	}
	public void setIntegral(Integer integral) {
		this.integral = integral;
	}
	public int getFumbleNum() {
		return fumbleNum;
	}
	public void setFumbleNum(int fumbleNum) {
		this.fumbleNum = fumbleNum;
	}
	public int getGoalInNum() {
		return goalInNum;
	}
	public void setGoalInNum(int goalInNum) {
		this.goalInNum = goalInNum;
	}
	public int getRanking() {
		return ranking;
	}
	public void setRanking(int ranking) {
		this.ranking = ranking;
	}
	/**
	 * This returns false for a new instance until setFirst(true) is called.
	 */
	public boolean isFirst() {
		return isFirst;
	}
	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}
}
