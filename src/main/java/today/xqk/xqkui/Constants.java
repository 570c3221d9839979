/*
 * Shared, read-only values for the XQK user interface: line separators, window size, operation and
 * button labels with their index positions, dialog titles, number formats and the rollover help
 * texts. Static initializers run top to bottom when the class is first used, so every value built
 * from EOL depends on EOL and DBL_EOL being declared above it.
 */
package today.xqk.xqkui;

import java.text.NumberFormat;

public class Constants {
    /**
     * The platform line separator, read once at class load: "\n" on Unix-like systems and "\r\n"
     * on Windows. It is not a compile-time constant, which is why declaration order matters.
     */
    public static final String EOL = System.getProperty("line.separator");
    /**
     * Two separators in a row, used to leave a blank line between paragraphs of the rollover
     * texts.
     */
    public static final String DBL_EOL = EOL + EOL;
    public static final int APP_WIDTH = 700;
    public static final int APP_HEIGHT = 775;
    public static final String COMPRESS_OPERATION_LABEL = "Compress";
    public static final String DECOMPRESS_OPERATION_LABEL = "Decompress";
    public static final String VERSION = "2.1.17";
    public static final String CANCEL_BUTTON_LABEL = "Close";
    /**
     * The button labels alias the operation labels, so renaming an operation also renames its
     * button.
     */
    public static final String COMPRESS_BUTTON_LABEL = COMPRESS_OPERATION_LABEL;
    public static final String DECOMPRESS_BUTTON_LABEL = DECOMPRESS_OPERATION_LABEL;

    /**
     * Array positions match COMPRESS_IDX and DECOMPRESS_IDX below. Reordering the array without
     * changing those indexes puts the wrong label on a button.
     */
    public static final String[] MENU_INDICES_TO_BUTTON_LABELS = new String[]{COMPRESS_OPERATION_LABEL, DECOMPRESS_OPERATION_LABEL};

    public static final int COMPRESS_IDX = 0;
    public static final int DECOMPRESS_IDX = 1;

    /**
     * Positions of the two buttons. These are separate from the operation indexes above, even
     * though both sets use 0 and 1.
     */
    public static final int CANCEL_CLOSE_BUTTON_IDX = 0;
    public static final int ACTION_BUTTON_IDX = 1;

    public static final String YES_LABEL = "Yes";
    public static final String NO_LABEL = "No";

    public static final String ALERT_TITLE = "XQK";
    public static final String DIALOG_TITLE = "XQK";

    /**
     * Built from the default locale at class load and shared by every user, including the worker
     * thread that Controller starts. NumberFormat is not synchronized, so concurrent callers must
     * coordinate access.
     */
    public static final NumberFormat NUMBER_FORMAT = NumberFormat.getNumberInstance();
    public static final NumberFormat PERCENT_FORMAT = NumberFormat.getPercentInstance();

    /**
     * Each rollover text is a set of paragraphs joined by DBL_EOL, ending with a single EOL.
     */
    public static final String ROLLOVER_TEXT_INLINE_PUMPS = "By default, all PUMP and UNPUMP directives (including implicit invocations of these such as INFLATE and XRETCH) will be inlined, resulting in guaranteed reciprocity for all pumper-dumper operations." +
            DBL_EOL +
            "If this feature is disabled, these directives are externalized, resulting in indeterminate behavior in the event of a Closson/Thorpe sub-event (including" +
            "possible data loss, which may or may not be desireable)." +
            DBL_EOL +
            "Note: if the archive will be transported over a PPT/5 TCP network (or any PPT/5 subnet derivatives), this feature must be enabled." +
            EOL;

    public static final String ROLLOVER_TEXT_SPJ = "Identify, in transit, components of the archive which will not be of use to the recipient user, based on factors gleaned from a Hansen analysis of the recipient's digital fingerprint." +
            DBL_EOL +
            "When the onboard algorithm determines which archive components will not be of use to the recipient, these components are jettisoned while in transit." +
            DBL_EOL +
            "(SPJ was present in version 4.x as an optional \"experimental\" feature; as of the current version, it is enabled by default, and may be disabled only if the user chooses not to create an XQK archive.)" +
            EOL;

    public static final String ROLLOVER_TEXT_BPA = "Allow two XQK archives to parallelize their transport meta-paths (i.e., packet-racing)." +
            DBL_EOL +
            "This feature allows two archives of identical content to be sent simultaneously over an arbitrarily complex TCP network. This tactic generally results in faster transport times because it acts as a forcing function to encourage competition between the parallelized archive twins." +
            DBL_EOL +
            "To accomplish such serialization, XQK calibrates archives such that their predicted transport route is Berkeley-ized (using the 1999 calibrands)." +
            DBL_EOL +
            "Bilateral pseudo-awareness is often employed when Fullerton compatibility is a concern (so fire up those F-2601 repeaters!)." +
            EOL;

    public static final String ROLLOVER_TEXT_SMALLER = "XQK's velocity-first approach focuses on speed of compression and transport, and by default guarantees a predictable compression ratio, a guarantee no other algorithm makes." +
            DBL_EOL +
            "Since every XQK archive also contains the on-board version of the XQK algorithm in addition to the compressed payload (whose compression ratio is a guaranteed 1:1), XQK archives are thus assured to be larger than their contents when uncompressed, resulting in an archive which is 'greater than the sum of its parts.'" +
            DBL_EOL +
            "This feature cannot be enabled in the current version of XQK." +
            EOL;

    public static final String ROLLOVER_TEXT_IF = "Allow the onboard algorithm, on a best-effort basis, to edit archived files which may have been compressed or sent prematurely." +
            DBL_EOL +
            "Generally, such files are edited for clarity, although if the algorithm determines that clarity it was not the sender's intention, obfuscation will result." +
            DBL_EOL +
            "Full disclosure: this feature is in beta.  (If that.)" +
            EOL;
}
