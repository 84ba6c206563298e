/*
 * Tests Conv.change, which walks a directory and its subdirectories and rewrites the pages it
 * finds. In each page, every object block outside an HTML comment is replaced by a script tag.
 * That tag points at a numbered .js file written beside the page, and the file holds one
 * document.write call per line of the block.
 */
package test;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConvTest {

    /**
     * A fresh temporary directory per test keeps the script files written by one test out of the
     * other.
     */
    @TempDir Path dir;

    @Test
    void objectBlocksMoveToScriptFiles() throws Exception {
        Path sub = Files.createDirectories(dir.resolve("sub"));
        Path page = sub.resolve("a.html");
        // The page sits in a subdirectory, so change must descend into it. It holds a
        // commented-out object, an uppercase block over three lines and a lowercase block.
        Files.writeString(page, "<html>\n<!--<object id=\"old\"></object>-->\n"
                + "<OBJECT id=\"x\">\n<param name=\"p\">\n</OBJECT>\n<p>mid</p>\n"
                + "<object id=\"y\">\n</object>\n</html>\n");
        // A text file containing an object tag must come out exactly as written.
        Files.writeString(dir.resolve("notes.txt"), "<object>\n");

        Conv.change(dir.toString());

        // The blocks are numbered 1 and 2 in page order and named after the page (a.html1.js,
        // a.html2.js). The line break after each closing tag is dropped, so the script tag joins
        // the next line, and the page gains one trailing newline.
        assertEquals("<html>\n<!--<object id=\"old\"></object>-->\n"
                + "<script language='javascript' src='a.html1.js'></script><p>mid</p>\n"
                + "<script language='javascript' src='a.html2.js'></script></html>\n\n", Files.readString(page));
        // Each block line becomes one document.write call with its double quotes turned into
        // single quotes, and the file ends with an empty line.
        assertEquals("document.write(\"<OBJECT id='x'>\");\ndocument.write(\"<param name='p'>\");\n"
                + "document.write(\"</OBJECT>\");\n\n", Files.readString(sub.resolve("a.html1.js")));
        assertEquals("document.write(\"<object id='y'>\");\ndocument.write(\"</object>\");\n\n",
                Files.readString(sub.resolve("a.html2.js")));
        assertEquals("<object>\n", Files.readString(dir.resolve("notes.txt")));
    }

    @Test
    void oneLineBlockEndsOnItsLine() throws Exception {
        Path page = dir.resolve("b.htm");
        // The first block opens and closes on the same line.
        Files.writeString(page, "<object id=\"a\"></object>\n<p>one</p>\n<p>two</p>\n<object id=\"c\">\n</object>\n");

        Conv.change(dir.toString());

        // The one-line block still becomes a single script tag, numbered 1 like any other first
        // block.
        assertEquals("<script language='javascript' src='b.htm1.js'></script><p>one</p>\n<p>two</p>\n"
                + "<script language='javascript' src='b.htm2.js'></script>\n", Files.readString(page));
        assertEquals("document.write(\"<object id='a'></object>\");\n\n", Files.readString(dir.resolve("b.htm1.js")));
        assertEquals("document.write(\"<object id='c'>\");\ndocument.write(\"</object>\");\n\n",
                Files.readString(dir.resolve("b.htm2.js")));

        // run again: the script files it wrote are no pages
        Conv.change(dir.toString());
        assertEquals("document.write(\"<object id='a'></object>\");\n\n", Files.readString(dir.resolve("b.htm1.js")));
        // A second run must not take b.htm1.js for a page and produce a script file for it.
        assertFalse(Files.exists(dir.resolve("b.htm1.js1.js")));
    }
}
