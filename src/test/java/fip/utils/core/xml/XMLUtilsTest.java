/*
 * Exercises XMLUtils loading from a file path, a classpath resource name and a stream, its typed
 * attribute readers, and Parser's walk over a document. The three loading routes are expected to
 * give a first server element with the same attributes, so one set of assertions runs on each.
 * Missing or unconvertible attributes, a missing resource and bad XML are all expected as
 * ParseException. These calls throw checked exceptions, so they are wrapped in Attempt.
 */
package fip.utils.core.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XMLUtilsTest {

    @Test
    public void loadsDocumentsAndReadsTypedAttributes() throws Exception {
        // Resolves the resource to a real file path, so loadDocument is tried with a file path
        // and, in the next entry, with a resource name.
        File file = new File(XMLUtilsTest.class.getClassLoader().getResource("xml/settings.xml").toURI());
        for (Document document : Arrays.asList(XMLUtils.loadDocument(file.getPath(), false),
                XMLUtils.loadDocument("xml/settings.xml", false),
                XMLUtils.loadDocument(new ByteArrayInputStream("<settings><server id='7' port='8080' weight='0.75' name='main'/></settings>"
                        .getBytes(StandardCharsets.UTF_8)), false))) {
            Node server = document.getElementsByTagName("server").item(0);
            assertEquals(7L, XMLUtils.getLongAttribute(server, "id"));
            assertEquals((short) 8080, XMLUtils.getShortAttribute(server, "port"));
            assertEquals(0.75, XMLUtils.getDoubleAttribute(server, "weight"), 0);
            assertEquals("main", XMLUtils.getStrAttribute(server, "name"));
            // With a default, a missing attribute gives the default; without one it throws, as the
            // next test expects.
            assertEquals("none", XMLUtils.getStrAttribute(server, "missing", "none"));
        }
    }

    @Test
    public void missingOrMalformedAttributesAndDocumentsAreParseErrors() throws Exception {
        Node server = XMLUtils.loadDocumentFromResource("xml/settings.xml", false).getElementsByTagName("server").item(0);
        // Each attempt must throw ParseException: two attributes that are absent or not numbers, a
        // text attribute read as a double, a missing attribute with no default, a missing
        // resource, and an unclosed element.
        List<Attempt> attempts = Arrays.asList(() -> XMLUtils.getLongAttribute(server, "broken"),
                () -> XMLUtils.getShortAttribute(server, "id-less"), () -> XMLUtils.getDoubleAttribute(server, "name"),
                () -> XMLUtils.getStrAttribute(server, "missing"), () -> XMLUtils.loadDocumentFromResource("xml/none.xml", false),
                () -> XMLUtils.loadDocument(new ByteArrayInputStream("<open>".getBytes(StandardCharsets.UTF_8)), false));
        for (Attempt attempt : attempts) {
            try {
                attempt.run();
                fail("parsed");
            } catch (ParseException expected) {
            }
        }
    }

    @Test
    public void parserVisitsTheElementsUnderTheRootTagDepthFirst() throws Exception {
        List<String> visited = new ArrayList<>();
        // parse starts at the settings element and passes it, then the elements below it, to the
        // handler in the depth-first order the expected list shows. An element without a name
        // attribute appears with "-".
        new Parser(XMLUtils.loadDocument("xml/settings.xml", false)).parse("settings",
                node -> visited.add(node.getNodeName() + ":" + XMLUtils.getStrAttribute(node, "name", "-")));
        assertEquals(Arrays.asList("settings:-", "server:main", "queue:orders", "server:spare"), visited);
    }

    /**
     * Like Runnable, but may throw checked exceptions such as ParseException.
     */
    private interface Attempt {
        void run() throws Exception;
    }
}
