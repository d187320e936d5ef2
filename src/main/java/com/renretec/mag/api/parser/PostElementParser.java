package com.renretec.mag.api.parser;

import com.renretec.mag.model.PostElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析帖子的富文本内容：&lt;a href="..."&gt;链接&lt;/a&gt;、@用户、#话题#、[表情]、&lt;br/&gt;换行，其余标签略去。
 */
public final class PostElementParser {

	private static final PostElementParser sParser = new PostElementParser();

	private PostElementParser() {
	}

	public static PostElementParser getParser() {
		return sParser;
	}

	public PostElement[] parser(char[] content) {
		List<PostElement> elements = new ArrayList<PostElement>();
		String s = new String(content);
		StringBuilder text = new StringBuilder();
		int i = 0, n = s.length();
		while (i < n) {
			char c = s.charAt(i);
			int end;
			if (c == '<' && (end = s.indexOf('>', i)) > 0) {
				String tag = s.substring(i + 1, end).trim();
				int close = s.indexOf("</a>", end);
				if (tag.startsWith("a ") && close > 0) {
					int h = tag.indexOf("href=");
					String href = h < 0 ? null : tag.substring(h + 5).replaceAll("^[\"']|[\"'].*$", "");
					add(elements, text, PostElement.ELEMENT_LINK, s.substring(end + 1, close), href);
					i = close + 4;
					continue;
				}
				if (tag.startsWith("br")) {
					text.append('\n');
				}
				i = end + 1;
			} else if (c == '#' && (end = s.indexOf('#', i + 1)) > i + 1 && s.substring(i, end).indexOf('\n') < 0) {
				add(elements, text, PostElement.ELEMENT_TOPIC, s.substring(i, end + 1), null);
				i = end + 1;
			} else if (c == '[' && (end = s.indexOf(']', i)) > i + 1 && end - i <= 8) {
				add(elements, text, PostElement.ELEMENT_EMOTION, s.substring(i, end + 1), null);
				i = end + 1;
			} else if (c == '@') {
				end = i + 1;
				while (end < n && " \t\n:：,，@<".indexOf(s.charAt(end)) < 0) {
					end++;
				}
				if (end > i + 1) {
					add(elements, text, PostElement.ELEMENT_AT, s.substring(i, end), null);
				} else {
					text.append(c);
				}
				i = end;
			} else {
				text.append(c);
				i++;
			}
		}
		add(elements, text, -1, null, null);
		return elements.toArray(new PostElement[elements.size()]);
	}

	/** 先加入积累的文本，再加入给定类型的元素（type为-1时不加） */
	private static void add(List<PostElement> elements, StringBuilder text, int type, String value, String href) {
		if (text.length() > 0) {
			PostElement e = new PostElement();
			e.mType = PostElement.ELEMENT_TEXT;
			e.mText = text.toString();
			elements.add(e);
			text.setLength(0);
		}
		if (type >= 0) {
			PostElement e = new PostElement();
			e.mType = type;
			e.mText = value;
			e.mHref = href;
			elements.add(e);
		}
	}

	/**
	 * 元素的文本连成的纯文本
	 */
	public String joinPostElementText(PostElement[] elements) {
		StringBuilder sb = new StringBuilder();
		if (elements != null) {
			for (PostElement e : elements) {
				sb.append(e.mText);
			}
		}
		return sb.toString();
	}

	/**
	 * 第一段非空的文本，作为帖子的简洁内容
	 */
	public String parserFirstText(char[] content) {
		for (PostElement e : parser(content)) {
			if (e.mType == PostElement.ELEMENT_TEXT && e.mText.trim().length() > 0) {
				return e.mText.trim();
			}
		}
		return null;
	}
}
