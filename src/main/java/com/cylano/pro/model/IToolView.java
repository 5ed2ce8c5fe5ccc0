/*
 * Two callbacks that enable or disable the view's tool buttons.
 */
package com.cylano.pro.model;

/**
 * 工具栏视图
 */
public interface IToolView {

	void enableToolBtn();

	void disableToolBtn();
}
