package com.alibaba.mobileim.conversation;

/**
 * Stand-in for the Alibaba IM SDK's YWCustomMessageBody: an app-defined message (content, often
 * JSON, and a summary).
 */
public class YWCustomMessageBody extends YWMessageBody {
}
