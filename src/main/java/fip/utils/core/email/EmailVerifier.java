/*
 * Checks whether an object is a String shaped like an RFC 822 address: the part before the last
 * '@' must be dot-separated atoms or quoted strings, and the part after it dot-separated atoms.
 */
package fip.utils.core.email;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Проверка адреса на соответствие RFC 822
 */
public final class EmailVerifier {

    private EmailVerifier() {
    }

    /**
     * Проверка адреса на соответствии RFC
     */
    public static boolean verify(final Object anObject) {

        // The exact class name is compared, so only java.lang.String instances pass.
        if (anObject == null || !anObject.getClass().getName().equals("java.lang.String")) {
            return false;
        }

        String address = (String) anObject;
        if("".equals(address)){
            return false;
        }

        // Поиск пользователя
        int atndx = address.lastIndexOf('@');
        if (atndx == -1) {
            return false;
        }

        String user = address.substring(0, atndx);

        // Dots are returned as tokens so the loop can demand strict alternation: for "a..b", the
        // token after the first "." is another ".", which is neither an atom nor quoted, so the
        // result is false.
        StringTokenizer st = new StringTokenizer(user, ".", true);
        try {
            String token = st.nextToken();

            if (!checkAtom(token) && !checkQuoted(token)) {
                return false;
            }

            while (st.hasMoreTokens()) {
                token = st.nextToken();
                if (!token.equals(".")) {
                    return false;
                }
                token = st.nextToken();
                if (!checkAtom(token) && !checkQuoted(token)) {
                    return false;
                }
            }
        } catch (NoSuchElementException e) {
            return false;
        }

        // Поиск хоста
        st = new StringTokenizer(address.substring(atndx + 1), ".", true);
        try {
            String token = st.nextToken();

            // Host labels must be plain atoms, with no quoted strings; "a@b." fails when nextToken
            // finds nothing after the dot.
            if (token.equals(".") || !checkAtom(token)) {
                return false;
            }

            while (st.hasMoreTokens()) {
                token = st.nextToken();
                if (!token.equals(".")) {
                    return false;
                }
                token = st.nextToken();
                if (!checkAtom(token)) {
                    return false;
                }
            }
        } catch (NoSuchElementException e) {
            return false;
        }

        return true;
    }

    /**
     * Опознавание текстовой строки-атома в адресе
     */
    private static boolean checkAtom(final String s) {
        String special = " ()<>@,:;\\\".[]";
        int len = s.length();
        if (len == 0) {
            return false;
        }
        char[] _s = new char[len];
        s.getChars(0, len, _s, 0);

        int i = 0;
        while (i < len) {
            // Rejects control characters below space (octal 040), DEL (octal 0177) and the listed
            // specials; characters above DEL are accepted.
            if (_s[i] < 040 || special.indexOf(_s[i]) != -1 || _s[i] == 0177) // 0177- DEL
            {
                return false;
            }
            i++;
        }
        return true;
    }

    /**
     * Квант и парсер quoted-text
     */
    private static boolean checkQuoted(final String s) {
        int len = s.length();

        if (len < 2) {
            return false;
        }

        if (!(s.startsWith("\"") && s.endsWith("\""))) {
            return false;
        }

        // An empty quoted string, just two quote marks, is accepted.
        if (len == 2) {
            return true;
        }

        char[] _s = new char[len - 2];
        s.getChars(1, len - 1, _s, 0);
        int i = 0;
        len -= 2;
        while (i < len) {
            if (_s[i] == '"' || _s[i] == '\r') {
                return false;
            }
            // A backslash escapes the next character by skipping it, so in the inner text a\"b the
            // quote is passed over; a backslash in the last inner position is simply stepped past.
            if (_s[i] != '\\' || i == len - 1) {
                i++;
            } else {
                i++;
                i++;
            }
        }

        return true;
    }
}
