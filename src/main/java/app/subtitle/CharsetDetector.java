package app.subtitle;

import java.net.URL;
import java.nio.charset.Charset;

import xa.a_2;
import xa.c_2;
import xa.e_2;
import xa.f_2;
import xa.g_2;

/**
 * One shared detector, set up once when the class loads, with four components added in a fixed
 * order.
 */
public abstract class CharsetDetector {
    private static final c_2 detector = c_2.c();

    static {
        detector.b(g_2.b());
        detector.b(e_2.c());
        detector.b(new f_2(false));
        detector.b(a_2.b());
    }

    /**
     * Falls back to "UTF-8" when detection throws or finds nothing.
     */
    public static String detectCharset(String str) {
        try {
            URL url = new URL("file://" + str);
            Charset charset = detector.o(url);
            if (charset != null) {
                return charset.name();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return "UTF-8";
    }
}
