/*
 * Runs the main methods of CryptoUtils, Merger, FormattingUtils_XML, FormElementMetaData and
 * CustomUnmarshaller, and checks what they print or write. output captures System.out while a main
 * runs, and line picks out one printed value by its prefix. The tests therefore check printed
 * text, not return values.
 */
package pt.link.utils;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pt.link.NotImplementedException;
import pt.link.crypto.CryptoUtils;
import pt.link.utils.format.FormElementMetaData;
import pt.link.utils.format.FormattingUtils_XML;
import pt.link.utils.importer.Merger;
import pt.link.utils.xml.CustomUnmarshaller;

public class ToolsTest {

    /**
     * Gives each test a fresh temporary folder, deleted afterwards, for the Merger files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Unlike Runnable, run may throw checked exceptions, so each main call fits in a lambda.
     */
    interface Main {
        void run() throws Exception;
    }

    static String output(Main main) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Printing goes to a UTF-8 buffer with autoflush. The original stream is restored in
        // finally, even when main throws.
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString("UTF-8");
    }

    static String line(String output, String prefix) {
        // \R splits on any line break. The first line with the prefix wins, and null means no line
        // matched.
        String[] lines = output.split("\\R");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith(prefix)) {
                return lines[i].substring(prefix.length());
            }
        }
        return null;
    }

    @Test
    public void cryptoUtilsCiphersDeciphersAndGeneratesKeys() throws Exception {
        String ciphered = line(output(() -> CryptoUtils.main(new String[] { "cipher", "4815162342", "108015" })), "enc: ");
        // The ciphered text must differ from the two arguments joined, 4815162342 followed by
        // 108015. Deciphering it must give that joined text back.
        assertNotEquals("4815162342108015", ciphered);
        String deciphered = output(() -> CryptoUtils.main(new String[] { "decipher", ciphered }));
        assertEquals("4815162342108015", line(deciphered, "deciphered = "));

        // The key is the second printed line; output of only one line makes this index throw.
        String key = output(() -> CryptoUtils.main(new String[] { "genKey" })).split("\\R")[1];
        assertTrue(key, key.matches("[0-9A-F]{16}"));
    }

    @Test
    public void mergerInsertsTheSourcesLocalizedElementsBeforeTheirMatches() throws Exception {
        File target = folder.newFile("target.xml");
        File source = folder.newFile("source.xml");
        File out = new File(folder.getRoot(), "out.xml");
        Files.writeString(target.toPath(), "<labels><group id=\"g\"><label id=\"a\">A</label></group></labels>");
        Files.writeString(source.toPath(), "<labels><group id=\"g\"><label id=\"a\" locale=\"pt\">Á</label>"
                + "<label id=\"z\" locale=\"pt\">Z</label></group></labels>");

        Merger.main(new String[] { target.getPath(), source.getPath(), out.getPath() });

        String merged = Files.readString(out.toPath());
        // The source's pt label a must be inserted before the target's label a. Label z, which has
        // no match in the target, must be left out.
        assertTrue(merged, merged.contains("<group id=\"g\"><label id=\"a\" locale=\"pt\">Á</label><label id=\"a\">A</label></group>"));
        assertFalse(merged, merged.contains("\"z\""));
    }

    @Test
    public void formattingToolsPrintTheirDefinitionsAndFormats() throws Exception {
        String definitions = output(() -> FormattingUtils_XML.main(new String[0]));
        // These checks use literal \n breaks, so output with any other line separator would fail
        // them.
        assertTrue(definitions, definitions.contains("name: PID\ntype: character\n"));
        assertTrue(definitions, definitions.contains("name: SV\ntype: date\nformat: yyyy-MM-dd HH:mm\n"));

        String formats = output(() -> FormElementMetaData.main(new String[0]));
        assertEquals("000012.50\n000126.00\njava.lang.Long\n126\n", formats);
    }

    /**
     * The test passes only if main throws NotImplementedException; whatever main parses before
     * that is not checked.
     */
    @Test(expected = NotImplementedException.class)
    public void customUnmarshallerParsesThenEndsInNotImplemented() throws Exception {
        CustomUnmarshaller.main(new String[0]);
    }
}
