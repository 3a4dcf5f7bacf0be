/*
 * Left-pads strings with zeros to a fixed width, such as two-digit list numbers and four-character
 * PIDs.
 */
package it.replica.getdroid;

public class Utility
{
    private static final int LUNGHEZZA_PID = 4;

    public static String formattaPid(String pid) {
        if (pid.length() == 0)
            return null;
        return(lFormatZero(pid, LUNGHEZZA_PID));
    }

    private static String lFormat(String s, int fieldLen, char c) {
        StringBuffer buf = new StringBuffer();
        // Strings already fieldLen long or longer come back unchanged, never cut.
        for (int i = 0; i < (fieldLen - s.length()); i++) {
            buf.append(c);
        }
        return buf + s;
    }

    public static String lFormatZero(String s, int fieldLen) {
        return lFormat(s, fieldLen, '0');
    }
}
