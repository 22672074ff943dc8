/*
 * Paging state for list requests: curPage starts at 1, so pages count from one, and rowPerPage is
 * fixed when the object is built. Only curPage can change afterwards.
 */
package com.ralveren.taxi.passenger.entity;

/**
 * 分页信息
 */
public class PageList {
	private int curPage = 1;
	private int totalPage;
	private int rowPerPage;

	public PageList(int rowPerPage) {
		this.rowPerPage = rowPerPage;
	}

	public int getCurPage() {
		return curPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public int getRowPerPage() {
		return rowPerPage;
	}
}
