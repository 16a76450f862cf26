package com.app.skzq.bean;

import java.util.List;

/**
 * One question of a quiz, cut from TGuessing.getContent(): questionType 0 single, 1 multiple
 * choice.
 */
public class MyGuessQuestion {
	private String title;// 题目
	/**
	 * These are the choices in display order.
	 */
	private List<String> options;// 选项
	/**
	 * 0 means one option can be picked; 1 means several.
	 */
	private int questionType;// 类型 0.单选 1.多选

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<String> getOptions() {
		return options;
	}

	public void setOptions(List<String> options) {
		this.options = options;
	}

	public int getQuestionType() {
		return questionType;
	}

	public void setQuestionType(int questionType) {
		this.questionType = questionType;
	}
}
