/*
 * Parses an XML stream with the platform DOM parser. Each direct child element of the root maps to
 * its full text content. Nested elements are flattened into that text and attributes are ignored.
 * A repeated element name keeps its last value, and parse errors propagate to the caller.
 */
package com.sytebex.www.yangguangxinfang.jiangsu.util;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 解析版本信息 version.xml
 */
public class XMLParse {

	/**
	 * 根元素下每个元素的名称 -> 文本
	 */
	public static HashMap<String, String> parseXml(InputStream inStream) throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		NodeList children = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inStream)
				.getDocumentElement().getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				hashMap.put(child.getNodeName(), child.getTextContent());
			}
		}
		return hashMap;
	}
}
