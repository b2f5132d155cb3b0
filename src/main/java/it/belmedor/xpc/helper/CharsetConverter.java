/*
 * Encodes strings into one target charset through a single encoder that is set up in the
 * constructor and reused by every encode call. Characters the charset cannot represent get
 * replacement bytes, and a string that still fails to encode gives null.
 */
package it.belmedor.xpc.helper;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

public class CharsetConverter {
    private CharsetEncoder encoder;

    public CharsetConverter( Charset targetCharset, String replacementForMissingChar ) {
        this.encoder = targetCharset.newEncoder();
        this.encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
        // A null or empty replacement keeps the encoder's default replacement bytes. Otherwise the
        // replacement text is itself encoded in the target charset.
        if (replacementForMissingChar != null && replacementForMissingChar.length() > 0) {
            this.encoder.replaceWith(replacementForMissingChar.getBytes(targetCharset));
        }
    }
    
    public CharsetConverter( String targetCharsetName, String replacementForMissingChar ) {
        this( Charset.forName(targetCharsetName), replacementForMissingChar );
    }
    
    public byte[] encode( String s ) {
        try {
            ByteBuffer buf = this.encoder.encode(CharBuffer.wrap(s));
            // the backing array may be larger than the encoded content
            byte[] bytes = new byte[buf.remaining()];
            buf.get(bytes);
            return bytes;
        }
        catch ( CharacterCodingException e) {
            System.out.println("CharsetConverter: CharacterCodingException converting string\n" + s);
            return null;
        }
    }
}
