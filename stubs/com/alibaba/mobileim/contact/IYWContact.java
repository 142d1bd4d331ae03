package com.alibaba.mobileim.contact;

/**
 * Stand-in for the Alibaba IM SDK's IYWContact: a user of the chat service.
 */
public interface IYWContact {

	String getUserId();

	String getAppKey();

	String getShowName();
}
