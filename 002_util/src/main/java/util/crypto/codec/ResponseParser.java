/*
 * Walks XML pull events once, building a FilterSpec: the filter tag sets the mode, each rules
 * element collects its rule pairs, and its closing tag hands them to the builder with that
 * element's type.
 */
package util.crypto.codec;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import util.collect.CodedException;
import util.collect.FilterSpec;
import util.collect.NameValuePair;
import util.collect.ObjectBuffer;

/**
 * Reads a {@link FilterSpec} from an XML resource (or the given stream):
 * {@code <filter flags="n"><rules type="t"><rule name="..." value="..."/>...</rules>...</filter>},
 * where t is one of the rule list types of {@link FilterSpec.Builder#addRules}.
 */
public class ResponseParser {

    public Object parse(final Context context, final int resourceId, final InputStream stream) {
        try {
            final XmlPullParser parser;
            // A given stream takes precedence; the context and the resource id are only used when
            // the stream is null.
            if (stream != null) {
                parser = Xml.newPullParser();
                // A null encoding lets the parser detect the encoding from the stream.
                parser.setInput(stream, null);
            } else {
                parser = context.getResources().getXml(resourceId);
            }
            final FilterSpec.Builder builder = new FilterSpec.Builder();
            ObjectBuffer<NameValuePair> rules = null;
            int type = 0;
            // Starts from the current event, so the first tag of a freshly opened parser is not
            // skipped.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    final String tag = parser.getName();
                    if ("filter".equals(tag)) {
                        // A missing flags attribute makes parseInt throw NumberFormatException,
                        // which the catch turns into code 100.
                        builder.setMode(Integer.parseInt(parser.getAttributeValue(null, "flags")));
                    } else if ("rules".equals(tag)) {
                        type = Integer.parseInt(parser.getAttributeValue(null, "type"));
                        rules = new ObjectBuffer<NameValuePair>();
                    } else if ("rule".equals(tag) && rules != null) {
                        rules.add(new NameValuePair(parser.getAttributeValue(null, "name"),
                                parser.getAttributeValue(null, "value")));
                    }
                } else if (event == XmlPullParser.END_TAG && "rules".equals(parser.getName())) {
                    // Uses the type of the latest opening rules tag; rules is reset to null so
                    // that later stray rule tags are ignored.
                    builder.addRules(type, rules);
                    rules = null;
                }
            }
            return builder.build();
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            // A CodedException raised inside, for example by the builder, passes through
            // unchanged; every other failure becomes code 100 with its message.
            if (e instanceof CodedException) {
                throw (CodedException) e;
            }
            throw new CodedException(100, e.getMessage());
        }
    }
}
