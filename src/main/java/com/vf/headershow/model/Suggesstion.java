/*
 * Stores one feedback entry that ties an author HSUser to a feedback type, free-text content and a
 * list of attached DroiFile images.
 */
package com.vf.headershow.model;

import com.ixvirex.sdk.core.DroiExpose;
import com.ixvirex.sdk.core.DroiFile;
import com.ixvirex.sdk.core.DroiObject;
import com.ixvirex.sdk.core.DroiReference;

import java.util.ArrayList;

/**
 * 意见反馈
 */
public class Suggesstion extends DroiObject {
	@DroiReference
	private HSUser author;
	@DroiExpose
	private String suggestionType;
	//错误反馈类型的错误图片截图
	@DroiReference
	private ArrayList<DroiFile> errorFileList;

	@DroiExpose
	private String errorContent;

	public Suggesstion() {
	}

	/**
	 * Stores the given list object itself, so later changes the caller makes to that list show up
	 * in this entry.
	 */
	public Suggesstion(HSUser author, String suggestionType, ArrayList<DroiFile> errorFileList, String errorContent) {
		this.author = author;
		this.suggestionType = suggestionType;
		this.errorFileList = errorFileList;
		this.errorContent = errorContent;
	}

	public HSUser getAuthor() {
		return author;
	}

	public void setAuthor(HSUser author) {
		this.author = author;
	}

	public String getSuggestionType() {
		return suggestionType;
	}

	public void setSuggestionType(String suggestionType) {
		this.suggestionType = suggestionType;
	}

	/**
	 * Returns the stored list object itself, or null if the no-argument constructor was used and
	 * no list was ever set.
	 */
	public ArrayList<DroiFile> getErrorFileList() {
		return errorFileList;
	}

	public void setErrorFileList(ArrayList<DroiFile> errorFileList) {
		this.errorFileList = errorFileList;
	}

	public String getErrorContent() {
		return errorContent;
	}

	public void setErrorContent(String errorContent) {
		this.errorContent = errorContent;
	}
}
