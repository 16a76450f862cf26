/*
 * Wraps a response as a return code, a rounds value, a DATA string and a HASMORE flag. DATA is a
 * plain String, so any structured content arrives as text.
 */
package com.app.skzq.bean;

public class ReturnData {
	private String RETURN_CODE;
	private String ROUNDS;//轮次
	private String DATA;
	/**
	 * A primitive boolean, so it reads false whenever it was never set.
	 */
	private boolean HASMORE;//是否还有
	public String getRETURN_CODE() {
		return RETURN_CODE;
	}
	public void setRETURN_CODE(String rETURN_CODE) {
		RETURN_CODE = rETURN_CODE;
	}
	public String getDATA() {
		return DATA;
	}
	public void setDATA(String dATA) {
		DATA = dATA;
	}
	public boolean isHASMORE() {
		return HASMORE;
	}
	public void setHASMORE(boolean hASMORE) {
		HASMORE = hASMORE;
	}
	public String getROUNDS() {
		return ROUNDS;
	}
	public void setROUNDS(String rOUNDS) {
		ROUNDS = rOUNDS;
	}
	
}
