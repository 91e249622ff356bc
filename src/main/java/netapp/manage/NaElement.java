package netapp.manage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * NetApp Storage System messages are built using a simple tree of tree
 * NaElements.  Each NaElement has a name, can have zero or more children,
 * and may have textual content and/or attributes.
 *
 */
public class NaElement {
    
    // The name of the element.
    private String _name;
    // The textual value of the elemennt, may be null if the element
    // does not contain tetual content.
    private String _content;
    // The attributes associated with the element, may be empty.
    private Map _attrs = new HashMap();
    // The children of the NaElement. May be empty.
    private List _children = new LinkedList();
    
    /**
     * Creates an NaElement with the givne name.
     * 
     * @param name - The name of the element. May not be null.
     * @throws NullPointerException - If name is null.
     */
    public NaElement(String name) {
        this(name, null);
    }
    
    /**
     * Creates an NaElement with the given name and content.
     *
     * @param name - The name of the element, may not be null.
     * @param content - The value of the element, may be null.
     * @throws NullPointerException - If name is null.
     */
    public NaElement(String name, String content) {
        this(name, content, null);
    }
    
    /**
     * Creates an NaElement with the given name, content and attributes.
     *
     * @param name - The name of the element, may not be null.
     * @param content - The value of the element, may be null.
     * @param attrs - Any attributes to associate with the elemente, may be ull.
     * @throws NullPointerException - If name is null.
     */
    NaElement(String name, String content, Attributes attrs) {
        // Add any attributes.
        if(null != attrs) {
            // Attributes are stored before the name is checked, but a null name still throws from
            // setName.
            for(int i = 0; i < attrs.getLength(); i++)
                setAttr(attrs.getQName(i), attrs.getValue(i));
        }
        
        setName(name);
        setContent(content);
    }
    
    /**
     * Converts the input Sting to an SGML-encoded form.
     *
     * @param original - The String to escape.   
     */
    private static String sgmlEscape(String original) {
        StringBuffer escaped = new StringBuffer();
        char[] chars = original.toCharArray();
        for(int i = 0; i < chars.length; i++) {
            switch(chars[i]) {
            case '&':
                escaped.append("&amp;");
                break;
                
            case '"':
                escaped.append("&quot;");
                break;
                
            case '<':
                escaped.append("&lt;");
                break;
                
            case '>':
                escaped.append("&gt;");
                break;
                
            case '\'':
                escaped.append("&apos;");
                break;
            
            default:
                escaped.append(chars[i]);                
            }
        }
        
        return escaped.toString();
    }
    
    /**
     * Add an encoded XML representation of this NaElement to
     * an existing StringBuffer.
     */
    private void appendEncoded(StringBuffer buffer, boolean pretty, int level, int maxLevel) {
        if(pretty) {
            buffer.append('\n');
            for(int i = 0; i < level; i++)
                buffer.append('\t');
        }
            
        buffer.append('<');
        assert null != _name;
        buffer.append(_name);
        // Values are written inside single quotes, which is why sgmlEscape also escapes the
        // apostrophe. Attribute order follows HashMap iteration, not insertion order.
        Iterator it = _attrs.keySet().iterator();
        while(it.hasNext()) {
            buffer.append(' ');
            String name = (String)it.next();
            buffer.append(name);
            buffer.append("='");
            buffer.append(sgmlEscape(getAttr(name)));
            buffer.append('\'');
        }

        // Content takes precedence: when content is set, the children are not written at all. An
        // element with neither is written self-closed, as "<a/>".
        if(hasChildren() || null != _content) {
            buffer.append('>');
            
            if(null != _content) {
                buffer.append(sgmlEscape(_content));
            } else if(level < maxLevel) {
                Iterator children = _children.iterator();
                while(children.hasNext()) {
                    NaElement child = (NaElement)children.next();
                    assert null != child;
                    child.appendEncoded(buffer, pretty, level + 1, maxLevel);
                }
                
                // The closing tag goes on its own indented line only when children were written.
                if(pretty) {
                    buffer.append('\n');
                    for(int i = 0; i < level; i++)
                        buffer.append('\t');
                }
            } else
                buffer.append("...");
            
            buffer.append("</");
            buffer.append(_name);
            buffer.append('>');
        } else
            buffer.append("/>");
    }
    
    /**
     * Produces an encoded String version of this element that
     * is suitable for network transmission. No intending whitespace will 
     * be added to the result.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        appendEncoded(buffer, false, 0, Integer.MAX_VALUE);
        return buffer.toString();
    }
    
    /**
     * Produces an encoded String version of this element that
     * will be well suited for human viewing. Liberal 
     * whitespace will be included to make the result easily
     * indented.
     */
    public String toPrettyString(String indent, int maxLevel) {
        if(null == indent)
            throw new NullPointerException("prefix must not be null");
        
        StringBuffer buffer = new StringBuffer();
        appendEncoded(buffer, true, 0, maxLevel);
        
        // The root's output starts with a newline. Adding indent after every newline and then
        // dropping the first character makes every line start with indent. For example, indent "
        // " gives "  <a>\n  \t<b/>\n  </a>\n".
        return buffer.toString().replace("\n", "\n" + indent).substring(1) + '\n';
    }
    
    /**
     * Produces a String version of this element that is
     * especially suited for human viewing. Liberal 
     * whitespace will be included to make the result easily
     * indented.
     */
    public String toPrettyString(String prefix) {
        return toPrettyString(prefix, Integer.MAX_VALUE);
    }    
    
    /**
     * Set the name of the element.
     *
     * @param name - The name of the element. May not be null.
     * @throws NullPointerException - If name is null.
     */
    public void setName(String name) {
        if(null == name)
            throw new NullPointerException("name must not be null");
        _name = name;
    }
    
    /**
     * Gets the name of the element.
     *
     * @return the name of the element.
     */
    public String getName() {
        assert null != _name;
        return _name;
    }
    
    /**
     * Gets the textual content of the child with the given name.
     *
     * @param name - The name of the child to retrieve the context for.
     * @return The textual content of the child or "null" if the child
     *         is not present or if it does not contain any textual context.
     */
    public String getChildContent(String name) {
        // A missing child makes getChildByName return null, and the resulting NullPointerException
        // is turned into null. A child that is present but has no text gives "" instead, because
        // getContent never returns null.
        try {
            return getChildByName(name).getContent();
        } catch(NullPointerException e) {
            return null;
        }
    }    
    
    /**
     * Gets the integer context of the child with the given name.
     *
     * @param name - The name of the child to retrieve the context for.
     * @param defaultValue - The value to use if the child is missing or
     * if it's context cannot be interpreted as an integer.
     * @return The integer context of the child or defaultValue.
     */
    public int getChildIntValue(String name, int defaultValue) {
        try {
            // Integer.parseInt(null) throws NumberFormatException, so a missing child also yields
            // defaultValue.
            return Integer.parseInt(getChildContent(name));
        } catch(NumberFormatException e) {
            return defaultValue;
        }
    }
    
    /**
     * Gets the long context of the child with the given name.
     *
     * @param name - The name of the child to retrieve the context for.
     * @param defaultValue - The value to use if the child is missing or
     * if it's context cannot be interpreted as an long.
     * @return The long context of the child or defaultValue.
     */
    public long getChildLongValue(String name, long defaultValue) {
        try {
            // Long.parseLong(null) throws NumberFormatException, so a missing child also yields
            // defaultValue.
            return Long.parseLong(getChildContent(name));
        } catch(NumberFormatException e) {
            return defaultValue;
        }
    }
    
    /**
     * Gets the children nested under this NaElement.
     *
     * @return The children of the element as a List.
     */
    public List getChildren() {
        // This is the live list, so changes to it change this element's children.
        return _children;
    }
    
    /**
     * Gets the first child matching the given name.
     *
     * @return The first child of this element with the given name or "null"
     * if no such child exists.
     */
    public NaElement getChildByName(String name) {
        Iterator children = _children.iterator();
        while(children.hasNext()) {
            NaElement child = (NaElement)children.next();
            // Names must match exactly and case-sensitively, and the first match wins. A null name
            // never matches.
            if(child._name.equals(name))
                return child;
        }
        
        return null;
    }
    
    /**
     * Determines if there elements nested under this NaElement.
     *
     * @return true if this NaElement has children.
     */
    public boolean hasChildren() {
        return 0 != _children.size();
    }
    
    /**
     * Sets the textual context of this NaElement.
     *
     * @param content - The context, may be "null".
     */
    public void setContent(String content) {
        _content = content;
    }    
    
    /**
     * Gets the textual content of this NaElement.
     * @return The context of this element, may be an empty String.
     */
    public String getContent() {
        // Null content is reported as "", so callers cannot tell "no content" from empty content.
        return null == _content ? "" : _content;
    }
    
    /**
     * Creates a child with the given name and content.
     */
    public void addNewChild(String name, String content) {
        addChildElem(new NaElement(name, content));        
    }
    
    /**
     * Adds the given NaElement as a child of this NaElement.
     */
    public void addChildElem(NaElement child) {
        _children.add(child);
    }
    
    /**
     * Sets the named attribute to the given value.
     */
    private void setAttr(String name, String value) {
        // Setting a name that already exists replaces its earlier value.
        _attrs.put(name, value);
    }
    
    /**
     * Gets the value of the named attribute.
     */
    public String getAttr(String name) {
        return (String)_attrs.get(name);
    }
    
    /**
     * Adds a childing whose text content is the obscured form of the 
     * given text.
     */
    public void addNewEncryptedChild(String name, String password) {
        // Uses the default ARCFour key; the stored text is hex and twice as long as the password.
        addNewChild(name, ARCFour.encryptAndEncode(password));
    }
    
    /**
     * Gets the decrypted content of given child of this element.
     */
    public String getChildEncryptContent(String name) {
        // A missing child gives null. A child with no text decodes to an empty array and gives "".
        return ARCFour.decodeAndDecrypt(getChildContent(name));
    }     

    /**
     * Gets the decrypted content of this element.
     */
    public String getEncryptContent() {
        return ARCFour.decodeAndDecrypt(getContent());
    }     
    
    /**
     * Equivalent to calling {@link #toPrettyString(String, int)} with
     * a level limit of {@link Integer#MAX_VALUE}.
     */
    public String toString(String indent) { return toPrettyString(indent, Integer.MAX_VALUE); }

    // Aliases for the methods above.
    public String childGetString(String name) { return getChildContent(name); }
    /**
     * base is passed on as the default value, not as a radix.
     */
    public int childGetInt(String name, int base) { return getChildIntValue(name, base); }
    /**
     * Returns a copy; changes to the Vector do not affect this element.
     */
    public Vector childrenGet() { return new Vector(_children); }
    public NaElement childGet(String name) { return getChildByName(name); }
    public NaElement childAddString(String name, String value) { 
        NaElement child = new NaElement(name, value);
        addChildElem(child);
        return child;
    }    
    public void childAdd(NaElement child) { addChildElem(child); }    
    public String resultsReason() { return getAttr("reason"); }
    public int resultsErrno() {
        try {
            // A missing or non-numeric errno attribute gives 0.
            return Integer.parseInt(getAttr("errno"));
        } catch(NumberFormatException e) {
            return 0;
        }
    }
    /**
     * Only a status of exactly "failed" counts as failure; a missing status counts as success.
     */
    public boolean resultsStatus() { return !"failed".equals(getAttr("status")); }

}
