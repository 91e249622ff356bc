package netapp.manage;

/**
 * Utilities for converting data to and from its hexidecimal representation.
 */
public class Base16 {
    
    /**
     * Encoding writes lowercase digits only; decoding also accepts uppercase.
     */
    static final String hexChars = "0123456789abcdef";
    
    /**
     * Returns the value of the given hex character.
     */
    static int hexValue(char hexChar) {
        hexChar &= 0xff;
        if(hexChar >= '0' && hexChar <= '9')
            return hexChar - '0';

        else if(hexChar >= 'a' && hexChar <= 'f')
            return 10 + (hexChar - 'a');

        else if(hexChar >= 'A' && hexChar <= 'F')
            return 10 + (hexChar - 'A');            

        else
            throw new NumberFormatException("The base-16 input character " + hexChar + " is not a hexidecimal character");
    }
    
    /**
     * Returns the lowest 4 bits of digit as a hexidecimal character.
     */
    static char hexChar(int digit) {
        return hexChars.charAt(digit & 0xf);
    }
    
    /**
     * Encodes the given characters as a string of hexidecimal characters 
     */
    public static String encode(char buffer[]) {
        if(null == buffer)
            return null;
        
        StringBuffer result = new StringBuffer();
        for(int i = 0 ; i < buffer.length; i++) {
            char item = buffer[i];
            // Each char becomes two digits taken from its low 8 bits, high nibble first, so 0x3a
            // encodes as "3a".
            result.append(hexChar(item >> 4));
            result.append(hexChar(item));
        }
        
        return result.toString();
    }
    
    /**
     * Decodes the given string of hexidecimal characters to bytes.
     */
    public static char[] decode(String encoded) {
        if(null == encoded)
            return null;
        
        // An odd length cannot pair into whole values, so it is rejected before any decoding.
        if(0 != encoded.length() % 2)
            throw new IllegalArgumentException("The base-16 input text must contain an even number of characters; " 
                    + encoded + " has " + encoded.length() + " characters.");
        
        char[] result = new char[encoded.length() / 2];

        if(0 == result.length)
            return result;

        // Each pair of characters becomes one value; "3A" and "3a" both give 0x3a.
        for(int i = 0; i < result.length; i++)
            result[i] = (char)(hexValue(encoded.charAt(2 * i)) << 4
                               | hexValue(encoded.charAt(2 * i + 1)));
        
        return result;
    }
}
