// Stand-in for the exception of the binary-XML printer library: a malformed compiled XML file.
package com.welvavan.framework.base.utils.axmlprinter2.xmlpull.v1;

public class XmlPullParserException extends Exception
{
	public XmlPullParserException(String message)
	{
		super(message);
	}
}
