package com.alibaba.mobileim.conversation;

/**
 * Stand-in for the Alibaba IM SDK's YWMessageBody: a message's content and the summary shown in
 * the conversation list.
 */
public class YWMessageBody {

	private String content;
	private String summary;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
