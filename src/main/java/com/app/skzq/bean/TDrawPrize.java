package com.app.skzq.bean;

/**
 * Result of the guess-score wheel draw (drawPrize_luckDraw): sort is the wheel sector, 1 to 8;
 * a prizeName containing "谢谢" means no prize.
 */
public class TDrawPrize {
	private String prizeName;// 奖品名称
	private String imgAddress;// 奖品图片
	/**
	 * This is the wheel sector to stop on, 1 to 8.
	 */
	private int sort;// 转盘位置 1-8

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

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
