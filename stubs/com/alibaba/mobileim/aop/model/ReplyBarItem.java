package com.alibaba.mobileim.aop.model;

/**
 * Stand-in for the Alibaba IM SDK's ReplyBarItem: an extra button of the chat page's reply bar.
 * The app adds none, and the stand-in's chat page has no such bar.
 */
public class ReplyBarItem {
}
