/*
 * Adapts a plain XmlPullParser to the XmlResourceParser interface. Parsing calls go straight to
 * the wrapped parser. Typed attribute reads go to an AttributeSet view of that same parser, so
 * both follow one cursor through the document. The resource-id reads are the exception: they take
 * the raw attribute text and turn it into an id through resolve, using the app's own Resources and
 * package name.
 */
package com.telmera.variant;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * An XmlResourceParser over a plain XmlPullParser, so configuration files read from the file
 * system can be handed to code that expects a resource parser. Each call goes to the wrapped
 * parser; an attribute of the form "@type/name" resolves to that resource of the app.
 */
public class XmlPullResourceParser implements XmlResourceParser {
    private final Context mContext;
    private final XmlPullParser mParser;
    /**
     * Built once from the wrapped parser. It reads the attributes of whatever tag the parser
     * currently stands on rather than a snapshot taken here.
     */
    private final AttributeSet mAttributes;

    public XmlPullResourceParser(Context context, XmlPullParser parser) {
        mContext = context;
        mParser = parser;
        mAttributes = Xml.asAttributeSet(parser);
    }

    // XmlPullParser

    @Override
    public void setFeature(String name, boolean state) throws XmlPullParserException {
        mParser.setFeature(name, state);
    }

    @Override
    public boolean getFeature(String name) {
        // This delegate, like the ones below it, keeps the wrapped parser's own results and
        // exceptions unchanged.
        return mParser.getFeature(name);
    }

    @Override
    public void setProperty(String name, Object value) throws XmlPullParserException {
        mParser.setProperty(name, value);
    }

    @Override
    public Object getProperty(String name) {
        return mParser.getProperty(name);
    }

    @Override
    public void setInput(Reader in) throws XmlPullParserException {
        // Resetting the input keeps mAttributes valid, because it wraps the parser object and not
        // the input.
        mParser.setInput(in);
    }

    @Override
    public void setInput(InputStream inputStream, String inputEncoding) throws XmlPullParserException {
        mParser.setInput(inputStream, inputEncoding);
    }

    @Override
    public String getInputEncoding() {
        return mParser.getInputEncoding();
    }

    @Override
    public void defineEntityReplacementText(String entityName, String replacementText) throws XmlPullParserException {
        mParser.defineEntityReplacementText(entityName, replacementText);
    }

    @Override
    public int getNamespaceCount(int depth) throws XmlPullParserException {
        return mParser.getNamespaceCount(depth);
    }

    @Override
    public String getNamespacePrefix(int pos) throws XmlPullParserException {
        return mParser.getNamespacePrefix(pos);
    }

    @Override
    public String getNamespaceUri(int pos) throws XmlPullParserException {
        return mParser.getNamespaceUri(pos);
    }

    @Override
    public String getNamespace(String prefix) {
        return mParser.getNamespace(prefix);
    }

    @Override
    public int getDepth() {
        return mParser.getDepth();
    }

    @Override
    public String getPositionDescription() {
        return mParser.getPositionDescription();
    }

    @Override
    public int getLineNumber() {
        return mParser.getLineNumber();
    }

    @Override
    public int getColumnNumber() {
        return mParser.getColumnNumber();
    }

    @Override
    public boolean isWhitespace() throws XmlPullParserException {
        return mParser.isWhitespace();
    }

    @Override
    public String getText() {
        return mParser.getText();
    }

    @Override
    public char[] getTextCharacters(int[] holderForStartAndLength) {
        return mParser.getTextCharacters(holderForStartAndLength);
    }

    @Override
    public String getNamespace() {
        return mParser.getNamespace();
    }

    @Override
    public String getName() {
        return mParser.getName();
    }

    @Override
    public String getPrefix() {
        return mParser.getPrefix();
    }

    @Override
    public boolean isEmptyElementTag() throws XmlPullParserException {
        return mParser.isEmptyElementTag();
    }

    @Override
    public int getAttributeCount() {
        return mParser.getAttributeCount();
    }

    @Override
    public String getAttributeNamespace(int index) {
        return mParser.getAttributeNamespace(index);
    }

    @Override
    public String getAttributeName(int index) {
        return mParser.getAttributeName(index);
    }

    @Override
    public String getAttributePrefix(int index) {
        return mParser.getAttributePrefix(index);
    }

    @Override
    public String getAttributeType(int index) {
        return mParser.getAttributeType(index);
    }

    @Override
    public boolean isAttributeDefault(int index) {
        return mParser.isAttributeDefault(index);
    }

    @Override
    public String getAttributeValue(int index) {
        return mParser.getAttributeValue(index);
    }

    @Override
    public String getAttributeValue(String namespace, String name) {
        return mParser.getAttributeValue(namespace, name);
    }

    @Override
    public int getEventType() throws XmlPullParserException {
        return mParser.getEventType();
    }

    @Override
    public int next() throws XmlPullParserException, IOException {
        // Each call moves the shared cursor, so attribute reads made before and after it can see
        // different tags.
        return mParser.next();
    }

    @Override
    public int nextToken() throws XmlPullParserException, IOException {
        return mParser.nextToken();
    }

    @Override
    public void require(int type, String namespace, String name) throws XmlPullParserException, IOException {
        mParser.require(type, namespace, name);
    }

    @Override
    public String nextText() throws XmlPullParserException, IOException {
        return mParser.nextText();
    }

    @Override
    public int nextTag() throws XmlPullParserException, IOException {
        return mParser.nextTag();
    }

    // AttributeSet

    @Override
    public int getAttributeNameResource(int index) {
        return mAttributes.getAttributeNameResource(index);
    }

    @Override
    public int getAttributeListValue(String namespace, String attribute, String[] options, int defaultValue) {
        return mAttributes.getAttributeListValue(namespace, attribute, options, defaultValue);
    }

    @Override
    public boolean getAttributeBooleanValue(String namespace, String attribute, boolean defaultValue) {
        return mAttributes.getAttributeBooleanValue(namespace, attribute, defaultValue);
    }

    @Override
    public int getAttributeResourceValue(String namespace, String attribute, int defaultValue) {
        // Goes through resolve rather than mAttributes, so src="@drawable/icon" looks up
        // drawable/icon in this app. An unknown name or plain text gives defaultValue.
        return resolve(getAttributeValue(namespace, attribute), defaultValue);
    }

    @Override
    public int getAttributeIntValue(String namespace, String attribute, int defaultValue) {
        return mAttributes.getAttributeIntValue(namespace, attribute, defaultValue);
    }

    @Override
    public int getAttributeUnsignedIntValue(String namespace, String attribute, int defaultValue) {
        return mAttributes.getAttributeUnsignedIntValue(namespace, attribute, defaultValue);
    }

    @Override
    public float getAttributeFloatValue(String namespace, String attribute, float defaultValue) {
        return mAttributes.getAttributeFloatValue(namespace, attribute, defaultValue);
    }

    @Override
    public int getAttributeListValue(int index, String[] options, int defaultValue) {
        return mAttributes.getAttributeListValue(index, options, defaultValue);
    }

    @Override
    public boolean getAttributeBooleanValue(int index, boolean defaultValue) {
        return mAttributes.getAttributeBooleanValue(index, defaultValue);
    }

    @Override
    public int getAttributeResourceValue(int index, int defaultValue) {
        // The index form of the same lookup: the raw value at that index goes through resolve.
        return resolve(getAttributeValue(index), defaultValue);
    }

    @Override
    public int getAttributeIntValue(int index, int defaultValue) {
        return mAttributes.getAttributeIntValue(index, defaultValue);
    }

    @Override
    public int getAttributeUnsignedIntValue(int index, int defaultValue) {
        return mAttributes.getAttributeUnsignedIntValue(index, defaultValue);
    }

    @Override
    public float getAttributeFloatValue(int index, float defaultValue) {
        return mAttributes.getAttributeFloatValue(index, defaultValue);
    }

    @Override
    public String getIdAttribute() {
        // mAttributes reads these from the current tag's 'id' and 'class' attributes, with no
        // namespace.
        return mAttributes.getIdAttribute();
    }

    @Override
    public String getClassAttribute() {
        return mAttributes.getClassAttribute();
    }

    @Override
    public int getIdAttributeResourceValue(int defaultValue) {
        // Reads the id attribute's text and resolves it, so '@+id/title' becomes the id of
        // id/title in this app.
        return resolve(getIdAttribute(), defaultValue);
    }

    @Override
    public int getStyleAttribute() {
        // Looks for a 'style' attribute with no namespace; a missing one, or one that resolves to
        // nothing, gives 0.
        return resolve(mParser.getAttributeValue(null, "style"), 0);
    }

    /**
     * Leaves the wrapped parser, and any stream passed to setInput, open.
     */
    @Override
    public void close() {
    }

    /** "@type/name" (or "@+type/name") as this app's resource id; a number as itself. */
    private int resolve(String value, int defaultValue) {
        // Null means the attribute is absent, and the default is returned at once.
        if (value == null) {
            return defaultValue;
        }
        // A leading '@' marks a reference. '@+id/name' loses its '@' and every '+' to become
        // 'id/name', which getIdentifier reads as type id and entry name in this app's package.
        // getIdentifier answers 0 when no such resource exists, which falls back to defaultValue.
        if (value.startsWith("@")) {
            int id = mContext.getResources().getIdentifier(value.substring(1).replace("+", ""), null,
                    mContext.getPackageName());
            return id != 0 ? id : defaultValue;
        }
        // Anything else must be a number that Integer.decode accepts: '42' gives 42, '0x10' gives
        // 16, '#10' gives 16 and '-1' gives -1. Text such as 'bold' throws and gives defaultValue.
        try {
            return Integer.decode(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
