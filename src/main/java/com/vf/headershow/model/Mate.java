/*
 * Stores a pair of string keys, one for a submitted object and one for a dare result, with
 * constants naming the two fields for query conditions.
 */
package com.vf.headershow.model;

import com.ixvirex.sdk.core.DroiExpose;
import com.ixvirex.sdk.core.DroiObject;

public class Mate extends DroiObject {
	/**
	 * Each constant equals the name of the field it describes below.
	 */
	public static final String SUBMIT_OBJECT_KEY = "submitObjectKey";
	public static final String DARE_RESULT_OBJECT_KEY = "dareResultObjectKey";
	@DroiExpose
	private String submitObjectKey;
	@DroiExpose
	private String dareResultObjectKey;

	public Mate() {
	}

	public Mate(String submitObjectKey, String dareResultObjectKey) {
		this.submitObjectKey = submitObjectKey;
		this.dareResultObjectKey = dareResultObjectKey;
	}

	public String getSubmitObjectKey() {
		return submitObjectKey;
	}

	public void setSubmitObjectKey(String submitObjectKey) {
		this.submitObjectKey = submitObjectKey;
	}

	public String getDareResultObjectKey() {
		return dareResultObjectKey;
	}

	public void setDareResultObjectKey(String dareResultObjectKey) {
		this.dareResultObjectKey = dareResultObjectKey;
	}
}
