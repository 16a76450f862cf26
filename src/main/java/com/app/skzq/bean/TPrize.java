package com.app.skzq.bean;

/**
 * A slot of the lucky-draw board. type 2 is cards, 3 points (prizeName then holds the number of
 * points).
 */
public class TPrize {
	private String prizeId;// 奖品id
	private String prizeName;// 奖品名称
	private String imgAddress;// 奖品图片
	private int type;// 类型 2.卡牌 3.积分

	public String getPrizeId() {
		return prizeId;
	}

	public void setPrizeId(String prizeId) {
		this.prizeId = prizeId;
	}

	public String getPrizeName() {
		return prizeName;
	}

	public void setPrizeName(String prizeName) {
		this.prizeName = prizeName;
	}

	public String getImgAddress() {
		return imgAddress;
	}

	public void setImgAddress(String imgAddress) {
		this.imgAddress = imgAddress;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
