/*
 * Checks that DocumentObject's clone has maps of its own, pins its toString text, and checks the
 * tail of its main's output, then pins UpdateResponse's toString. The clone test changes the copy
 * and reads the original, which proves the header and body maps are not shared. The string tests
 * fix the exact text, including spacing and the header label as the class spells it.
 */
package kr.go.norvelio.ctr.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class DocumentObjectTest {

    @Test
    void cloneHasItsOwnMaps() {
        DocumentObject doc = new DocumentObject("20261217", DocumentObject.DOCUMENT_VERSION_NEW, "1.0", "CTR", "Y");
        doc.setBody("Record", "1");
        DocumentObject copy = (DocumentObject) doc.clone();
        copy.setHeader(DocumentObject.MessageCode, "STR");
        copy.setBody("Record", "2");
        assertEquals("CTR", doc.getHeader(DocumentObject.MessageCode));
        assertEquals("1", doc.getBody("Record"));
        // The copy keeps the report form version the original was built with.
        assertEquals("V0.89", copy.getHeader(DocumentObject.ReportFormVersionID));

        DocumentObject one = new DocumentObject();
        one.setHeader("MessageCode", "CTR");
        one.setBody("Record", "1");
        // Each entry prints as key, colon, value, then a comma and a space, after a section label
        // and a newline.
        assertEquals("### HEDADER ### \nMessageCode : CTR, ### BODY ### \nRecord : 1, ", one.toString());

        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            DocumentObject.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Only the end of main's output is checked: its last two lines, in order.
        assertTrue(buf.toString().endsWith("re hello!!" + System.lineSeparator() + "hello!" + System.lineSeparator()), buf.toString());
    }

    @Test
    void updateResponsePrintsOnlyArraysThatAreSet() {
        UpdateResponse res = new UpdateResponse(UpdateResponse.LATEST_VERSION);
        // With nothing set the version prints as null and no size lines appear; each byte array
        // adds its size line once it has been set.
        assertEquals("Update Response : 1\nNew Module Version : null \n", res.toString());
        res.setNewModuleVersion("2.0");
        res.setMdlLib(new byte[3]);
        res.setPblKey(new byte[5]);
        assertEquals("Update Response : 1\nNew Module Version : 2.0 \n MdlLib file size : 3\n PblKey file size : 5\n",
                res.toString());
    }
}
