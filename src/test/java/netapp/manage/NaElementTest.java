/*
 * Checks NaElement's escaping and nesting output, its typed reads of child content, and the round
 * trip of an encrypted child value, with no server involved.
 */
package netapp.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class NaElementTest {

    @Test
    public void encodesRequest() {
        NaElement in = new NaElement("options-set");
        in.addNewChild("name", "a&b<c>\"d'");
        in.addChildElem(new NaElement("empty"));
        // All five XML special characters become entities, and a child with no content becomes a
        // self-closing tag.
        assertEquals("<options-set><name>a&amp;b&lt;c&gt;&quot;d&apos;</name><empty/></options-set>", in.toString());

        NaElement top = new NaElement("top");
        top.addChildElem(in);
        // With an empty indent and 1, the expected text shows one nested level indented by a tab,
        // with its contents cut to "...".
        assertEquals("<top>\n\t<options-set>...</options-set>\n</top>\n", top.toPrettyString("", 1));
    }

    @Test
    public void readsResults() {
        NaElement out = new NaElement("results");
        out.addNewChild("count", "42");
        // 8589934592 is 2^33, past Integer.MAX_VALUE, so it is read with getChildLongValue.
        out.addNewChild("size", "8589934592");
        out.addNewChild("text", "many");
        assertEquals("42", out.getChildContent("count"));
        assertNull(out.getChildContent("missing"));
        assertEquals(42, out.getChildIntValue("count", -1));
        assertEquals(-1, out.getChildIntValue("text", -1));
        assertEquals(-1, out.getChildIntValue("missing", -1));
        assertEquals(8589934592L, out.getChildLongValue("size", -1));
        assertEquals(-1, out.getChildLongValue("missing", -1));
    }

    @Test
    public void obscuresValues() {
        NaElement in = new NaElement("login");
        in.addNewEncryptedChild("password", "s3cret!");
        assertEquals("s3cret!", in.getChildEncryptContent("password"));
        // "abc" has an odd length and "zz" has non-hex characters, and decode must reject both.
        for(String bad : new String[] { "abc", "zz" }) {
            try {
                Base16.decode(bad);
                fail(bad);
            } catch(IllegalArgumentException e) {
                // NumberFormatException, for a non-hex character, is one too.
            }
        }
    }
}
