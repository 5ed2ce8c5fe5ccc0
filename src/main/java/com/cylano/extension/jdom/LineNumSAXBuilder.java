/*
 * Makes SAXBuilder produce LineNumElement objects that carry the line the SAX locator reports when
 * each element is created. This lets parsed XML be traced back to source lines. The factory asks
 * its handler for the locator each time it builds an element.
 */
package com.cylano.extension.jdom;

import org.jdom.DefaultJDOMFactory;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.input.SAXHandler;
import org.xml.sax.Locator;

/**
 * 记录行号的SAXBuilder：构建的每个元素都记录其开始标签所在的行
 */
public class LineNumSAXBuilder extends SAXBuilder {

	@Override
	protected SAXHandler createContentHandler() {
		LineNumFactory factory = new LineNumFactory();
		// The handler takes the factory in its constructor, and the factory needs the handler to
		// reach the locator. So this link is set only after both exist.
		factory.handler = new SAXHandler(factory);
		return factory.handler;
	}

	/**
	 * 带行号的元素
	 */
	public static class LineNumElement extends Element {
		private static final long serialVersionUID = 1L;

		private int lineNumber;

		public LineNumElement(String name, Namespace namespace, int lineNumber) {
			super(name, namespace);
			this.lineNumber = lineNumber;
		}

		/**
		 * @return 开始标签所在的行
		 */
		public int getLineNumber() {
			return lineNumber;
		}
	}

	/**
	 * 从解析器的Locator取当前行号来创建元素
	 */
	private static class LineNumFactory extends DefaultJDOMFactory {
		private SAXHandler handler;

		@Override
		public Element element(String name, Namespace namespace) {
			Locator locator = handler.getDocumentLocator();
			// If the parser supplies no locator, the line is stored as -1.
			return new LineNumElement(name, namespace, locator == null ? -1 : locator.getLineNumber());
		}
	}
}
