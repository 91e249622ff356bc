package netapp.manage;

import java.io.IOException;
import java.io.Reader;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An XML parser targeted to the DOnTAP XML encoding.  The parse method will attempt
 * to construct and NaElement from its input.  
 */

final class NaParser {
  
    private static final boolean DO_SYSLOG = false;

    private static final boolean VALIDATE = false;
  
    /**
     * One factory is shared by all parses. It is configured once in the static block, before any
     * parse can run.
     */
    private static SAXParserFactory factory = SAXParserFactory.newInstance();

    private NaParser() {    
    }    
    
    // Create and configure the parser immediately.
    static {
        factory.setValidating(VALIDATE);    
        // With namespace-prefixes on, qName keeps its prefix, and NaHandler names elements by
        // qName.
        factory.setNamespaceAware(true);
    } 
    
    /**
     * Consumes the content of the given reader and attempts to 
     * reconstruct an NaElement tree from the DOnTAP XML encoding
     * that is expected to be the data in the reader. 
     **/    
    static NaElement parseTree(Reader in) throws IOException, SAXException {
        
        XMLReader parser;
                        
        try {
            // A fresh reader and handler are made per call, so no parse state is shared between
            // calls.
            parser = factory.newSAXParser().getXMLReader();
        } catch(ParserConfigurationException pce) {
            throw new NaError("Failed to get XML parser", pce);
        }
        parser.setFeature("http://xml.org/sax/features/validation", false);
        parser.setFeature("http://xml.org/sax/features/namespaces", true);
        parser.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
        // Do not resolve external entities from the received document.
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        NaHandler handler = new NaHandler();
        parser.setContentHandler(handler);
        parser.parse(new InputSource(in));
        
        return handler._rootElem;
    }

    private static class NaHandler extends DefaultHandler {
        private StringBuffer _currentToken = new StringBuffer();
        private Stack _tokens = new Stack();

        // Use a stack to make it easier to traverse down and up the XML tree.
        private Stack _elementStack = new Stack();
        private NaElement _currentElem = null;
        
        NaElement _rootElem= null;
        
        public void startElement(String uri, String localName, String qName, Attributes atts) {

            // Each element collects its own text. The parent's buffer is saved here and restored
            // at endElement, so text on both sides of a child joins in the parent.
            _tokens.push(_currentToken);
            _currentToken = new StringBuffer();
            _elementStack.push(_currentElem);
            _currentElem = new NaElement(qName, null, atts);
        }
        
        /**
         * Any collected text becomes content, including whitespace between child tags. Serializing
         * then writes that content instead of the children.
         */
        public void endElement(String uri, String localName, String qName) {
            // Close the element. with what we have.
            if(0 < _currentToken.length())
                _currentElem.setContent(_currentToken.toString());

            _currentToken = (StringBuffer)_tokens.pop();
            
            NaElement parentElem = (NaElement)_elementStack.pop();
            // Only the outermost element has the initial null beneath it on the stack.
            if(null == parentElem) {
                // This is the root of the document.
                _rootElem = _currentElem;
            } else
                parentElem.addChildElem(_currentElem);
            
            _currentElem = parentElem;
        }

        public void characters(char[] ch, int start, int length) {
            _currentToken.append(ch, start, length);
        }
    }
}
