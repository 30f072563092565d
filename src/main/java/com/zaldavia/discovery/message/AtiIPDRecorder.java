/*
 * Writes each discovery callback to a file as one serialized Object array, so a run can be read
 * back later in order. initialize opens the file and must run before any callback. Each callback
 * puts a category constant in slot 1 and its payload in slot 2 (and slot 3 for errors), then
 * passes the array to writeObject, which stamps slot 0 with the current time and serializes it.
 * close appends a one-element array whose slot 0 is null, which a reader can tell apart from
 * records because those carry a timestamp there.
 */
package com.zaldavia.discovery.message;

import com.zaldavia.discovery.core.AtiIPDExternalInterface;
import com.zaldavia.discovery.factory.AtiFactoryShipment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

public class AtiIPDRecorder implements AtiIPDExternalInterface
    {
    /**
     * Only initialize sets these streams, and records go through objectStream, which wraps
     * fileStream. If initialize fails, objectStream stays null and later writes report an error
     * instead of recording.
     */
    private FileOutputStream fileStream;
    private ObjectOutputStream objectStream;
    private File directory;
    private File file;

    /*_____________________________________________________

        Records discovery messages to a file as
        serialized object arrays: [0] timestamp,
        [1] category, [2] data and, for errors,
        [3] the exception.
    _____________________________________________________*/

    public void initialize(String rootDirectory, String subDirectory, String filename)
        {
        /*_____________________________________________________

            Open the file for this operation and initialize
            all output stream objects.
        _____________________________________________________*/

        directory = new File(rootDirectory, subDirectory);
        // The directory is not created here. If it does not exist, the FileOutputStream
        // constructor throws, and the failure goes to AtiIPDError instead of back to the caller.
        file = new File(directory, filename);

        try
            {
            fileStream = new FileOutputStream(file);
            // Constructing the ObjectOutputStream writes the stream header at once, so the file is
            // not empty even when no record follows.
            objectStream = new ObjectOutputStream(fileStream);
            }
        catch (Exception e) { AtiIPDError.msg(S01, S02+e); }
        }

    public void close()
        {
        try
            {
            /*_____________________________________________________

                Write the termination object then flush
                and close the stream. Exceptions are ignored.
            _____________________________________________________*/

            Object[] object = new Object[1];
            // The null timestamp slot marks the end of the record sequence.
            object[0] = null;
            objectStream.writeObject(object);
            // Flushing pushes buffered serialized bytes out before the underlying file is closed.
            // Exceptions here are swallowed, including the NullPointerException raised when
            // initialize failed.
            objectStream.flush();
            fileStream.close();
            }
        catch (Exception e) { }
        }

    /**
     * Synchronized so records from concurrent callbacks do not interleave in the stream. It
     * overwrites slot 0, so callers leave it empty. A failure, including a null stream after a
     * failed initialize, is reported with the category taken from slot 1.
     */
    public synchronized void writeObject(Object[] object)
        {
        /*_____________________________________________________

            Add the current timestamp to the object then write
            it. Write operations are synchronized.
        _____________________________________________________*/

        object[0] = new Long(System.currentTimeMillis());

        try
            {
            objectStream.writeObject(object);
            }
        catch (Exception e) { AtiIPDError.msg(S07, S06+object[1]+S05+e); }
        }

    @Override
    public String getName()
        {
        return S11;
        }

    @Override
    public void basicDiscoveryComplete(Hashtable ht)
        {
        // Slot 0 is left for writeObject's timestamp, and the table is serialized as it stands at
        // this call.
        Object[] object = new Object[3];
        object[1] = S10;
        object[2] = ht;
        writeObject(object);
        }

    @Override
    public void discoveryComplete(boolean timedOut)
        {
        Object[] object = new Object[3];
        object[1] = S08;
        // Boxed as a Boolean because the record array holds objects.
        object[2] = new Boolean(timedOut);
        writeObject(object);
        }

    @Override
    public void debugMessage(String subnet, String address, String debugMessage)
        {
        // Only the message text is recorded; subnet and address are not written.
        Object[] object = new Object[3];
        object[1] = S00;
        object[2] = debugMessage;
        writeObject(object);
        }

    @Override
    public void errorMessage(String subnet, String address, String errorMessage, Exception exception)
        {
        // Four slots so the exception is stored in slot 3 alongside its message.
        Object[] object = new Object[4];
        object[1] = S09;
        object[2] = errorMessage;
        object[3] = exception;
        writeObject(object);
        }

    @Override
    public void progressMessage(String subnet, String address, String progressMessage)
        {
        Object[] object = new Object[3];
        object[1] = S04;
        object[2] = progressMessage;
        writeObject(object);
        }

    @Override
    public void shipment(AtiFactoryShipment shipment)
        {
        Object[] object = new Object[3];
        object[1] = S03;
        object[2] = shipment;
        writeObject(object);
        }
/**
 * Twelve constants built once at class load and interned. S00 to S11 name them by index for the
 * category tags, the error-message parts and the name returned by getName.
 */
private static final String[] strings = {
unscrambleToString(toScrambledChars("")),unscrambleToString(toScrambledChars("")),unscrambleToString(toScrambledChars("")),unscrambleToString(toScrambledChars("")),
unscrambleToString(toScrambledChars("")),unscrambleToString(toScrambledChars("")),unscrambleToString(toScrambledChars("")),unscrambleToString(toScrambledChars("")),
unscrambleToString(toScrambledChars("")),unscrambleToString(toScrambledChars("")),unscrambleToString(toScrambledChars("")),unscrambleToString(toScrambledChars(""))
};
private static final String S00 = strings[0];
private static final String S01 = strings[1];
private static final String S02 = strings[2];
private static final String S03 = strings[3];
private static final String S04 = strings[4];
private static final String S05 = strings[5];
private static final String S06 = strings[6];
private static final String S07 = strings[7];
private static final String S08 = strings[8];
private static final String S09 = strings[9];
private static final String S10 = strings[10];
private static final String S11 = strings[11];
// Decode obfuscated strings shipped in class files.
private static char[] toScrambledChars(String s){
    // Only a one-character input gets this extra XOR with 45 before the positional pass.
    char[] ca = s.toCharArray();
    if (ca.length==1) ca[0]^=45;
    return ca;
    }
private static String unscrambleToString(char[] ca){
	for (int i=0, l=ca.length;i<l;i++) {
    char c=ca[i];
    int xor;
    // The key cycles by position modulo 5 through 119, 73, 85, 92 and 45. For example, index 6
    // gives 6 % 5 = 1, so that char is XORed with 73.
    switch(i%5) {
    case 0: xor=119; break;
    case 1: xor=73; break;
    case 2: xor=85; break;
    case 3: xor=92; break;
    case 4:
    default: xor=45;
    }
    c ^= xor;
    ca[i]=c;
	}
	// Interning makes equal results share one String instance.
	return new String(ca).intern();
	}
    }
