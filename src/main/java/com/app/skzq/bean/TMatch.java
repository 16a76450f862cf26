/*
 * Holds one scheduled match between a home side and an away side as a mutable data object. It
 * carries schedule and location details, scores, per-side statistics, live-coverage text and
 * addresses, and each side's player information. Nearly every field is paired: the plain name
 * holds the home value and the same name with a "to" prefix holds the away value. The class has no
 * logic of its own. Callers fill it through the setters and read it back through the getters, and
 * no method reads or changes any field other than its own.
 */
package com.app.skzq.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * Because the class is Serializable and declares no field transient, every field below is part of
 * its serialized form, including the two Date objects and all the nullable wrappers.
 */
public class TMatch implements Serializable{
	/**
	 * The numeric id and the string matchId are independent fields, and nothing here keeps them
	 * consistent. The id reads 0 until setId is called.
	 */
	private int id;
	private String matchId;// 赛程ID
	private Date matchDate;// 比赛时间
	/**
	 * A freshly built instance reads 0 here until setState is called, and 0 is the pre-match code
	 * in the list beside this field.
	 */
	private int state;// 赛程状态 0.赛前1.进行中2.完场
	private Date createDate;// 发布时间
	/**
	 * The naming rule for the whole class starts here. When adding a per-side value, add both the
	 * plain field for the home side and the "to" field for the away side, as with foulNum and
	 * toFoulNum, so the two halves stay symmetric.
	 */
	private String teamId;//主队ID
	private String toTeamId;//客队ID
	private String teamName;// 主队名称
	private String toTeamName;// 客队名称
	/**
	 * Scores are Integer rather than int, so they can stay null, for example before any score is
	 * entered. Unboxing a null from getScore or getToScore into an int throws
	 * NullPointerException.
	 */
	private Integer score;// 主队比分
	private Integer toScore; // 客队比分
	private String logoAddress;// 主队队标URL
	private String toLogoAddress; // 客队队标URL
	private String province; // 省份
	private String city; // 城市
	private String district; // 县,区
	private String rounds;  //轮次
	private String formation; // 主队阵型
	private String toFormation; // 客队阵型
	/**
	 * The counting statistics from here down are primitive ints. An unset count therefore reads as
	 * 0 and cannot be told apart from a recorded zero.
	 */
	private int totalShotNum;// 射门数
	private int toTotalShotNum; //客队射门数
	private int shotCorrectNum;// 射门中框
	private int toShotCorrectNum; //客队射门中框
	private int freeKickNum;// 任意球
	private int toFreeKickNum;// 客队任意球
	private int cornerNum;// 角球射门
	private int toCornerNum;// 客队角球射门
	private int foulNum;// 犯规
	private int toFoulNum;// 客队犯规
	private int yellowCardNum;// 黄牌数
	private int toYellowCardNum; // 客队黄牌数
	private int redCardNum;// 红牌数
	private int toRedCardNum;// 客队红牌数
	private String leagueName; // 联赛名称
	private String liveText; // 文字直播简介
	/**
	 * The type, nature and genre fields are ints that default to 0. Since 0 is outside each listed
	 * code range, an instance built without their setters matches none of those codes.
	 */
	private int type; // 赛程类型  1.五人制  2.七人制
	private String competitionSeason; // 赛事赛季
	private String leagueId;
	/**
	 * replyNum is a nullable Integer, unlike the int statistics, so it can be null until set. Code
	 * that adds to it must handle the null case first.
	 */
	private Integer  replyNum; // 回复数
	private int nature; // 赛程性质 1.友谊赛,2.联赛,3.杯赛
	private int genre; //文体类型 1.足球 2.篮球
	private String imgText;	//图文直播的文字
	private String video; //视频直播文字
	private String groupName;//比赛名称
	private int crossNum;//传中次数
	private int toCrossNum;//客队传中次数
	private int stealsNum;//抢断
	private int toStealsNum;//客队抢断
	private int offsideNum;//越位
	private int toOffsideNum;//客队越位
	private int totalPassNum;//传球次数
	private int toTotalPassNum;//客队传球次数
	private String liveTextAddress; // 文字直播地址
	/**
	 * Possession values are nullable Doubles that are stored independently. Nothing here checks
	 * that possession and toPossession add up to any total, or that either falls within a
	 * particular range.
	 */
	private Double possession;//主队控球率
	private Double toPossession;//客队控球率
	/**
	 * The player information for each side is kept as a single opaque string. This class neither
	 * parses it nor validates its format.
	 */
	private String homeplayerinfo;
	private String awayplayerinfo;
	private String livingName; // 在线直播
	private String livingUrl;//在线直播地址
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getMatchId() {
		return matchId;
	}
	public void setMatchId(String matchId) {
		this.matchId = matchId;
	}
	public Date getMatchDate() {
		return matchDate;
	}
	/**
	 * The setter keeps the caller's Date object itself, and getMatchDate returns that same object.
	 * Mutating it through either reference therefore changes this match's date as well.
	 */
	public void setMatchDate(Date matchDate) {
		this.matchDate = matchDate;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public Date getCreateDate() {
		return createDate;
	}
	/**
	 * Like setMatchDate, this stores the given Date reference directly, so the caller and this
	 * object share one mutable instance.
	 */
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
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
	/**
	 * This may return null, since score is an Integer that starts unset. Assigning the result
	 * straight to an int throws when no score has been set.
	 */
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
	public String getRounds() {
		return rounds;
	}
	public void setRounds(String rounds) {
		this.rounds = rounds;
	}
	public String getFormation() {
		return formation;
	}
	public void setFormation(String formation) {
		this.formation = formation;
	}
	public String getToFormation() {
		return toFormation;
	}
	public void setToFormation(String toFormation) {
		this.toFormation = toFormation;
	}
	public int getTotalShotNum() {
		return totalShotNum;
	}
	public void setTotalShotNum(int totalShotNum) {
		this.totalShotNum = totalShotNum;
	}
	public int getToTotalShotNum() {
		return toTotalShotNum;
	}
	public void setToTotalShotNum(int toTotalShotNum) {
		this.toTotalShotNum = toTotalShotNum;
	}
	public int getShotCorrectNum() {
		return shotCorrectNum;
	}
	public void setShotCorrectNum(int shotCorrectNum) {
		this.shotCorrectNum = shotCorrectNum;
	}
	public int getToShotCorrectNum() {
		return toShotCorrectNum;
	}
	public void setToShotCorrectNum(int toShotCorrectNum) {
		this.toShotCorrectNum = toShotCorrectNum;
	}
	public int getFreeKickNum() {
		return freeKickNum;
	}
	public void setFreeKickNum(int freeKickNum) {
		this.freeKickNum = freeKickNum;
	}
	public int getToFreeKickNum() {
		return toFreeKickNum;
	}
	public void setToFreeKickNum(int toFreeKickNum) {
		this.toFreeKickNum = toFreeKickNum;
	}
	public int getCornerNum() {
		return cornerNum;
	}
	public void setCornerNum(int cornerNum) {
		this.cornerNum = cornerNum;
	}
	public int getToCornerNum() {
		return toCornerNum;
	}
	public void setToCornerNum(int toCornerNum) {
		this.toCornerNum = toCornerNum;
	}
	public int getFoulNum() {
		return foulNum;
	}
	public void setFoulNum(int foulNum) {
		this.foulNum = foulNum;
	}
	public int getToFoulNum() {
		return toFoulNum;
	}
	public void setToFoulNum(int toFoulNum) {
		this.toFoulNum = toFoulNum;
	}
	public int getYellowCardNum() {
		return yellowCardNum;
	}
	public void setYellowCardNum(int yellowCardNum) {
		this.yellowCardNum = yellowCardNum;
	}
	public int getToYellowCardNum() {
		return toYellowCardNum;
	}
	public void setToYellowCardNum(int toYellowCardNum) {
		this.toYellowCardNum = toYellowCardNum;
	}
	public int getRedCardNum() {
		return redCardNum;
	}
	public void setRedCardNum(int redCardNum) {
		this.redCardNum = redCardNum;
	}
	public int getToRedCardNum() {
		return toRedCardNum;
	}
	public void setToRedCardNum(int toRedCardNum) {
		this.toRedCardNum = toRedCardNum;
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
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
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
	/**
	 * This returns null until setReplyNum is called, because the field is a wrapper with no
	 * initial value.
	 */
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
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public int getCrossNum() {
		return crossNum;
	}
	public void setCrossNum(int crossNum) {
		this.crossNum = crossNum;
	}
	public int getToCrossNum() {
		return toCrossNum;
	}
	public void setToCrossNum(int toCrossNum) {
		this.toCrossNum = toCrossNum;
	}
	public int getStealsNum() {
		return stealsNum;
	}
	public void setStealsNum(int stealsNum) {
		this.stealsNum = stealsNum;
	}
	public int getToStealsNum() {
		return toStealsNum;
	}
	public void setToStealsNum(int toStealsNum) {
		this.toStealsNum = toStealsNum;
	}
	public int getOffsideNum() {
		return offsideNum;
	}
	public void setOffsideNum(int offsideNum) {
		this.offsideNum = offsideNum;
	}
	public int getToOffsideNum() {
		return toOffsideNum;
	}
	public void setToOffsideNum(int toOffsideNum) {
		this.toOffsideNum = toOffsideNum;
	}
	public int getTotalPassNum() {
		return totalPassNum;
	}
	public void setTotalPassNum(int totalPassNum) {
		this.totalPassNum = totalPassNum;
	}
	public int getToTotalPassNum() {
		return toTotalPassNum;
	}
	public void setToTotalPassNum(int toTotalPassNum) {
		this.toTotalPassNum = toTotalPassNum;
	}
	public String getLiveTextAddress() {
		return liveTextAddress;
	}
	public void setLiveTextAddress(String liveTextAddress) {
		this.liveTextAddress = liveTextAddress;
	}
	/**
	 * This returns null when possession has not been recorded. Unboxing it to a double in
	 * arithmetic throws NullPointerException.
	 */
	public Double getPossession() {
		return possession;
	}
	public void setPossession(Double possession) {
		this.possession = possession;
	}
	public Double getToPossession() {
		return toPossession;
	}
	public void setToPossession(Double toPossession) {
		this.toPossession = toPossession;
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

}
