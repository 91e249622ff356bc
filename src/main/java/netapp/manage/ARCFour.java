package netapp.manage;

/**
 * Performs ARCFour symmetric-key packet encryption and decryption.
 */
public class ARCFour {
    private static final int STATE_SIZE = 256;

    private static final String DEFAULT_KEY = "#u82fyi8S5\u000fpPemw";

    private String key;
    private char[] state = new char[STATE_SIZE];

    private int x, y;

    /**
     * Sets the specifed key to be used for encryption and decryption.
     */
    public ARCFour(String key) {
        this.key = key;
    }

    public ARCFour() {
        this(DEFAULT_KEY);
    }

    public void init() {
        x = y = 0;
        for(char i = 0; i < STATE_SIZE; i++)
            state[i] = i;

        int j = 0;
        for(int i = 0, k = 0; i < STATE_SIZE; i++, k = (k + 1) % key.length()) {
            j = (key.charAt(k) + state[i] + j) % STATE_SIZE;
            swap(i, j);
        }
    }

    private void swap(int i, int j) {
        char t = state[i];
        state[i] = state[j];
        state[j] = t;
    }

    private char nextByte() {
        int i = (x + 1) % STATE_SIZE;
        int j = (state[i] + y) % STATE_SIZE;
        swap(i, j);
        x = i;
        y = j;
        int t = (state[i] + state[j]) % STATE_SIZE;
        return state[t];
    }
    
    /**
     * Encrypts/Decrypts the given array of bytes.  Any existing
     * contents of "output" will be overwritten.
     *
     * @param input - The data to encrypt or decrypt.
     * @param output - The buffer where the encrypted or decrypted data will be placed.
     * @return output
     */
    public char[] crypt(char[] input, char[] output) {
        if(null == input)
            return null;

        for(int i = 0; i < input.length; i++)
            output[i] = (char)(input[i] ^ nextByte());

        return output;
    }
    
    /**
     * Encrypts/Decrypts the given array of bytes.
     *
     * @param input - The data to encrypt or decrypt.
     * @return a new array holding the encrypted or decrypted data.
     */    
    public char[] crypt(char[] input) {
        if(null == input)
            return null;

        return crypt(input, new char[input.length]);
    }
    
    /**
     * Encrypts/Decrypts the given string using the configured key.
     */
    public char[] crypt(String input) {
        if(null == input)
            return null;

        return crypt(input.toCharArray());
    }
    
    /**
     * Encrypts the given string using the specified key and encodes the 
     * result as a hexidecimal character string.
     */
    static String encryptAndEncode(String plain, String key) {
        ARCFour arc4 = new ARCFour(key);
        arc4.init();
        return Base16.encode(arc4.crypt(plain));
    }

    /**
     * Encrypts the given string using the default key and encodes the
     * result as a hexidecimal character string.
     */
    public static String encryptAndEncode(String plain) {
        return encryptAndEncode(plain, DEFAULT_KEY);
    }
    
    /**
     * Decodes the given string of hexidecimal characters to bytes and decrypts
     * the result using the specified key.
     */
    static String decodeAndDecrypt(String encoded, String key) {
        ARCFour arc4 = new ARCFour(key);
        arc4.init();
        char[] plain = arc4.crypt(Base16.decode(encoded));
        return null == plain ? null : new String(plain);
    }

    /**
     * Decodes the given string of hexidecimal characters to bytes and decrypts
     * the result using the default key.
     */
    public static String decodeAndDecrypt(String encoded) {
        return decodeAndDecrypt(encoded, DEFAULT_KEY);        
    }
}
