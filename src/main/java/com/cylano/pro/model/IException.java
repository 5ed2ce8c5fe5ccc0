package com.cylano.pro.model;

/**
 * 可被用户中断的操作（如进度条窗口被关闭）
 */
public interface IException {

	/**
	 * @return 操作是否已被关闭
	 */
	boolean isExceptionClosed();
}
