/*
 * Wraps body HTML in a page with fixed font size, line height and indent.
 */
package com.wx.one.util;

public class HtmlUtil {
	public static String wrapHtml(String body) {
		return "<html><head><style>body{font-size:20px;line-height:30px;background:#ffffff;}"
				+ "p{text-indent:2em;}</style></head><body>"
				+ body
				+ "</body></html>";
	}
}
