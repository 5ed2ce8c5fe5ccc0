package com.cylano.pro.model;

/**
 * 历史命令视图
 */
public interface IHistroyView {

	/**
	 * 输出发送的命令
	 */
	void printHistory(String value);

	/**
	 * 输出返回的命令
	 */
	void printResponse(String value);
}
