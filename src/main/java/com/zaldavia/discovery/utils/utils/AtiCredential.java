/*
 * A Serializable class whose only behaviour is the static checkDigitAt scan. The scan skips a
 * leading run of digits, returns the character that ends the run, and logs each outcome through
 * AtiIPDDebug. A non-digit in the first position is also reported through AtiIPDError. The message
 * text comes from the strings table, which is built at class load by fromXorChars.
 */
package com.zaldavia.discovery.utils.utils;

import com.zaldavia.discovery.message.AtiIPDDebug;
import com.zaldavia.discovery.message.AtiIPDError;

import java.io.Serializable;

//////////////////////////////////////////////////////////////
//                       Class AtiCredential
//////////////////////////////////////////////////////////////

public class AtiCredential  
    implements Serializable
    
{
    /**
     * A fixed serialization version, so serialized forms stay compatible while this value is
     * unchanged.
     */
    public static final long serialVersionUID = 12;
	
    //////////////////////////////////////////////////////////////
    // Skips the leading digits of the string and returns the
    // first non-digit character after them.
    // Returns '\0' for a null string or one that starts with a
    // non-digit, and '\t' when no usable character follows
    // the digits.
    // The int argument is only reported in the log messages.
    //////////////////////////////////////////////////////////////

    static char checkDigitAt(String certificate, int date)
    {
        if(certificate == null) return '\0';
        // Worked cases: "123A" skips indexes 0 to 2 and returns 'A'; "A12" stops at index 0 and
        // returns '\0'; "123" runs past the end and returns a tab; an empty string never enters
        // the loop and also returns a tab.
        for(int cx = 0; cx < certificate.length(); cx++)
        {
            char c = certificate.charAt(cx);
            if(Character.isDigit(c)) continue;
            // A non-digit at index 0 is logged as debug and also as an error, whose arguments are
            // the int value and a fixed text.
            if(cx == 0)
            {
                AtiIPDDebug.msg(strings[2],
                        strings[3] + date + strings[4]);
                Object args[] =
                {
                        date,
                        strings[7]
                };
                AtiIPDError.msg(strings[9],strings[6] ,
                        args);
                return '\0';
            }
            AtiIPDDebug.msg(strings[11],
                    strings[12] + date + strings[10] + new Integer(c) +
                    strings[0] + c );
            // A NUL character after the digits is not returned; the break falls through to the tab
            // result, so "12\0" gives a tab.
            if(c != '\0') return c;
            break;
        }
        AtiIPDDebug.msg(strings[5],
                strings[1] + date + strings[8]);
        
        // Octal 011 is the tab character.
        return '\011';
    }
    

    ////////////////////////////////////////////////////////////
    // Obfuscated strings in this module
    ////////////////////////////////////////////////////////////

    private static char[] toXorChars(String s)
    {
        char[] rc = s.toCharArray();
        // A one-character input has that character XORed with 125; any other length passes through
        // unchanged.
        if(rc.length == 1)
        {
            rc[0] ^= 125;
        }
        return rc;
    }
        

        
    private static String fromXorChars(char s[])
    {
        int i = 0;
        // Each character is XORed in place with a key chosen by its position modulo five.
        for(int ix = s.length; ix > i; ++i)
        {
            char c = s[i];
            switch(i%5)
            {
            case 0:
                    s[i]  = (char)(c ^ 0x22);
                    break;
            case 1:
                    s[i]  = (char)(c ^ 0x2c);
                    break;
            case 2:
                    s[i]  = (char)(c ^ 0x53);
                    break;
            case 3:
                    s[i]  = (char)(c ^ 0x66);
                    break;
            default:
                    s[i]  = (char)(c ^ 0x7d);
                    break;
            }
        }
        return new String(s).intern();
    }

    /**
     * Indexes 0 to 12 supply the message parts that checkDigitAt logs.
     */
    private static final String strings[] =
    {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            
    };

}
