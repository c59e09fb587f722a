/*
 * setState calls clean on the screen it holds before the next screen's init.
 */
package com.renmelor.download;

/**
 * @class IDownloadView
 * 
 * @brief A screen of DownloadActivity: set up when its state is entered, cleaned when left.
 */
public interface IDownloadView {
	public void init();

	public void clean();
}
