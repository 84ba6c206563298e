/*
 * Writes byte arrays and strings to standard output as Base64, spaced hex or labelled text, and
 * turns an exception's stack trace into a string. Every print method ends its output with an extra
 * newline, leaving a blank line after each output.
 */
package zenvetia.core.crypto.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

public class ConsolePrinter {

    public static void printLine(String line){
        System.out.println(line + "\n");
    }

    public static void printBase64(byte[] bytes){
        System.out.println(Base64Util.encode(bytes) + "\n");
    }

    /**
     * Writes each byte as two lowercase hex digits and a space, 22 per line. Bytes 0 to 15 get a
     * leading zero, so 0x0a prints "0a". Negative bytes are masked with 0xff, so -1 prints "ff"
     * and needs no padding.
     */
    public static void printHex(byte[] bytes){
        int i;

        for(i = 0 ; i < bytes.length ; i++){

            if(i != 0 && i%22 == 0){
                System.out.println("");
            }
            if(bytes[i] <= 0x0f && bytes[i] >= 0){
                System.out.print("0" + Integer.toHexString(bytes[i]&0xff) + " ");
            }
            else{
                 System.out.print(Integer.toHexString(bytes[i]&0xff) + " ");
            }
        }
        System.out.println("\n");
    }

    public static void printLabeledString(String label, String s){
        // The number after the label is the character count of s.
        System.out.println(label + " : " + s.length());
        System.out.println(s + "\n");
    }

    public static void printLabeledBase64(String label, byte[] b64DecodedBytes){
        // Here the number is the raw byte length before Base64 encoding.
        System.out.println(label + " : " + b64DecodedBytes.length);
        System.out.println(Base64Util.encode(b64DecodedBytes) + "\n");
    }
    public static void printLabeledHex(String label, byte[] bytes){
        int i;

        System.out.println(label + " : " + bytes.length);

        for(i = 0 ; i < bytes.length ; i++){

            if(i != 0 && i%22 == 0){
                System.out.println("");
            }
            if(bytes[i] <= 0x0f && bytes[i] >= 0){
                System.out.print("0" + Integer.toHexString(bytes[i]&0xff) + " ");
            }
            else{
                 System.out.print(Integer.toHexString(bytes[i]&0xff) + " ");
            }
        }
        System.out.println("\n");
    }

    /**
     * Prints the trace into an in-memory writer and converts it with the platform default charset.
     * The flush is required before toString because PrintWriter buffers its output. Returns an
     * empty string if anything in the try fails.
     */
    public static String stackTraceToString(Exception e){
        ByteArrayOutputStream baos;
        String result = "";
        PrintWriter pw = null;

        try{
            baos = new ByteArrayOutputStream();
            pw = new PrintWriter(baos);
            e.printStackTrace(pw);
            pw.flush();
            result = baos.toString();
        }
        catch(Exception ex){
        }finally{
            pw.close();
        }
        
        return result;
    }
}
