/*
 * Wraps one platform XmlSerializer per instance and passes each call straight to it. The tag,
 * attribute and text calls return this so they can be chained. Callers must keep the XmlPull
 * order: setOutput, then startDocument, then matched startTag and endTag pairs with attributes
 * right after their start tag, and endDocument last, which closes open tags and flushes the
 * output.
 */
package cn.dradaria.notepad.io;

import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * XML writer for note bodies and backup files. Hands every call on to the platform serializer
 * from {@link Xml#newSerializer()}.
 */
public class KXmlSerializer {
    private final XmlSerializer mSerializer = Xml.newSerializer();

    public void setOutput(OutputStream os, String encoding) throws IOException {
        mSerializer.setOutput(os, encoding);
    }

    public void startDocument(String encoding, Boolean standalone) throws IOException {
        mSerializer.startDocument(encoding, standalone);
    }

    /**
     * The platform serializer throws for a feature it does not recognise or when the feature may
     * not be set at that point.
     */
    public void setFeature(String name, boolean state) {
        mSerializer.setFeature(name, state);
    }

    public KXmlSerializer startTag(String namespace, String name) throws IOException {
        mSerializer.startTag(namespace, name);
        return this;
    }

    public KXmlSerializer attribute(String namespace, String name, String value) throws IOException {
        mSerializer.attribute(namespace, name, value);
        return this;
    }

    public KXmlSerializer text(String text) throws IOException {
        mSerializer.text(text);
        return this;
    }

    public KXmlSerializer endTag(String namespace, String name) throws IOException {
        mSerializer.endTag(namespace, name);
        return this;
    }

    public void endDocument() throws IOException {
        mSerializer.endDocument();
    }
}
