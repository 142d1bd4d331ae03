package com.alibaba.mobileim.conversation;

/**
 * Stand-in for the Alibaba IM SDK's YWConversationBody: who a conversation is with.
 */
public abstract class YWConversationBody {
}
